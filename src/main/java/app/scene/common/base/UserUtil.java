package app.scene.common.base;

import android.os.Process;

/**
 * Which user the app runs for.
 */
public final class UserUtil {
    /**
     * Each Android user owns a block of 100000 uids, so uid / 100000 is the user id.
     */
    private static final int PER_USER_RANGE = 100000;

    private UserUtil() {
    }

    /** True when the app runs for a user other than the owner (user 0). */
    public static boolean isMultiUser() {
        // For example, uid 1010123 gives user 10, which counts as multi-user.
        return Process.myUid() / PER_USER_RANGE != 0;
    }
}
