/*
 * Reads and writes single values in private SharedPreferences files of the application context.
 * put() picks the editor method by the value's runtime type and saves with apply(). get() returns
 * whatever object is stored under the key.
 */
package com.tencent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.BaseApplication;

/**
 * Small values kept in SharedPreferences: in the default file, or in a named one. A value is
 * stored under its own type (Boolean, Integer, Long, Float, String) and read back by the type of
 * the default.
 */
public class PermissionPrefs {
    private static final String DEFAULT_FILE = "permission_prefs";

    private static SharedPreferences prefs(String file) {
        return BaseApplication.getContext().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defValue) {
        return get(DEFAULT_FILE, key, defValue);
    }

    public static Object get(String file, String key, Object defValue) {
        SharedPreferences sp = prefs(file);
        if (!sp.contains(key)) {
            // An absent key gives the default.
            return defValue;
        }
        // The stored object is returned as it is, and the default's type is not consulted, so the
        // caller's cast must match the type that was put.
        Object value = sp.getAll().get(key);
        return value != null ? value : defValue;
    }

    public static void put(String key, Object value) {
        put(DEFAULT_FILE, key, value);
    }

    public static void put(String file, String key, Object value) {
        SharedPreferences.Editor editor = prefs(file).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            // null deletes the key, so a later get() returns the default.
            editor.remove(key);
        } else {
            // Any other type is kept as its String.valueOf text: a Double 1.5 is stored as "1.5"
            // and read back as a String.
            editor.putString(key, String.valueOf(value));
        }
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // following get() already sees the new value.
        editor.apply();
    }
}
