package com.heytap.upgrade.log;

import com.oplus.textintent.common.utils.LogUtil;

/**
 * The SDK's log: goes to the sink set by the host app, else to the app's logger.
 */
public final class LogHelper {
    private static ILog sLogImp;

    private LogHelper() {
    }

    public static void setLogImp(ILog logImp) {
        sLogImp = logImp;
    }

    public static void w(String tag, String msg) {
        // Read once into a local, so a concurrent setLogImp(null) between the check and the call
        // has no effect.
        ILog imp = sLogImp;
        if (imp != null) {
            imp.w(tag, msg);
        } else {
            LogUtil.w(tag, msg);
        }
    }
}
