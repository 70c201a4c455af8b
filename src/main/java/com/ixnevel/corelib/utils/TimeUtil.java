package com.ixnevel.corelib.utils;

import java.util.Locale;

/**
 * Durations as text.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * @param seconds a duration in seconds, rounded down
     * @return "mm:ss", or "h:mm:ss" from one hour on
     */
    public static String timeFormat(double seconds) {
        long total = seconds <= 0 ? 0 : (long) seconds;
        long hours = total / 3600;
        long minutes = (total % 3600) / 60;
        long secs = total % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
