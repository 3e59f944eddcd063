/*
 * Builds parameter maps for scan-discovery statistics and hands them to a ScanDiscoveryListener
 * through doStat. Each helper puts "ver" = "v1.0" plus its own keys, such as epoch-millisecond
 * timestamps, a scan type, a device count or device-info JSON. It then reports under the same page
 * ID and event, with a different event ID. getYYMMDD separately formats the current date as
 * yyyyMMdd.
 */
package com.heytap.smarthome.api.scan.util;

import com.google.gson.Gson;
import com.heytap.smarthome.api.autoscan.util.ListUtils;
import com.heytap.smarthome.api.scan.entity.DeviceInfoNotify;
import com.heytap.smarthome.api.scan.listener.ScanDiscoveryListener;
import com.heytap.smarthome.api.scan.stat.entity.DeviceScanType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatUtil {
    private static String TAG = "statconst";

    public static String VER = "ver";
    public static String TRIGGER_TIME = "triggerTime";
    public static String SCANTYPE = "scanType";
    public static String TIME = "time";
    public static String DEVICE_AMOUNT = "deviceAmount";
    public static String EVENT_TIME = "eventTime";
    public static String DEVICE_INFO = "deviceInfo";

    /**
     * A null listener drops the event silently, without a log line; otherwise the listener
     * receives the map as built and the event is logged afterwards.
     */
    public static void doStat(ScanDiscoveryListener listener, String pageID, String event, String eventID, Map<String, String> params) {
        if (listener != null) {
            listener.onDiscoveryStat(pageID, event, eventID, params);
            LogUtil.d(TAG, "doStat-logTag=" + event + ",eventID=" + eventID);
        }
    }

    /**
     * The caller's string goes into the device-info value unchanged; no timestamp is added, unlike
     * the other helpers.
     */
    public static void doStatBroadcastNotify(String data,ScanDiscoveryListener listener){
        Map<String, String> params = new HashMap<String, String>();
        params.put(VER, "v1.0");
        params.put(DEVICE_INFO, data);
        doStat(listener, "20156", "2015607", "2015607_005", params);
    }

    /**
     * An empty or null list reports amount "0" and an empty device-info string. Otherwise it
     * reports one Gson-serialized DeviceScanType per item, with scan type "3" for vendor-IE
     * devices and "1" for the rest. E.g. two items, one of them vendor-IE, give amount "2" and a
     * JSON array of two entries with scan types 3 and 1.
     */
    public static void doStatDiscoveryNotify(List<DeviceInfoNotify> infoNotifies, ScanDiscoveryListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(VER, "v1.0");
        params.put(EVENT_TIME, System.currentTimeMillis() + "");
        if (ListUtils.isNullOrEmpty(infoNotifies)) {
            params.put(DEVICE_AMOUNT, "0");
            params.put(DEVICE_INFO, "");
        } else {
            params.put(DEVICE_AMOUNT, infoNotifies.size() + "");
            List<DeviceScanType> deviceScanTypes = new ArrayList<>();
            for (DeviceInfoNotify item : infoNotifies) {
                DeviceScanType type = new DeviceScanType();
                if (item.isVendorIE()) {
                    type.setScanType("3");
                } else {
                    type.setScanType("1");
                }
                deviceScanTypes.add(type);
            }
            Gson gson = new Gson();
            params.put(DEVICE_INFO, gson.toJson(deviceScanTypes));
        }
        doStat(listener, "20156", "2015607", "2015607_004", params);
    }

    public static void doStatScanFindDevice(ScanDiscoveryListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(VER, "v1.0");
        params.put(TIME, System.currentTimeMillis() + "");
        doStat(listener, "20156", "2015607", "2015607_003", params);
    }

    public static void doStatScanStartVendorIE(ScanDiscoveryListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(VER, "v1.0");
        params.put(TRIGGER_TIME, System.currentTimeMillis() + "");
        params.put(SCANTYPE, "1");
        doStat(listener, "20156", "2015607", "2015607_001", params);
    }

    /**
     * Same parameters as doStatScanStartVendorIE; only the event ID differs.
     */
    public static void doStatScanStep2VendorIE(ScanDiscoveryListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(VER, "v1.0");
        params.put(TRIGGER_TIME, System.currentTimeMillis() + "");
        params.put(SCANTYPE, "1");
        doStat(listener, "20156", "2015607", "2015607_002", params);
    }

    /**
     * SimpleDateFormat here uses the default locale and time zone, so the date string follows the
     * device's local day.
     */
    public static String getYYMMDD() {
        DateFormat df1 = new SimpleDateFormat("yyyyMMdd");

        Date date = new Date();
        String time = df1.format(date);
        return df1.format(new Date());
    }
}
