package usercenter;

/**
 * Stand-in for the system's user-center (sign-in) service: a plain account that starts signed out;
 * the host (the launcher or a test) signs it in or out.
 */
public final class UserCenterAccount {
    private static volatile String sUserId;
    private static volatile String sToken;

    private UserCenterAccount() {
    }

    public static synchronized void signIn(String userId, String token) {
        sUserId = userId;
        sToken = token;
    }

    public static synchronized void signOut() {
        sUserId = null;
        sToken = null;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static String getToken() {
        return sToken;
    }
}
