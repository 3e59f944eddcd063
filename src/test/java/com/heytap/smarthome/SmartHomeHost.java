package com.heytap.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.OplusWifiManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.heytap.smarthome.api.scan.IotScanApi;
import com.heytap.smarthome.api.scan.net.UrlConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import scene.shared.engine.recognition.service.iot.IotDiscoveryManager;
import server.smarthome.SmartHomeCloudServer;
import usercenter.AccountService;

/**
 * Plays the smart-home SDK's hosts: the cloud (its stand-in, started on 127.0.0.1), the smart-home
 * app (installed package), the account (sign-in), the scene platform's at-home and home-Wi-Fi
 * events, and the Wi-Fi APs in range (scan results; with a vendor IE they also answer IoT probes).
 * Launcher properties: -Dsmarthome.version=12000|none -Dtoken=T -Dhome=true -Dwifi=SSID@BSSID@RSSI,...
 */
public final class SmartHomeHost {
    private static final List<ScanResult> SCAN = new ArrayList<>();

    private SmartHomeHost() {
    }

    public static void setUp() throws Exception {
        reset();
        UrlConfig.URL_BASE = SmartHomeCloudServer.start();
        IotScanApi.setDebug(Boolean.getBoolean("log"));
        String version = System.getProperty("smarthome.version", "12000");
        if (!"none".equals(version)) {
            installApp(Integer.parseInt(version));
        }
        if (System.getProperty("token") != null) {
            AccountService.signIn(System.getProperty("token"));
        }
        if (Boolean.getBoolean("home")) {
            atHome();
        }
        for (String ap : System.getProperty("wifi", "").split(",")) {
            if (!ap.isEmpty()) {
                String[] parts = ap.split("@");
                addAp(parts[0], parts[1], Integer.parseInt(parts[2]));
            }
        }
    }

    public static void installApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.heytap.smarthome";
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void atHome() {
        IotScanApi.getInstance().onArriveHome();
        IotScanApi.getInstance().onWifiConnected();
    }

    /** An AP in range: in the Wi-Fi scan results, and answering IoT probes with a discovery vendor IE. */
    public static ScanResult addAp(String ssid, String bssid, int rssi) throws IOException {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = rssi;
        result.frequency = 2437;
        result.capabilities = "[ESS]";
        result.informationElements = new ScanResult.InformationElement[]{
                new ScanResult.InformationElement(221, 0, vendorIe(ssid))};
        SCAN.add(result);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(SCAN));
        OplusWifiManager.AIR.add(result);
        return result;
    }

    /** OUI FC:A5:D0, type 2 (discovery), then DiscoveryResp: L2 setup, pid, NEED_BIND, vendor pid "category&model&1". */
    private static byte[] vendorIe(String ssid) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xFC, (byte) 0xA5, (byte) 0xD0, 0x02});
        CodedOutputStream message = CodedOutputStream.newInstance(out);
        message.writeInt32(1, 1);
        message.writeString(2, "pid-" + ssid);
        message.writeEnum(3, 1);
        message.writeBytes(6, ByteString.copyFromUtf8("camera&" + ssid + "&1"));
        message.flush();
        return out.toByteArray();
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 80 s. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return await(condition, 1600);
    }

    public static boolean await(java.util.function.BooleanSupplier condition, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Forgets what the SDK's singletons kept from an earlier app (test), as a new process would. */
    private static void reset() throws ReflectiveOperationException {
        Context app = RuntimeEnvironment.getApplication();
        java.lang.reflect.Method unregister = IotScanApi.class.getDeclaredMethod("unRegisterBroadCast");
        unregister.setAccessible(true);
        unregister.invoke(IotScanApi.getInstance());
        java.lang.reflect.Field api = IotScanApi.class.getDeclaredField("mInstance");
        api.setAccessible(true);
        api.set(null, null);
        IotDiscoveryManager.initSdk(app);
        String[][] singletons = {{"mInstance", "com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager"},
                {"instance", "com.heytap.smarthome.api.scan.db.IotDbHelper"},
                {"mSQLiteDatabase", "com.heytap.smarthome.api.scan.db.IotDbHelper"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field instance = Class.forName(singleton[1]).getDeclaredField(singleton[0]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        SCAN.clear();
        OplusWifiManager.AIR.clear();
        AccountService.signOut();
        SmartHomeCloudServer.IGNORED.clear();
    }
}
