/*
 * Decides whether the device is in a state where a pop-up may be shown, by running a chain of
 * independent system-state probes. checkCondition calls them in a fixed order and returns false at
 * the first one that reports a blocking state: do-not-disturb, screen off or locked, short
 * landscape screen, power saving, children space, a call, casting, phone clone, oshare or game
 * mode. It returns true only if none blocks. Each probe reads a system service or a Settings key
 * on its own, with no shared state beyond constants. The probes that use hidden APIs or vendor
 * libraries catch their failures and treat them as not blocking.
 */
package com.heytap.smarthome.api.scan.util;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;
import com.oplus.miragewindow.OplusCastScreenState;
import com.oplus.miragewindow.OplusMirageWindowManager;
import com.oplus.oshare.OplusOshareServiceUtil;

import e.k.c.a.b;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class PopConditionUtil {

    private static final String TAG = "PopConditionUtil";

    public static String HALF_FIND_CLASS = "com.heytap.smarthome.ipc.halfcreen.HalfScreenDeviceFindActivity";
    public static String HALF_FIND_CLASS_WEBVIEW = "com.heytap.smarthome.webview.PolicyWebviewActivityHalfScreen";

    /**
     * Global Settings key read by isGameMode; only the exact string "1" counts as game mode.
     */
    private static String GAME_MODE_VALUE = "debug_gamemode_value";

    /**
     * Measured in dp, not pixels; isUnFullWideHorizontal converts it with dip2px before comparing
     * it with the screen height.
     */
    public static final int UN_FULL_MIN_SIDE_THRESHOLD = 420;

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 420 dp at density
     * 2.75 gives 1155.0 + 0.5 = 1155.5, stored as 1155.
     */
    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the current default-display metrics on each call, so the value follows the present
     * rotation rather than a fixed portrait size.
     */
    private static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * The first blocking state wins: later probes are not run, and only that reason is logged.
     * Moving a check changes which reason is reported and which services get queried.
     */
    public static boolean checkCondition(Context context) {
        boolean isZenMode = false;
        // Wrapped because isZenMode declares a checked exception and may fail on hidden APIs; any
        // failure leaves isZenMode false so the chain goes on.
        try {
            isZenMode = isZenMode(context);
        } catch (UnSupportedApiVersionException e) {
            LogUtil.w(TAG, "isZenMode UnSupportedApiVersionException");
        } catch (Throwable e) {
            LogUtil.w(TAG, "isZenMode Throwable=" + e.getMessage());
        }
        //免打扰模式
        if (isZenMode) {
            LogUtil.d(TAG, "false, zenMode 免打扰模式");
            return false;
        }

        if (!PopConditionUtil.isScreenOn(context)) {
            LogUtil.d(TAG, "false, screen off");
            return false;
        }

        if (PopConditionUtil.isScreenLock(context)) {
            LogUtil.d(TAG, "false, screen lock");
            return false;
        }

        //横屏时不发送通知
        if (PopConditionUtil.isUnFullWideHorizontal(context)) {
            LogUtil.d(TAG, "false, 横屏");
            return false;
        }

        //省电模式
        if (PopConditionUtil.isPowerSaveMode(context)) {
            LogUtil.d(TAG, "false, 省电模式");
            return false;
        }
        //超级省电模式
        if (PopConditionUtil.isSuperPowerSaveMode(context)) {
            LogUtil.d(TAG, "false, 超级省电模式");
            return false;
        }
        //检测儿童空间模式
        if (PopConditionUtil.isChildrenSpaceMode(context)) {
            LogUtil.d(TAG, "false, 处于儿童空间");
            return false;
        }
        //检测通话状态
        if (PopConditionUtil.isInTheCall(context)) {
            LogUtil.d(TAG, "false, 通话中");
            return false;
        }
        //检查投屏状态
        if (PopConditionUtil.isCastServiceRunning(context)) {
            LogUtil.d(TAG, "false, 投屏中");
            return false;
        }
        //检测手机搬家状态
        if (PopConditionUtil.isPhoneClone(context)) {
            LogUtil.d(TAG, "false, 正在手机搬家");
            return false;
        }
        //检查oshare开关状态
        if (PopConditionUtil.isOshareOn(context)) {
            LogUtil.d(TAG, "false, oshare 开关开启");
            return false;
        }

        //检查游戏模式
        if (isGameMode(context)) {
            LogUtil.d(TAG, "false, gameMode");
            return false;
        }
        return true;
    }

    /**
     * Checks two sources. The vendor cast-screen state list counts as casting if any non-null
     * entry has castState 2; otherwise the Wi-Fi display state is read by reflection and a value
     * of 2 counts. A failure in either source is logged and treated as not casting.
     */
    public static boolean isCastServiceRunning(Context context) {
        try {
            List<OplusCastScreenState> stateList = OplusMirageWindowManager.getInstance().getCastScreenStateList();
            if (stateList != null && stateList.size() > 0) {
                for (OplusCastScreenState screenState : stateList) {
                    if (screenState != null && screenState.castState == 2) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "isCastServiceRunning OplusMirageWindowManager exception =" + e.getMessage());
        }
        // Also reached when the list is empty or has no matching entry, not only when the vendor
        // call fails.
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            try {
                Class<?> clsDisplayManager = Class.forName("android.hardware.display.DisplayManager");
                Method method = clsDisplayManager.getDeclaredMethod("getWifiDisplayStatus");
                Object object = method.invoke(displayManager);

                method = Class.forName("android.hardware.display.WifiDisplayStatus").getDeclaredMethod("getActiveDisplayState");
                // The reflective result is unboxed here; a null or wrong type throws, which the
                // catch below turns into a false result.
                int state = (int) method.invoke(object);
                LogUtil.d(TAG, "isCastServiceRunning state =" + state);
                if (state == 2) {
                    return true;
                }
            } catch (Exception e) {
                LogUtil.w(TAG, "isCastServiceRunning DisplayManager exception =" + e.getMessage());
            }
        }
        return false;
    }

    public static boolean isChildrenSpaceMode(Context context) {
        // Default 0 means a missing key counts as off; only the value 1 turns children space on.
        int state = Settings.Global.getInt(context.getContentResolver(), "children_mode_on", 0);
        return state == 1;
    }

    public static boolean isGameMode(Context context) {
        // getString returns null for a missing key, and "1".equals(null) is false, so an absent
        // setting means no game mode.
        String gameValue = Settings.Global.getString(context.getContentResolver(), GAME_MODE_VALUE);
        if ("1".equals(gameValue)) {
            return true;
        }
        return false;
    }

    public static boolean isInTheCall(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than idle, such as ringing or off-hook, counts as being in a call.
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isOshareOn(Context context) {
        boolean isOshareOn;
        boolean result;
        // Catches Throwable, not only Exception, so errors from a missing or incompatible library
        // also count as oshare being off.
        try {
            isOshareOn = OplusOshareServiceUtil.isOshareOn(context);
        } catch (Throwable e) {
            isOshareOn = false;
        }
        if (isOshareOn) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    public static boolean isPhoneClone(Context context) {
        // The key may be missing, giving null; only "1", "2" or "3" count as a clone in progress,
        // and any other value or an empty string does not.
        String state = Settings.Secure.getString(context.getContentResolver(), "changeover_status");
        LogUtil.d(TAG, "isPhoneClone state =" + state);
        return !TextUtils.isEmpty(state) && ("1".equals(state) || "2".equals(state) || "3".equals(state));
    }

    public static boolean isPowerSaveMode(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isPowerSaveMode();
    }

    public static boolean isScreenLock(Context context) {
        return ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
    }

    public static boolean isScreenOn(Context context) {
        // Uses the interactive state as "screen on": true while the device is awake for user
        // input.
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isSuperPowerSaveMode(Context context) {
        int state = Settings.Global.getInt(context.getContentResolver(), "super_powersave_mode_state", 0);
        return state == 1;
    }

    /**
     * True only for a landscape-shaped display whose short side is under the dp threshold. E.g.
     * 2400x1080 at density 3.0 gives a threshold of 1260; 1080 < 1260, so true. The same screen in
     * portrait (1080x2400) gives false because width is not greater than height.
     */
    public static boolean isUnFullWideHorizontal(Context context) {
        int screenHeight = getScreenHeight(context);
        int screenWidth = getScreenWidth(context);
        LogUtil.d("DensityUtil", "isUnFullWideHorizontal screenHeight:" + screenHeight + "  screenWidth:" + screenWidth);
        if ((screenWidth > screenHeight) && (screenHeight < dip2px(context, UN_FULL_MIN_SIDE_THRESHOLD))) {
            return true;
        }
        return false;
    }

    //免打扰模式
    public static boolean isZenMode(Context context) throws UnSupportedApiVersionException {
        int filter = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            filter = b.a();
        } else {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            try {
                Class clsName = Class.forName("android.app.NotificationManager");
                Method getZenModeMethod = clsName.getDeclaredMethod("getZenMode");
                filter = (int) getZenModeMethod.invoke(manager);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                LogUtil.e(TAG, "isZenMode-e=" + e.getMessage());
            } catch (IllegalAccessException e) {
                LogUtil.e(TAG, "isZenMode-e=" + e.getMessage());
            } catch (InvocationTargetException e) {
                LogUtil.e(TAG, "isZenMode-e=" + e.getMessage());
            }
        }

        if (filter == 1) {
            return true;
        }
        return false;
    }
}
