/*
 * Two stateless text formatters.
 */
package com.tencent.util;

import java.util.Arrays;
import java.util.Locale;

/**
 * Text forms for logs and labels: an id array, and a duration in milliseconds as m:ss.
 */
public class ArrayFormatter {
    public static String format(int[] values) {
        return Arrays.toString(values);
    }

    public static String formatDuration(long millis) {
        // Negative input clamps to 0 and the seconds are truncated: 125999 ms is 125 s, shown as
        // "2:05". Minutes are not capped, so an hour shows "60:00".
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
