/*
 * Turns a count into short display text: format() picks the unit by range, and trim() drops a
 * trailing ".0", so 10000 shows as "1w".
 */
package com.tencent.util;

import java.util.Locale;

/**
 * Counts on screen: exact below ten thousand, then in units of ten thousand ("w") and of a
 * hundred million ("亿") with one decimal.
 */
public class CountFormatter {
    public static String format(long count) {
        if (count < 10000) {
            // Negative counts show as "0".
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 100000000L) {
            // The value is truncated to one decimal, not rounded: 12345 gives floor(12.345) = 12,
            // then 1.2, so "1.2w", and 99999999 gives "9999.9w", never "10000w". Locale.US keeps
            // the '.' that trim() looks for.
            return trim(String.format(Locale.US, "%.1f", Math.floor(count / 1000.0) / 10.0)) + "w";
        }
        return trim(String.format(Locale.US, "%.1f", Math.floor(count / 10000000.0) / 10.0)) + "亿";
    }

    private static String trim(String value) {
        return value.endsWith(".0") ? value.substring(0, value.length() - 2) : value;
    }
}
