package lib.scene.base.app;

import android.app.Application;
import android.content.Context;

import com.coloros.dataengine.datacollect.ScreenStateReceiver;
import com.coloros.dataengine.datacollect.UserCenterReceiver;
import com.oplus.travelengine.configdata.ConfigData;
import com.coloros.sceneservice.upgrade.SelfUpgradeMonitorService;

import java.io.File;

import base.core.foundation.app.AppContextHolder;
import sdk.data.engine.collect.appswitch.controller.AppSwitchController;

/**
 * The app's start: sets the shared context, then starts each part.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        // data collection (account changes, app switches, screen events) and the travel config
        UserCenterReceiver.registerAccountReceiver();
        new AppSwitchController().start();
        ScreenStateReceiver.register(this);
        ConfigData travelConfig = ConfigData.INSTANCE; // the first touch loads the configs in the background
        SelfUpgradeMonitorService.startFileCheck(this, new File(getFilesDir(), "upgrade").getPath());
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
