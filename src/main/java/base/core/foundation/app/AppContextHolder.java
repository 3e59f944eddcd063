package base.core.foundation.app;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand; the Application sets it first
 * thing in onCreate.
 */
public final class AppContextHolder {
    private static Context sContext;

    private AppContextHolder() {
    }

    public static void init(Context context) {
        // Keeps the application context so that no activity is held; getters return null before
        // init runs.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static Context get() {
        return sContext;
    }
}
