package e.k.o.g.d;

import com.oplus.textintent.common.utils.LogUtil;

/**
 * Stand-in for the travel engine's obfuscated logger: a(tag, msg) logs at debug level.
 */
public final class c {
    private c() {
    }

    public static void a(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }
}
