/*
 * Holds mutable static strings used as statistics ids, a log tag and a key.
 */
package com.heytap.smarthome.api.scan.stat;

public class StatName {


    public static String APPID = "YOUR_APP_ID";

    public static String LOGTAG = "2016501";

    public static String K_MARK = "mark";

    public static String EVENTID_SCAN_DEVICE = "10001";
}
