/*
 * Converts between fractional hours and "HH:mm" text.
 */
package lib.scene.base.app.util;

import java.util.Locale;

/**
 * Times of day stored as hours (23.5 is 23:30).
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /**
     * 23.5 rounds to 1410 minutes, which gives "23:30". 24.0 wraps to "00:00".
     */
    public static String formatTime(double hours) {
        int minutes = (int) Math.round(hours * 60) % (24 * 60);
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static double toHours(int hour, int minute) {
        return hour + minute / 60.0;
    }
}
