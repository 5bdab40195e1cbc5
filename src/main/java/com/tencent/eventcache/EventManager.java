/*
 * Serves as the library's entry point: init records context and parameters in LogConfig, applies
 * upload options to CacheConfig and starts EventLogger, and start3 launches EventHandlerThread and
 * the status report. Calls must run in that order, since start3 refuses to run before init and
 * logEvent drops events until start3 has set started. Each event then either goes straight to
 * EventUploader on the caller's thread or is posted as message 1004 to the handler thread.
 */
package com.tencent.eventcache;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.tencent.eventcon.field.Field;
import com.tencent.b.eventlog.EventLogger;
import com.tencent.eventcon.model.Event;
import com.tencent.eventcon.util.Log2;
import com.tencent.eventcon.util.StatusReporter;
import com.tencent.eventcon.util.SystemUtil;
import com.tencent.b.report.EventReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件日志管理器
 *
 * <p>
 * 提供事件日志处理入口
 */
@SuppressWarnings("unchecked")
public class EventManager {

    public static final String TAG = "a";

    private Context appContext;

    private boolean initialized = false; // 已经初始化

    private boolean started = false; // 已经启动

    /**
     * Bound to the main looper; used to retry init every 60 seconds while storage permission is
     * missing.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Map<String, String> extraParams = new HashMap<>();

    public static EventManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private EventManager() {
    }

    private static class InstanceHolder {
        private static final EventManager INSTANCE = new EventManager();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param params  公参
     */
    public void init(final Context context, InitParams params) {
        // Defaults: priority 0 keeps the 3-day save time, realtime and upload are on, there is no
        // key and debug logging is off.
        init(context, params, new UploadOptions() {
            @Override
            public int getPriority() {
                return 0;
            }

            @Override
            public boolean isRealtime() {
                return true;
            }

            @Override
            public boolean isEncrypted() {
                return true;
            }

            @Override
            public String getKey() {
                return null;
            }

            @Override
            public boolean isDebug() {
                return false;
            }
        });
    }

