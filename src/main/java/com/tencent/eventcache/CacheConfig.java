/*
 * Holds process-wide upload settings in static fields: EventManager.init passes the caller's
 * UploadOptions to applyOptions once, and EventUploader later reads the realtime and upload
 * switches and the log level through the getters.
 */
package com.tencent.eventcache;

/**
 * 缓存策略配置类
 */
public class CacheConfig {
    // 日志上报等级：只上报level级别以前的历史时间日志
    private static int logLevel = 1;

    // 日志保存时间（天）
    private static int logSaveDays = 3;

    // 是否开启实时上传
    private static boolean realtimeEnabled = true;

    // 是否开启空闲时上传
    private static boolean uploadEnabled = true;

    // 密钥
    private static String secretKey = null;

    public CacheConfig() {

    }

    /**
     * A null options object leaves every default in place. A priority of 0 or less keeps the 3-day
     * save time, while the realtime, upload and key values are always overwritten, with
     * uploadEnabled taken from isEncrypted().
     */
    public static void applyOptions(UploadOptions options){
        if (options != null) {
            logSaveDays = options.getPriority() > 0 ? options.getPriority() : logSaveDays;
            realtimeEnabled = options.isRealtime();
            uploadEnabled = options.isEncrypted();
            secretKey = options.getKey();
        }
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static int getLogSaveDays() {
        return logSaveDays;
    }

    public static synchronized boolean isRealtimeEnabled() {
        return realtimeEnabled;
    }

    public static synchronized boolean isUploadEnabled() {
        return uploadEnabled;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static int getMaxAge() {
        return 60;
    }
}
