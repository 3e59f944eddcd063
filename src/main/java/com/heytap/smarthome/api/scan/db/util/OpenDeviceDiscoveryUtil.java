/*
 * Reads and writes the smart home discovery switches from two sources. getDeviceDiscovery queries
 * a content provider row and falls back to allowing discovery. The dialog getter and setter read
 * and write an integer in HeytapSettings.System on Android R and newer, both using
 * KEY_SMARTHOME_DISCOVERY_DIALOG. The provider URI is built once and kept in a static field shared
 * by all callers.
 */
package com.heytap.smarthome.api.scan.db.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.heytap.providers.HeytapSettings;
import com.heytap.smarthome.api.scan.IotScanApi;
import com.heytap.smarthome.api.scan.util.AppInfoUtil;
import com.heytap.smarthome.api.scan.util.LogUtil;

public class OpenDeviceDiscoveryUtil {
    public static final int DEVICE_DISCOVERY_VALUE_CAN = 1;

    public static final int DEVICE_DISCOVERY_VALUE_NOT_CAN = 0;

    /**
     * These three values are the results of getHeytapSettingDiscoveryDialog. They are public and
     * not final, so any caller can reassign them and change what the getter returns.
     */
    public static int DISCOVERY_CLOSE = 0;

    public static int DISCOVERY_IDLE = 2;

    public static int DISCOVERY_OPEN = 1;

    private static String KEY_SMARTHOME_DISCOVERY_DIALOG = "smarthome_discovery_dialog";

    /**
     * Set on the first getDeviceDiscovery call and reused afterwards, so the authority chosen for
     * the first Context stays in use unless something reassigns this field.
     */
    public static Uri OPEN_DISCOVERY_URI;

    /**
     * Catches any failure from close so that cleanup never replaces the caller's own result or
     * exception.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    // Discovery is allowed unless the provider returns a row that says otherwise
    public static boolean getDeviceDiscovery(Context context) {
        // Starts as allowed; only a first row that can be read can turn it to false.
        boolean result = true;
        boolean hasCursor = false;
        try {
            if (OPEN_DISCOVERY_URI == null) {
                if (AppInfoUtil.isHeyTapSupport(context)) {
                    OPEN_DISCOVERY_URI = Uri.parse("content://com.heytap.smarthome.IotOpenProvider/table_device_discovery");
                } else {
                    OPEN_DISCOVERY_URI = Uri.parse("content://com.oppo.ohome.IotOpenProvider/table_device_discovery");
                }
            }
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = contentResolver.query(OPEN_DISCOVERY_URI, null, null, null, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            hasCursor = true;
                            // Only the exact value 1 allows discovery, so a stored 0, or any other
                            // number such as 2, gives false.
                            result = cursor.getInt(cursor.getColumnIndex("isCanDiscovery")) == DEVICE_DISCOVERY_VALUE_CAN;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                // Throwables that are not Exceptions still close the cursor before they propagate,
                // because the outer catch handles only Exception.
                closeCursor(cursor);
                throw th;
            }
            closeCursor(cursor);
            // A null or empty cursor, or a query that threw before a row was read, leaves
            // hasCursor false, so discovery falls back to allowed.
            if (!hasCursor) {
                return true;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public static int getHeytapSettingDiscoveryDialog(Context context) {
        // Below Android R the setting is never read and the result is DISCOVERY_IDLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // Any stored non-zero value, not just 1, maps to DISCOVERY_OPEN.
                if (HeytapSettings.System.getInt(context.getContentResolver(), KEY_SMARTHOME_DISCOVERY_DIALOG) == 0) {
                    return DISCOVERY_CLOSE;
                }
                return DISCOVERY_OPEN;
            } catch (Settings.SettingNotFoundException e) {
                LogUtil.w(IotScanApi.TAG, "getHeytapSettingDiscoveryDialog SettingNotFoundException");
            }
        }
        return DISCOVERY_IDLE;
    }

    public static void setHeytapSettingDiscoveryDialog(Context context, boolean switchStatus) {
        // On older releases nothing is written, so a later get still returns DISCOVERY_IDLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                if (switchStatus) {
                    HeytapSettings.System.putInt(context.getContentResolver(), KEY_SMARTHOME_DISCOVERY_DIALOG, 1);
                } else {
                    HeytapSettings.System.putInt(context.getContentResolver(), KEY_SMARTHOME_DISCOVERY_DIALOG, 0);
                }
            } catch (Throwable th) {
                // Any failure to write is logged and dropped, and the caller gets no signal that
                // the value was not stored.
                LogUtil.w(IotScanApi.TAG, "setHeytapSettingDiscoveryDialog throwable");
            }
        }
    }
}
