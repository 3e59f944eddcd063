package scene.shared.engine.recognition.service.iot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.heytap.smarthome.api.scan.IotScanApi;
import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.oplus.textintent.common.utils.LogUtil;

import java.util.Map;

import usercenter.AccountService;

/**
 * Joins the scene side to the smart-home scan SDK: it starts the SDK as the app's
 * ScanDiscoveryListener, which gives the SDK the account token, the device id and the package name.
 */
public final class IotDiscoveryManager {
    private static final String TAG = "IotDiscoveryManager";
    private static Context sContext;

    private static final ScanDiscoveryListener SDK_LISTENER = new ScanDiscoveryListener() {
        @Override
        public void onDiscoveryStat(String eventId, String from, String action, Map<String, String> params) {
            LogUtil.d(TAG, "stat " + eventId + " " + from + " " + action + " " + params);
        }

        @Override
        public void onDiscoveryResponse(DiscoveryWrapper result) {
        }

        @Override
        public void onDiscoveryEnd() {
        }

        @Override
        public void onDiscoveryFail() {
        }

        @Override
        public String onDiscoveryGetToken() {
            return AccountService.getToken();
        }

        @SuppressLint("HardwareIds")
        @Override
        public String onDiscoveryGetIMEI() {
            return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        @Override
        public void onDiscoveryGetConfigFail() {
        }

        @Override
        public void onDiscoveryGetConfigSuccess() {
        }

        @Override
        public String onDiscoveryGetPkgName() {
            return sContext.getPackageName();
        }
    };

    private IotDiscoveryManager() {
    }

    /** The app's start: the SDK registers its screen receivers. */
    public static void initSdk(Context context) {
        sContext = context.getApplicationContext();
        IotScanApi.getInstance().init(sContext, SDK_LISTENER);
    }
}
