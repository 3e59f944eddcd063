/*
 * Stores the scanning and discovery settings in one private SharedPreferences file and offers
 * typed getters and setters for them. Plain values such as intervals, durations, switches and the
 * protocol are read with a default when absent. They are written with apply, so the disk write is
 * asynchronous, but a get right after a set in the same process already sees the new value. Three
 * daily counters (scan reports, notify checks and dialogs) are stored as a day stamp joined to a
 * count. They read back as 0 once the local date changes, and their setters refuse values above
 * the limits in Constants.
 */
package com.heytap.smarthome.api.scan.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.heytap.smarthome.api.scan.util.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * All members are static, and every accessor opens the preferences again through
 * getMainSharedPreferences on each call.
 */
public class PrefUtil {

    /**
     * 设备发现对话框次数限制
     */
    public static final String P_DISCOVERY_DIALOG_LIMIT_TIMES = "pref.discovery.dialog.limit.times";

    /**
     * 扫描空闲间隔
     */
    public static final String P_DISCOVERY_SCAN_IDLE_INTERVAL = "pref.discovery.idle_interval";

    /**
     * 扫描周期时长
     */
    public static final String P_DISCOVERY_SCAN_DURATION = "pref.discovery.scan.duration";

    /**
     * 上报数量
     */
    public static final String P_DISCOVERY_COUNT = "pref.discovery.count";

    /**
     * 上次上报时间
     */
    public static final String P_DISCOVERY_LAST_NOTIFY = "pref.discovery.last.notify";

    /**
     * Holds a string flag, not a time; its getter returns "0" when nothing has been stored.
     */
    public static final String P_DISCOVERY_REACH_LAST_NOTIFY =
            "pref.discovery.reach.last.notify";

    /**
     * 上次配置时间
     */
    public static final String P_DISCOVERY_LAST_CONFIG_TIME =
            "pref.discovery.last.config.time";

    /**
     * 协议版本
     */
    public static final String P_DISCOVERY_PROTOCOL = "pref.discovery.protocol";

    /**
     * Read with getLong and DEFAULT_SCAN_TIME as the fallback.
     */
    public static final String P_DISCOVERY_SCAN_TIME = "pref.discovery.scan.time";

    /**
     * Master switch for scan reporting; it reads as true when never set.
     */
    public static final String P_DISCOVERY_OPEN_SCAN = "pref.discovery.openscan";

    /**
     * 应用扫描上报开关（默认打开）
     */
    public static final String P_DISCOVERY_OPEN_SCAN_APP = "pref.discovery.openscan.app";

    /**
     * 是否在家里
     */
    public static final String P_DISCOVERY_AT_HOME = "pref.discovery.at.home";

    /**
     * Read as an int, with DEFAULT_APP_VERSION as the fallback.
     */
    public static final String P_DISCOVERY_APP_VERSION = "pref.discovery.appversion";

    /**
     * Kept apart from P_DISCOVERY_AT_HOME; both read as false when never set.
     */
    public static final String P_DISCOVERY_AT_HOME_WIFI = "pref.discovery.at.homewifi";

    /**
     * 扫描上报次数限制
     */
    public static final String P_DISCOVERY_SCAN_LIMIT_TIMES =
            "pref.discovery.scan.limit.time";

    /**
     * Stored in the same day-stamped form as the scan and dialog limits.
     */
    public static final String P_DISCOVERY_NOTIFY_CHECK_LIMIT_TIMES =
            "pref.discovery.notify.check.limit.times";

    /**
     * Separates the day stamp from the count in the limit values. String.split treats it as a
     * regex, and since # has no special meaning there it splits on the literal pair.
     */
    public static final String PREFIX = "##";

    /**
     * Time defaults are int milliseconds; getLong widens them, so a missing key returns for
     * example 6000L.
     */
    private static int DEFAULT_SCAN_TIME = 6000;//6s
    private static int DEFAULT_SCAN_COUNT = 10;//10次
    /**
     * 1 * 60 * 1000 = 60000 ms, one minute.
     */
    private static int DEFAULT_IDLE = 1*60*1000;
    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 ms, twelve hours. This still fits in an int (max about 2.1
     * billion), so nothing overflows before widening.
     */
    private static int DEFAULT_DURATION_TIME = 12 * 60 * 60 * 1000;
    private static int DEFAULT_FIRST_SCAN_TIME = 12*1000;
    /**
     * These are public and not final, so getProtocol and getAppVersion fall back to whatever value
     * they hold at call time.
     */
    public static int DEFAULT_PROTOCOL = 3;
    public static int DEFAULT_APP_VERSION = 1060;

