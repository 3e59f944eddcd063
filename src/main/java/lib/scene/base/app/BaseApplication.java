package lib.scene.base.app;

import android.app.Application;
import android.content.Context;

import base.core.foundation.app.AppContextHolder;

/**
 * The app's start: sets the shared context, then starts each part.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
