/*
 * Drives process startup. initProcess runs the pre-init task in every process, then branches on
 * the process kind reported by the app runtime's SDK config. The main process first sets up
 * lifecycle callbacks, logging, networking, event reporting, the notification channel and the
 * hybrid web layer. It then runs the six-task main group, prepares resources and loads native
 * libraries on a background executor. The service process runs the two-task WNS group, and any
 * other process runs only the base task; bindPushAccount is a separate entry point that ties the
 * current uid to push and schedules file cleanup.
 */
package com.tencent.kapu.startup;

import android.os.Build;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.beacon.event.UserAction;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.LogManager;
import com.tencent.common.log.Logger;
import com.tencent.hybrid.HybridComponents;
import com.tencent.hybrid.HybridManager;
import com.tencent.kapu.AppRuntime;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.AppNotificationManager;
import com.tencent.kapu.managers.FileManager;
import com.tencent.kapu.utils.NativeBridge;
import com.tencent.kapu.webview.WebPageProvider;
import com.tencent.kapu.webview.WebViewConfig;
import com.tencent.kapu.webview.WebViewFactory;
import com.tencent.rscdata.ContentUpdateHandler;
import com.tencent.rscdata.DevConfigManager;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.rscdata.RscManager;
import com.tencent.util.AppEnvironment;
import com.tencent.util.net.NetworkUtil;

public class AppStartup {

    //进程初始化
    public static void initProcess() {
        //预加载task
        TaskFactory.createTask(TaskFactory.GROUP_PRE_INIT).run();

        AppRuntime appRuntime = KapuApp.getAppRuntime();

        boolean isMainProcess = appRuntime.getSdkConfig().isMainProcess();

        if (isMainProcess) {
            //Application生命周期回调
            AppEnvironment.getInstance().registerLifecycleCallbacks();

            // 日志模块初始化
            LogManager.init();

            NetworkUtil.init();

            //打点上报
            UserAction.setAppKey("YOUR_BEACON_APP_KEY");
            UserAction.initUserAction(BaseApplication.getContext());
            //true 实时debug日志 false关闭实时debug
            UserAction.setLogAble(false, false);

            //创建默认通知通道
            AppNotificationManager.getInstance().createCommonChannel();

            // The hybrid layer is built and initialised before the task group below runs, so every
            // startup task in the main process starts after it exists.
            HybridComponents components = new HybridComponents.Builder()
                    .setEngineFactory(new WebViewFactory())
                    .setPageProvider(new WebPageProvider())
                    .setConfig(new WebViewConfig())
                    .build();
            HybridManager.getInstance().init(BaseApplication.getContext(), components);

            // Runs WnsTask, OtherProcessTask, ExtraInitTask, WeexInitTask, BackgroundInitTask and
            // WebViewInitTask one after another on this thread; null only comes from a null or
            // empty id array.
            Task task = TaskFactory.createTaskGroup(TaskFactory.MAIN_PROCESS_GROUP);
            if (task != null) {
                task.run();
            } else {
                Logger.log("Startup", 1, "task GROUP_INIT_MAIN_PROCESS is null");
            }

            // These resource steps start only after all six startup tasks have returned.
            DevConfigManager.getInstance().initConfig();

            //解压默认的资源包
            ContentUpdateHandler.getInstance().unzipDefaultRes();

            //资源缓存
            ResourceCacheManager.getInstance();

            RscManager.getInstance().registerEventObserver();

            try {
                // Asks the settings tool to set the global immersive navigation policy; it is
                // attempted only on KitKat and later, and any failure is printed and ignored so
                // startup continues.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Runtime.getRuntime().exec("settings put global policy_control immersive.navigation=*");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Native libraries load off the startup thread; NativeBridge.init runs only if all
            // three load, and a failure in any one skips the remaining loads and is logged.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Logger.log("Startup", 1, "loadLibrary kapu so");
                    try {
                        System.loadLibrary("kapu");
                        System.loadLibrary("fftrans");
                        System.loadLibrary("Nightingale");

                        NativeBridge.init();

                    } catch (Throwable e) {
                        Logger.log("Startup", 1, "loadLibrary kapu so error:" + e);
                    }

                }
            });
        } else if (appRuntime.getSdkConfig().isServiceProcess()) {
            // The service process gets WnsTask then OtherProcessTask, in that order.
            Task task = TaskFactory.createTaskGroup(TaskFactory.WNS_PROCESS_GROUP);
            if (task != null) {
                task.run();
            } else {
                Logger.log("Startup", 1, "task GROUP_INIT_WNS_PROCESS is null");
            }
        } else {
            // The base group id maps to OtherProcessTask, so other processes run only that task.
            Task task = TaskFactory.createTask(TaskFactory.GROUP_INIT_BASE);
            if (task != null) {
                task.run();
            } else {
                Logger.log("Startup", 1, "task OTHER PROCESS is null");
            }
        }

        // Applied to every non-main process on API 28 and above, after that process's tasks have
        // run.
        if (!isMainProcess && Build.VERSION.SDK_INT >= 28) {
            appRuntime.getSdkConfig().setDataDirectorySuffix();
        }
    }

    /**
     * The uid passed to push binding is read from AccountManager at call time, then read again for
     * the log line.
     */
    public static void bindPushAccount() {
        //tpns建立绑定关系
        XGPushManager.bindAccount(BaseApplication.getContext(), AccountManager.getInstance().getUid());
        Logger.log("Startup", 1, "bindAccount : " + AccountManager.getInstance().getUid());

        FileManager.getInstance().scheduleCleanup();
    }
}
