/*
 * Runs each autoscan transaction against the devices that SmartHomeHost plants for it: SSDP
 * responders, two LAN TV discovery lists, BLE devices, Wi-Fi APs and a saved network. Each test
 * that starts a transaction hands it the shared listener, then waits with SmartHomeHost.await
 * until results holds the outcome and casts that outcome to the transaction's result type. The
 * last test runs a BaseTransaction directly to see what notifyFailed passes on.
 */
package com.heytap.smarthome.api.autoscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.changhong.ipp2.device.manager.IPPControlManager;
import com.heytap.iot.smarthome.server.service.bo.NetworkConfigurationResponse;
import com.heytap.smarthome.SmartHomeHost;
import com.heytap.smarthome.api.autoscan.entity.BlueScanEntityList;
import com.heytap.smarthome.api.autoscan.entity.WifiEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiVendorEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPEntity;
import com.heytap.smarthome.api.autoscan.ssdp.SSDPResult;
import com.heytap.smarthome.api.autoscan.thread.BlueFilterTransaction;
import com.heytap.smarthome.api.autoscan.thread.ChangHongDiscoveryTransaction;
import com.heytap.smarthome.api.autoscan.thread.SSDPTransaction;
import com.heytap.smarthome.api.autoscan.thread.SdkWifiListTransaction;
import com.heytap.smarthome.api.autoscan.thread.SkyworthTranscation;
import com.heytap.smarthome.api.autoscan.util.WifiUtil;
import com.heytap.smarthome.api.autoscan.util.WifiVendorIEReceiveUtil;
import com.heytap.smarthome.api.transaction.BaseTransaction;
import com.heytap.smarthome.api.transaction.TransactionListener;
import com.skyworth.sdk.entity.SkyworthResponse;

import org.alljoyn.bus.samples.simpleservice.LocalDeviceInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ssdp.SsdpResponder;

@RunWith(RobolectricTestRunner.class)
public class AutoscanTasksTest {
    /**
     * A copy-on-write list lets the test thread poll it through await while other threads append
     * outcomes.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    /**
     * Success results and failure extras go to the same list, so tests read outcomes by position,
     * whichever path produced them.
     */
    private final TransactionListener<Object> listener = new TransactionListener<Object>() {
        @Override
        public void onTransactionSucess(int type, int id, int code, Object result) {
            results.add(result);
        }

        @Override
        public void onTransactionFailed(int type, int id, int code, Object ext) {
            results.add(ext);
        }
    };

    @Before
    public void setUp() throws Exception {
        SmartHomeHost.setUp();
    }

    private SSDPEntity firstLanDevice() throws InterruptedException {
        assertTrue(SmartHomeHost.await(() -> !results.isEmpty()));
        // Takes the first outcome to be an SSDPResult with at least one entity; an outcome of
        // another type would throw ClassCastException here.
        return ((SSDPResult) results.get(0)).getList().get(0);
    }

    @Test
    public void ssdpFindsTheResponders() throws Exception {
        // a reply without a manufacture field comes first
        SsdpResponder.DEVICES.add("uuid:cam1::type:camera::name:C1");
        // The hub reply is expected as the second outcome, after the reply without a manufacture
        // field.
        SsdpResponder.DEVICES.add("uuid:hub1::type:gateway::name:Hub-T1::manufacture:tuya");
        SSDPTransaction.discoverySSDP(RuntimeEnvironment.getApplication(), 3000, listener);
        assertTrue(SmartHomeHost.await(() -> results.size() >= 2));
        SSDPEntity hub = ((SSDPResult) results.get(1)).getList().get(0);
        assertEquals("hub1", hub.getUuid());
        assertEquals("tuya", hub.getManufacture());
        assertEquals("127.0.0.2", hub.getIp());
    }

    @Test
    public void skyworthFindsItsTv() throws Exception {
        e.n.a.d_2.DEVICES.add(new SkyworthResponse(new SkyworthResponse.Reply("tv-9", "66:55:44:33:22:11", "Q71", 1, 3)));
        SkyworthTranscation.discoveryDevice(RuntimeEnvironment.getApplication(), 2000, listener);
        SSDPEntity tv = firstLanDevice();
        // The TV reply comes back as an SSDPEntity with a fixed manufacture value, and the 3 given
        // as the Reply's last argument returns as category "3".
        assertEquals("skyworth", tv.getManufacture());
        assertEquals("3", tv.getCategory());
        // Stops the discovery once the device has been seen.
        SkyworthTranscation.setTerminate();
    }

    @Test
    public void changhongFindsItsTv() throws Exception {
        IPPControlManager.DEVICES.add(new LocalDeviceInfo("CH123"));
        ChangHongDiscoveryTransaction.discoveryDevice(RuntimeEnvironment.getApplication(), 2000, listener);
        SSDPEntity tv = firstLanDevice();
        // The serial number given to LocalDeviceInfo becomes the entity's uuid.
        assertEquals("CH123", tv.getUuid());
        assertEquals("changhong", tv.getManufacture());
        ChangHongDiscoveryTransaction.setTerminate();
    }

