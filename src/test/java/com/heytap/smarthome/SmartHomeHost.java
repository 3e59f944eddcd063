/*
 * Sets up the Robolectric environment for the smart-home SDK tests from system properties. setUp
 * first clears state left by an earlier test through reset, then starts the local cloud and SSDP
 * servers, wires their addresses into UrlConfig and SSDPSocket, and fills the device lists that
 * the scans read. The static SCAN and BLE lists and the external DEVICES lists are shared between
 * setUp, the add methods and reset, so each test calls setUp before any add method. Tests then
 * advance the SDK's main looper with await until a condition holds.
 */
package com.heytap.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.OplusWifiManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;
import com.changhong.ipp2.device.manager.IPPControlManager;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPSocket;
import com.heytap.smarthome.api.scan.IotScanApi;
import com.heytap.smarthome.api.scan.net.UrlConfig;

import com.skyworth.sdk.entity.SkyworthResponse;

import org.alljoyn.bus.samples.simpleservice.LocalDeviceInfo;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import scene.shared.engine.recognition.RecognitionEngine;
import scene.shared.engine.recognition.service.iot.IotDiscoveryManager;
import scene.shared.engine.result.model.RecognitionResult;
import server.smarthome.SmartHomeCloudServer;
import server.ssdp.SsdpResponder;
import usercenter.UserCenterAccount;

/**
 * Plays the smart-home SDK's hosts: the cloud (its stand-in, started on 127.0.0.1), the smart-home
 * app (installed package), the account (sign-in), the scene platform's at-home and home-Wi-Fi
 * events, and the Wi-Fi APs in range (scan results; with a vendor IE they also answer IoT probes).
 * Launcher properties: -Dsmarthome.version=12000|none -Dtoken=T -Dhome=true -Dwifi=SSID@BSSID@RSSI,...
 * For the scene plug-in: -Dhours=0-24 (the smart-home hour window), -Dlocation=off,
 * -Dble=NAME@ADDRESS,... (BLE devices that answer a scan), -Dssdp=IOT-HEADER;... (LAN devices that
 * answer SSDP, e.g. uuid:hub1::type:gateway::name:Hub-M2::manufacture:lumi), -Dskyworth=ID@MAC@MODEL,
 * -Dchanghong=SN; -Dlaunch=scene:SCENEID:CODE delivers a scene event, and results are printed.
 */
public final class SmartHomeHost {
    /**
     * Every AP added since the last reset; addAp copies the whole list into the Wi-Fi shadow each
     * time, so a new AP never drops earlier ones.
     */
    private static final List<ScanResult> SCAN = new ArrayList<>();
    /**
     * Set once the printing result listener is registered, so repeated setUp calls do not add
     * another one; reset leaves it alone.
     */
    private static boolean sPrinting;
    /**
     * Copy-on-write because the ble-radio thread iterates it while test code may add devices or
     * reset may clear it.
     */
    private static final List<BluetoothDevice> BLE = new java.util.concurrent.CopyOnWriteArrayList<>();

    private SmartHomeHost() {
    }

