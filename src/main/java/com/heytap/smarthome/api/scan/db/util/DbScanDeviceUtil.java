/*
 * Stores, reads and removes scan device rows keyed by device key through the shared connection
 * from IotDbHelper. Reads leave out rows whose two timestamps are both set and both outside a
 * 30-day window, but such rows stay in the table. updateScanDevice finds them through
 * hasScanDevice, which counts every row, and overwrites them instead of adding another.
 * insertScanDevice adds rows without that check. Each write runs in one transaction that commits
 * only when the whole loop finishes without an exception. Any exception is printed and swallowed,
 * so callers get no error signal.
 */
package com.heytap.smarthome.api.scan.db.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.heytap.smarthome.api.scan.db.IotDbHelper;
import com.heytap.smarthome.api.scan.db.IotTables;
import com.heytap.smarthome.api.scan.db.entity.ScanDeviceItem;
import com.heytap.smarthome.api.scan.util.Constants;
import com.heytap.smarthome.api.scan.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：扫描设备数据库操作
 */
public class DbScanDeviceUtil {

    private static String TAG = "DbScanDeviceUtil";

    /**
     * 关闭Cursor
     *
     * @param cursor
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whether any row has this key, expired rows included.
     */
    private static boolean hasScanDevice(SQLiteDatabase database, String deviceKey) {
        // queryNumEntries runs a COUNT with the key bound as an argument, so the key needs no
        // escaping.
        return DatabaseUtils.queryNumEntries(database, IotTables.TABLE_SCAN_DEVICE,
                IotTables.ScanDeviceRecord.DEVICE_KEY + "=?", new String[]{deviceKey}) > 0;
    }

    /**
     * 删除扫描设备
     * @param context
     * @param deviceKey
     * @return
     */
    public static int deleteScanDevice(Context context, String deviceKey) {
        // Runs outside any transaction and removes every row with this key, returning how many
        // were removed; 0 means no row matched.
        SQLiteDatabase db = IotDbHelper.getSQLiteDatabase(context);
        String selection = IotTables.ScanDeviceRecord.DEVICE_KEY + "=?";
        String[] args = new String[]{deviceKey};
        return db.delete(IotTables.TABLE_SCAN_DEVICE, selection, args);
    }