    @Test
    public void bleFilterKeepsRuleNamesOncePerAddress() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice a = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(a).setName("AS10012_X");
        BluetoothDevice b = adapter.getRemoteDevice("11:22:33:44:55:77");
        shadowOf(b).setName("205B123");
        BluetoothDevice other = adapter.getRemoteDevice("11:22:33:44:55:88");
        shadowOf(other).setName("Headphones");
        // The map key is itself the JSON of a BlueToothRule, so it is parsed twice. The Java
        // literal's eight backslashes become four in the string, two after the outer parse and one
        // after the inner parse, giving the regex ^205B\d{3}$.
        Map<String, NetworkConfigurationResponse.QuickAppInfo> rules = new Gson().fromJson(
                "{\"{\\\"contains\\\":[\\\"AS10012\\\"],\\\"regularExpression\\\":\\\"^205B\\\\\\\\d{3}$\\\"}\":{}}",
                new TypeToken<HashMap<String, NetworkConfigurationResponse.QuickAppInfo>>() {}.getType());
        Map<NetworkConfigurationResponse.BlueToothRule, NetworkConfigurationResponse.QuickAppInfo> ruleMap = new HashMap<>();
        for (Map.Entry<String, NetworkConfigurationResponse.QuickAppInfo> rule : rules.entrySet()) {
            ruleMap.put(new Gson().fromJson(rule.getKey(), NetworkConfigurationResponse.BlueToothRule.class), rule.getValue());
        }
        // Device a appears twice and Headphones matches neither rule part, so two entries remain
        // in input order: a through its contains keyword and b through the regex.
        BlueFilterTransaction.filterBlueDevices(new ArrayList<>(Arrays.asList(a, b, other, a)), 1, ruleMap, listener);
        assertTrue(SmartHomeHost.await(() -> !results.isEmpty()));
        BlueScanEntityList kept = (BlueScanEntityList) results.get(0);
        assertEquals(2, kept.getList().size());
        assertEquals("AS10012_X", kept.getList().get(0).getBlueEntity().getBlueName());
        assertEquals("205B123", kept.getList().get(1).getBlueEntity().getBlueName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void wifiListIsOneEntryPerSsidStrongestFirstAndVendorIeParses() throws Exception {
        // Two APs share an SSID at RSSI -80 and -40, and Office sits between them at -60. Keeping
        // one entry per SSID leaves the -40 BSSID, which sorts before Office.
        ScanResult weak = SmartHomeHost.addAp("EZVIZ_C6CN_A1", "aa:bb:cc:00:00:01", -80);
        SmartHomeHost.addAp("EZVIZ_C6CN_A1", "aa:bb:cc:00:00:03", -40);
        SmartHomeHost.addAp("Office", "aa:bb:cc:00:00:09", -60);
        SdkWifiListTransaction.getWifiList(RuntimeEnvironment.getApplication(), listener);
        assertTrue(SmartHomeHost.await(() -> !results.isEmpty()));
        List<WifiEntity> list = (List<WifiEntity>) results.get(0);
        assertEquals(2, list.size());
        assertEquals("aa:bb:cc:00:00:03", list.get(0).getBssid());
        assertEquals("Office", list.get(1).getSsid());

        // The weaker duplicate still carries its own vendor IE built from its SSID, so parsing it
        // gives that SSID's pid and vendor pid, and its status field maps to STATUS_NEED_BIND.
        byte[] ie = WifiVendorIEReceiveUtil.getScanResultVendorIE(weak, false);
        WifiVendorEntity vendor = WifiVendorIEReceiveUtil.getDiscoveryVendorEntity(ie, weak.SSID);
        assertEquals("pid-EZVIZ_C6CN_A1", vendor.getPid());
        assertEquals(WifiVendorEntity.STATUS_NEED_BIND, vendor.getStatus());
        assertEquals("camera&EZVIZ_C6CN_A1&1", new String(vendor.getVendorPid()));
    }

    @Test
    public void aDisabledSavedNetworkIsNotReusedForAProtectedAp() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration saved = new WifiConfiguration();
        // The SSID is stored in quotes as WifiConfiguration expects, while changeToWifi takes the
        // bare name.
        saved.SSID = "\"Home\"";
        // Bit 1 of allowedKeyManagement is WifiConfiguration.KeyMgmt.WPA_PSK, matching the
        // WPA2-PSK capabilities passed to changeToWifi.
        saved.allowedKeyManagement.set(1);
        saved.getNetworkSelectionStatus().setNetworkSelectionStatus(
                WifiConfiguration.NetworkSelectionStatus.NETWORK_SELECTION_PERMANENTLY_DISABLED);
        // addNetwork returns the id that the assertion later compares with the connected network's
        // id.
        int savedId = wifi.addNetwork(saved);
        assertTrue(WifiUtil.changeToWifi(RuntimeEnvironment.getApplication(), "Home", "secret12", "[WPA2-PSK-CCMP][ESS]"));
        // a fresh configuration is connected, not the disabled saved network
        assertNotEquals(savedId, wifi.getConnectionInfo().getNetworkId());
    }

    @Test
    public void theThreeArgumentFailureReportsTheFailedReason() {
        int[] reason = new int[1];
        BaseTransaction<Object> failing = new BaseTransaction<Object>() {
            @Override
            public Object onTask() {
                notifyFailed(1, 2, 404);
                return null;
            }
        };
        failing.setListener(new TransactionListener<Object>() {
            @Override
            public void onTransactionSucess(int type, int id, int code, Object result) {
            }

            @Override
            public void onTransactionFailed(int type, int id, int code, Object ext) {
                reason[0] = code;
            }
        });
        // run executes onTask on the calling thread, so the listener has already been called when
        // run returns and no await is needed.
        failing.run();
        assertEquals(404, reason[0]);
    }
}
