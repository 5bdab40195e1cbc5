/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex;

import java.util.HashMap;
import java.util.Map;

public class WXEnvironment {
    public static boolean sDynamicMode;
    public static String sDynamicUrl;
    public static String sRemoteDebugProxyUrl;
    public static boolean sDebugServerConnectable;
    /** Lay pages out in the app's own units rather than the 750-wide default. */
    public static boolean sUseDeviceUnits;
    private static boolean sApkDebugable;
    private static boolean sOpenDebugLog;
    private static final Map<String, String> sCustomOptions = new HashMap<>();

    public static boolean isApkDebugable() {
        return sApkDebugable;
    }

    public static void setApkDebugable(boolean debugable) {
        sApkDebugable = debugable;
    }

    public static boolean isOpenDebugLog() {
        return sOpenDebugLog;
    }

    public static void setOpenDebugLog(boolean open) {
        sOpenDebugLog = open;
    }

    public static void addCustomOptions(String key, String value) {
        sCustomOptions.put(key, value);
    }

    public static Map<String, String> getCustomOptions() {
        return sCustomOptions;
    }
}
