/* Stand-in for the WNS base library's MapUtils (private library of the maker). */
package com.tencent.base.util;

import java.util.HashMap;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    /** A copy of a config map, with an empty map for null. */
    public static Map<String, Map<String, Object>> transform(Map<String, Map<String, Object>> map) {
        Map<String, Map<String, Object>> out = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, Map<String, Object>> e : map.entrySet()) {
                out.put(e.getKey(), e.getValue() == null ? new HashMap<String, Object>() : new HashMap<>(e.getValue()));
            }
        }
        return out;
    }
}
