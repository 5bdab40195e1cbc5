/*
 * Application entry point running under Tinker, with two phases in order. onBaseContextAttached
 * installs multidex and Tinker, and later onCreate publishes the shared context and builds the
 * static AppRuntime that getAppRuntime returns. Startup tracing, push registration, build logging
 * and payment setup run only in the main process, while process init and the activity lifecycle
 * listener run in every process. logout is a static teardown: it clears saved login prefs, resets
 * the account singletons and switches the runtime back to the default database owner.
 */
package com.tencent.kapu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;

import com.leon.channel.helper.ChannelReaderUtil;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.beacon.event.UserAction;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.cos.PublishTaskManager;
import com.tencent.hms.HmsManager;
import com.tencent.util.AppEnvironment;
import com.tencent.util.DeviceInfoUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.PermissionPrefs;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.RedPointManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.startup.AppStartup;
import com.tencent.kapu.tinker.TinkerManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.trace.sdk.TraceSdk;
import com.tencent.kapu.utils.PerfTimer;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.data.db.UserDbFactory;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.wns.WnsLoginManager;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.qapmsdk.QAPM;
import com.tencent.tinker.entry.DefaultApplicationLike;

import androidx.multidex.MultiDex;

public class KapuApp extends DefaultApplicationLike {

    private static final String TAG = "KapuApp";

    /**
     * Null until onCreate runs, so getAppRuntime returns null before that; logout depends on it
     * being set.
     */
    private static AppRuntime sAppRuntime;
    private static String sChannel;

    /**
     * Rewritten on every activity resume; true only while the last resumed activity is
     * CmShowActivity.
     */
    public static boolean sCmshowActivityIsTop = false;

    public KapuApp(Application application, int tinkerFlags,
                   boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
                   long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        // The timer starts before super.onCreate and stops after the lifecycle listener is
        // registered, so the measured interval covers nearly all of onCreate.
        PerfTimer.start("AppCreate");
        super.onCreate();
        // Set before anything else in onCreate because later steps and the static getContext read
        // it from BaseApplication.
        BaseApplication.setContext(getApplication());

        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

        FileUtils.moveOldSdcardFiles();
        boolean isMainProcess = AppEnvironment.isKapuProcess();
        Logger.log(TAG, 1, "[onCreate] isMainProcess=" + isMainProcess + ", procName=" + AppEnvironment.getInstance().getProcessName());
        if (isMainProcess) {
            long t = SystemClock.uptimeMillis();
            // Trace sessions 5 and 20 both open step 1 here. Further down, session 20 ends its
            // step and closes, while session 5 ends step 1 and moves on to step 2 beyond onCreate.
            TraceReporter.start(new TraceSdk.Builder().setType(2).build());
            TraceReporter.start(5);
            TraceReporter.startStep(5, 1);
            TraceReporter.start(20);
            TraceReporter.startStep(20, 1);
            Logger.log(TAG, 1, "[onCreate] init trace, cost=" + (SystemClock.uptimeMillis() - t));
        }
        sAppRuntime = new AppRuntime();
        // Runs in every process, after sAppRuntime exists.
        AppStartup.initProcess();
        if (isMainProcess) {
            registerXGPush();

            Logger.info(TAG, 1, "[onCreate] kapu ", sAppRuntime.getSdkConfig().getVersionName(), ".", "161",
                    ", appcore version=", "81d3f57fe4d472294bc6fd53b2b3241d280e89f8", ", versionCode=", 90,
                    ", isPublic=", true, ", channel=" ,getChannel(getApplication()),
                    ", brand=", Build.BRAND, ", model=", Build.MODEL, ", hardware=", Build.HARDWARE,
                    ", fingerprint=", Build.FINGERPRINT, ", systemVersion=" , Build.VERSION.SDK_INT,
                    ", glesVersion=", DeviceInfoUtil.getGlEsVersion(getApplication())
                    );
        }
        // Registered in all processes, so sCmshowActivityIsTop is tracked wherever activities run.
        getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        PerfTimer.stop("AppCreate");
        if (isMainProcess) {
            TraceReporter.endStep(5, 1, 0, new Object[]{"AppCreate"});
            TraceReporter.startStep(5, 2);
            TraceReporter.endStep(20, 1, 0, new Object[]{"AppCreate"});
            TraceReporter.end(20);
            // A flag still true from an earlier launch makes this launch raise trace flag 27. The
            // flag is set true again just below, so the next launch reports too unless something
            // resets it to false.
            if ((Boolean) PermissionPrefs.get("key_no_activity_create_flag", false)) {
                Logger.log(TAG, 1, "onCreate, last time, appCreated but activity not create");
                TraceReporter.flag(27, 1, "NoActivityCreate");
            }
            PermissionPrefs.put("key_no_activity_create_flag", true);
            // Startup with an existing session is reported as a login event.
            if (AccountManager.getInstance().isLoggedIn()) {
                Logger.debug(TAG, 2, "already login.");
                ReportUtils.reportCommEvent("basicFunction", null, "loginPage",
                        null, "login", null,
                        null, null,
                        null, "0", null, null);
            }

            APMidasPayAPI.setEnv("release");
            APMidasPayAPI.setLogEnable(true);
        }
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // Multidex is installed before Tinker so that classes in secondary dex files can be loaded
        // by what follows.
        MultiDex.install(base);
        TinkerManager.initTinker(this);
    }

