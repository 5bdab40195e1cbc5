package com.tencent.kapu.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.util.AppEnvironment;

public class AppNotificationManager {

    public static AppNotificationManager getInstance() {
        return AppNotificationManagerHolder.instance;
    }

    /**
     * Interface fields are implicitly static final, so the instance is created on first access.
     */
    protected interface AppNotificationManagerHolder {
        AppNotificationManager instance = new AppNotificationManager();
    }

    private AppNotificationManager() {
    }

    /**
     * Channels exist only from Android O. An existing "common" channel is left as it is, because
     * its settings cannot be changed once created. Errors are logged, not thrown.
     */
    public void createCommonChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager notificationManager = BaseApplication.getContext()
                        .getSystemService(NotificationManager.class);

                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(
                        "common");
                if (notificationChannel == null) {
                    String channelName = BaseApplication.getContext()
                            .getResources()
                            .getString(R.string.common_channel_id_name);
                    String channelDesc = BaseApplication.getContext()
                            .getResources()
                            .getString(R.string.common_channel_id_description);
                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel channel = new NotificationChannel(
                            "common",
                            channelName,
                            importance);
                    channel.setDescription(channelDesc);
                    // A null sound makes the channel silent.
                    channel.setSound(null, null);
                    channel.enableLights(true);
                    channel.setLightColor(Color.RED);
                    notificationManager.createNotificationChannel(channel);

                    if (Logger.isDebugEnabled()) {
                        Logger.info("AppNotificationManager", 1, "createCommonNotificationChannel create");
                    }
                } else {
                    if (Logger.isDebugEnabled()) {
                        Logger.info("AppNotificationManager", 1, "createCommonNotificationChannel exist");
                    }
                }
            } catch (Throwable tr) {
                Logger.error("AppNotificationManager", 1, "createCommonNotificationChannel error:" + tr);
            }
        }
    }

    /**
     * A fixed id, so posting again replaces the previous unread notification instead of stacking
     * another one.
     */
    public int getNotificationId() {
        return 10001;
    }

    public Notification buildUnreadNotification() {
        String title = BaseApplication.getContext()
                .getResources()
                .getString(R.string.unread_message_notification_title);
        String description = BaseApplication.getContext()
                .getResources()
                .getString(R.string.unread_message_notification_description);

        Uri uri = Uri.parse("cmshowidol://");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Limits the deep link to this app, so no other app's handler of the scheme is chosen.
        intent.setPackage(AppEnvironment.getInstance().getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(
                BaseApplication.getContext(),
                0,
                intent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // The channel id must match createCommonChannel(). Below O the channel is ignored.
        NotificationCompat.Builder
                builder = new NotificationCompat.Builder(BaseApplication.getContext(),
                "common");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A notification without a small icon is not shown.
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        builder.setContentTitle((CharSequence) title)//设置通知栏标题
                .setContentText((CharSequence) description) //设置通知栏显示内容
                .setContentIntent(pendingIntent) //设置通知栏点击意图
                .setChannelId("common");

        return builder.build();//创建通知
    }


}
