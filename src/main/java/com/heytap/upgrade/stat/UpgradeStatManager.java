package com.heytap.upgrade.stat;

import android.content.Context;

import com.heytap.upgrade.log.LogHelper;
import com.heytap.upgrade.model.UpgradeInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Upgrade dialog events, with the offer's fields when there is one; to the host app's sink, or to
 * the log when none is set.
 */
public final class UpgradeStatManager {
    private static IStat sStatImpl;

    private UpgradeStatManager() {
    }

    public static void setStatImpl(IStat impl) {
        sStatImpl = impl;
    }

    public static void doUpgradeEvent(Context context, UpgradeInfo info, String eventId) {
        // Without an offer the event is still sent, with an empty map.
        Map<String, String> data = info == null ? new HashMap<String, String>() : info.toStatMap();
        // Read once, so a concurrent setStatImpl cannot change it between the check and the call.
        IStat impl = sStatImpl;
        if (impl != null) {
            impl.onEvent(context, eventId, data);
        } else {
            LogHelper.w("upgrade", "stat " + eventId + " " + data);
        }
    }
}
