/*
 * Compresses a byte array in one pass with a default-level zlib Deflater.
 */
package com.tencent.wns.util.sys;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class DeflateUtils {
    public static byte[] compress(byte[] inputBytes) {
        // Null or empty input is returned unchanged rather than wrapped in a zlib stream.
        if (inputBytes == null || inputBytes.length == 0) {
            return inputBytes;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        Deflater deflater = new Deflater();
        deflater.setInput(inputBytes);
        deflater.finish();
        byte[] buffer = new byte[256];
        // finish() must come before the loop, or finished() never turns true; output drains in
        // 256-byte chunks.
        while (!deflater.finished()) {
            int count = deflater.deflate(buffer);
            outputStream.write(buffer, 0, count);
        }
        deflater.finish();
        deflater.end();
        return outputStream.toByteArray();
    }
}