    public static void setUp() throws Exception {
        // reset runs first, so singletons and device lists from an earlier test are gone before
        // this setup registers or adds anything.
        reset();
        // The local cloud server's base address replaces UrlConfig.URL_BASE, so SDK requests go to
        // it.
        UrlConfig.URL_BASE = SmartHomeCloudServer.start();
        IotScanApi.setDebug(Boolean.getBoolean("log"));
        // The default 12000 installs the app and the value none skips installing; any other value
        // must parse as an int, or setUp throws NumberFormatException.
        String version = System.getProperty("smarthome.version", "12000");
        if (!"none".equals(version)) {
            installApp(Integer.parseInt(version));
        }
        if (System.getProperty("token") != null) {
            UserCenterAccount.signIn("user", System.getProperty("token"));
        }
        if (Boolean.getBoolean("home")) {
            atHome();
        }
        // Each entry is SSID@BSSID@RSSI, for example Office@aa:bb:cc:00:00:09@-40. An empty
        // property splits into one empty string, which the isEmpty check skips. An entry with
        // fewer than three parts throws.
        for (String ap : System.getProperty("wifi", "").split(",")) {
            if (!ap.isEmpty()) {
                String[] parts = ap.split("@");
                addAp(parts[0], parts[1], Integer.parseInt(parts[2]));
            }
        }
        // SsdpResponder.start returns its host at index 0 and its port at index 1, and SSDPSocket
        // then uses them as the discovery target.
        Object[] ssdp = SsdpResponder.start();
        SSDPSocket.HOST = (String) ssdp[0];
        SSDPSocket.PORT = (Integer) ssdp[1];
        Context app = RuntimeEnvironment.getApplication();
        // hours=START-END, for example 8-22, is stored as start and end hours in the scene_config
        // preferences. commit writes synchronously, so the values are in place before setUp
        // returns.
        if (System.getProperty("hours") != null) {
            String[] hours = System.getProperty("hours").split("-");
            app.getSharedPreferences("scene_config", Context.MODE_PRIVATE).edit()
                    .putInt("smart_home_start_hour", Integer.parseInt(hours[0]))
                    .putInt("smart_home_end_hour", Integer.parseInt(hours[1])).commit();
        }
        // Location stays enabled unless the property is exactly off.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLocationEnabled(!"off".equals(System.getProperty("location")));
        // Unlike the comma-separated lists, SSDP entries are split on semicolons, and each entry
        // is one IOT header string.
        for (String device : System.getProperty("ssdp", "").split(";")) {
            if (!device.isEmpty()) {
                SsdpResponder.DEVICES.add(device);
            }
        }
        for (String tv : System.getProperty("skyworth", "").split(",")) {
            if (!tv.isEmpty()) {
                String[] parts = tv.split("@");
                e.n.a.d_2.DEVICES.add(new SkyworthResponse(new SkyworthResponse.Reply(parts[0], parts[1], parts[2], 1, 3)));
            }
        }
        for (String sn : System.getProperty("changhong", "").split(",")) {
            if (!sn.isEmpty()) {
                IPPControlManager.DEVICES.add(new LocalDeviceInfo(sn));
            }
        }
        // Each BLE entry is NAME@ADDRESS; only the first two parts are used.
        for (String ble : System.getProperty("ble", "").split(",")) {
            if (!ble.isEmpty()) {
                addBle(ble.split("@")[0], ble.split("@")[1]);
            }
        }
        if (!sPrinting) {
            sPrinting = true;
            RecognitionEngine.addResultListener((service, result) -> System.out.println("Scene result: "
                + service.getServiceId() + " success=" + result.isSuccess() + " " + describe(result)));
        }
    }

    /**
     * Builds one line as KEY=device-list followed by a space for each recognition entry, reading
     * the key_smart_home_device_list string from the entry's Bundle; a null recognition map gives
     * an empty string.
     */
    private static String describe(RecognitionResult result) {
        StringBuilder text = new StringBuilder();
        if (result.getRecognitions() != null) {
            for (java.util.Map.Entry<Integer, android.os.Bundle> entry : result.getRecognitions().entrySet()) {
                text.append(entry.getKey()).append('=').append(entry.getValue().getString("key_smart_home_device_list")).append(' ');
            }
        }
        return text.toString();
    }

