/*
 * String helpers for logging URLs and cookies. They extract the scheme and host, mask the values
 * of sensitive keys with regular expressions, and turn a stack trace into a string. Every helper
 * except stackTraceOf returns null for null input.
 */
package com.tencent.hybrid.util;

import android.net.Uri;

import java.io.PrintWriter;
import java.io.StringWriter;

/** URL helpers of the hybrid layer: the scheme, and URLs fit for a log. */
public class UrlParser {
    private static final String[] SECRET_KEYS = {"token", "skey", "sid", "ticket", "openid", "access_token"};

    /** The scheme in lower case, or null when the URL has none. */
    public static String getScheme(String url) {
        if (url == null) {
            return null;
        }
        // '://' is preferred, then the first ':', so "tel:123" gives "tel". An index of 0, as in
        // "://x", gives null.
        int index = url.indexOf("://");
        if (index <= 0) {
            index = url.indexOf(':');
        }
        return index > 0 ? url.substring(0, index).toLowerCase() : null;
    }

    /** The URL with the values of secret query parameters (and of the extra keys) masked. */
    public static String sanitizeUrl(String url, String... extraKeys) {
        if (url == null) {
            return null;
        }
        String result = url;
        // A value is masked only when its key directly follows ?, &, # or ;, and it is masked up
        // to the next &, # or ;. For example, "?a=1&token=abc#x" becomes "?a=1&token=***#x".
        for (String[] keys : new String[][]{SECRET_KEYS, extraKeys}) {
            for (String key : keys) {
                result = result.replaceAll("([?&#;]" + key + "=)[^&#;]*", "$1***");
            }
        }
        return result;
    }

    /** A cookie string with the values of secret cookies masked. */
    public static String format(String cookie, String... extraKeys) {
        if (cookie == null) {
            return null;
        }
        // A leading ';' lets the first cookie match the same pattern as the rest, and it is cut
        // off again at the end. For example, "skey=1; a=2" becomes "skey=***; a=2".
        String result = ";" + cookie;
        for (String[] keys : new String[][]{SECRET_KEYS, extraKeys}) {
            for (String key : keys) {
                result = result.replaceAll("(;\\s*" + key + "=)[^;]*", "$1***");
            }
        }
        return result.substring(1);
    }

    public static String getHost(String url) {
        return url == null ? null : Uri.parse(url).getHost();
    }

    public static String stackTraceOf(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
