/*
 * Names the two tables and their columns, shared by the table builder in IotDbHelper and the query
 * code so that SQL strings and cursor lookups agree.
 */
package com.heytap.smarthome.api.scan.db;

import android.provider.BaseColumns;

public class IotTables {

    // 扫描到的设备表
    public static final String TABLE_SCAN_DEVICE = "table_smarthome_scan_device";
    public static final class ScanDeviceRecord implements BaseColumns {
        public static final String DEVICE_KEY = "devicekey";  //设备key
        public static final String TIME_STAMP = "timestamp"; // LAN/SOFT_AP扫描时间戳
        public static final String TIME_STAMP2 = "timestampsecond";//BLE扫描时间戳

    }

    //配置信息表
    public static final String TABLE_CONFIG = "table_smarthome_config";
    /**
     * BaseColumns adds _ID here, but the config table is built with only the config column.
     */
    public static final class ConfigRecord implements BaseColumns {
        public static final String CONFIG = "config";//配置信息
    }
}
