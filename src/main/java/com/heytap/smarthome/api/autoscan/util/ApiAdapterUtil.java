/*
 * Gates Wi-Fi helpers on Android R (API 30) or later and delegates to c or d_2 there. On older
 * versions the list getters return a new empty ArrayList, the boolean methods log (except none for
 * lists) and return false, and the void methods only log. Callers can therefore read false or an
 * empty list either as "not supported" or as a real result from the delegate. Each method declares
 * UnSupportedApiVersionException, which can only come from the delegated calls since the fallback
 * branches throw nothing.
 */
package com.heytap.smarthome.api.autoscan.util;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

import e.k.c.d.a.c;
import e.k.c.d.a.d_2;

import java.util.ArrayList;
import java.util.List;

public class ApiAdapterUtil {
    private static String TAG = "ApiAdapterUtil";

    /**
     * Below R no log is written, unlike the boolean and void helpers.
     */
    public static List<android.net.wifi.WifiConfiguration> getConfiguredNetworks() throws UnSupportedApiVersionException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return d_2.c();
        } else {
            return new ArrayList<>();
        }

    }

    public static List<ScanResult> getIOTConnectScanResults() throws UnSupportedApiVersionException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return c.a();
        } else {
            return new ArrayList<>();
        }
    }

    public static List<WifiConfiguration> getPrivilegedConfiguredNetWorks() throws UnSupportedApiVersionException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return d_2.d();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * A false result below R does not mean the scan is idle; it only means the query was not made.
     */
    public static boolean iotConnectScanBusy() throws UnSupportedApiVersionException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return c.b();
        } else {
            LogUtil.d(TAG, "iotConnectScanBusy support only after R");
            return false;
        }
    }

    public static void resumeFWKPeriodicScan() throws UnSupportedApiVersionException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            c.c();
        } else {
            LogUtil.d(TAG, "resumeFWKPeriodicScan support only after R");
        }
    }

    /**
     * All three arguments pass through unchanged to c.d; below R nothing is sent and false comes
     * back.
     */
    public static boolean sendIOTConnectProbeReq(String ssid, int[] frequencies, String hiddenSsid) throws UnSupportedApiVersionException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return c.d(ssid, frequencies, hiddenSsid);
        } else {
            LogUtil.d(TAG, "sendIOTConnectProbeReq support only after R");
            return false;
        }
    }

    /**
     * timeout is passed as given to c.e, with no range check here.
     */
    public static boolean suspendFWKPeriodicScan(int timeout) throws UnSupportedApiVersionException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return c.e(timeout);
        } else {
            LogUtil.d(TAG, "suspendFWKPeriodicScan support only after R");
            return false;
        }
    }

    /**
     * Below R the listener is never passed on, so no callback arrives for it; callers should not
     * wait on it.
     */
    public static void wifiManagerConnect(WifiManager wifiManager, WifiConfiguration config, d_2.b listener) throws UnSupportedApiVersionException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            d_2.a(wifiManager, config, listener);
        } else {
            LogUtil.d(TAG, "connect support only after R");
        }
    }
}
