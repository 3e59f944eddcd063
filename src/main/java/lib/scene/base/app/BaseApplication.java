package lib.scene.base.app;

import android.app.Application;
import android.content.Context;

import base.core.foundation.app.AppContextHolder;
import base.core.foundation.app.concurrent.ExecutorUtil;
import com.oplus.sceneservice.business.core.model.FetchModelWorker;
import com.oplus.sceneservice.frameworks.drivers.manager.ThirdPartyManager;
import com.oplus.sceneservice.textintent.aidetect.IntentSdkManager;

/**
 * The app's start: sets the shared context, then starts each part.
 */
public class BaseApplication extends Application implements androidx.work.Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        IntentSdkManager.init(this);
        new ThirdPartyManager().registerPackageReceiver(this);
        ExecutorUtil.execute(() -> FetchModelWorker.Companion.ensurePeriodicFetch(this));
    }

    /** WorkManager starts on first use with this configuration. */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
