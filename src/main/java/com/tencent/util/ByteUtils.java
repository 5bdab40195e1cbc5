/*
 * Hex-encodes bytes as two characters each, high nibble first.
 */
package com.tencent.util;

/**
 * Bytes as lower-case hex text.
 */
public class ByteUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] data) {
        // Null in gives null out, and an empty array gives "".
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The & 0xf mask removes sign extension: byte -1 shifts to -1 but masks to 15, so it
            // becomes "ff".
            out[i * 2] = HEX[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }
}
