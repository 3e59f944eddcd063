/*
 * Opens the scan SDK's SQLite file and builds its two tables: a scan device table and a one-column
 * config table. getSQLiteDatabase keeps a single writable connection in a static field and is the
 * entry point used by both ConfigUtil and DbScanDeviceUtil. If getInstance was never called, it
 * creates the helper from the application context. The first time that connection is opened,
 * onCreate runs on a new file and onUpgrade runs on a version 1 file.
 */
package com.heytap.smarthome.api.scan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.heytap.smarthome.api.scan.util.LogUtil;

/**
 * 类描述：存储及读取表操作
 */
public class IotDbHelper extends SQLiteOpenHelper {

    private static String TAG = "IotDbHelper";
    public static final String DB_NAME = "iot_smarthome_scansdk.db";
    private static final int DB_VERSION = 2;//数据库版本，版本2新增config表
    private static volatile IotDbHelper instance;
    /**
     * Both getInstance and getSQLiteDatabase lock on this object, so helper creation in either one
     * waits for the other.
     */
    private static final byte[] sGetInstanceLock = new byte[0];
    private static volatile SQLiteDatabase mSQLiteDatabase;

    public IotDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTableScanDevice(db);
        createTableConfig(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database already has the scan device table, so only the config table is
        // missing; IF NOT EXISTS keeps the call harmless if that table is already there.
        if (oldVersion < 2) {
            createTableConfig(db);
        }
    }

    //------------------配置表-------------------//
    private void createTableConfig(SQLiteDatabase db) {
        LogUtil.d(TAG, "createTableScanDevice");
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                IotTables.TABLE_CONFIG + " ("
                + IotTables.ConfigRecord.CONFIG + " TEXT"
                + ")");
    }

    //------------------扫描表-------------------//
    private void createTableScanDevice(SQLiteDatabase db) {
        LogUtil.d(TAG, "createTableScanDevice");
        db.execSQL("CREATE TABLE IF NOT EXISTS " +
                IotTables.TABLE_SCAN_DEVICE + " ("
                + IotTables.ScanDeviceRecord._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + IotTables.ScanDeviceRecord.DEVICE_KEY + " TEXT,"
                + IotTables.ScanDeviceRecord.TIME_STAMP + " LONG,"
                + IotTables.ScanDeviceRecord.TIME_STAMP2 + " LONG"
                + ")");
    }

    /**
     * @param context
     * @description 单例
     */
    public static IotDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (sGetInstanceLock) {
                if (instance == null) {
                    instance = new IotDbHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取数据库的链接
     */
    public static SQLiteDatabase getSQLiteDatabase(Context context) {
        if (mSQLiteDatabase == null) {
            synchronized (sGetInstanceLock) {
                // Inside the lock a closed connection is also replaced, not only a missing one.
                if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
                    if (null == instance) {
                        // The application context outlives any activity, so the cached helper does
                        // not hold a screen-bound context.
                        Context appContext = context.getApplicationContext();
                        instance = new IotDbHelper(appContext);
                    }
                    mSQLiteDatabase = instance.getWritableDatabase();
                }
            }
        }
        return mSQLiteDatabase;
    }
}
