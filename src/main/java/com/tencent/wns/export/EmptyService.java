/*
 * Keeps the background service process alive, optionally as a foreground daemon, and starts the
 * main WNS service once per instance, reporting where each start came from. When a start carries
 * scene 2 and a user id, a message is posted to a static main-thread handler. The handler checks
 * the running WnsService and either shows the pushes parsed from the start's JSON data or waits up
 * to a configured time for a local broadcast saying pushes arrived. Each outcome ends in a result
 * code sent by broadcast to another app's package. Service callbacks and the handler all run on
 * the main thread, so the shared static state is touched from one thread.
 */
package com.tencent.wns.export;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qq.codec.packet.PushDataPacker;
import com.tencent.base.AppContext;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.data.WnsConstants;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.report.ReportManager;
import com.tencent.wns.service.WnsService;
import com.tencent.wns.service.WnsServiceHolder;
import com.wns.daemon.service.ForegroundDaemonService;
import com.wns.daemon.util.DaemonHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmptyService extends ForegroundDaemonService {

    /**
     * Only JSON entries whose pushtype is one of these values are packed by parsePushActData; any
     * other type is logged and skipped.
     */
    private static final List<Integer> PUSH_ACT_TYPES = Arrays.asList(1, 2, 4);

    /**
     * Read once at class load, so later config changes do not alter the wait; with the defaults
     * the handler waits 1500 * 6 = 9000 ms.
     */
    private static final long pushCheckDelay = ConfigManager.getInstance().getLong("PushActiveCheckDelay", 1500L);
    private static final int pushCheckTimes = (int) ConfigManager.getInstance().getLong("PushActiveCheckTimes", 6L);
    /**
     * Message 0 handles a start, message 1 a push-arrived broadcast and message 2 the end of the
     * wait. A new start clears any older pending timeout before scheduling its own, so at most one
     * message 2 is pending.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // a push act start from QQ
                case 0:
                    Pair<Long, String> param = (Pair<Long, String>) msg.obj;

                    long uin = param.first;

                    // Decides later whether the result code is shifted by 10000; an empty string
                    // counts as no data.
                    boolean hasPushData = !TextUtils.isEmpty(param.second);

                    // Starts at 3001, which is also the result when the running service's uin
                    // differs from the one in the start.
                    int notFinallyRet = 3001;

                    // Only the net-detect branch sets this to false; in every other branch the
                    // result is broadcast at once.
                    boolean waitingPush = true;

                    WnsService wnsService = WnsServiceHolder.instance.getService();
                    if (wnsService != null) {
                        if (wnsService.getUin() != uin) {
                            notFinallyRet = 3001;
                        } else {
                            if (wnsService.isPushActBlocked()) {
                                notFinallyRet = 3003;
                            } else if (wnsService.isNetworkReady()) {
                                // The start sets arg2 to 1, so the detect broadcast is sent at
                                // most once for this message, and only when the network is ready.
                                if (msg.arg2 > 0) {
                                    WnsLog.info("EmptyService", "notify detect net");
                                    msg.arg2 = 0;
                                    LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(new Intent(WnsConstants.PushActions.pushActAction));
                                }

                                // An empty but non-null string still enters this branch, parses to
                                // an empty list and yields 3006.
                                if (param.second != null && ConfigManager.getInstance().getLong("PushActiveShow", 0L) == 1L) {
                                    List<Pair<byte[], Long>> msgList = parsePushActData(param.second);

                                    if (msgList == null || msgList.isEmpty()) {
                                        WnsLog.info("EmptyService", "ivalid push json string＝" + param.second);
                                        msg.obj = new Pair<Long, String>(param.first, null);
                                        notFinallyRet = 3006;
                                    } else {

                                        WnsLog.info("EmptyService", "showing " + msgList.size() + " act pushes");
                                        reportPushActCount("wns.push.act.data.count", uin, msgList.size());

                                        boolean ok = wnsService.showPushActs(msgList, (byte) 2);
                                        // 0 when the service accepts the pushes, 3007 when it
                                        // refuses them.
                                        notFinallyRet = ok ? 0 : 3007;
                                    }
                                } else {
                                    // With detection on, the result is deferred: the code below
                                    // schedules message 2 and waits for the receiver to post
                                    // message 1.
                                    if (isPushActiveUseDetect()) {
                                        WnsLog.info("EmptyService", "Settings.PUSH_ACT_SHOW closed,or null push json=" + param.second + ",use net detect open , waiting for push");
                                        notFinallyRet = 3005;
                                        waitingPush = false;

                                    } else {
                                        WnsLog.info("EmptyService", "reject this push act, json = " + param.second);
                                        notFinallyRet = 3009;
                                    }
                                }
                            } else {
                                notFinallyRet = 3004;
                            }
                        }
                    } else {
                        WnsLog.info("EmptyService", "not login");
                        notFinallyRet = 3008;
                    }

                    if (!waitingPush) {
                        WnsLog.info("EmptyService", "delay " + pushCheckDelay * pushCheckTimes + "s to wait push,uin=" + uin);
                        if (mainHandler.hasMessages(2)) {
                            WnsLog.info("EmptyService", "remove a pending timeout msg");
                            mainHandler.removeMessages(2);
                        }
                        // The uin rides in obj and the data flag in arg1, so the timeout path can
                        // apply the same 10000 shift as an immediate result.
                        Message finishMsg = mainHandler.obtainMessage(2, uin);
                        finishMsg.arg1 = hasPushData ? 1 : 0;
                        mainHandler.sendMessageDelayed(finishMsg, pushCheckDelay * pushCheckTimes);

                    } else {
                        notifyQqWithShift(uin, notFinallyRet, hasPushData);
                    }
                    break;
                // a push arrived while a timeout was pending
                case 1:
                    // A broadcast arriving when no timeout is pending (already fired, or never
                    // scheduled) is only logged.
                    if (mainHandler.hasMessages(2)) {
                        mainHandler.removeMessages(2);
                        long finalUin = Long.valueOf(msg.obj.toString());
                        // A pending timeout means a scene-2 start stored lastUin, which is always
                        // at least 10000, so a broadcast with a missing uin (read as 0) gets 3001.
                        notifyQq(finalUin, finalUin == EmptyService.lastUin ? 0 : 3001);
                        reportPushActCount("wns.push.act.count", finalUin, msg.arg1);
                    } else {
                        WnsLog.info("EmptyService", "has no pending push act");
                    }
                    break;
                // no push arrived in time
                case 2:
                    long timeoutUin = Long.parseLong(msg.obj.toString());
                    WnsLog.info("EmptyService", "wait for push timeout uin=" + timeoutUin);
                    // Example: a start with push data that times out sends 3005 + 10000 = 13005.
                    notifyQqWithShift(timeoutUin, 3005, msg.arg1 == 1);
                    break;
                default:
                    super.handleMessage(msg);
                    WnsLog.info("EmptyService", "unknown msg " + msg);
                    break;
            }
        }

    };

    /**
     * Posted into the handler as message 1, with the push count in arg1 and the uin in obj.
     */
    private static final BroadcastReceiver pushActReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Checked again here because the receiver stays registered even if the config flag is
            // switched off after onCreate.
            if (isPushActiveUseDetect()) {
                if (intent != null && WnsConstants.PushActions.pushRecvAction.equalsIgnoreCase(intent.getAction())) {
                    long uin = intent.getLongExtra("param_uin", 0L);
                    int pushCount = intent.getIntExtra("param_push_count", 0);

                    WnsLog.info("EmptyService", "recv localbroadcast push uin = " + uin + ",pushCount=" + pushCount);

                    mainHandler.obtainMessage(1, pushCount, 0,
                            uin).sendToTarget();
                }
            }
        }

    };

    /**
     * Per instance, so a recreated service starts the main service again on its next start.
     */
    private boolean wnsStarted = false;
    private Random random = new Random(System.currentTimeMillis());

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Pair<byte[], Long>> parsePushActData(String jsonData) {
        WnsLog.info("EmptyService", "parsePushActData=" + jsonData);
        if (TextUtils.isEmpty(jsonData)) {
            return Collections.emptyList();
        }

        List<Pair<byte[], Long>> result = null;
        try {
            JSONArray objectList = new JSONArray(jsonData);
            int size = objectList.length();
            result = new ArrayList<Pair<byte[], Long>>();
            for (int i = 0; i < size; i++) {
                JSONObject object = objectList.getJSONObject(i);

                if (object != null) {
                    int type = object.getInt("pushtype");
                    if (PUSH_ACT_TYPES.contains(type)) {
                        long addTime = object.getLong("addTime");

                        Iterator<String> keys = object.keys();
                        if (keys != null && keys.hasNext()) {
                            PushDataPacker packer = new PushDataPacker();
                            packer.setEncoding("utf-8");
                            while (keys.hasNext()) {
                                String key = keys.next();
                                packer.put(key, object.get(key));
                            }
                            result.add(new Pair(packer.encode(), addTime));
                        }

                    } else {
                        WnsLog.info("EmptyService", "unknown push act type " + type);
                    }
                }
            }
        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
            result = Collections.emptyList();
        }

        return result;

    }

    /**
     * Written only by startWnsService for scene-2 starts with a uin of at least 10000; read when a
     * push broadcast resolves a pending wait.
     */
    private static long lastUin;

    private static void reportPushActCount(String eventName, long uin, int count) {
        WnsLog.info("EmptyService", "report push active " + eventName + ", count=" + count + ",uin=" + uin);
        // One report is sent per counted item, so a count of 0 or less sends nothing.
        for (int i = 0; i < count; i++) {
            ReportManager.getInstance().report(eventName, uin, 0, 0);
        }
    }

    /**
     * Every result is reported under "wns.push.broad" before the broadcast is sent to the fixed
     * action and package.
     */
    private static void notifyQq(long uin, int ret) {
        WnsLog.info("EmptyService", "send broadcast to notify qq uin = " + uin + ", ret=" + ret);
        ReportManager.getInstance().report("wns.push.broad", uin, ret, 0);
        Intent intent = new Intent();

        intent.setAction("com.tencent.mobileqq.qzone.ACTION_CALL_QZONE_WNS");
        intent.setPackage("com.tencent.mobileqq");
        intent.putExtra("param_uin", uin);
        intent.putExtra("param_ret", ret);
        AppContext.sendBroadcast(intent);
        WnsLog.info("EmptyService", "send broadcast to notify qq uin = " + uin + ", ret=" + ret + ",end");
    }

    // the result is offset by 10000 when the start carried push data
    private static void notifyQqWithShift(long uin, int ret, boolean needShift) {
        WnsLog.info("EmptyService", "send broadcast to notify qq uin = " + uin + ", ret=" + ret + ", shiftRet=" + needShift);
        // Example: ret 3004 with push data becomes 14004; without data it stays 3004.
        notifyQq(uin, needShift ? ret + 10000 : ret);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (isDaemonEnabled()) {
                WnsLog.info("EmptyService", "starting daemon");
                super.onStartCommand(intent, flags, startId);
            } else {
                WnsLog.info("EmptyService", "stopping foreground");
                // With the daemon off, any foreground state is dropped and its notification
                // removed.
                stopForeground(true);
            }
            if (!reportStartSourceIfInternal(intent)) {
                startWnsService(intent);
            } else {
                WnsLog.info("EmptyService", "internal start");
            }

        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
        }
        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public int getDaemonInterval() {
        return 15;
    }

    @Override
    public int getDaemonLimit() {
        return 50;
    }

    @Override
    public int getDaemonMode() {
        return 0;
    }

    @Override
    protected String getNotificationTitle() {
        return "QQ空间";
    }

    @Override
    protected String getNotificationText() {
        return "QQ空间已启动";
    }

    @Override
    protected int getNotificationIcon() {
        return AppContext.getAppInfo().getIconId();
    }

    @Override
    public String getDaemonName() {
        return "daemon";
    }

    @Override
    public void onCreate() {

        try {
            if (isPushActiveUseDetect()) {

                LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(pushActReceiver, new IntentFilter(WnsConstants.PushActions.pushRecvAction));
            }
            if (isDaemonEnabled()) {

                DaemonHelper.setLogger(new DaemonHelper.DaemonLogger() {
                    @Override
                    public void info(String tag, String msg) {
                        WnsLog.info(tag, msg);
                    }

                    @Override
                    public void debug(String tag, String msg) {
                        WnsLog.debug(tag, msg);
                    }

                    @Override
                    public void info(String tag, String msg, Throwable tr) {
                        WnsLog.info(tag, msg, tr);
                    }
                });

                super.onCreate();
            }
        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();

            // Runs after super.onDestroy, which sits inside the same try, so an exception there
            // also skips the unregister.
            LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(pushActReceiver);
        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
        }
    }

    @Override
    public void onLowMemory() {
        try {
            super.onLowMemory();
        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        try {
            super.onTrimMemory(level);
        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        try {
            super.onRebind(intent);
        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        try {
            super.onStart(intent, startId);
        } catch (Throwable e) {
            WnsLog.info("EmptyService", "", e);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

    }

    /**
     * Resolves the start scene from the intent's extras, posts a push check for scene 2, and
     * starts the main service the first time. The source is reported after the try, so a failure
     * inside it is still reported.
     */
    private void startWnsService(Intent intent) {
        // Stays -1 for a null intent, which also keeps a null intent out of the scene-2 branch
        // below.
        int realScene = -1;
        int startSource = -1;

        // Captured before the start so the report tells a first start from a repeat.
        boolean lastStartState = wnsStarted;

        try {
            if (intent != null) {
                Bundle bundle = intent.getExtras();

                if (bundle != null) {

                    // param_scene wins over start_source; extras with neither key, or no extras at
                    // all, give scene 1.
                    if (bundle.containsKey("param_scene")) {
                        WnsLog.info("EmptyService", "scene from param_scene");
                        realScene = startSource = intent.getIntExtra("param_scene", 1);
                    } else if (bundle.containsKey("start_source")) {
                        WnsLog.info("EmptyService", "scene from start_source");
                        realScene = startSource = intent.getIntExtra("start_source", 1);
                    } else {
                        WnsLog.info("EmptyService", "scene from no key");
                        realScene = startSource = 1;
                    }
                } else {
                    WnsLog.info("EmptyService", "intent has no extra");
                    realScene = startSource = 1;
                }
            }

            WnsLog.info("EmptyService", "start scene = " + realScene + ", started＝" + wnsStarted);

            if (realScene == 2) {

                long uin = intent.getLongExtra("param_uin", -1L);
                WnsLog.info("EmptyService", "qq push start uin=" + uin);
                // Any smaller uin, including the -1 default for a missing extra, is ignored and no
                // push check is posted.
                if (uin >= 10000L) {

                    EmptyService.lastUin = uin;
                    Message pushMessage = mainHandler.obtainMessage(0, new Pair<Long,
                                                                            String>(uin,
                            intent.getStringExtra("param_push_data")));

                    // arg2 = 1 lets the handler send the net-detect broadcast once.
                    pushMessage.arg1 = pushCheckTimes + 1;
                    pushMessage.arg2 = 1;

                    mainHandler.sendMessage(pushMessage);
                }

            }

            if (!wnsStarted) {
                WnsLog.info("EmptyService", "starting wns");
                Intent startIntent = new Intent();

                startIntent.setComponent(new ComponentName(AppContext.getContext(), "com.tencent.wns.service.WnsMain"));
                startIntent.putExtra("start_source", realScene);
                AppContext.startService(startIntent);

                wnsStarted = true;
            }
        } catch (Throwable e) {
            WnsLog.info("EmptyService", " ", e);
        }

        reportStartSource(startSource, lastStartState);
    }

    // sampled report; the scene is offset by 10000 if wns was already started
    private void reportStartSource(int realScene, boolean lastStartState) {
        int range = (int) ConfigManager.getInstance().getLong("AccReportSamples", 20L);
        if (random.nextInt() % range == 0) {
            ReportManager.getInstance().report("wns.start.source.all", 0L, lastStartState ? (realScene + 10000) : realScene, 0);
        }
    }

    public static boolean isDaemonEnabled() {
        // Read from the local config rather than the general lookup used by isPushActiveUseDetect.
        return ConfigManager.getInstance().getLocalConfig().getLong("StartDaemon2", 0L) == 1L;
    }

    /**
     * Read on each call, so the handler and receiver see the current value while the receiver
     * registration reflects the value at onCreate.
     */
    public static boolean isPushActiveUseDetect() {
        return ConfigManager.getInstance().getLong("PushActiveUseDetect", 0L) == 1L;
    }

}
