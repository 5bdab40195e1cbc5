/*
 * Holds pushed configuration as named sections and looks keys up across all of them under one
 * lock.
 */
package com.tencent.wns.config;

import java.util.HashMap;
import java.util.Map;

/** The configuration the WNS service pushes, by section; a value is found in any section. */
public class ConfigSettings {
    private final Map<String, Map<String, Object>> sections = new HashMap<>();

    public synchronized void update(Map<String, Map<String, Object>> map) {
        if (map != null) {
            // A section with the same name is replaced whole, not merged key by key; the inner
            // maps are stored as given.
            sections.putAll(map);
        }
    }

    public synchronized long getLong(String key, long defValue) {
        // HashMap order is unspecified, so a key in several sections may come from any of them.
        // Numbers are truncated (2.9 gives 2), and text that won't parse moves on to the next
        // section.
        for (Map<String, Object> section : sections.values()) {
            Object value = section.get(key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value != null) {
                try {
                    return Long.parseLong(value.toString());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return defValue;
    }
}
