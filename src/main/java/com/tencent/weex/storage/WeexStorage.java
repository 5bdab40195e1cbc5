/*
 * Implements Weex page storage on one private preferences file and answers every call through the
 * listener with a map holding result and data. Keys made of a page URL, the separator and a name
 * are grouped per page by getPageStorage. Keys without the separator form the common set. length
 * and getAllKeys count both kinds.
 */
package com.tencent.weex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.appfram.storage.IWXStorageAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Weex pages' key-value storage in shared preferences. A key "<page url>|<name>" belongs to one
 * page; the others are common to all pages. Both are handed to a page when it renders.
 */
public class WeexStorage implements IWXStorageAdapter {
    private static final String PAGE_SEPARATOR = "|";
    private final SharedPreferences mPrefs;

    public WeexStorage(Context context) {
        mPrefs = context.getSharedPreferences("weex_storage", Context.MODE_PRIVATE);
    }

    private static Map<String, Object> result(boolean ok, Object data) {
        Map<String, Object> map = new HashMap<>();
        // The result is the text success or failed; data carries the value or a reason text.
        map.put("result", ok ? "success" : "failed");
        map.put("data", data);
        return map;
    }

    private static void reply(OnResultReceivedListener listener, Map<String, Object> data) {
        if (listener != null) {
            listener.onReceived(data);
        }
    }

    @Override
    public void setItem(String key, String value, OnResultReceivedListener listener) {
        // commit writes synchronously and reports whether the write succeeded; a null key or value
        // fails before any write and is answered with invalid_param.
        boolean ok = key != null && value != null && mPrefs.edit().putString(key, value).commit();
        reply(listener, result(ok, ok ? "undefined" : "invalid_param"));
    }

    @Override
    public void getItem(String key, OnResultReceivedListener listener) {
        String value = key == null ? null : mPrefs.getString(key, null);
        // A missing key is answered with failed and the text undefined as data.
        reply(listener, result(value != null, value != null ? value : "undefined"));
    }

    @Override
    public void removeItem(String key, OnResultReceivedListener listener) {
        boolean ok = key != null && mPrefs.edit().remove(key).commit();
        reply(listener, result(ok, "undefined"));
    }

    @Override
    public void length(OnResultReceivedListener listener) {
        reply(listener, result(true, mPrefs.getAll().size()));
    }

    @Override
    public void getAllKeys(OnResultReceivedListener listener) {
        reply(listener, result(true, new ArrayList<>(mPrefs.getAll().keySet())));
    }

    @Override
    public void close() {
    }

    /** The items of one page, by name. */
    public Map<String, String> getPageStorage(String pageUrl) {
        Map<String, String> items = new HashMap<>();
        String prefix = pageUrl + PAGE_SEPARATOR;
        // For page p.js the prefix is p.js|, so key p.js|name comes back as name. A key of another
        // page whose URL only begins with p.js does not match, because the separator must follow
        // directly.
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            if (e.getKey().startsWith(prefix)) {
                items.put(e.getKey().substring(prefix.length()), String.valueOf(e.getValue()));
            }
        }
        return items;
    }

    /** The items every page shares. */
    public Map<String, String> getCommonStorage() {
        Map<String, String> items = new HashMap<>();
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            // Any key holding the separator is left out, including a key that a page set directly
            // with a bar in it.
            if (!e.getKey().contains(PAGE_SEPARATOR)) {
                items.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return items;
    }
}
