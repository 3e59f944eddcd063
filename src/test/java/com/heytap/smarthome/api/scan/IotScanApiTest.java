/*
 * Drives IotScanApi end to end on Robolectric. An unlock broadcast starts the discovery flow,
 * which can broadcast a notify to the smart-home package, open the half-screen activity with a
 * binder, and store the devices it finds in the database. Before each test SmartHomeHost.setUp
 * resets the SDK and plants two APs; tests then add sign-in, home state, or a local HTTP cloud
 * that gives every request the same answer. The remaining tests call lower layers directly: ignore
 * requests, jump intents, the discovery transaction, the scan database, serialization, AES-GCM,
 * and the staged AP scan with its answer limit.
 */
package com.heytap.smarthome.api.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.heytap.iot.smarthome.server.service.bo.DeviceDiscoveryBo;
import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.SmartHomeHost;
import com.heytap.smarthome.api.autoscan.entity.BlueEntity;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiScanEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPScanEntity;
import com.heytap.smarthome.api.scan.cache.MainDiscoveryDataManager;
import com.heytap.smarthome.api.scan.db.entity.ScanDeviceItem;
import com.heytap.smarthome.api.scan.db.util.ConfigUtil;
import com.heytap.smarthome.api.scan.db.util.DbScanDeviceUtil;
import com.heytap.smarthome.api.scan.entity.DiscoveryBoWrapper;
import com.heytap.smarthome.api.scan.entity.DiscoveryWrapper;
import com.heytap.smarthome.api.scan.listener.IgnoreDeviceListener;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryApListener;
import com.heytap.smarthome.api.scan.net.DeviceDiscoveryNewTransaction;
import com.heytap.smarthome.api.scan.net.UrlConfig;
import com.heytap.smarthome.api.scan.pref.PrefUtil;
import com.heytap.smarthome.api.scan.presenter.ScanAp;
import com.heytap.smarthome.api.scan.util.AESEncoder;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.Constants;
import com.heytap.smarthome.api.scan.util.DiscoveryBoWrapperUtil;
import com.heytap.smarthome.api.scan.util.HMacUtil;
import com.heytap.smarthome.iot.aidl.IBitmapCallback;
import com.heytap.smarthome.iot.aidl.IBreenoIotBindManage;
import com.heytap.smarthome.iot.aidl.IBreenoIotSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.oplus.textintent.server.TextIntentServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import server.smarthome.SmartHomeCloudServer;
import usercenter.UserCenterAccount;

