/*
 * Keeps report settings as string key/value pairs in one process-wide instance and hands them out
 * as bounded integers. updateSettings merges only String values into a ConcurrentHashMap and logs
 * and skips the rest. querySetting parses the stored text, and resolveValue keeps the result
 * inside [minValue, maxValue].
 */
package com.tencent.wns.report.setting;

import android.text.TextUtils;

import com.tencent.wns.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReportSettings {
    private static ReportSettings sInstance = new ReportSettings();

    private Map<String, String> settings = new ConcurrentHashMap<String, String>();

    private ReportSettings() {

    }

    public static ReportSettings getInstance() {
        return sInstance;
    }

    public void updateSettings(Map<String, Object> settings) {
        if (settings == null || settings.isEmpty())
            return;

        for (Map.Entry<String, Object> entry : settings.entrySet()) {
            String key = entry.getKey();
            Object obj = entry.getValue();
            if (obj instanceof String) {
                String string = (String) obj;
                if (string != null) {
                    this.settings.put(key, string);
                }
            } else {
                Logger.warn("ReportSetting", "fail to updateSetting key:" + key + " as object is not string");
            }
        }
    }

    /**
     * A missing, empty or unparsable value leaves defaultValue in place. That default still passes
     * through resolveValue, so an out-of-range default is clamped too.
     */
    public int querySetting(String key, int minValue, int maxValue, int defaultValue) {
        int value = defaultValue;
        String string = settings.get(key);
        if (TextUtils.isEmpty(string))
            return value;

        try {
            value = Integer.parseInt(string);
            Logger.debug("ReportSetting", "querySetting:"+ key + "[" + value + "]");
        }catch (Exception e) {
        }
        return resolveValue(value, minValue, maxValue, defaultValue);
    }

    /**
     * An out-of-range value falls back to the default only when the default is itself in range;
     * otherwise the value is clamped. Example with range 1..100: value 500 and default 10 gives
     * 10, while value 500 and default 0 gives 100.
     */
    private static int resolveValue(int value, int minValue, int maxValue, int defaultValue) {
        if ((value < minValue || value > maxValue)
                && defaultValue >= minValue && defaultValue <= maxValue) {
            return defaultValue;
        } else {
            return clamp(value, minValue, maxValue);
        }
    }

    private static int clamp(int value, int minValue, int maxValue) {
        return Math.min(Math.max(value, minValue), maxValue);
    }
}
