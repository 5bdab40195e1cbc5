/*
 * Stores the application context, package name and log directory in static fields and hands them
 * to other classes; init must run before CommonParams reads the context.
 */
package com.tencent.eventcache;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 日志路径配置类 保存context等参数
 */
public class LogConfig {
    private static Context appContext = null;

    /**
     * App 包名
     */
    private static String packageName = "unknown";

    /**
     * 日志基础路径
     */
    private static String logDir = Environment.getExternalStorageDirectory() + File.separator + EventManager.TAG;

    /**
     * 初始化配置用参数类
     * 
     * @param context 上下文
     * @param params 参数
     */
    public static void init(Context context, InitParams params) {
        // Fails hard on a missing context, params or app ID; a null log base dir keeps the
        // external-storage default.
        if (context == null || params == null || params.getAppId() == null) {
            throw new RuntimeException("EventCon init初始化参数错误！");
        }

        appContext = context;

        packageName = appContext.getPackageName();

        // 允许设置事件日志基础路径
        if (params.getLogBaseDir() != null) {
            logDir = params.getLogBaseDir();
        }

        // 初始化公参
        CommonParams.getInstance().init(params.getAppId(), params.getUserId(), params.getVersion(), params.getBuildId());

    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Joins the base dir and package name; for example, base "/sdcard/logs" and package "p" give
     * "/sdcard/logs/p".
     */
    public static String getLogPath() {
        return logDir + File.separator + packageName;
    }
}
