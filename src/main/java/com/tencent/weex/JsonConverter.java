/*
 * Static helpers that Weex native modules share. JSON text or objects become plain maps so the
 * bridge can carry them, with nested objects turned into fastjson objects and arrays into lists.
 * Callbacks and global events reach a page only when it can receive them. Page URLs are cut to
 * their path inside the package, checked against a host list before loading from the web, or built
 * from the base address. The second group of methods only forwards to the first under other names.
 */
package com.tencent.weex;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.utils.WXFileUtils;
import com.tencent.common.log.Logger;
import com.tencent.util.PermissionPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Helpers between native code and Weex pages: JSON to the maps the bridge carries, events and
 * callbacks to a page, and where page bundles come from (the local package directory or the web).
 */
public class JsonConverter {
    private static final String TAG = "JsonConverter";
    /** Pages are loaded from this address when they are not in the local package. */
    private static final String BASE_URL = "https://h5.pages.example/cmshow-weex/dist/";
    private static final String DIST = "/dist/";
    private static final String[] ALLOWED_HOSTS = {"h5.pages.example", "h5.app.example", "qq.com"};

    /** Render bundles from the local package directory when the file is there (TestActivity switch). */
    public static boolean useLocalWeex = (Boolean) PermissionPrefs.get("weex_from_local", Boolean.TRUE);

    public static Map<String, Object> toMap(String json) {
        // Null or empty text, like text that fails to parse, gives a new empty map and never null.
        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException e) {
            Logger.error(TAG, 1, "toMap bad json:" + json);
            return new HashMap<>();
        }
    }

    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        // Each value goes through toValue: for {"a":{"b":[1,null]}} the map holds a, whose value
        // is a fastjson object with b as a list of 1 and null.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            // fastjson's JSONObject is a map too, and the app's callers read nested objects as one
            return new com.alibaba.fastjson.JSONObject(toMap((JSONObject) value));
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    /** Hands a JSON reply to JS as a map. */
    public static void invokeCallback(JSCallback callback, String json) {
        if (callback != null) {
            // A null callback is skipped; the map passed is empty, not null, when the JSON is
            // empty or bad.
            callback.invoke(toMap(json));
        }
    }

    /** Sends a global event to the page; a destroyed or missing page gets nothing. */
    public static void fireEvent(WXSDKInstance instance, String eventName, Map<String, Object> data) {
        if (instance == null || instance.isDestroy()) {
            return;
        }
        // The page always gets a map, an empty one when no data is given.
        instance.fireGlobalEventCallback(eventName, data != null ? data : new HashMap<String, Object>());
    }

    /** The path of a page inside the package: what follows "/dist/", with the query. */
    public static String getSubPath(String url) {
        if (url == null) {
            return "";
        }
        // The first "/dist/" wins: for a URL ending in /dist/pages/a.js?x=1 the result is
        // pages/a.js?x=1.
        int index = url.indexOf(DIST);
        if (index >= 0) {
            return url.substring(index + DIST.length());
        }
        // Without "/dist/", the whole encoded path, leading slash included, is returned with any
        // query, for example /x/a.js?y=2.
        Uri uri = Uri.parse(url);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        return uri.getEncodedQuery() == null ? path : path + "?" + uri.getEncodedQuery();
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    /** Only https/http pages of the app's own hosts may be loaded from the web. */
    public static boolean isAllowedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Scheme and host must both be present and the scheme exactly http or https; anything
        // else, such as a file path, is refused.
        if (host == null || !("https".equals(uri.getScheme()) || "http".equals(uri.getScheme()))) {
            return false;
        }
        for (String allowed : ALLOWED_HOSTS) {
            // The dot before the suffix matters: with allowed host a.b, the hosts a.b and c.a.b
            // pass but xa.b does not.
            if (host.equals(allowed) || host.endsWith("." + allowed)) {
                return true;
            }
        }
        return false;
    }

    /** The text of a bundle file (or asset); "" when it can't be read. */
    public static String loadJs(String path, Context context) {
        return WXFileUtils.loadFileOrAsset(path, context);
    }

    public static String buildUserPageUrl(String uid) {
        // The uid is percent-encoded so characters such as & or spaces cannot break the query.
        return BASE_URL + "pages/user_center/index.js?uid=" + Uri.encode(uid);
    }

    // The names below are the ones other callers use for the same helpers.

    public static Map<String, Object> convert(JSONObject json) {
        return toMap(json);
    }

    public static Map<String, Object> jsonToMap(String json) {
        return toMap(json);
    }

    public static Map<String, Object> parse(String json) {
        return toMap(json);
    }

    public static Map<String, Object> parseJson(String json) {
        return toMap(json);
    }

    public static Map<String, Object> toJsResult(String json) {
        return toMap(json);
    }

    public static void sendEvent(WXSDKInstance instance, String eventName, Map<String, Object> data) {
        fireEvent(instance, eventName, data);
    }

    public static void fireGlobalEvent(WXSDKInstance instance, String eventName, Map<String, Object> data) {
        fireEvent(instance, eventName, data);
    }

    public static String getBasePath() {
        return getBaseUrl();
    }

    public static boolean isPermitted(String url) {
        return isAllowedUrl(url);
    }

    public static boolean isUrlAllowed(String url) {
        return isAllowedUrl(url);
    }

    public static String readFile(String path, Context context) {
        return loadJs(path, context);
    }
}
