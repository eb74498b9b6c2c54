/*
 * Formats millisecond durations as mm:ss.d (tenths, truncated) or as mm:ss (rounded to whole
 * seconds). Minutes are padded to two digits but not capped, so 3,723,000 ms gives "62:03".
 */
package com.prilaren.xefx.util;

public class TimeFormatter {

    public static String formatTimeWithMillis(long totalMs) {
        long mins = totalMs / (60 * 1000);
        float rest = totalMs % (60 * 1000);
        long secs = (long) (rest / 1000.0f);
        long millis = Math.round(rest % 1000.0f);

        // keep only the leading digit of the millisecond part
        if (millis >= 100) {
            millis = (int) (millis / 100.0f);
        } else {
            millis = 0;
        }

        return (mins < 10 ? ("0" + mins + ":") : (mins + ":")) + (secs < 10 ? ("0" + secs + ".") : (secs + "."))
                + millis;
    }

    public static String formatTimeWithSeconds(long totalMs) {
        long totalSecs = Math.round(totalMs / 1000.0);
        long mins = totalSecs / 60;
        long secs = totalSecs % 60;
        return (mins < 10 ? (0 + "" + mins + ":") : (mins + ":")) +
                (secs < 10 ? (0 + "" + secs) : secs);
    }
}
