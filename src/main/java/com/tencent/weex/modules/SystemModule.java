/*
 * Offers JS three device calls: a vibration of a given length, a check of whether notifications
 * are enabled for the app, and a jump to notification settings. Vibration is gated by the static
 * sIsAllowVibrate flag and runs on TaskExecutor. The settings jump picks an intent by SDK_INT and
 * falls back to the general settings screen.
 */
package com.tencent.weex.modules;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import androidx.core.app.NotificationManagerCompat;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class SystemModule extends BaseModule {
    public static String TAG = "SystemModule";
    /**
     * Process-wide switch read on each sensorVibrate call; when false, the call logs a warning and
     * returns before parsing param.
     */
    public static boolean sIsAllowVibrate = true;

    @JSMethod(uiThread = false)
    public void sensorVibrate(String param) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "[sensorVibrate], param:", param);
        }
        try {
            if (!sIsAllowVibrate) {
                Logger.warn(TAG, 1, "NOT allow to use vibration");
                return;
            }
            // param must be JSON text. A missing "time" gives 0, and a malformed string throws
            // here and is logged by the outer catch, so nothing vibrates.
            final int time = new JSONObject(param).optInt("time");
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Application context = BaseApplication.getContext();
                        BaseApplication.getContext();
                        ((Vibrator) context.getSystemService("vibrator")).vibrate((long) time);
                    } catch (Throwable t) {
                        Logger.error(SystemModule.TAG, 1, t, new Object[0]);
                    }
                }
            });
        } catch (Throwable t) {
            Logger.error(TAG, 1, t, new Object[0]);
        }
    }

    @JSMethod(uiThread = false)
    public void areNotificationsEnabled(JSCallback callback) {
        if (callback != null) {
            // The result map is {"enabled": 1} or {"enabled": 0}; with a null callback nothing is
            // queried.
            int enabled = NotificationManagerCompat.from(this.mWXSDKInstance.getContext()).areNotificationsEnabled() ? 1 : 0;
            HashMap hashMap = new HashMap();
            hashMap.put("enabled", enabled);
            callback.invoke(hashMap);
        }
    }

    @JSMethod(uiThread = false)
    public void gotoNotificationSetting() {
        Context context = this.mWXSDKInstance.getContext();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String packageName = applicationInfo.packageName;
        int uid = applicationInfo.uid;
        try {
            // SDK_INT 21 and up opens the per-app notification screen, exactly 19 opens the app
            // details screen, and every other level, such as 20, gets the general settings screen.
            if (Build.VERSION.SDK_INT >= 21) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                intent.putExtra("android.provider.extra.CHANNEL_ID", uid);
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", uid);
                context.startActivity(intent);
            } else if (Build.VERSION.SDK_INT == 19) {
                Intent intent2 = new Intent();
                intent2.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent2.addCategory("android.intent.category.DEFAULT");
                intent2.setData(Uri.parse("package:" + packageName));
                context.startActivity(intent2);
            } else {
                context.startActivity(new Intent("android.settings.SETTINGS"));
            }
        } catch (Exception e) {
            context.startActivity(new Intent("android.settings.SETTINGS"));
        }
    }
}
