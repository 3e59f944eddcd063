package lib.scene.base.app;

import android.app.Application;
import android.content.Context;

import com.coloros.sceneservice.upgrade.SelfUpgradeMonitorService;

import java.io.File;

import base.core.foundation.app.AppContextHolder;

/**
 * The app's start: sets the shared context, then starts each part.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        SelfUpgradeMonitorService.startFileCheck(this, new File(getFilesDir(), "upgrade").getPath());
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
