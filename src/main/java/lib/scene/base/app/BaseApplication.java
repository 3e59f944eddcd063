package lib.scene.base.app;

import android.app.Application;
import android.content.Context;

import com.coloros.dataengine.datacollect.ScreenStateReceiver;
import com.coloros.dataengine.datacollect.UserCenterReceiver;
import com.coloros.sceneengine.recognition.service.iot.SmartHomeService;
import com.coloros.sceneservice.upgrade.SelfUpgradeMonitorService;
import com.oplus.sceneservice.business.core.model.FetchModelWorker;
import com.oplus.sceneservice.frameworks.drivers.manager.ThirdPartyManager;
import com.oplus.sceneservice.textintent.aidetect.IntentSdkManager;
import com.oplus.travelengine.configdata.ConfigData;

import java.io.File;

import base.core.foundation.app.AppContextHolder;
import base.core.foundation.app.concurrent.ExecutorUtil;
import scene.shared.engine.recognition.RecognitionEngine;
import scene.shared.engine.recognition.service.iot.IotDiscoveryManager;
import sdk.data.engine.collect.appswitch.controller.AppSwitchController;

/**
 * The app's start: sets the shared context, then starts each part.
 */
public class BaseApplication extends Application implements androidx.work.Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        // This runs first so that every later step and getContext can read the shared context.
        AppContextHolder.init(this);
        // data collection (account changes, app switches, screen events) and the travel config
        UserCenterReceiver.registerAccountReceiver();
        new AppSwitchController().start();
        ScreenStateReceiver.register(this);
        ConfigData travelConfig = ConfigData.INSTANCE; // the first touch loads the configs in the background
        SelfUpgradeMonitorService.startFileCheck(this, new File(getFilesDir(), "upgrade").getPath());
        IotDiscoveryManager.initSdk(this); // the smart-home discovery SDK and its scene plug-in
        RecognitionEngine.register(new SmartHomeService("40035"));
        // share-text intent detection
        IntentSdkManager.init(this);
        new ThirdPartyManager().registerPackageReceiver(this);
        // This ExecutorUtil is base.core.foundation's background executor, so setting up the
        // periodic fetch stays off the main thread.
        ExecutorUtil.execute(() -> FetchModelWorker.Companion.ensurePeriodicFetch(this));
    }

    /** WorkManager starts on first use with this configuration. */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // The default configuration. WorkManager asks this provider for it when it is first used.
        return new androidx.work.Configuration.Builder().build();
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