    /** A BLE device that answers every LE scan the app starts (delivered as the scan runs). */
    public static void addBle(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched on before the device is created, so code that checks the adapter
        // state sees Bluetooth enabled.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        BLE.add(device);
        // Only the add that brings the list size to one starts a thread; devices added later are
        // picked up by the same loop through the shared BLE list.
        if (BLE.size() == 1) {
            Thread radio = new Thread(() -> {
                while (true) {
                    try {
                        // Every 100 ms the loop reports each listed device to each LE scan
                        // callback registered on the adapter shadow at that moment, with RSSI -50
                        // and an empty scan record.
                        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
                            for (BluetoothDevice found : BLE) {
                                callback.onLeScan(found, -50, new byte[0]);
                            }
                        }
                        Thread.sleep(100);
                    } catch (Exception e) {
                        // Any exception ends the thread, including an interrupt during sleep or a
                        // callback that throws.
                        return;
                    }
                }
            }, "ble-radio");
            // A daemon thread, so the endless loop does not keep the JVM alive once the tests end.
            radio.setDaemon(true);
            radio.start();
        }
    }

    /** A scene event from the scene platform: "SCENEID:CODE". */
    public static void sceneEvent(String event) {
        // The event is SCENEID:CODE, for example 5:1; both parts must parse as integers, and no
        // extra data is passed.
        String[] parts = event.split(":");
        RecognitionEngine.onSceneEvent(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), null);
    }

    /**
     * Tests call this again with a lower code, such as 10900, to change the installed version
     * after setUp installed 12000.
     */
    public static void installApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.heytap.smarthome";
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** At home, on the home Wi-Fi (connected). */
    public static void atHome() {
        // Both the SDK callbacks and the connectivity shadow are set, so a check that reads either
        // source sees the phone at home on Wi-Fi.
        IotScanApi.getInstance().onArriveHome();
        IotScanApi.getInstance().onWifiConnected();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** An AP in range: in the Wi-Fi scan results, and answering IoT probes with a discovery vendor IE. */
    public static ScanResult addAp(String ssid, String bssid, int rssi) throws IOException {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.level = rssi;
        // Every AP gets the same frequency and capabilities; its single information element
        // carries the payload from vendorIe.
        result.frequency = 2437;
        result.capabilities = "[ESS]";
        result.informationElements = new ScanResult.InformationElement[]{
                new ScanResult.InformationElement(221, 0, vendorIe(ssid))};
        SCAN.add(result);
        Context app = RuntimeEnvironment.getApplication();
        // A copy of SCAN goes to the shadow, so later changes to SCAN reach the shadow only
        // through another setScanResults call.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(SCAN));
        OplusWifiManager.AIR.add(result);
        return result;
    }

    /** OUI FC:A5:D0, type 2 (discovery), then DiscoveryResp: L2 setup, pid, NEED_BIND, vendor pid "category&model&1". */
    private static byte[] vendorIe(String ssid) throws IOException {
        // The payload is the four header bytes followed directly by the protobuf fields, with no
        // length prefix for the message.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0xFC, (byte) 0xA5, (byte) 0xD0, 0x02});
        CodedOutputStream message = CodedOutputStream.newInstance(out);
        message.writeInt32(1, 1);
        message.writeString(2, "pid-" + ssid);
        message.writeEnum(3, 1);
        // The SSID serves as the model, so for an AP named Office the parsed vendor pid would read
        // camera&Office&1.
        message.writeBytes(6, ByteString.copyFromUtf8("camera&" + ssid + "&1"));
        // flush is required because CodedOutputStream buffers its output; without it toByteArray
        // could return only the header.
        message.flush();
        return out.toByteArray();
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 80 s. */
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        return await(condition, 1600);
    }

    /**
     * The condition is checked before every round and once more at the end, so a true result can
     * still arrive after the last round. Each round advances the main looper's clock by 200 ms and
     * runs whatever falls due, then sleeps 50 ms of real time for other threads. For example, 60
     * rounds give 12 s of looper time in about 3 s.
     */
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
        // Receivers registered by the previous IotScanApi instance are unregistered through its
        // private method before the static instance is set to null.
        java.lang.reflect.Method unregister = IotScanApi.class.getDeclaredMethod("unRegisterBroadCast");
        unregister.setAccessible(true);
        unregister.invoke(IotScanApi.getInstance());
        java.lang.reflect.Field api = IotScanApi.class.getDeclaredField("mInstance");
        api.setAccessible(true);
        api.set(null, null);
        // initSdk runs again with the current application after the old instance is dropped.
        IotDiscoveryManager.initSdk(app);
        java.lang.reflect.Field services = RecognitionEngine.class.getDeclaredField("SERVICES");
        services.setAccessible(true);
        List<?> registered = (List<?>) services.get(null);
        // Only the last entry of the static SERVICES list is kept; every earlier one is removed
        // from the front.
        while (registered.size() > 1) {
            registered.remove(0);
        }
        String[][] singletons = {{"mInstance", "com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager"},
                {"instance", "com.heytap.smarthome.api.scan.db.IotDbHelper"},
                {"mSQLiteDatabase", "com.heytap.smarthome.api.scan.db.IotDbHelper"}};
        // Each pair names a static field and its class, and that field is set to null; the cached
        // database handle is one of them.
        for (String[] singleton : singletons) {
            java.lang.reflect.Field instance = Class.forName(singleton[1]).getDeclaredField(singleton[0]);
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The device lists, the account and the cloud's record of ignored devices are cleared, so
        // assertions on IGNORED see only the current test's requests.
        SCAN.clear();
        BLE.clear();
        OplusWifiManager.AIR.clear();
        SsdpResponder.DEVICES.clear();
        e.n.a.d_2.DEVICES.clear();
        IPPControlManager.DEVICES.clear();
        UserCenterAccount.signOut();
        SmartHomeCloudServer.IGNORED.clear();
    }
}