@RunWith(RobolectricTestRunner.class)
public class IotScanApiTest {
    /**
     * Action of the notify broadcast; sent() looks for it among the broadcasts the application
     * shadow recorded.
     */
    private static final String NOTIFY = "com.heytap.smarthome.discovery_notify";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SmartHomeHost.setUp();
        // The notify list is expected to hold this camera SSID and to leave out Office.
        SmartHomeHost.addAp("EZVIZ_C6CN_A1", "aa:bb:cc:00:00:01", -45);
        SmartHomeHost.addAp("Office", "aa:bb:cc:00:00:09", -40);
    }

    private void unlock() {
        // The SDK's unlock flow starts from this broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    }

    private Intent sent(String action) {
        // Returns the first recorded broadcast with the action, or null; recorded intents stay in
        // the list, so a later call finds the same one.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void unlockAtHomeNotifiesMatchingApsThenOpensTheHalfScreenWithAnsweredDevices() throws Exception {
        UserCenterAccount.signIn("user", "token");
        SmartHomeHost.atHome();
        unlock();
        assertTrue(SmartHomeHost.await(() -> sent(NOTIFY) != null));
        Intent notify = sent(NOTIFY);
        // The notify is addressed to the smart-home package alone, as its package field shows.
        assertEquals("com.heytap.smarthome", notify.getPackage());
        assertTrue(notify.getStringExtra("scanlist").contains("EZVIZ_C6CN_A1"));
        assertFalse(notify.getStringExtra("scanlist").contains("Office"));

        // peek leaves the intent queued, so getNextStartedActivity takes it next.
        assertTrue(SmartHomeHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent half = shadowOf(app).getNextStartedActivity();
        assertEquals("com.heytap.smarthome.ipc.halfcreen.HalfScreenDeviceFindActivity", half.getComponent().getClassName());
        assertTrue(half.getStringExtra(Constants.EXTRA_BREENO_FIND_NEW_DEVICES).contains("C6CN"));
        // The binder travels in the extras Bundle, and the half-screen test below turns it back
        // into the bind-manage interface.
        assertNotNull(half.getExtras().getBinder(Constants.EXTRA_BREENO_SMARTHOME_BINDER));
        // The devices reach the scan database possibly later than the activity starts, hence the
        // second await.
        assertTrue(SmartHomeHost.await(() -> !DbScanDeviceUtil.getScanDeviceList(app, null).isEmpty()));
    }

    @Test
    public void notifyIsSentAtMostOnceInFifteenDays() throws Exception {
        UserCenterAccount.signIn("user", "token");
        SmartHomeHost.atHome();
        // A last notify 14 days ago falls inside the 15-day window, so no notify is sent but the
        // half screen still opens.
        PrefUtil.setDiscoveryLastNotify(app, System.currentTimeMillis() - 14 * 24 * 3600 * 1000L);
        unlock();
        assertTrue(SmartHomeHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertNull(sent(NOTIFY));
    }

    @Test
    public void eachGateStopsTheUnlockFlow() throws Exception {
        // signed out
        SmartHomeHost.atHome();
        unlock();
        // Signed out, neither a notify nor a notify check count appears within 60 rounds, about 12
        // s of looper time; await returning false is the expected result.
        assertFalse(SmartHomeHost.await(() -> sent(NOTIFY) != null || PrefUtil.getNotifyCheckLimitTimes(app) > 0, 60));
        UserCenterAccount.signIn("user", "token");
        // not at home
        IotScanApi.getInstance().onLeaveHome();
        unlock();
        // in a call
        SmartHomeHost.atHome();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        unlock();
        // smart-home app too old
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // 10900 is below the 12000 that setUp installs by default, so the app counts as too old.
        SmartHomeHost.installApp(10900);
        unlock();
        assertFalse(SmartHomeHost.await(() -> sent(NOTIFY) != null, 100));
        // None of the unlocks started an activity.
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void screenOffTellsTheSmartHomeApp() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(SmartHomeHost.await(() -> sent("com.heytap.smarthome.screen_off") != null));
        assertEquals("com.heytap.smarthome", sent("com.heytap.smarthome.screen_off").getPackage());
    }

    @Test
    public void configRefreshSavesTheServerRules() throws Exception {
        IotScanApi.getInstance().startScanConfig();
        assertTrue(SmartHomeHost.await(() -> ConfigUtil.getConfig(app) != null));
        assertTrue(ConfigUtil.getConfig(app).contains("networkRule"));
    }

    private static DiscoveryBoWrapper apWrapper() {
        // A type 1 device with the camera AP's name and MAC, paired with a scan entity whose quick
        // app info carries the same manufacturer code and jumpWifiPage true.
        DeviceDiscoveryBo bo = new Gson().fromJson("{\"type\":1,\"name\":\"EZVIZ_C6CN_A1\",\"mac\":\"aa:bb:cc:00:00:01\",\"manufacturerCode\":\"507402086068\"}", DeviceDiscoveryBo.class);
        DiscoveryBoWrapper wrapper = new DiscoveryBoWrapper();
        wrapper.setDiscoveryBo(bo);
        WifiScanEntity scan = new Gson().fromJson("{\"wifiEntity\":{\"ssid\":\"EZVIZ_C6CN_A1\",\"bssid\":\"aa:bb:cc:00:00:01\"},"
                + "\"quickAppInfo\":{\"manufactureCode\":\"507402086068\",\"quickAppPackageName\":\"com.ezviz.quickapp\"},\"jumpWifiPage\":true}", WifiScanEntity.class);
        wrapper.setWifiScanEntity(scan);
        return wrapper;
    }

    @Test
    public void ignoredDevicesAreSentAndStayHidden() throws Exception {
        UserCenterAccount.signIn("user", "token");
        AtomicReference<String> heard = new AtomicReference<>();
        IgnoreDeviceListener listener = new IgnoreDeviceListener() {
            @Override
            public void onIgnoreSuccess() {
                heard.set("success");
            }

            @Override
            public void onIgnoreFail() {
                heard.set("fail");
            }
        };
        // Signed in, the ignore request reaches the cloud, which records its MAC, and
        // ScanAp.getWifiList then returns nothing.
        IotScanApi.getInstance().ignoreDevice(new ArrayList<>(Collections.singletonList(apWrapper())), listener);
        assertTrue(SmartHomeHost.await(() -> heard.get() != null));
        assertEquals("success", heard.get());
        assertEquals("aa:bb:cc:00:00:01", SmartHomeCloudServer.IGNORED.get(0).get("mac").getAsString());
        assertTrue(ScanAp.getWifiList(app, Collections.emptyMap()).isEmpty());

        // Signed out, the same request ends in onIgnoreFail; heard is cleared first, so await
        // waits for the new outcome.
        UserCenterAccount.signOut();
        heard.set(null);
        IotScanApi.getInstance().ignoreDevice(new ArrayList<>(Collections.singletonList(apWrapper())), listener);
        assertTrue(SmartHomeHost.await(() -> heard.get() != null));
        assertEquals("fail", heard.get());
    }

    @Test
    public void jumpConfigOpensTheBridgePageForEachDeviceKind() {
        IotScanApi api = IotScanApi.getInstance();
        api.jumpConfigDevice(apWrapper());
        // getNextStartedActivity removes each intent from the queue, so each check reads the
        // activity started by the jump just before it.
        String ap = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(ap, ap.startsWith("iot://ohome/bridgepage?utm_source=breeno&launch_action=config_network_action"));
        assertTrue(ap.contains("configNetworkType=1") && ap.contains("confignet_ssid=EZVIZ_C6CN_A1"));

        DiscoveryBoWrapper blue = new DiscoveryBoWrapper();
        blue.setDiscoveryBo(new Gson().fromJson("{\"type\":2}", DeviceDiscoveryBo.class));
        BlueScanEntity blueScan = new BlueScanEntity();
        BlueEntity blueEntity = new BlueEntity();
        blueEntity.setBlueName("AS10012");
        blueEntity.setBlueAddress("11:22:33:44:55:66");
        blueScan.setBlueEntity(blueEntity);
        blue.setBlueScanEntity(blueScan);
        api.jumpConfigDevice(blue);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("configNetworkType=2"));

        DiscoveryBoWrapper ssdp = new DiscoveryBoWrapper();
        ssdp.setDiscoveryBo(new Gson().fromJson("{\"type\":8}", DeviceDiscoveryBo.class));
        SSDPScanEntity ssdpScan = new SSDPScanEntity();
        SSDPEntity tv = new SSDPEntity();
        tv.setUuid("tv-1");
        tv.setName("Q71");
        tv.setCategory("3");
        tv.setIp("192.168.1.9");
        ssdpScan.setEntity(tv);
        ssdp.setSsdpScanEntity(ssdpScan);
        api.jumpConfigDevice(ssdp);
        String lan = shadowOf(app).getNextStartedActivity().getDataString();
        // The LAN device's uuid is passed as device_id.
        assertTrue(lan.contains("configNetworkType=8") && lan.contains("device_id=tv-1"));

        // an AP or Bluetooth wrapper without its scan entity still opens the page
        for (int type : new int[]{1, 2}) {
            // These wrappers come from JSON that holds only a discoveryBo type, so their scan
            // entities are null.
            api.jumpConfigDevice(new Gson().fromJson("{\"discoveryBo\":{\"type\":" + type + "}}", DiscoveryBoWrapper.class));
            assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("confignet_jump_wifi_page=0"));
        }

        api.jumpConfigMultiDevice();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("launch_action=add_device_action"));

        // With the package removed, getVersionCode falls to 0 and neither jump starts an activity.
        shadowOf(app.getPackageManager()).removePackage("com.heytap.smarthome");
        assertEquals(0, AppInfoUtil.getVersionCode(app));
        api.jumpConfigDevice(apWrapper());
        api.jumpConfigMultiDevice();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void halfScreenBinderFetchesIconsCountsDialogsAndFlushesCachedDevicesToTheSender() throws Exception {
        UserCenterAccount.signIn("user", "token");
        SmartHomeHost.atHome();
        unlock();
        assertTrue(SmartHomeHost.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Bundle extras = shadowOf(app).getNextStartedActivity().getExtras();
        IBreenoIotBindManage binder = IBreenoIotBindManage.Stub.asInterface(extras.getBinder(Constants.EXTRA_BREENO_SMARTHOME_BINDER));

        AtomicReference<Bitmap> icon = new AtomicReference<>();
        // The icon URL is built on the base address that SmartHomeCloudServer.start returns; the
        // result is held in an AtomicReference and awaited, since the callback need not run on the
        // test thread.
        binder.getBitmap(SmartHomeCloudServer.start() + "/icon/C6CN.png", new IBitmapCallback.Stub() {
            @Override
            public void getBitmapSuccess(Bitmap bitmap) {
                icon.set(bitmap);
            }
        });
        assertTrue(SmartHomeHost.await(() -> icon.get() != null));

        List<String> sentDevices = new ArrayList<>();
        // answers found while the half screen has no sender yet are flushed to its sender
        binder.setBreenoSenderBinder(new IBreenoIotSender.Stub() {
            @Override
            public void sendDevices(String devices) {
                sentDevices.add(devices);
            }
        });
        assertTrue(SmartHomeHost.await(() -> !sentDevices.isEmpty()));
        assertTrue(sentDevices.get(0).contains("EZVIZ_C6CN_A1"));

        // Finishing the half screen counts one shown dialog.
        binder.alertHalfScreenFinish();
        assertEquals(1, PrefUtil.getDialogLimitTimes(app));

        // The binder takes the wrappers as a JSON list, and the request reaches the cloud's
        // IGNORED record just as IotScanApi.ignoreDevice does.
        binder.ignoreDevices(new Gson().toJson(Collections.singletonList(apWrapper())));
        assertTrue(SmartHomeHost.await(() -> !SmartHomeCloudServer.IGNORED.isEmpty()));
    }

    private static DiscoveryBoWrapper blueWrapper(String address) {
        // A BLE device wrapper parsed from JSON, whose quick app info carries the manufacturer
        // code the ignore request must use.
        return new Gson().fromJson("{\"discoveryBo\":{\"type\":2,\"name\":\"AS10012\",\"mac\":\"" + address + "\"},"
                + "\"blueScanEntity\":{\"blueEntity\":{\"blueName\":\"AS10012\",\"blueAddress\":\"" + address + "\"},"
                + "\"quickAppInfo\":{\"manufactureCode\":\"876835049076\"}}}", DiscoveryBoWrapper.class);
    }

    /** Points the SDK at a cloud that gives every request this answer. */
    private static void cloudAnswers(String json) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back; the next setUp
        // points URL_BASE at the default cloud again.
        HttpServer cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets status 200 and the same JSON body.
        cloud.createContext("/", exchange -> TextIntentServer.send(exchange, 200, "application/json", json.getBytes()));
        cloud.start();
        UrlConfig.URL_BASE = "http://127.0.0.1:" + cloud.getAddress().getPort();
    }

    @Test
    public void anIgnoreRequestTakesTheMakerCodeOfTheDevicesOwnEntity() {
        // The code comes from the wrapper's own BLE scan entity, since its discoveryBo carries
        // none.
        assertEquals("876835049076", DiscoveryBoWrapperUtil.createDeviceIgnoreRequest(0, blueWrapper("11:22:33:44:55:66"))
                .getIgnoreRequestBos().get(0).getManufactureCode());
    }

    @Test
    public void cachedDevicesStayInASuccessThatCarriesNoDeviceList() throws Exception {
        // The answer has code 0 but no device list.
        cloudAnswers("{\"code\":0}");
        DiscoveryBoWrapper cached = blueWrapper("11:22:33:44:55:66");
        MainDiscoveryDataManager.getInstance().getCacheDiscoveryList().add(cached);
        // Of the two BLE entities only the first matches a cached wrapper, so one device remains
        // in the result.
        List<BlueScanEntity> ble = Arrays.asList(cached.getBlueScanEntity(), blueWrapper("11:22:33:44:55:77").getBlueScanEntity());
        DiscoveryWrapper found = new DeviceDiscoveryNewTransaction(app, null, ScanAp.FILTER_BROADCAST_STEP0,
                new ArrayList<>(), ble, new ArrayList<>(), new ArrayList<>()).onTask();
        assertEquals(1, found.getListDevices().size());
    }

    private static ScanDeviceItem seen(String key, long time) {
        // Both time stamps get the same value.
        return new Gson().fromJson("{\"deviceKey\":\"" + key + "\",\"timeStamp\":" + time + ",\"timeStamp2\":" + time + "}", ScanDeviceItem.class);
    }

    @Test
    public void storingAKeyWhoseRowExpiredUpdatesThatRow() {
        long now = System.currentTimeMillis();
        // The L makes the product a long; 31 * 24 * 3600 * 1000 = 2,678,400,000 would overflow
        // int.
        long old = now - 31 * 24 * 3600 * 1000L;
        DbScanDeviceUtil.insertScanDevice(app, Arrays.asList(seen("a", old), seen("b", old)));
        // Key a is stored through the list overload and key b through the key overload, twice
        // each, yet the table still holds one row per key.
        for (int i = 0; i < 2; i++) {
            DbScanDeviceUtil.updateScanDevice(app, Collections.singletonList(seen("a", now)));
            DbScanDeviceUtil.updateScanDevice(app, "b", now, now);
        }
        assertEquals(2, DbScanDeviceUtil.getScanDeviceList(app, null).size());
    }

    @Test
    public void aDiscoveryWithScoreRulesSerializes() throws Exception {
        DeviceDiscoveryBo bo = new Gson().fromJson("{\"type\":1,\"scoreRules\":{\"scoringTable\":[{\"rssi\":-50,\"score\":\"100\"}]}}", DeviceDiscoveryBo.class);
        // writeObject throws NotSerializableException if any object reachable from the bo, such as
        // the scoring table, is not serializable, so the test passes by not throwing.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(bo);
    }

    @Test
    public void theEncryptedImeiOpensWithTheKey() throws Exception {
        // encrypt returns hex. The first 12 bytes are the GCM nonce and the rest is ciphertext
        // followed by the 128-bit tag, so doFinal gets offset 12 and the length less 12.
        byte[] sealed = HexFormat.of().parseHex(AESEncoder.encrypt(HMacUtil.SECRET_KEY, "860000000000001"));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HMacUtil.SECRET_KEY.getBytes(), "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        assertEquals("860000000000001", new String(cipher.doFinal(sealed, 12, sealed.length - 12)));
    }

    @Test
    public void theFirstStagesAnswerDoesNotCountAgainstTheSecondStagesLimit() throws Exception {
        SmartHomeHost.atHome();
        // the cloud knows the camera but sends no scoring table, so the distance check hides it in every answer
        cloudAnswers("{\"code\":0,\"deviceDiscoveryBos\":[{\"type\":1,\"name\":\"EZVIZ_C6CN_A1\",\"mac\":\"aa:bb:cc:00:00:01\"}]}");
        List<Integer> stages = new CopyOnWriteArrayList<>();
        AtomicBoolean over = new AtomicBoolean();
        ScanAp scan = new ScanAp();
        scan.init(app, null, new ScanDiscoveryApListener() {
            @Override
            public void onDiscoveryAp(DiscoveryWrapper found) {
                // Records the stage that produced each answer.
                stages.add(found.getFrom());
            }

            @Override
            public void onScanOver() {
                over.set(true);
            }
        });
        // A single rule whose name prefix matches only the camera AP, with an empty quick app
        // info.
        scan.startScanAp(Collections.singletonMap(new Gson().fromJson("{\"startWith\":\"EZVIZ_\"}",
                NetworkConfigurationResponse.NetworkRule.class), new NetworkConfigurationResponse.QuickAppInfo()));
        // The scan must report onScanOver before the stages are counted.
        assertTrue(SmartHomeHost.await(over::get));
        // each empty second-stage answer counts; the stage ends after COUNT_MAX - 1 of them
        assertEquals(6, Collections.frequency(stages, ScanAp.FILTER_BROADCAST_STEP1));
    }
}