    /**
     * Synchronized so concurrent first calls read the channel once. A null result is stored as an
     * empty string, so a missing channel is never read again and callers never get null.
     */
    public synchronized static String getChannel(Context context){
        if(sChannel == null){
            sChannel = ChannelReaderUtil.getChannel(context);
        }
        if (sChannel == null) {
            sChannel = "";
        }
        return sChannel;
    }

    private void registerXGPush() {
        XGPushConfig.enablePullUpOtherApp(getApplication(), false);
        XGPushConfig.enableDebug(getApplication(), false);

        // Registration callbacks only log the device token or the error code and message.
        XGPushManager.registerPush(getApplication(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Logger.log(TAG, 3, "注册成功，设备token为：" + data);
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.log(TAG, 3, "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    /**
     * The uid is read before the account singletons are reset so it is still available for the
     * push and WNS unbinding calls below.
     */
    public static void logout(Context context) {
        try {
            String uid = AccountManager.getInstance().getUid();

            PermissionPrefs.put("login_file", "login_user_210", "");
            PermissionPrefs.put("un_msg_count", 0);
            PermissionPrefs.put("login_file", "bind_user", "");
            UserAction.setUserID("nobody");
            QAPM.setProperty(102, "");

            AccountManager.resetInstance();
            UserInfoManager.resetInstance();

            PublishTaskManager.getInstance().clearTasks();
            // Switches back to the default owner and closes the current user database; the next
            // getStorage opens the default one.
            getAppRuntime().switchDatabase(UserDbFactory.dbOwner);
            KapuMusicPlayer.getInstance().destroy();
            // 解绑厂商推送。
            HmsManager.getInstance().logout(uid);
            RedPointManager.getInstance().clearBadge();
            // Push account removal and WNS logout happen only when a current user info object is
            // returned here.
            if (UserInfoManager.getInstance().getCurrentUserInfo() != null) {
                XGPushManager.delAccount(context, uid);
                WnsLoginManager.getInstance().logout(uid);
            }
        } catch (Throwable t) {
            Logger.debug(TAG, 1, "logout error:" + t);
        }
    }

    public static AppRuntime getAppRuntime() {
        return sAppRuntime;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        // Requests a collection before passing the event on to the base class.
        System.gc();
        super.onLowMemory();
    }

    public static Application getContext() {
        return BaseApplication.getContext();
    }

    /**
     * Returns null for every key.
     */
    public Object getAppData(String key) {
        return null;
    }

    private class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Exact class-name comparison, so a subclass of CmShowActivity counts as another
            // activity and sets the flag false.
            if (CmShowActivity.class.getName().equals(activity.getClass().getName())) {
                sCmshowActivityIsTop = true;
            } else {
                sCmshowActivityIsTop = false;
            }

            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "onActivityResumed sCmshowActivityIsTop:" + sCmshowActivityIsTop);
            }
        }

        @Override
        public void onActivityPaused(final Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

    }
}