    /**
     * 扫描相关配置所用的 SharedPreferences，按应用包名区分
     */
    private static SharedPreferences getMainSharedPreferences(Context context) {
        // The application context supplies the package name; if it is null, the given context is
        // used instead.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // The file name is the package name plus a fixed suffix, so each app that embeds this code
        // keeps its own file.
        String prefsName = appContext.getPackageName() + "_smarthome_scan_prefs";
        // The file is opened through the original context in private mode; within one app, the
        // name alone selects the file.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Returns 60000 until a value is stored.
     */
    public static long getDiscoveryIdleInterval(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getLong(P_DISCOVERY_SCAN_IDLE_INTERVAL,DEFAULT_IDLE);
    }

    /**
     * The value is stored as given with no range check, so zero and negative values are kept.
     */
    public static void setDiscoveryIdleInterval(Context context,long count){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(P_DISCOVERY_SCAN_IDLE_INTERVAL,count);
        edit.apply();
    }

    /**
     * Returns twelve hours in milliseconds until a value is stored.
     */
    public static long getDiscoveryDuration(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getLong(P_DISCOVERY_SCAN_DURATION,DEFAULT_DURATION_TIME);
    }

    public static void setDiscoveryDuration(Context context,long time){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(P_DISCOVERY_SCAN_DURATION,time);
        edit.apply();
    }

    public static long getDiscoveryScanTime(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getLong(P_DISCOVERY_SCAN_TIME,DEFAULT_SCAN_TIME);
    }

    /**
     * Like the other setters, this stores the value unchecked.
     */
    public static void setDiscoveryScanTime(Context context,long count){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(P_DISCOVERY_SCAN_TIME,count);
        edit.apply();
    }

    /**
     * Read with getInt; a value of another type stored under this key would make SharedPreferences
     * throw ClassCastException.
     */
    public static int getDiscoveryScanCount(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getInt(P_DISCOVERY_COUNT,DEFAULT_SCAN_COUNT);
    }

    public static void setDiscoveryScanCount(Context context,int count){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(P_DISCOVERY_COUNT,count);
        edit.apply();
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public static long getDiscoveryLastNotify(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getLong(P_DISCOVERY_LAST_NOTIFY,0);
    }

    public static void setDiscoveryLastNotify(Context context,long time){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(P_DISCOVERY_LAST_NOTIFY,time);
        edit.apply();
    }

    public static String getDiscoveryReachLastNotify(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getString(P_DISCOVERY_REACH_LAST_NOTIFY, "0");
    }

    public static void setDiscoveryReachLastNotify(Context context,String flag){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(P_DISCOVERY_REACH_LAST_NOTIFY,flag);
        edit.apply();
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public static long getLastConfigTime(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getLong(P_DISCOVERY_LAST_CONFIG_TIME,0);
    }

    public static void setLastConfigTime(Context context,long time){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putLong(P_DISCOVERY_LAST_CONFIG_TIME,time);
        edit.apply();
    }

    public static int getProtocol(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getInt(P_DISCOVERY_PROTOCOL, DEFAULT_PROTOCOL);
    }

    public static void setProtocol(Context context,int protocol){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(P_DISCOVERY_PROTOCOL, protocol);
        edit.apply();
    }

    public static boolean getOpenScan(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getBoolean(P_DISCOVERY_OPEN_SCAN, true);
    }

    // 设置扫描上报总开关
    public static void setOpenScan(Context context,boolean open){
        // apply writes in the background, so a crash right after this call can lose the change on
        // disk.
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(P_DISCOVERY_OPEN_SCAN, open);
        edit.apply();
    }


    // 获取应用扫描上报开关
    public static boolean getOpenScanApp(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getBoolean(P_DISCOVERY_OPEN_SCAN_APP, true);
    }

    // 设置应用扫描上报开关
    public static void setOpenScanApp(Context context,boolean open){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(P_DISCOVERY_OPEN_SCAN_APP, open);
        edit.apply();
    }

    /**
     * Reads as false when never set.
     */
    public static boolean getAtHome(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getBoolean(P_DISCOVERY_AT_HOME, false);
    }

    public static void setAtHome(Context context,boolean created){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(P_DISCOVERY_AT_HOME, created);
        edit.apply();
    }

    public static boolean getAtHomeWLAN(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getBoolean(P_DISCOVERY_AT_HOME_WIFI, false);
    }

    public static void setAtHomeWLAN(Context context,boolean created){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean(P_DISCOVERY_AT_HOME_WIFI, created);
        edit.apply();
    }

    public static int getAppVersion(Context context){
        return PrefUtil.getMainSharedPreferences(context)
                .getInt(P_DISCOVERY_APP_VERSION, DEFAULT_APP_VERSION);
    }

    public static void setAppVersion(Context context,int count){
        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putInt(P_DISCOVERY_APP_VERSION, count);
        edit.apply();
    }

    // 获取扫描上报限制
    public static int getScanLimitTimes(Context context){
        // The stored value is a yyyyMMdd stamp, then ##, then the count. For example, stamp##4
        // reads back as 4 on the same local day and as 0 on any other day.
        String data = PrefUtil.getMainSharedPreferences(context)
                .getString(P_DISCOVERY_SCAN_LIMIT_TIMES, "");
        int times = 0;

        // A missing key reads as the empty string and gives 0.
        if(TextUtils.isEmpty(data)){
            times = 0;
        }
        else {
            String[] dataObj = data.split(PREFIX);

            // A value without the separator splits into one piece and counts as 0.
            if(!(dataObj != null && dataObj.length >= 2)){
                return 0;
            }

            String day = getCurrentDay();

            String old = dataObj[0];

            // A stamp from another day gives 0 without rewriting the stored value; the next set
            // overwrites it.
            if(!old.equals(day)){
                return 0;
            }

            // A non-numeric count also gives 0 instead of throwing.
            try{
                times = Integer.parseInt(dataObj[1]);
            }
            catch (Throwable ex){
                times = 0;
            }
        }

        return times;
    }

    /**
     * Formats with the device's default time zone, so the counters reset at local midnight; a new
     * formatter is built on each call.
     */
    private static String getCurrentDay(){
        String aDate = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(aDate);
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static void setScanLimitTimes(Context context, int times){
        // A value above Constants.SCAN_LIMIT is dropped silently and the stored count stays as it
        // was. A value equal to the limit is still written, and negative values pass.
        if(times > Constants.SCAN_LIMIT){
            return;
        }

        // The count is always stamped with today, so this call starts or continues today's record.
        String data = getCurrentDay() + PREFIX + times;

        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(P_DISCOVERY_SCAN_LIMIT_TIMES, data);
        edit.apply();
    }

    // 获取上报检查次数限制
    public static int getNotifyCheckLimitTimes(Context context){
        // Same parsing as getScanLimitTimes: empty, malformed, stale or non-numeric data all read
        // as 0.
        String data = PrefUtil.getMainSharedPreferences(context)
                .getString(P_DISCOVERY_NOTIFY_CHECK_LIMIT_TIMES, "");
        int times = 0;

        if(TextUtils.isEmpty(data)){
            times = 0;
        }
        else {
            String[] dataObj = data.split(PREFIX);

            if(!(dataObj != null && dataObj.length >= 2)){
                return 0;
            }

            String day = getCurrentDay();

            String old = dataObj[0];

            if(!old.equals(day)){
                return 0;
            }

            try{
                times = Integer.parseInt(dataObj[1]);
            }
            catch (Throwable ex){
                times = 0;
            }
        }

        return times;
    }

    public static void setNotifyCheckLimitTimes(Context context, int times){
        // Limited by Constants.NOTIFY_CHECK_LIMIT in the same way: larger values are ignored, not
        // clamped.
        if(times > Constants.NOTIFY_CHECK_LIMIT){
            return;
        }

        String data = getCurrentDay() + PREFIX + times;

        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(P_DISCOVERY_NOTIFY_CHECK_LIMIT_TIMES, data);
        edit.apply();
    }

    // 获取设备发现对话框限制
    public static int getDialogLimitTimes(Context context){
        // Same day-stamped parsing as the other two counters.
        String data = PrefUtil.getMainSharedPreferences(context)
                .getString(P_DISCOVERY_DIALOG_LIMIT_TIMES, "");
        int times = 0;

        if(TextUtils.isEmpty(data)){
            times = 0;
        }
        else {
            String[] dataObj = data.split(PREFIX);
            if(!(dataObj != null && dataObj.length >= 2)){
                return 0;
            }


            String day = getCurrentDay();

            String old = dataObj[0];

            if(!old.equals(day)){
                return 0;
            }

            try{
                times = Integer.parseInt(dataObj[1]);
            }
            catch (Throwable ex){
                times = 0;
            }
        }

        return times;
    }

    public static void setDialogLimitTimes(Context context, int times){
        // Values above Constants.DIALOG_LIMIT are skipped, so the stored count stays at its last
        // accepted value.
        if(times > Constants.DIALOG_LIMIT){
            return;
        }

        String day = getCurrentDay();

        String data = day + PREFIX + times;

        SharedPreferences preferences = PrefUtil.getMainSharedPreferences(context);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(P_DISCOVERY_DIALOG_LIMIT_TIMES, data);
        edit.apply();
    }

}
