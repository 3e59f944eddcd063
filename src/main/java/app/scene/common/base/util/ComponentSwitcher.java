package app.scene.common.base.util;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import base.core.foundation.app.AppContextHolder;

/**
 * Component and package helpers.
 */
public final class ComponentSwitcher {
    private static final long FOREGROUND_WINDOW_MS = 24 * 60 * 60 * 1000L;

    private ComponentSwitcher() {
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
        while (events != null && events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }
}
