/*
 * Shared constants for scanning, dialogs and the bridge page jump. They cover limits, time spans,
 * scan-type bit flags, intent extra keys, jump-type codes, jump parameter names and a bridge URI
 * prefix. The fields that are not declared final can be reassigned by other code at runtime.
 */
package com.heytap.smarthome.api.scan.util;

public class Constants {

    public static int SCAN_LIMIT = 50;
    public static int NOTIFY_CHECK_LIMIT = 50;
    /**
     * The multiplication uses seconds, not milliseconds, so one day is 86400 and thirty days is
     * 2592000. Both values fit easily in int arithmetic.
     */
    public static long TIME_ONE_DAY = 24 * 3600;
    public static long TIME_ONE_30DAY = 30 * 24 * 3600;
    public static final String ACTION_CONFIG_NETWORK = "config_network_action";
    public static final String ACTION_TYPE_ADD_DEVICE = "add_device_action";



    /**
     * Each scan type is a single bit, so several can be ORed into one mask. AP is 1, BLUE is 2 and
     * SSDP is 8, so AP together with SSDP gives 9. The bit with value 4 is not assigned in this
     * class.
     */
    public static int SCAN_TYPE_AP = 0b1;
    public static int SCAN_TYPE_BLUE = 0b10;
    public static int SCAN_TYPE_SSDP = 0b1000;

    public static int DIALOG_LIMIT = 3;

    public static String EXTRA_BREENO_FIND_NEW_DEVICES = "extra_breeno_find_new_devices";

    public static String EXTRA_BREENO_FIND_DIALOG_TIMES = "extra_breeno_find_dialog_times";

    public static String EXTRA_BREENO_SMARTHOME_BINDER = "breeno_smarthome_binder";
    /**
     * Bridge页面跳转的 jump_type
     * jump_type 字段说明：
     * 1：     快应用
     * 2：     native页面
     * 3：     h5页面
     * 4：     该设备由云端完全控制，可使用H5配网
     */
    public static final int JUMP_TYPE_QUICKAPP = 1;
    public static final int JUMP_TYPE_LOCAL = 2;
    public static final int JUMP_TYPE_H5 = 3;
    public static final int JUMP_TYPE_H5_CLOUD_TO_CLOUD = 4;

    /**
     * Bridge页面跳转的参数名
     */
    public static final String JUMP_LOCAL_KEY_JUMP_TYPE = "jump_type";
    public static final String JUMP_LOCAL_KEY_JUMP_CONTROL_PATH = "jump_control_path";
    public static final String JUMP_LOCAL_KEY_CONFIGNET_SSID = "confignet_ssid";
    public static final String JUMP_LOCAL_KEY_CONFIGNET_BSSID = "confignet_bssid";
    public static final String JUMP_LOCAL_KEY_CONFIGNET_SERIES = "confignet_series";
    public static final String JUMP_LOCAL_KEY_CONFIGNET_CATEGORY = "confignet_category";
    public static final String JUMP_LOCAL_KEY_CONFIGNET_IP = "confignet_ip";
    public static final String JUMP_LOCAL_KEY_JUMP_DEVICE_ACCESS_TYPE = "jump_device_access_type";

    public static final String JUMP_LOCAL_KEY_CONFIGNET_JUMP_WIFI_PAGE="confignet_jump_wifi_page";
    public static final String JUMP_LOCAL_KEY_DEVICE_ID = "device_id";
    public static final String JUMP_LOCAL_KEY_DEVICE_NAME = "device_name";
    public static final String JUMP_LOCAL_KEY_MANUFACTURE_CODE = "manufacturerCode";
    public static final String JUMP_LOCAL_KEY_CONFIG_NETWORK_TYPE="configNetworkType";
    public static final String JUMP_LOCAL_KEY_PKG_NAME ="quick_app_package_name";
    public static final String JUMP_LOCAL_KEY_QUICK_APP_URL = "quick_app_url";


    /**
     * The prefix ends with launch_action=, so callers append the action value directly after it.
     */
    public static final String BRIDGE_ACTION_PREFIX = "iot://ohome/bridgepage?utm_source=breeno&launch_action=";

}
