/*
 * Decides whether sleep mode can be offered, stores its switch and posts its notification, all
 * through the application context. Availability needs scene feature 10002 to be declared and the
 * deprecated sleep-mode feature to be absent.
 */
package base.core.foundation.app.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.oplus.ointent.api.R;

import app.scene.common.base.util.ComponentSwitcher;
import base.core.foundation.app.AppContextHolder;

/**
 * Sleep mode: its on/off status (the sleep-mode screen's switch), its availability and its
 * notification.
 */
public class SleepModeHelper {
    public static final int FEATURE_SLEEP_MODE = 10002;
    public static final String CHANNEL_ID = "sleep_mode";
    public static final int NOTIFICATION_ID = 10002;

    public boolean isAvailable() {
        return ComponentSwitcher.isFeatureSupported(FEATURE_SLEEP_MODE)
                && !DeviceFeatures.sleepModeDeprecated.isEnabled();
    }

    public static void updateStatus(int status) {
        Context context = AppContextHolder.getContext();
        // Any nonzero status turns the switch on: 2 stores true and 0 stores false. The key name
        // comes from a string resource.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.key_sleep_mode_switch), status != 0).apply();
    }

    public static void showNotification(RemoteViews view, int iconRes, Class<?> target) {
        Context context = AppContextHolder.getContext();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The channel is created before notifying, because a notification posted to a channel that
        // doesn't exist is not shown.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.sleep_mode_channel), NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with UPDATE_CURRENT reuses one pending intent and replaces its extras;
        // the immutable flag stops other apps from filling in the intent.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(context.getString(R.string.sleep_mode_notification_title))
                .setContentText(context.getString(R.string.sleep_mode_notification_text))
                .setCustomContentView(view)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        // The fixed id makes each call replace the previous notification, and auto-cancel removes
        // it when tapped.
        manager.notify(NOTIFICATION_ID, notification);
    }
}
