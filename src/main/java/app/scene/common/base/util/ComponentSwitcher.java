package app.scene.common.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.oplus.textintent.common.utils.LogUtil;

import base.core.foundation.app.AppContextHolder;

/**
 * Components, packages and device features: what is installed or supported, and starting
 * activities without crashing when they are gone.
 */
public final class ComponentSwitcher {
    private static final String TAG = "ComponentSwitcher";
    public static final String FEATURE_PREFIX = "com.coloros.sceneservice.feature.";

    private ComponentSwitcher() {
    }

    /** Scene features (such as 10002, sleep mode) that the phone declares as system features. */
    public static boolean isFeatureSupported(int featureId) {
        return AppContextHolder.getContext().getPackageManager().hasSystemFeature(FEATURE_PREFIX + featureId);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtil.e(TAG, "startActivitySafely " + intent + ": " + e);
        }
    }
}
