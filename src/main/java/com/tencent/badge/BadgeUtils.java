/*
 * Sets the app icon badge count. Requests are filtered by countLimitEnabled and platform support,
 * and the display limit is resolved. The limit and count are then passed to AppEnv and
 * BadgeCountSetter on a non-main thread, either inline or through TaskExecutor.
 */
package com.tencent.badge;

import android.content.Context;
import android.os.Looper;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;

/**
 * 角标工具类
 */
public class BadgeUtils {

    /**
     * 为false时，数字大于0的设置请求会被忽略
     */
    public static boolean countLimitEnabled = true;
    /**
     * 角标的数字上限，为-1时使用默认上限99
     */
    public static int countLimit = -1;
    public static boolean initialized = false;

    public static boolean debugMode = false;
    private static BadgeUtils instance;

    /**
     * 设置角标
     *
     * @param context 上下文
     * @param count   当前的数字
     */
    public static void setBadge(final Context context, final int count) {
        // With countLimitEnabled false, only counts of zero or below pass, so a count of 5 returns
        // here while 0 still clears the badge.
        if (!BadgeUtils.countLimitEnabled) {
            if (count > 0) return;
        }
        if (!BadgeUtils.isSupported(context)) {
            return;
        }
        // The limit is resolved before any thread switch, so the queued task uses this value even
        // if countLimit changes later.
        final int limit = BadgeUtils.getCountLimit();
        Logger.debug("BadgeUtils", 1, "setBadge limit: " + limit + ", count: " + count);
        // When already off the main looper, the work runs inline on the caller's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AppEnv.setCountLimit(limit);
            try {
                BadgeCountSetter.setCount(count);
                AppEnv.applyBadge(context, count);
            } catch (final Exception e) {
                if (Logger.isDebugEnabled()) {
                    Logger.log("BadgeUtilImpl", 2, "badge not support");
                }
            }
        } else TaskExecutor.getInstance().execute(new Runnable() {
            // 在主线程调用时切换到子线程执行
            @Override
            public void run() {
                AppEnv.setCountLimit(limit);
                try {
                    BadgeCountSetter.setCount(count);
                    AppEnv.applyBadge(context, count);
                } catch (final Exception e) {
                    if (Logger.isDebugEnabled()) {
                        Logger.log("BadgeUtilImpl", 2, "badge not support");
                    }
                }
            }
        });
    }

    /**
     * 判断当前环境是否支持
     */
    public static boolean isSupported(Context context) {
        return AppEnv.isSupported(context);
    }

    /**
     * 获取当前的显示上限
     */
    public static int getCountLimit() {
        // A countLimit of -1 gives 99; a countLimit of 50 gives 50.
        if (countLimit != -1) return countLimit;
        return 99;
    }
}
