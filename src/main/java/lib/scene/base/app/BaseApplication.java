package lib.scene.base.app;

import android.app.Application;
import android.content.Context;

import base.core.foundation.app.AppContextHolder;
import com.coloros.sceneengine.recognition.service.iot.SmartHomeService;

import scene.shared.engine.recognition.RecognitionEngine;
import scene.shared.engine.recognition.service.iot.IotDiscoveryManager;

/**
 * The app's start: sets the shared context, then starts each part.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        IotDiscoveryManager.initSdk(this);
        RecognitionEngine.register(new SmartHomeService("40035"));
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
