/*
 * Sends the launcher badge count as a broadcast naming this package and its launcher activity,
 * with the count clamped to the limit, and answers whether the app is debuggable.
 */
package com.tencent.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.tencent.common.BaseApplication;

/**
 * The launcher's app icon badge: the count is shown up to the limit, through the badge broadcast
 * that launchers with badges listen to.
 */
public final class AppEnv {

    public static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /**
     * Upper bound applied by applyBadge; a negative limit makes every count 0.
     */
    private static int countLimit = 99;

    private AppEnv() {
    }

    public static void setCountLimit(int limit) {
        countLimit = limit;
    }

    public static boolean isSupported(Context context) {
        // Counts as supported only when the package has a launcher activity; a null context gives
        // false.
        return context != null && context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()) != null;
    }

    /** Whether the app is a debuggable build. */
    public static boolean isDebug() {
        Context context = BaseApplication.getContext();
        // The context is null until setContext has run, and then the answer is false.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void applyBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launcher activity the broadcast still goes out, just without the class name
        // extra.
        ComponentName component = launch == null ? null : launch.getComponent();
        Intent intent = new Intent(ACTION_BADGE);
        // Clamps to 0..countLimit: with the limit 99, 150 is sent as 99 and -3 as 0.
        intent.putExtra("badge_count", Math.max(0, Math.min(count, countLimit)));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        if (component != null) {
            intent.putExtra("badge_count_class_name", component.getClassName());
        }
        context.sendBroadcast(intent);
    }
}