    /**
     * 获取扫描设备列表
     *
     * @param context
     * @param deviceKey 设备key，为null时查询全部
     * @return
     */
    public static List<ScanDeviceItem> getScanDeviceList(Context context, String deviceKey) {
        List<ScanDeviceItem> scanDeviceList = new ArrayList<>();
        SQLiteDatabase database = IotDbHelper.getSQLiteDatabase(context);
        Cursor query = null;
        String selection = null;
        String[] selectionArgs = null;
        // Without a key the selection stays null and the query returns every row.
        if (deviceKey != null) {
            selection = IotTables.ScanDeviceRecord.DEVICE_KEY + "=?";
            selectionArgs = new String[]{deviceKey};
        }
        try {
            query = database.query(IotTables.TABLE_SCAN_DEVICE,
                    null, selection, selectionArgs, null, null, null);
            if (query != null) {
                LogUtil.d(TAG, "getScanDeviceList query.getCount:" + query.getCount());
                if (query.getCount() > 0 && query.moveToFirst()) {
                    do {
                        long timeStamp = query.getLong(query.getColumnIndex(IotTables.ScanDeviceRecord.TIME_STAMP));
                        long timeStamp2 = query.getLong(query.getColumnIndex(IotTables.ScanDeviceRecord.TIME_STAMP2));
                        // Taken per row and compared in milliseconds, hence the 30-day constant
                        // times 1000; Math.abs makes stamps that far in the future count as old as
                        // well. A row is dropped only when both stamps are nonzero and old:
                        // timeStamp 40 days old with timeStamp2 at 0 is kept, while both 40 days
                        // old is dropped.
                        long ms = System.currentTimeMillis();
                        //两个时间戳都非0且都超过30天的不读取
                        if (timeStamp != 0 && Math.abs(ms - timeStamp) > Constants.TIME_ONE_30DAY * 1000L &&
                                timeStamp2 != 0 && Math.abs(ms - timeStamp2) > Constants.TIME_ONE_30DAY * 1000L) {
                            // In a do-while, continue jumps to the moveToNext condition, so the
                            // skipped row is passed over and the loop still ends after the last
                            // row.
                            continue;
                        }
                        ScanDeviceItem scanDevice = new ScanDeviceItem();
                        String id =
                                query.getString(query.getColumnIndex(IotTables.ScanDeviceRecord.DEVICE_KEY));
                        scanDevice.setDeviceKey(id);
                        scanDevice.setTimeStamp(timeStamp);
                        scanDevice.setTimeStamp2(timeStamp2);
                        scanDeviceList.add(scanDevice);
                    } while (query.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(query);
        }
        // On an exception the rows read so far are returned, with no sign that reading stopped
        // early.
        return scanDeviceList;
    }

    /**
     * 插入扫描到的设备信息
     *
     * @param context
     * @param scanDeviceList
     */
    public static void insertScanDevice(Context context, List<ScanDeviceItem> scanDeviceList) {
        SQLiteDatabase database = IotDbHelper.getSQLiteDatabase(context);
        ContentValues values = new ContentValues();
        try {
            database.beginTransaction();
            // No existence check here: a key already stored gets a second row, and
            // getScanDeviceList returns both.
            for (ScanDeviceItem scanDevice : scanDeviceList) {
                values.clear();
                LogUtil.d(TAG, "insertScanDevice stamp1:" + scanDevice.getTimeStamp()+", stamp2="+scanDevice.getTimeStamp2());
                values.put(IotTables.ScanDeviceRecord.DEVICE_KEY, scanDevice.getDeviceKey());
                values.put(IotTables.ScanDeviceRecord.TIME_STAMP, scanDevice.getTimeStamp());
                values.put(IotTables.ScanDeviceRecord.TIME_STAMP2, scanDevice.getTimeStamp2());
                // insert reports a failed row by returning -1 rather than throwing, so that row is
                // left out and the rest still commit.
                database.insert(IotTables.TABLE_SCAN_DEVICE, null, values);
                LogUtil.d(TAG, "insert");
            }
            // Reached only if the loop finished; an exception before this leaves the transaction
            // unmarked, and endTransaction rolls back every insert of this call.
            database.setTransactionSuccessful();
            LogUtil.d(TAG, "insert setTransactionSuccessful");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新或者插入扫描到的设备信息
     * @param context
     * @param scanDeviceList
     */
    public static void updateScanDevice(Context context, List<ScanDeviceItem> scanDeviceList) {
        SQLiteDatabase database = IotDbHelper.getSQLiteDatabase(context);
        ContentValues values = new ContentValues();
        try {
            database.beginTransaction();
            // Each item is checked and written inside the one transaction, so the check sees rows
            // inserted earlier from the same list; a key listed twice is inserted once and then
            // updated.
            for (ScanDeviceItem scanDevice : scanDeviceList) {
                values.clear();
                // The existence check counts every row with this key, expired ones too, so an
                // expired row is updated rather than joined by a second one.
                if(hasScanDevice(database, scanDevice.getDeviceKey())){
                    values.clear();
                    values.put(IotTables.ScanDeviceRecord.DEVICE_KEY, scanDevice.getDeviceKey());
                    values.put(IotTables.ScanDeviceRecord.TIME_STAMP, scanDevice.getTimeStamp());
                    values.put(IotTables.ScanDeviceRecord.TIME_STAMP2, scanDevice.getTimeStamp2());
                    String where = IotTables.ScanDeviceRecord.DEVICE_KEY + "=?";
                    String[] args = new String[]{scanDevice.getDeviceKey()};
                    // The update matches every row with this key, so duplicates left by
                    // insertScanDevice all get the same stamps; both stamps are overwritten, so
                    // passing 0 clears a stored stamp.
                    database.update(IotTables.TABLE_SCAN_DEVICE, values, where, args);
                    LogUtil.d(TAG, "updateScanDevice-update stamp1:" + scanDevice.getTimeStamp()+", stamp2="+scanDevice.getTimeStamp2());
                }else{
                    values.clear();
                    values.put(IotTables.ScanDeviceRecord.DEVICE_KEY, scanDevice.getDeviceKey());
                    values.put(IotTables.ScanDeviceRecord.TIME_STAMP, scanDevice.getTimeStamp());
                    values.put(IotTables.ScanDeviceRecord.TIME_STAMP2, scanDevice.getTimeStamp2());
                    database.insert(IotTables.TABLE_SCAN_DEVICE, null, values);
                    LogUtil.d(TAG, "updateScanDevice insert stamp1:" + scanDevice.getTimeStamp()+", stamp2="+scanDevice.getTimeStamp2());
                }
            }
            database.setTransactionSuccessful();
            LogUtil.d(TAG, "updateScanDevice setTransactionSuccessful");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // endTransaction is wrapped on its own, so an error while closing is printed
                // instead of thrown to the caller.
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 更新扫描设备
     *
     * @param context
     */
    public static void updateScanDevice(Context context, String key, long stamp1, long stamp2) {
        SQLiteDatabase database = IotDbHelper.getSQLiteDatabase(context);
        ContentValues values = new ContentValues();
        try {
            // Same upsert as the list version for one key, in its own transaction; an expired
            // row likewise counts as existing.
            database.beginTransaction();
            if(hasScanDevice(database, key)){
                values.clear();
                values.put(IotTables.ScanDeviceRecord.DEVICE_KEY, key);
                values.put(IotTables.ScanDeviceRecord.TIME_STAMP, stamp1);
                values.put(IotTables.ScanDeviceRecord.TIME_STAMP2, stamp2);
                String where = IotTables.ScanDeviceRecord.DEVICE_KEY + "=?";
                String[] args = new String[]{key};
                // Writes both stamps as given, so a caller updating only one sighting type must
                // pass the other stamp it wants kept.
                database.update(IotTables.TABLE_SCAN_DEVICE, values, where, args);
            }else{
                values.clear();
                values.put(IotTables.ScanDeviceRecord.DEVICE_KEY, key);
                values.put(IotTables.ScanDeviceRecord.TIME_STAMP, stamp1);
                values.put(IotTables.ScanDeviceRecord.TIME_STAMP2, stamp2);
                database.insert(IotTables.TABLE_SCAN_DEVICE, null, values);
            }
            // Committed only when the check and the write both completed without throwing.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                database.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