    /**
     * @param context 上下文
     * @param params  公参
     * @param options 上传参数
     */
    public void init(final Context context, InitParams params, final UploadOptions options) {
        // A second init after success is ignored, so the first options and parameters stay in
        // force.
        if (initialized) {
            return;
        }

        Log2.info(TAG, "EventCon init!");

        // The passed object must itself be an Application instance; an Activity context is
        // rejected even though it could supply one.
        if (!isApplicationContext(context)) {
            // 必须用Application Context
            Log2.error(TAG, "EventCon init failed without Application Context!");
            return;
        }

        appContext = context.getApplicationContext();
        // LogConfig.init throws a RuntimeException when params or its app ID is null, and that
        // exception propagates out of this method.
        LogConfig.init(appContext, params);
        CacheConfig.applyOptions(options);

        // 测试是否有存储权限，如果没有，1分钟后再次尝试初始化
        if (!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Log2.error(TAG, "EventCon init failed without permission: WRITE_EXTERNAL_STORAGE!");
            // With permission missing, the rest of setup is deferred and rechecked every 60
            // seconds on the main looper. Once permission is granted, the logger is initialised
            // and start3 is called here, so in this path the caller need not call start3 itself.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        EventLogger.getInstance().init(options != null && options.isDebug());
                        initialized = true;

                        start3();
                        handler = null;
                    } else {
                        handler.postDelayed(this, 60000);
                        Log2.error(TAG, "EventCon init failed without permission: WRITE_EXTERNAL_STORAGE!");
                    }
                }
            }, 60000);
            return;
        }

        // With permission already granted, setup ends here without starting; the caller must call
        // start3 before events are accepted.
        EventLogger.getInstance().init(options != null && options.isDebug());

        // 初始化结束
        initialized = true;
    }

    public void setField(Field field, Object value) {
        // Non-String values become "unknown" for the string fields. Anything that is not a HashMap
        // gives addFlag and addLabel null, which they ignore.
        String strValue = (value instanceof String) ? (String) value : "unknown";
        HashMap hashMapData = (value instanceof HashMap) ? (HashMap) value : null;
        switch (field) {
            case APP_ID:
                CommonParams.getInstance().setAppId(strValue);
                break;
            case USER_ID:
                CommonParams.getInstance().setUserId(strValue);
                break;
            case VERSION:
                CommonParams.getInstance().setVersion(strValue);
                break;
            case BUILD_ID:
                CommonParams.getInstance().setBuildId(strValue);
                break;
            case BUCKET:
                CommonParams.getInstance().setBucket(strValue);
                break;
            case ATHENA_HOST:
                EventReporter.setBaseUrl(strValue);
                break;
            case APP:
                // APP accepts any Map; a non-Map value passes null to setExtras.
                Map map = (value instanceof Map) ? (Map) value : null;
                CommonParams.getInstance().setExtras(map);
                break;
            case FLAG:
                CommonParams.getInstance().addFlag(hashMapData);
                break;
            case LABEL:
                CommonParams.getInstance().addLabel(hashMapData);
                break;
            default:
                Log2.warn(TAG, "EventCon can not found the Field：" + field);
                break;
        }
    }

    /**
     * @param userId 用户ID
     */
    public void setUserId(String userId) {
        if (userId == null) {
            return;
        }
        CommonParams.getInstance().setUserId(userId);
    }

    /**
     * @param deviceId 设备ID
     */
    public void setDeviceId(String deviceId) {
        if (deviceId == null) {
            return;
        }
        CommonParams.getInstance().setDeviceId(deviceId);
    }

    /**
     * 设置Athena日志平台的HOST
     *
     * @param host HOST或ip
     */
    public void setAthenaHost(String host) {
        if (host == null || "".equals(host)) {
            return;
        }
        EventReporter.setBaseUrl(host);
    }

    /**
     * 非实时日志
     *
     * @param event 事件
     */
    public void log(Event event) {
        logEvent(event, false);
    }

    /**
     * 记录日志
     *
     * @param event      事件
     * @param isRealtime 是否直接写入日志文件
     */
    public void logEvent(Event event, boolean isRealtime) {
        // Events logged before start3 are dropped with an error log.
        if (!started) {
            Log2.error(TAG, "EventCon is not start!");
            return;
        }

        // 追加扩展参数
        if (extraParams != null && extraParams.size() > 0) {
            event.addExtras(extraParams);
        }

        // Realtime events are written on the calling thread; others are posted to the handler
        // thread via sendEvent.
        if (isRealtime) {
            EventUploader.logEvent(event);
        } else {
            sendEvent(event);
        }
    }

    /**
     * 实时日志，交给处理线程
     */
    public void sendEvent(Event event) {
        Message msg = new Message();
        // The handler thread sends 1004 to EventBuffer.sendImmediately. If that thread has not yet
        // created its handler, sendMessage returns false and the event is written here instead.
        msg.what = 1004; // 立即处理的事件
        msg.obj = event;
        if (!EventHandlerThread.sendMessage(msg)) {
            EventUploader.logEvent(event);
        }
    }

    /**
     * 开启日志
     */
    public void start3() {
        if (!initialized) {
            // 没有初始化
            Log2.error(TAG, "EventCon is not init!");
            return;
        }

        Log2.info(TAG, "EventCon start!");

        // Repeated calls return here, so only one handler thread and one status report are
        // started.
        if (started) {
            return;
        }

        // Set before the thread starts, so logEvent accepts events from now on. The status report
        // delay comes from CacheConfig.getMaxAge(), which is 60.
        started = true;

        // 启动常规线程
        startEventThread();

        // 启动基础统计
        reportStatus(appContext, CacheConfig.getMaxAge());
    }

    /**
     * 是否拥有权限
     */
    private boolean hasPermission(Context context, String permission){
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否为Application Context
     */
    private boolean isApplicationContext(Context context) {
        return context != null && context instanceof Application;
    }

    /**
     * 处理线程
     */
    private void startEventThread() {
        EventHandlerThread thread = new EventHandlerThread();
        thread.start();
    }

    /**
     * 基础信息上报
     *
     * @param context     上下文
     * @param delayMinute 延时时间
     */
    private void reportStatus(Context context, int delayMinute) {
        // 进程隔离：非主进程不报状态统计
        if (context != null && SystemUtil.isMainProcess(context)) {
            // Only the main process reports status, so a multi-process app sends it once; the
            // delay is passed through as minutes.
            StatusReporter.getInstance().report(delayMinute);
        }
    }
}
