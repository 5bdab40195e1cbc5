/*
 * Shares one concurrent map from string keys to byte buffers through static fields, with no other
 * logic.
 */
package com.tencent.kapu.managers;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ResItemCacheManager {
    public static String tag = "ResItemCacheManager";

    public static Map<String, ByteBuffer> cache = new ConcurrentHashMap<>();
}
