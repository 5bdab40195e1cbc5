/*
 * Normalizes url strings: null and empty come back unchanged, and a blank one becomes "".
 */
package com.tencent.util;

import android.text.TextUtils;

/**
 * Urls handed over by pages and the backend: trimmed, and "//host/..." given https.
 */
public class UrlUtils {
    public static String normalize(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        return trimmed.startsWith("//") ? "https:" + trimmed : trimmed;
    }
}
