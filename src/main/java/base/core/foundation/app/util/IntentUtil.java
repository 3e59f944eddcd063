/*
 * Reads extras through guarded getters and resolves an intent to an explicit component. Each
 * getter logs any runtime exception thrown while reading the extras and returns its fallback.
 */
package base.core.foundation.app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.oplus.textintent.common.utils.LogUtil;

/**
 * Extras getters that return the default instead of throwing on a null intent or a bad parcel.
 */
public final class IntentUtil {
    private static final String TAG = "IntentUtil";

    private IntentUtil() {
    }

    public static String getStringExtra(Intent intent, String name) {
        try {
            // A RuntimeException, such as a BadParcelableException from extras that can't be
            // unparcelled, results in null.
            return intent == null ? null : intent.getStringExtra(name);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "getStringExtra " + name + ": " + e);
            return null;
        }
    }

    public static boolean getBooleanExtra(Intent intent, String name, boolean defaultValue) {
        try {
            // A null intent and a failed read both give defaultValue, just as a missing key does.
            return intent == null ? defaultValue : intent.getBooleanExtra(name, defaultValue);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "getBooleanExtra " + name + ": " + e);
            return defaultValue;
        }
    }

    public static int getIntExtra(Intent intent, String name, int defaultValue) {
        try {
            return intent == null ? defaultValue : intent.getIntExtra(name, defaultValue);
        } catch (RuntimeException e) {
            LogUtil.e(TAG, "getIntExtra " + name + ": " + e);
            return defaultValue;
        }
    }

    /** The intent pointed at the activity that handles it, or null when none does. */
    public static Intent resolve(Context context, Intent intent) {
        // With flags 0, several matches and no default set, the result can be the system's chooser
        // activity instead of a target app.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        ActivityInfo activity = info.activityInfo;
        // The component is set on a copy, so the caller's intent keeps no component.
        return new Intent(intent).setComponent(new ComponentName(activity.packageName, activity.name));
    }
}
