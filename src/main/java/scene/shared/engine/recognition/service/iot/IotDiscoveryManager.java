/*
 * Runs one smart-home discovery at a time through static state, guarded by sScanning. initSdk must
 * run first, since it sets the application context that the scan steps and the SDK callbacks read;
 * init then sets the listener and resets the retry count. startScan clears the three result stores
 * and asks for the local rule config. Its success starts runScans, a delayed FINISH_SCANS stops
 * the scans after SCAN_TIME and filters the BLE devices, and requestDiscovery sends the matched
 * devices on. The config, BLE-filter and discovery callbacks check sScanning, so after stopScan or
 * destroy their late results do nothing.
 */
package scene.shared.engine.recognition.service.iot;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntityList;
import com.heytap.smarthome.api.autoscan.entity.QuickAppConfigWrapper;
import com.heytap.smarthome.api.autoscan.entity.WifiEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPResult;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;
import com.heytap.smarthome.api.autoscan.thread.BlueFilterTransaction;
import com.heytap.smarthome.api.autoscan.thread.ChangHongDiscoveryTransaction;
import com.heytap.smarthome.api.autoscan.thread.SSDPTransaction;
import com.heytap.smarthome.api.autoscan.thread.SdkWifiListTransaction;
import com.heytap.smarthome.api.autoscan.thread.SkyworthTranscation;
import com.heytap.smarthome.api.autoscan.thread.StartLeTransaction;
import com.heytap.smarthome.api.autoscan.util.QrCodeParseUtil;
import com.heytap.smarthome.api.scan.IotScanApi;
import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.transaction.TransactionListener;
import com.heytap.smarthome.api.transaction.TransactionUIListener;
import com.oplus.textintent.common.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import usercenter.UserCenterAccount;

/**
 * Joins the scene side to the smart-home scan SDK. At the app's start it starts the SDK as the
 * app's ScanDiscoveryListener (account token, device id, package name). A scan loads the rules,
 * runs the autoscan tasks for SCAN_TIME (the Wi-Fi list against the AP rules, a BLE scan filtered
 * by the Bluetooth rules, SSDP, Changhong and Skyworth on the LAN matched by the LAN rules), sends
 * what they found to the discovery server and tells the listener.
 */
public final class IotDiscoveryManager {
    private static final String TAG = "IotDiscoveryManager";
    /**
     * With 3, a listener gets at most three extra scans through retry after each init, because
     * only init resets sRetry.
     */
    private static final int MAX_RETRY = 3;
    /** How long the BLE and LAN scans run, ms. */
    public static long SCAN_TIME = 6000;

    /**
     * Null until initSdk; runScans, the config and discovery requests and the SDK's package-name
     * and device-id answers all read it, so initSdk must come before any scan.
     */
    private static Context sContext;
    /**
     * Set by init and cleared by destroy; each forwarder below reads it once into a local, so a
     * destroy between the null check and the call leaves nothing null to call.
     */
    private static volatile IotDiscoveryListener sListener;
    /**
     * True from startScan until the run reports its end or failure, or stopScan; startScan ignores
     * calls while it is set.
     */
    private static volatile boolean sScanning;
    /**
     * Retries since the last init, compared with MAX_RETRY.
     */
    private static int sRetry;
    /**
     * Rule config of the current run, set before runScans; the Wi-Fi matching, the BLE filter and
     * requestDiscovery read its AP, Bluetooth and LAN rule maps.
     */
    private static QuickAppConfigWrapper sConfig;
    /**
     * FINISH_SCANS is posted here, so the end of the scan window runs on the main thread and
     * stopTasks can remove it when a scan is stopped early.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Wi-Fi networks that matched an AP rule, one entry per matched network.
     */
    private static final List<WifiScanEntity> WIFI = new CopyOnWriteArrayList<>();
    /**
     * Each device the BLE callback reports, held until FINISH_SCANS copies them for the
     * Bluetooth-rule filter.
     */
    private static final List<BluetoothDevice> BLE = new CopyOnWriteArrayList<>();
    /**
     * LAN devices from the three LAN discoveries, keyed by manufacture and uuid.
     */
    private static final Map<String, SSDPEntity> LAN = new ConcurrentHashMap<>();

