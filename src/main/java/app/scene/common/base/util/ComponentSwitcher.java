/*
 * Answers questions about the device and installed apps through the package manager and usage
 * stats, starts activities, and toggles this app's own components. The feature check, the
 * foreground lookup and component toggling use the context from AppContextHolder, so it must be
 * set before they run. The package check, the activity start and the APK install use the context
 * or activity the caller passes.
 */
package app.scene.common.base.util;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.oplus.textintent.common.utils.LogUtil;

import java.io.File;

import base.core.foundation.app.AppContextHolder;

/**
 * Components, packages and device features: what is installed or supported, and starting
 * activities without crashing when they are gone.
 */
public final class ComponentSwitcher {
    private static final String TAG = "ComponentSwitcher";
    public static final String FEATURE_PREFIX = "com.coloros.sceneservice.feature.";
    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, used as the look-back span of the
     * usage query.
     */
    private static final long FOREGROUND_WINDOW_MS = 24 * 60 * 60 * 1000L;

    private ComponentSwitcher() {
    }

    /** Scene features (such as 10002, sleep mode) that the phone declares as system features. */
    public static boolean isFeatureSupported(int featureId) {
        // The feature name is the prefix followed by the decimal id, so id 10002 is looked up as
        // the prefix plus "10002".
        return AppContextHolder.getContext().getPackageManager().hasSystemFeature(FEATURE_PREFIX + featureId);
    }

    public static boolean isPackageInstalled(String packageName, Context context) {
        try {
            // Flags 0 ask for no extra package data, because only whether the lookup throws
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startActivitySafely(Activity activity, Intent intent) {
        try {
            // Only a missing activity or a refused start is caught and logged; any other exception
            // still reaches the caller.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtil.e(TAG, "startActivitySafely " + intent + ": " + e);
        }
    }

    /**
     * The package of the app in front: the last one resumed in the usage events of the last day, or null.
     */
    public static String getForegroundPackage() {
        Context context = AppContextHolder.getContext();
        UsageStatsManager manager = context.getSystemService(UsageStatsManager.class);
        long now = System.currentTimeMillis();
        UsageEvents events = manager == null ? null : manager.queryEvents(now - FOREGROUND_WINDOW_MS, now);
        String foreground = null;
        UsageEvents.Event event = new UsageEvents.Event();
        // Events come back in time order, so after the loop the last resumed package wins; a
        // single Event object is refilled on each step. The result is null when there is no usage
        // manager or no resume event in the window.
        while (events != null && events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }

    /** Hands the APK to the package installer through the app's FileProvider. */
    public static void installApk(Context context, String authority, File apk) {
        // The authority must match a FileProvider declared for this app, or getUriForFile throws;
        // nothing in this method catches that or a failed start.
        Uri uri = FileProvider.getUriForFile(context, authority, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK allows starting
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void enableComponent(Class<?> component) {
        setEnabled(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableComponent(Class<?> component) {
        setEnabled(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setEnabled(Class<?> component, int state) {
        Context context = AppContextHolder.getContext();
        // DONT_KILL_APP keeps this process alive while the state of its own component changes.
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, component), state,
                PackageManager.DONT_KILL_APP);
    }
}
