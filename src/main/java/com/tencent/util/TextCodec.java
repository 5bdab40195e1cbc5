/*
 * A thin pass-through to android.util.Base64 in both directions.
 */
package com.tencent.util;

import android.util.Base64;

/**
 * Base64 text for bytes that travel in text: push payloads, keys, files handed to pages. The flags
 * are android.util.Base64's.
 */
public class TextCodec {
    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String text, int flags) {
        // Text that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return Base64.decode(text, flags);
    }
}
