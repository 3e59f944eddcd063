package e.k.l.b;

import android.content.Context;

/**
 * Stand-in for the maker's obfuscated base SDK whose init (c) must run before the network layer: it keeps
 * the application context.
 */
public final class a {
    private static Context context;

    private a() {
    }

    public static void c(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
