/*
 * Reads and writes a single config string in the config table through the shared connection from
 * IotDbHelper. setConfig first reads the current value with getConfig and writes only when the new
 * value differs. Before inserting, it deletes the old row, so the table keeps one row.
 */
package com.heytap.smarthome.api.scan.db.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.heytap.smarthome.api.scan.db.IotDbHelper;
import com.heytap.smarthome.api.scan.db.IotTables;
import com.heytap.smarthome.api.scan.net.NetHelper;
import com.heytap.smarthome.api.scan.util.LogUtil;

public class ConfigUtil {
    private static String TAG = NetHelper.TAG+".ConfigUtil";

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
     * 获取配置信息表的config字段信息
     * @param context
     * @return
     */
    public static String getConfig(Context context){
        SQLiteDatabase database = IotDbHelper.getSQLiteDatabase(context);
        Cursor query = null;
        String config = null;
        try {
            query = database.query(IotTables.TABLE_CONFIG,
                    null, null, null, null, null, null);
            if (query == null) {
                return config;
            }
            // Only the first row is read; on an empty table, a missing cursor or an exception the
            // result stays null.
            if (query.getCount() > 0 && query.moveToFirst()) {
                config = query.getString(query.getColumnIndex(IotTables.ConfigRecord.CONFIG));
            }
            LogUtil.d(TAG, "getConfig query.getCount:" + query.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            closeCursor(query);
        }
        return config;
    }

    /**
     * 设置配置信息表的config字段信息
     * @param context
     * @param value 新的config字段信息
     */
    public static void setConfig(Context context,String value){
        SQLiteDatabase database = IotDbHelper.getSQLiteDatabase(context);
        ContentValues values = new ContentValues();
        try {
            database.beginTransaction();
            // An empty or null value is ignored, so this method cannot clear the stored config.
            if(!TextUtils.isEmpty(value)){
                // getConfig uses the same cached connection, so it reads inside this open
                // transaction.
                String config = getConfig(context);
                if(!value.equals(config)){
                    if(!TextUtils.isEmpty(config)){//清库
                        database.delete(IotTables.TABLE_CONFIG, null, null);
                    }
                    values.put(IotTables.ConfigRecord.CONFIG,value);
                    database.insert(IotTables.TABLE_CONFIG,null,values);
                    // Marked successful only when a write happened; otherwise endTransaction
                    // closes the transaction with nothing to keep. If delete throws, the
                    // transaction rolls back and the old row remains.
                    database.setTransactionSuccessful();
                    LogUtil.d(TAG, "setConfig setTransactionSuccessful");
                }
            }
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
