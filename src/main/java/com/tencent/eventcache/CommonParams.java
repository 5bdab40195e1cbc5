/*
 * Keeps one shared set of common report parameters (app, user, version, build, device data,
 * bucket, flag and an extras map) and renders them as a JSONObject. LogConfig.init calls init,
 * which reads device data through DeviceInfo using LogConfig's context, so that context must be
 * set first. toJson builds the JSON once and caches it. The setters then patch both the field and,
 * through putJson, the cached JSON, so later toJson calls see the new values without a rebuild.
 */
package com.tencent.eventcache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.eventcon.util.DeviceInfo;

/**
 * Athena基础公参
 */
public class CommonParams {

    // 业务使用参数 版本参数
    private String appId = "unknown";// 应用ID
    private String userId = "unknown";// 用户ID
    private String version = "unknown";// 版本号
    private String buildId = "unknown";// 构建ID

    // 设备基础参数
    private String deviceId = "unknown";// 设备唯一ID
    private String model = "unknown";// 设备型号
    private String os = "unknown";// 系统版本
    private String display = "unknown";// 屏幕分辨率

    // 可选参数
    private String bucket = "unknown";
    private int flag = 0; // 标识位
    private Map<String, String> extras = new HashMap<>();

    private String sdkVersion = ""; // SDK版本

    /**
     * Null until the first toJson call. putJson skips updates while it is null, because toJson
     * reads the current fields when it builds.
     */
    private JSONObject cachedJson;// 缓存JSON

    private CommonParams() {
    }

    private static class InstanceHolder {
        private static final CommonParams INSTANCE = new CommonParams();
    }

    public static CommonParams getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init(String appId, String userId, String version, String buildId) {
        this.appId = (appId == null) ? "unknown" : appId;
        this.userId = (userId == null) ? "unknown" : userId;
        // A null version falls back to the app's version name from DeviceInfo, unlike the other
        // null arguments, which become "unknown".
        this.version = (version == null) ? DeviceInfo.getVersionName(LogConfig.getContext()) : version;
        this.buildId = (buildId == null) ? "unknown" : buildId;
        deviceId = DeviceInfo.getDeviceId(LogConfig.getContext());
        model = DeviceInfo.getModel();
        os = DeviceInfo.getOs();
        display = DeviceInfo.getDisplay(LogConfig.getContext());
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
        putJson("app_id", appId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        putJson("user_id", userId);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
        putJson("version", version);
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
        putJson("build_id", buildId);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        putJson("device_id", deviceId);
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
        putJson("bucket", bucket);
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
        putJson("app", extras);
    }

    /**
     * @return 公共参数的JSON
     */
    public JSONObject toJson() {
        // Built only on the first call; after that, only putJson, called by the setters, changes
        // it.
        if (cachedJson == null) {
            cachedJson = new JSONObject();
            try {
                cachedJson.put("app_id", appId);
                cachedJson.put("user_id", userId);
                cachedJson.put("version", version);
                cachedJson.put("build_id", buildId);

                cachedJson.put("device_id", deviceId);
                cachedJson.put("model", model);
                cachedJson.put("os", os);
                cachedJson.put("display", display);

                cachedJson.put("bucket", bucket);
                cachedJson.put("flag", flag);

                cachedJson.put("app", toJsonObject(extras));

                cachedJson.put("sdk_version", sdkVersion);
            } catch (JSONException e) {
                // A put failure is printed, and the partly filled object is still cached and
                // returned.
                e.printStackTrace();
            }
        }
        return cachedJson;
    }

    /**
     * Expects a map with String entries "name" and "value"; for example {name: dark, value: 1}
     * stores "flag_dark" = "1" in extras. A missing entry returns early, and a ClassCastException
     * from a non-String value is swallowed.
     */
    void addFlag(HashMap map) {
        if (extras == null || map == null) {
            return;
        }
        try {
            String name = (String) map.get("name");
            String value = (String) map.get("value");
            if (name == null || value == null) {
                return;
            }
            extras.put("flag_" + name, value);
        } catch (Exception e) {
        }
    }

    /**
     * Same rules as addFlag, but the key gets the "label_" prefix.
     */
    void addLabel(HashMap map) {
        if (extras == null || map == null) {
            return;
        }
        try {
            String name = (String) map.get("name");
            String value = (String) map.get("value");
            if (name == null || value == null) {
                return;
            }
            extras.put("label_" + name, value);
        } catch (Exception e) {
        }
    }

    /**
     * A Map value is converted to a JSONObject first, so the extras are stored as a nested object
     * under "app".
     */
    private void putJson(String key, Object value) {
        if (cachedJson == null) {
            return;
        }
        try {
            cachedJson.put(key, (value instanceof Map) ? toJsonObject((Map) value) : value);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private JSONObject toJsonObject(Map map) {
        if (map == null) {
            return new JSONObject();
        }
        // Drops any null key from the passed map itself, so the caller's map is changed too.
        map.remove(null);
        return new JSONObject(map);
    }
}
