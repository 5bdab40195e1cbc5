/* Stand-in for the WNS base library's MapFactory (private library of the maker). */
package com.tencent.base.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MapFactory {
    private MapFactory() {
    }

    public static <K, V> Map<K, V> newMap() {
        return new ConcurrentHashMap<>();
    }
}
