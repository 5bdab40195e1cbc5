/*
 * A process-wide pool of byte buffers. getBuf takes the first returned buffer that is large
 * enough, or allocates a new one, and returnBuf puts buffers back, up to a fixed count.
 */
package com.tencent.common.pool;

import java.util.ArrayDeque;

/**
 * Reuses copy buffers: getBuf hands out a returned buffer of at least the asked size, or a new one.
 */
public class ByteArrayPool {
    private static final int MAX_POOLED = 8;
    private static final ByteArrayPool sInstance = new ByteArrayPool();
    private final ArrayDeque<byte[]> buffers = new ArrayDeque<>();

    public static ByteArrayPool getInstance() {
        return sInstance;
    }

    /**
     * First fit: a request for 4096 bytes may get an 8192-byte buffer, so callers must use the
     * size they asked for, not buf.length.
     */
    public synchronized byte[] getBuf(int size) {
        for (byte[] buf : buffers) {
            if (buf.length >= size) {
                buffers.remove(buf);
                return buf;
            }
        }
        return new byte[size];
    }

    public synchronized void returnBuf(byte[] buf) {
        // Null is ignored, and once 8 buffers are held, further ones are left for the garbage
        // collector.
        if (buf != null && buffers.size() < MAX_POOLED) {
            buffers.add(buf);
        }
    }
}
