/*
 * Wraps the Android WifiManager and LocationManager for scanning, listing, joining and forgetting
 * Wi‑Fi networks. getWifiList reads the results of the last system scan, which scanWifi only
 * requests, and turns them into WifiEntity objects with at most one entry per non-empty SSID,
 * attaching vendor IE data when the helper supports it. changeToWifi reuses a saved configuration
 * whose SSID and security type match, or builds a new one with createWifiInfo. Either way, a
 * doChange2Wifi overload first tries a hidden connect method through reflection and falls back to
 * addNetwork/enableNetwork. calculateSignalLevel maps RSSI linearly between the two bounds below
 * to a bar count.
 */
package com.heytap.smarthome.api.autoscan.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.heytap.smarthome.api.autoscan.entity.WifiEntity;
import com.heytap.smarthome.api.autoscan.entity.WifiVendorEntity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WifiUtil {
    /**
     * RSSI at or above MAX_RSSI maps to the top level, and at or below MIN_RSSI maps to level 0.
     */
    private static final int MAX_RSSI = -55;
    private static final int MIN_RSSI = -100;
    private static String NETWORK_SELECTION_PERMANENTLY_DISABLED = "NETWORK_SELECTION_PERMANENTLY_DISABLED";
    private static String NETWORK_SELECTION_TEMPORARY_DISABLED = "NETWORK_SELECTION_TEMPORARY_DISABLED";
    public static String TAG = "WifiUtil";

    /**
     * Sorts in place, strongest first, by subtracting the dBm values; they are small negatives, so
     * the difference cannot overflow. For example, compare(-70, -40) gives 30, so the -40 result
     * is placed first.
     */
    private static void sortByLevel(List<ScanResult> list) {
        Collections.sort(list, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                return o2.level - o1.level;
            }
        });
    }

    /**
     * Returns an empty list when the service is missing or no results exist; results with an empty
     * SSID are dropped.
     */
    public static List<WifiEntity> getWifiList(Context context) {
        List<WifiEntity> resultList = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return resultList;
        }
        List<ScanResult> sourceList = wifiManager.getScanResults();
        if (!ListUtils.isNullOrEmpty(sourceList)) {
            // Sorting first means the first result seen for each SSID within a band is its
            // strongest one.
            sortByLevel(sourceList);
            for (ScanResult info : sourceList) {
                int findIndex = -1;
                for (int i = 0; i < resultList.size(); i++) {
                    WifiEntity entity = resultList.get(i);
                    // An empty SSID never matches, so hidden networks fall through to the check
                    // below, which discards them.
                    if (!TextUtils.isEmpty(info.SSID) && info.SSID.equals(entity.getSsid())) {
                        findIndex = i;
                        break;
                    }
                }
                byte[] vendorIe = null;
                // The vendor IE is read for every result, even one that is then skipped as a
                // duplicate.
                if (WifiVendorIEReceiveUtil.supportVendorIE()) {
                    vendorIe = WifiVendorIEReceiveUtil.getScanResultVendorIE(info, false);
                }
                if (findIndex == -1) {
                    if (!TextUtils.isEmpty(info.SSID)) {
                        WifiEntity entity = getNewWifiEntity(info);
                        if (vendorIe != null) {
                            WifiVendorEntity vendorEntity = WifiVendorIEReceiveUtil.getDiscoveryVendorEntity(vendorIe, entity.getSsid());
                            if (vendorEntity != null) {
                                entity.setWifiVendorEntity(vendorEntity);
                            }
                        }
                        resultList.add(entity);
                    }
                } else if (!(is5GHz(info.frequency) || !is5GHz(resultList.get(findIndex).getFrequency()))) {
                    WifiEntity entity = getNewWifiEntity(info);
                    resultList.remove(findIndex);
                    if (vendorIe != null) {
                        WifiVendorEntity vendorEntity = WifiVendorIEReceiveUtil.getDiscoveryVendorEntity(vendorIe, entity.getSsid());
                        if (vendorEntity != null) {
                            entity.setWifiVendorEntity(vendorEntity);
                        }
                    }
                    resultList.add(entity);
                }
            }
        }
        return resultList;
    }

    /**
     * Bounds are exclusive: 2.4 GHz channels such as 2412–2484 MHz, and anything from 5900 MHz up,
     * count as not 5 GHz.
     */
    private static boolean is5GHz(int freq) {
        return freq > 4900 && freq < 5900;
    }

    public static WifiEntity getNewWifiEntity(ScanResult info) {
        WifiEntity entity = new WifiEntity();
        entity.setSsid(info.SSID);
        entity.setLevel(info.level);
        // With 5 levels the value is 0 to 4; see calculateSignalLevel for the arithmetic.
        entity.setCalculatelevel(calculateSignalLevel(info.level, 5));
        entity.setCapabilities(info.capabilities);
        entity.setFrequency(info.frequency);
        entity.setIs5G(is5GHz(info.frequency));
        entity.setBssid(info.BSSID);
        entity.setRssi(info.level);
        entity.setTimeStamp(info.timestamp);
        return entity;
    }

    /**
     * Plain substring test on the scan capability string, e.g. "[WPA2-PSK-CCMP][ESS]" gives true;
     * a string with none of the three markers is treated as an open network.
     */
    public static boolean hasPassWord(String capability) {
        return capability.contains("PSK") || capability.contains("EAP") || capability.contains("WEP");
    }

    /**
     * Scans from the last character; an empty string has no characters to reject and returns true.
     */
    private static boolean isHex(String key) {
        for (int i = key.length() - 1; i >= 0; i--) {
            char c = key.charAt(i);
            if ((c < '0' || c > '9') && ((c < 'A' || c > 'F') && (c < 'a' || c > 'f'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only 10, 26 or 58 characters that are all hex digits count as a raw hex WEP key; anything
     * else is treated as an ASCII key.
     */
    private static boolean isHexWepKey(String wepKey) {
        int len = wepKey.length();
        if (len == 10 || len == 26 || len == 58) {
            return isHex(wepKey);
        }
        return false;
    }

    /**
     * Clears every bit set first, then fills one of three layouts: open, WEP, or a pre-shared key
     * for any other protected capability.
     */
    private static WifiConfiguration createWifiInfo(String ssid, String password, String capability) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        // Plain-text SSIDs must be wrapped in double quotes for WifiConfiguration; unquoted values
        // are read as hex.
        config.SSID = "\"" + ssid + "\"";
        if (!hasPassWord(capability)) {
            // Bit 0 of allowedKeyManagement is KeyMgmt.NONE, meaning no key at all.
            config.allowedKeyManagement.set(0);
            LogUtil.d(TAG, "create wifiInfo no pass");
        } else if (capability.contains("WEP")) {
            // Bits 0 and 1 are AuthAlgorithm OPEN and SHARED, so either WEP handshake is accepted.
            config.allowedAuthAlgorithms.set(0);
            config.allowedAuthAlgorithms.set(1);
            config.allowedKeyManagement.set(0);
            config.wepTxKeyIndex = 0;
            // Hex keys go in unquoted, while ASCII keys are quoted, mirroring the SSID rule.
            if (!isHexWepKey(password)) {
                config.wepKeys[0] = "\"" + password + "\"";
            } else {
                config.wepKeys[0] = password;
            }
            LogUtil.d(TAG, "create wifiInfo WEP");
        } else {
            // Uses KeyMgmt.WPA_PSK (bit 1) and allows TKIP and CCMP as both group and pairwise
            // ciphers; status 2 is Status.ENABLED.
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms.set(0);
            config.allowedGroupCiphers.set(2);
            config.allowedKeyManagement.set(1);
            config.allowedPairwiseCiphers.set(1);
            config.allowedGroupCiphers.set(3);
            config.allowedPairwiseCiphers.set(2);
            config.status = 2;
            LogUtil.d(TAG, "create wifiInfo other");
        }
        return config;
    }

    /**
     * The return value only tells whether the scan request was accepted; new results are read
     * later by getWifiList.
     */
    public static boolean scanWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            return wifiManager.startScan();
        }
        return false;
    }

    /**
     * Reads the hidden mNetworkSelectionStatus field and calls its getNetworkStatusString through
     * ReflectHelp. Any failure returns null, which equals neither disabled string, so changeToWifi
     * then treats the network as usable.
     */
    public static String getWifiSelectStatus(WifiConfiguration config) {
        try {
            return (String) ReflectHelp.invoke(ReflectHelp.getFieldValue(config, "mNetworkSelectionStatus"), "getNetworkStatusString");
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static WifiInfo getConnectWifiInfo(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    public static boolean changeToWifi(Context context, String ssid, String password, String capabilities) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            LogUtil.d(TAG, "init fail");
            return false;
        }
        // Saved configurations may hold the SSID quoted or bare, so both forms are compared.
        String quotedSsid = "\"" + ssid + "\"";
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        // A null saved list ends with false; no new configuration is created in that case.
        if (existingConfigs == null) {
            return false;
        }
        for (int i = 0; i < existingConfigs.size(); i++) {
            // The SSID and disabled-status checks hold for both security types: an open saved
            // network for an open AP, a keyed one for a password-protected AP.
            WifiConfiguration existingConfig = existingConfigs.get(i);
            // reuse a saved network with the same SSID whose security type matches
            if ((quotedSsid.equals(existingConfig.SSID) || ssid.equals(existingConfig.SSID))
                    && !NETWORK_SELECTION_TEMPORARY_DISABLED.equals(getWifiSelectStatus(existingConfig))
                    && !NETWORK_SELECTION_PERMANENTLY_DISABLED.equals(getWifiSelectStatus(existingConfig))
                    && (existingConfig.allowedKeyManagement.get(0) && !hasPassWord(capabilities)
                    || !existingConfig.allowedKeyManagement.get(0) && hasPassWord(capabilities))) {
                LogUtil.d(TAG, " set wifi 1 = " + StringUtil.getMinifyString(existingConfig.SSID));
                // The first match wins; its existing networkId is used and no new configuration is
                // added.
                return doChange2Wifi(context, wifiManager, existingConfig.networkId);
            }
        }
        // Reached when no saved network matched, so a fresh configuration is built from the
        // caller's password and capabilities.
        return doChange2Wifi(context, wifiManager, createWifiInfo(ssid, password, capabilities));
    }

    /**
     * A non-null return from the reflective call means a connect method was found and invoked
     * without throwing. Otherwise the config is added and enabled, with the other networks
     * disabled because the second argument is true.
     */
    private static boolean doChange2Wifi(Context context, WifiManager wm, WifiConfiguration wifiConfig) {
        if (connectWifiByReflectMethod(context, wm, wifiConfig) == null) {
            int newNetworkId = wm.addNetwork(wifiConfig);
            // addNetwork returns -1 when the system rejects the configuration.
            if (newNetworkId == -1) {
                LogUtil.e(TAG, "addNetwork -1");
                return false;
            } else if (wm.enableNetwork(newNetworkId, true)) {
                LogUtil.d(TAG, "iot changeWifi enableNetwork success, newNetworkId=" + newNetworkId);
                return true;
            } else {
                LogUtil.e(TAG, "iot changeWifi enableNetwork fail, newNetworkId=" + newNetworkId);
                return false;
            }
        } else {
            LogUtil.d(TAG, "iot changeWifi success use Reflect configuration");
            return true;
        }
    }

    /**
     * Same fallback as above, but for an already saved network, so only enableNetwork is needed.
     */
    private static boolean doChange2Wifi(Context context, WifiManager wm, int networkId) {
        if (connectWifiByReflectMethod(context, wm, networkId) == null) {
            if (wm.enableNetwork(networkId, true)) {
                LogUtil.d(TAG, "iot changeWifi enableNetwork, newNetworkId=" + networkId);
                return true;
            }
            LogUtil.e(TAG, "iot changeWifi enableNetwork fail, newNetworkId=" + networkId);
            return false;
        }
        LogUtil.d(TAG, "iot changeWifi success use Reflect, newNetworkId=" + networkId);
        return true;
    }

    /**
     * Returns null below API 17, when no method is found, or when invoking it throws; otherwise it
     * returns the method it called. Among declared methods named "connect" in any case whose first
     * parameter is primitive int, the last one found is used.
     */
    private static Method connectWifiByReflectMethod(Context context, WifiManager wm, int netId) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return null;
        }
        Method connectMethod = null;
        Method[] methods = wm.getClass().getDeclaredMethods();
        for (Method item : methods) {
            if ("connect".equalsIgnoreCase(item.getName())) {
                Class[] clazzes = item.getParameterTypes();
                if (clazzes != null && clazzes.length > 0 && "int".equalsIgnoreCase(clazzes[0].getName())) {
                    connectMethod = item;
                }
            }
        }
        if (connectMethod != null) {
            try {
                // The second argument (null) fills the listener slot; a method of another arity
                // throws here and ends up as null.
                connectMethod.invoke(wm, new Object[]{Integer.valueOf(netId), null});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(TAG, "connectWifiByReflectMethod exception " + currentapiVersion + " error!");
                return null;
            }
        } else {
            LogUtil.i(TAG, "connectWifiByReflectMethod use networkId connectMethod null " + currentapiVersion + " error!");
        }
        return connectMethod;
    }

    /**
     * Mirrors the int overload, but matches a connect method whose first parameter is
     * WifiConfiguration and passes the new configuration.
     */
    private static Method connectWifiByReflectMethod(Context context, WifiManager wm, WifiConfiguration wifiConfig) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return null;
        }
        Method connectMethod = null;
        Method[] methods = wm.getClass().getDeclaredMethods();
        for (Method item : methods) {
            if ("connect".equalsIgnoreCase(item.getName())) {
                Class[] clazzes = item.getParameterTypes();
                if (clazzes != null && clazzes.length > 0 && "android.net.wifi.WifiConfiguration".equalsIgnoreCase(clazzes[0].getName())) {
                    connectMethod = item;
                }
            }
        }
        if (connectMethod != null) {
            try {
                connectMethod.invoke(wm, new Object[]{wifiConfig, null});
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.i(TAG, "connectWifiByReflectMethod exception " + currentapiVersion + " error!");
                return null;
            }
        } else {
            LogUtil.i(TAG, "connectWifiByReflectMethod use configuration connectMethod null " + currentapiVersion + " error!");
        }
        return connectMethod;
    }

    /**
     * True when either the "gps" or the "network" location provider is enabled.
     */
    public static boolean isGpsOpen(Context context) {
        List<String> accessibleProviders = ((LocationManager) context.getSystemService("location")).getProviders(true);
        if (accessibleProviders.contains("gps")) {
            return true;
        }
        if (accessibleProviders.contains("network")) {
            return true;
        }
        return false;
    }

    /**
     * setWifiEnabled is called only when Wi‑Fi is currently off.
     */
    public static void openWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public static boolean isWifiOpen(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * Removes only the first saved match that has a valid networkId, then stops; a match with id
     * -1 is logged and the search continues.
     */
    public static void removeSsid(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            LogUtil.e(TAG, "removeSsid init fail");
            return;
        }
        String quotedSsid = "\"" + ssid + "\"";
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        if (existingConfigs == null) {
            return;
        }
        for (int i = 0; i < existingConfigs.size(); i++) {
            WifiConfiguration existingConfig = existingConfigs.get(i);
            if (quotedSsid.equals(existingConfig.SSID) || ssid.equals(existingConfig.SSID)) {
                if (existingConfig.networkId != -1) {
                    wifiManager.removeNetwork(existingConfig.networkId);
                    return;
                }
                LogUtil.e(TAG, "removeSsid error networkId = -1");
            }
        }
    }

    /**
     * Linear mapping of the 45 dB span onto 0..numLevels-1, truncated toward zero. Example with 5
     * levels: -80 gives (20*4)/45 = 1.77, so 1; -56 gives (44*4)/45 = 3.91, so 3; -55 or higher
     * gives 4.
     */
    public static int calculateSignalLevel(int rssi, int numLevels) {
        if (rssi <= MIN_RSSI) {
            return 0;
        }
        if (rssi >= MAX_RSSI) {
            return numLevels - 1;
        }
        return (int) ((((float) (rssi - MIN_RSSI)) * ((float) (numLevels - 1))) / ((float) (MAX_RSSI - MIN_RSSI)));
    }
}