    /**
     * Given to the SDK in initSdk and also called by this class to report its own runs, so both
     * kinds of result reach sListener the same way.
     */
    private static final ScanDiscoveryListener SDK_LISTENER = new ScanDiscoveryListener() {
        @Override
        public void onDiscoveryStat(String eventId, String from, String action, Map<String, String> params) {
            // Statistics events are only logged.
            LogUtil.d(TAG, "stat " + eventId + " " + from + " " + action + " " + params);
        }

        @Override
        public void onDiscoveryResponse(DiscoveryWrapper result) {
            IotDiscoveryListener listener = sListener;
            if (listener != null) {
                listener.onDiscoveryResponse(result);
            }
        }

        @Override
        public void onDiscoveryEnd() {
            IotDiscoveryListener listener = sListener;
            if (listener != null) {
                listener.onDiscoveryEnd();
            }
        }

        @Override
        public void onDiscoveryFail() {
            IotDiscoveryListener listener = sListener;
            if (listener != null) {
                listener.onDiscoveryFail();
            }
        }

        @Override
        public String onDiscoveryGetToken() {
            // The account token is fetched anew on each SDK request.
            return UserCenterAccount.getToken();
        }

        @SuppressLint("HardwareIds")
        @Override
        public String onDiscoveryGetIMEI() {
            // The SDK's device-id request is answered with the Settings.Secure ANDROID_ID, read
            // through the application context from initSdk.
            return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        @Override
        public void onDiscoveryGetConfigFail() {
            IotDiscoveryListener listener = sListener;
            if (listener != null) {
                listener.onDiscoveryGetConfigFail();
            }
        }

        @Override
        public void onDiscoveryGetConfigSuccess() {
        }

        @Override
        public String onDiscoveryGetPkgName() {
            return sContext.getPackageName();
        }
    };

    /**
     * Answer to the rule-config request made by startScan; a result that arrives after stopScan is
     * dropped, so no scans start for a stopped run.
     */
    private static final TransactionUIListener<QuickAppConfigWrapper> CONFIG = new TransactionUIListener<QuickAppConfigWrapper>() {
        @Override
        public void onTransactionSuccessUI(int type, int id, int code, QuickAppConfigWrapper config) {
            if (sScanning) {
                // Stored before runScans because the Wi-Fi matching, FINISH_SCANS and
                // requestDiscovery read it.
                sConfig = config;
                runScans();
            }
        }

        @Override
        public void onTransactionFailedUI(int type, int id, int code, Object ext) {
            if (sScanning) {
                // Cleared before the report, so a listener may call startScan from
                // onDiscoveryGetConfigFail and not be ignored.
                sScanning = false;
                SDK_LISTENER.onDiscoveryGetConfigFail();
            }
        }
    };

    /**
     * Checks each listed network against the AP rules; the break keeps a network that fits several
     * rules to the first rule the map yields, so it is added once.
     */
    private static final TransactionListener<List<WifiEntity>> WIFI_LIST = new TransactionListener<List<WifiEntity>>() {
        @Override
        public void onTransactionSucess(int type, int id, int code, List<WifiEntity> list) {
            for (WifiEntity wifi : list) {
                for (Map.Entry<NetworkConfigurationResponse.NetworkRule, NetworkConfigurationResponse.QuickAppInfo> rule
                        : sConfig.getApRuleMap().entrySet()) {
                    if (QrCodeParseUtil.matchSsid(wifi.getSsid(), rule.getKey())) {
                        WifiScanEntity entity = new WifiScanEntity();
                        entity.setWifiEntity(wifi);
                        entity.setQuickAppInfo(rule.getValue());
                        entity.setJumpWifiPage(rule.getKey().isJumpWifiPage());
                        WIFI.add(entity);
                        break;
                    }
                }
            }
        }

        @Override
        public void onTransactionFailed(int type, int id, int code, Object ext) {
        }
    };

    /**
     * Records each reported device unfiltered; the Bluetooth rules are applied only after the
     * window, in FINISH_SCANS.
     */
    private static final BluetoothAdapter.LeScanCallback LE_SCAN = (device, rssi, scanRecord) -> BLE.add(device);

    /**
     * Only logs that the BLE scan began; a failed start leaves BLE empty and the run goes on.
     */
    private static final TransactionListener<Integer> LE_STARTED = new TransactionListener<Integer>() {
        @Override
        public void onTransactionSucess(int type, int id, int code, Integer result) {
            LogUtil.d(TAG, "BLE scan started");
        }

        @Override
        public void onTransactionFailed(int type, int id, int code, Object ext) {
        }
    };

    /**
     * Shared by the SSDP discovery and the two vendor discoveries, so all three fill the one LAN
     * map.
     */
    private static final TransactionListener<SSDPResult> LAN_FOUND = new TransactionListener<SSDPResult>() {
        @Override
        public void onTransactionSucess(int type, int id, int code, SSDPResult result) {
            if (result != null) {
                for (SSDPEntity entity : result.getList()) {
                    // Keys join manufacture and uuid with a slash: manufacture m1 and uuid u7 give
                    // m1/u7, so a device reported by two discoveries is stored once, the later
                    // entity replacing the earlier.
                    LAN.put(entity.getManufacture() + "/" + entity.getUuid(), entity);
                }
            }
        }

        @Override
        public void onTransactionFailed(int type, int id, int code, Object ext) {
        }
    };

    /**
     * The filtered BLE list is the last input; requestDiscovery then adds the LAN matches and
     * sends everything, unless the scan was stopped during filtering.
     */
    private static final TransactionUIListener<BlueScanEntityList> BLUE_FILTERED = new TransactionUIListener<BlueScanEntityList>() {
        @Override
        public void onTransactionSuccessUI(int type, int id, int code, BlueScanEntityList result) {
            if (sScanning) {
                requestDiscovery(result.getList());
            }
        }
    };

    private static final TransactionUIListener<DiscoveryWrapper> DISCOVERY = new TransactionUIListener<DiscoveryWrapper>() {
        @Override
        public void onTransactionSuccessUI(int type, int id, int code, DiscoveryWrapper result) {
            if (sScanning) {
                // Cleared first so a listener may start a new scan from its callbacks; the
                // response is delivered before the end.
                sScanning = false;
                SDK_LISTENER.onDiscoveryResponse(result);
                SDK_LISTENER.onDiscoveryEnd();
            }
        }

        @Override
        public void onTransactionFailedUI(int type, int id, int code, Object ext) {
            if (sScanning) {
                sScanning = false;
                SDK_LISTENER.onDiscoveryFail();
            }
        }
    };

    /**
     * Ends the scan window: stopTasks halts BLE and the LAN discoveries, then a copy of BLE goes
     * to the filter, so devices reported later cannot change the list being filtered.
     */
    private static final Runnable FINISH_SCANS = () -> {
        stopTasks();
        BlueFilterTransaction.filterBlueDevices(new ArrayList<>(BLE), 0, sConfig.getBlueRuleMap(), BLUE_FILTERED);
    };

    private IotDiscoveryManager() {
    }

    /** The app's start: the SDK registers its screen receivers. */
    public static void initSdk(Context context) {
        // The application context is kept because it lives as long as the process and is held in a
        // static field.
        sContext = context.getApplicationContext();
        IotScanApi.getInstance().init(sContext, SDK_LISTENER);
    }

    public static void init(IotDiscoveryListener listener) {
        sListener = listener;
        // Each init gives the new listener a fresh retry allowance.
        sRetry = 0;
    }

    public static void startScan() {
        // A second call during a run is ignored, not queued.
        if (sScanning) {
            return;
        }
        sScanning = true;
        // The three stores are emptied so results of an earlier run do not leak into this one.
        WIFI.clear();
        BLE.clear();
        LAN.clear();
        // Only the rule config is requested here; the scans start from CONFIG's success on the UI
        // thread.
        NetHelper.getInstance().quickAppConfigLocal(sContext, CONFIG);
    }

    private static void runScans() {
        SdkWifiListTransaction.getWifiList(sContext, WIFI_LIST);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // BLE scans only when an adapter exists and is on; otherwise the run uses Wi-Fi and LAN
        // alone and BLE stays empty.
        if (adapter != null && adapter.isEnabled()) {
            StartLeTransaction.startLeScan(adapter, LE_SCAN, LE_STARTED);
        }
        // The LAN discoveries get the same SCAN_TIME as the window posted below, 6000 ms unless
        // changed, so they and the window end together.
        SSDPTransaction.discoverySSDP(sContext, SCAN_TIME, LAN_FOUND);
        ChangHongDiscoveryTransaction.discoveryDevice(sContext, SCAN_TIME, LAN_FOUND);
        SkyworthTranscation.discoveryDevice(sContext, SCAN_TIME, LAN_FOUND);
        HANDLER.postDelayed(FINISH_SCANS, SCAN_TIME);
    }

    private static void requestDiscovery(List<BlueScanEntity> ble) {
        List<SSDPScanEntity> lan = new ArrayList<>();
        for (SSDPEntity entity : LAN.values()) {
            for (Map.Entry<NetworkConfigurationResponse.LocalAreaNetworkRule, NetworkConfigurationResponse.QuickAppInfo> rule
                    : sConfig.getLocalRuleMap().entrySet()) {
                // A rule without a custom manufacture code never matches; the first rule whose
                // code equals the device's manufacture decides its quick app.
                if (rule.getKey().getCustomManufactureCode() != null
                        && rule.getKey().getCustomManufactureCode().equals(entity.getManufacture())) {
                    SSDPScanEntity scan = new SSDPScanEntity();
                    scan.setEntity(entity);
                    scan.setQuickAppInfo(rule.getValue());
                    scan.setPkgName(rule.getValue().getQuickAppPackageName());
                    scan.setPlatManufactureCode(rule.getValue().getManufactureCode());
                    lan.add(scan);
                    break;
                }
            }
        }
        LogUtil.d(TAG, "found wifi=" + WIFI.size() + " ble=" + ble.size() + " lan=" + lan.size());
        // When Wi-Fi, BLE and LAN all found nothing, no server request is made and the run ends as
        // an end, not a failure.
        if (WIFI.isEmpty() && ble.isEmpty() && lan.isEmpty()) {
            sScanning = false;
            SDK_LISTENER.onDiscoveryEnd();
            return;
        }
        // WIFI is copied so the request holds a fixed list even though the store stays shared.
        NetHelper.getInstance().deviceDiscovery(sContext, SDK_LISTENER, new ArrayList<>(WIFI),
                new ArrayList<>(), ble, lan, DISCOVERY);
    }

    private static void stopTasks() {
        // Removing the pending FINISH_SCANS means a stop before the window ends also skips the BLE
        // filter and the discovery request.
        HANDLER.removeCallbacks(FINISH_SCANS);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(LE_SCAN);
        }
        // Each of the three LAN discoveries is told to end through its own static terminate call.
        SSDPTransaction.setTerminate();
        ChangHongDiscoveryTransaction.setTerminate();
        SkyworthTranscation.setTerminate();
    }

    public static void stopScan() {
        // The flag is cleared before the tasks stop, so callbacks already under way drop their
        // results.
        sScanning = false;
        stopTasks();
    }

    public static void destroy() {
        stopScan();
        // With the listener gone, later SDK callbacks are no longer forwarded.
        sListener = null;
    }

    /** Scans again, at most MAX_RETRY times after init. */
    public static void retry() {
        if (sRetry < MAX_RETRY) {
            sRetry++;
            // stopScan comes first because startScan returns at once while a run is still marked
            // as scanning.
            stopScan();
            startScan();
        }
    }
}
