package usercenter;

/**
 * Stand-in for the system account (user center) service, which is not rebuilt: it holds the
 * signed-in account's token. It starts signed out; the host (launcher, tests) signs in.
 */
public final class AccountService {
    private static volatile String token;

    private AccountService() {
    }

    /** The signed-in account's token, or null when signed out. */
    public static String getToken() {
        return token;
    }

    public static void signIn(String accountToken) {
        token = accountToken;
    }

    public static void signOut() {
        token = null;
    }
}
