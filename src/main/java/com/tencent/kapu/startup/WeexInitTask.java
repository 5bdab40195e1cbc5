/*
 * Starts the Weex SDK during main-process startup. It registers a statistics listener, initialises
 * the engine with URL, error, thread, URI and storage adapters, copies Weex's native and JS logs
 * into the app logger, and publishes device and app values as environment options. Custom modules
 * and components are not registered directly; the listener registers them once the JS framework
 * reports ready. The native log watcher also turns certain log lines into trace reports, using a
 * one-time crash flag and a regex keyword taken from the dev config.
 */
package com.tencent.kapu.startup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taobao.gcanvas.bridges.weex.GCanvasWeexModule;
import com.taobao.gcanvas.bridges.weex.WXGCanvasWeexComponent;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.IWXStatisticsListener;
import com.taobao.weex.common.WXException;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.utils.WXLogUtils;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.rscdata.DevConfigManager;
import com.tencent.util.AppEnvironment;
import com.tencent.util.NotchUtils;
import com.tencent.util.StatusBarHelper;
import com.tencent.util.SystemInfo;
import com.tencent.weex.adapter.WeexBridgeAdapter;
import com.tencent.weex.adapter.WeexImageUriAdapter;
import com.tencent.weex.adapter.WeexThreadAdapter;
import com.tencent.weex.adapter.WeexUrlInterceptAdapter;
import com.tencent.weex.components.KPImageView;
import com.tencent.weex.components.SemblanceView;
import com.tencent.weex.components.WXLocalImageView;
import com.tencent.weex.components.WXLottieView;
import com.tencent.weex.components.WXQRcodeView;
import com.tencent.weex.components.WXShadowText;
import com.tencent.weex.modules.AppModule;
import com.tencent.weex.modules.BufferModule;
import com.tencent.weex.modules.ChatModule;
import com.tencent.weex.modules.CreateWorksModule;
import com.tencent.weex.modules.EnvModule;
import com.tencent.weex.modules.FileSystemModule;
import com.tencent.weex.modules.LogModule;
import com.tencent.weex.modules.MediaModule;
import com.tencent.weex.modules.MusicModule;
import com.tencent.weex.modules.NavigatorModule;
import com.tencent.weex.modules.NetworkModule;
import com.tencent.weex.modules.NotificationModule;
import com.tencent.weex.modules.NotifyEventModule;
import com.tencent.weex.modules.PayModule;
import com.tencent.weex.modules.PerformanceModule;
import com.tencent.weex.modules.RecommendModule;
import com.tencent.weex.modules.ReportModule;
import com.tencent.weex.modules.ResourceModule;
import com.tencent.weex.modules.ShareModule;
import com.tencent.weex.modules.SystemModule;
import com.tencent.weex.modules.UIModule;
import com.tencent.weex.modules.UnityControlModule;
import com.tencent.weex.modules.UnityModule;
import com.tencent.weex.modules.UserInfoModule;
import com.tencent.weex.storage.WeexStorage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeexInitTask extends Task {

    final String logTag = WeexInitTask.class.getSimpleName();
    /**
     * Native Weex log lines carrying one of these tags are not copied into the app log; the list
     * is filled in initWeexSdk.
     */
    final ArrayList<String> silentLogTags = new ArrayList<>();

    /**
     * Set by the first server crash log line, so that crash trace is reported at most once per
     * task instance.
     */
    protected boolean crashReported = false;

    @Override
    protected boolean doTask() {
        // Returns true once setup finishes; an exception from SDK setup propagates to the caller,
        // which counts it as a failure.
        initWeexSdk();
        return true;
    }

    protected void initWeexSdk() {
        Logger.log(logTag, 1, "doInitWeexSdk");
        //不打印日志的tag
        silentLogTags.add("WXComponentNode");

        // This callback object is handed to WXSDKManager before WXSDKEngine.initialize is called.
        WXSDKManager.getInstance().registerStatisticsListener(new IWXStatisticsListener() {
            @Override
            public void onSDKEngineInitialize() {
                Logger.log(logTag, 1, "onSDKEngineInitialize");
            }

            @Override
            public void onJsFrameworkStart() {
                Logger.log(logTag, 1, "onJsFrameworkStart");
            }

            @Override
            public void onJsFrameworkReady() {
                // Registration waits for this callback, so custom modules and components become
                // available only after the JS framework is ready, not when initialize returns.
                Logger.log(logTag, 1, "onJsFrameworkReady");
                /** 注册 Module*/
                registerModules();
                /** 注册组件*/
                registerComponents();
            }

            @Override
            public void onFirstScreen() {

            }

            @Override
            public void onHeadersReceived() {

            }

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpFinish() {

            }

            @Override
            public void onException(String instanceId, String errCode, String msg) {

            }
        });

        // Kept in a local because the same instance goes into InitConfig and is handed to WXSDKManager
        // again after initialize.
        WeexThreadAdapter weexAdapter = new WeexThreadAdapter();

        // The storage adapter gets the application context, so it is not tied to any activity.
        InitConfig config = new InitConfig.Builder()
                //url拦截
                .setUrlInterceptAdapter(new WeexUrlInterceptAdapter())
                .setJSExceptionAdapter(new WeexBridgeAdapter())
                .setThreadAdapter(weexAdapter)
                //合理获取网络图片的Uri
                .setURIAdapter(new WeexImageUriAdapter())
                //weex存储
                .setStorageAdapter(new WeexStorage(BaseApplication.getContext()))
                .build();

        WXSDKEngine.initialize(BaseApplication.getContext(), config);
        WXSDKManager.getInstance().setWXThreadAdapter(weexAdapter);// 逻辑线程分配器

        //weex Log写入我们的日志
        WXLogUtils.setLogWatcher(new WXLogUtils.LogWatcher() {
            // Called for every native Weex log line, so everything below, including compiling the
            // keyword pattern, repeats per message.
            public void onLog(String LogLevel, String Tag, String msg) {
                // A message starting with the server crash prefix produces a single-step trace
                // under id 17: step 1 is started and ended with code -1 and an empty-string
                // payload, then the trace ends.
                if (!crashReported && msg != null && msg.startsWith("reportServerCrash instanceId")) {
                    Logger.log("WeexLog_" + Tag, 1, "reportServerCrash start");
                    crashReported = true;
                    TraceReporter.start(17);
                    TraceReporter.startStep(17, 1);
                    TraceReporter.endStep(17, 1, -1, new Object[]{""});
                    TraceReporter.end(17);
                }

                // Lines with a null tag are not logged, though they still pass through the crash
                // and keyword checks.
                if (Tag != null) {
                    if (!silentLogTags.contains(Tag)) {
                        Logger.log("WeexLog_" + Tag, 1, msg);
                    }
                }

                // The keyword is read per message, so a dev config change applies from the next
                // line. With keyword "TypeError" and message "Uncaught TypeError: x", find matches
                // anywhere in the text and the message is reported under -1000; an empty keyword
                // or message skips the check.
                String pattern = DevConfigManager.getInstance().getJsErrorKeyword();
                if (!TextUtils.isEmpty(pattern) && !TextUtils.isEmpty(msg)) {
                    try {
                        Pattern p = Pattern.compile(pattern);
                        Matcher m = p.matcher(msg);
                        if (m.find()) {
                            TraceReporter.report(-1000, msg);
                        }
                    } catch (Exception e) {
                        Logger.exception(logTag, 1, "weex log match exception:", e);
                    }
                }
            }
        });

        WXLogUtils.setJsLogWatcher(new WXLogUtils.JsLogWatcher() {
            // Every JS log line is written under one fixed tag and level, whatever its own level.
            public void onJsLog(int level, String log) {
                Logger.log("WeexJsLog_", 1, log);
            }
        });

        // Runs after initialize and the log watchers are in place.
        addParametersToEnvironment();
    }

    /**
     * 添加自定义参数到全局环境参数列表中。
     */
    private void addParametersToEnvironment() {
        // Screen size, status bar height and notch height are sampled once at this point and
        // handed over as strings.
        Logger.log(logTag, 2, "addParametersToEnvironment");
        //系统参数
        SharedPreferences sp = KapuApp.getContext().getSharedPreferences("weex_config", Activity.MODE_PRIVATE);
        // Always false here, so the debug log switch handed to WXEnvironment is off regardless of the
        // "weex_config" preferences.
        boolean isSwitchOpen = false;
        Logger.log(logTag, 1, "addParametersToEnvironment WeexLog_" + "weex debug_log_enable " + isSwitchOpen);//默认关闭Log
        WXEnvironment.setOpenDebugLog(isSwitchOpen);
        WXEnvironment.setApkDebugable(isSwitchOpen);
        WXEnvironment.sUseDeviceUnits = true;
        WXSDKEngine.addCustomOptions("appName", "kapu");
        WXEnvironment.addCustomOptions("screenHeight",
                String.valueOf(SystemInfo.getScreenHeight()));
        WXEnvironment.addCustomOptions("screenWidth",
                String.valueOf(SystemInfo.getScreenWidth()));
        WXEnvironment.addCustomOptions("statusBarHeight",
                String.valueOf(StatusBarHelper.getStatusBarHeight(BaseApplication.getContext())));
        WXEnvironment.addCustomOptions("notchHeight",
                String.valueOf(NotchUtils.getNotchHeight(BaseApplication.getContext(), null)));
        WXEnvironment.addCustomOptions("isPublic",
                "true");
        WXEnvironment.addCustomOptions("version",
                AppEnvironment.getInstance().getVersionName() + "." + "161");
        /**
         * isSupporImmersive: 是否支持沉浸式
         */
        WXEnvironment.addCustomOptions("isSupporImmersive",
                StatusBarHelper.isSupportImmersive() + "");
    }

    /**
     * 注册weex的模块
     */
    private void registerModules() {

        // One try covers every registration, so a WXException from any call skips all
        // registrations after it; the error is logged only when debug logging is on.
        try {
            WXSDKEngine.registerModule("NavigatorModule", NavigatorModule.class); // 导航
            WXSDKEngine.registerModule("NetworkModule", NetworkModule.class); // 网络
            WXSDKEngine.registerModule("UserInfoModule", UserInfoModule.class); // 用户信息
            WXSDKEngine.registerModule("LogModule", LogModule.class); // 日志
            WXSDKEngine.registerModule("UIModule", UIModule.class); // UI
            WXSDKEngine.registerModule("AppModule", AppModule.class); // 应用
            WXSDKEngine.registerModule("NotificationModule", NotificationModule.class); // 通知
            WXSDKEngine.registerModule("ResourceModule", ResourceModule.class); // 资源更新
            WXSDKEngine.registerModule("ReportModule", ReportModule.class); // 上报
            WXSDKEngine.registerModule("ShareModule", ShareModule.class); // 分享
            WXSDKEngine.registerModule("EnvModule", EnvModule.class); // 环境
            WXSDKEngine.registerModule("PerformanceModule", PerformanceModule.class); // 性能数据获取
            WXSDKEngine.registerModule("FileSystemModule", FileSystemModule.class); // 文件系统
            // The name gcanvas is used both for this module and for a component in
            // registerComponents.
            WXSDKEngine.registerModule("gcanvas", GCanvasWeexModule.class); // GCanvas canvas标签
            WXSDKEngine.registerModule("CreateWorksModule", CreateWorksModule.class); // 创作页面
            WXSDKEngine.registerModule("MusicModule", MusicModule.class);
            WXSDKEngine.registerModule("NotifyEventModule", NotifyEventModule.class); // 跨窗口通信
            WXSDKEngine.registerModule("SystemModule", SystemModule.class); // 设备
            WXSDKEngine.registerModule("PayModule", PayModule.class); // 支付

            WXSDKEngine.registerModule("UnityModule", UnityModule.class);// Unity直播调用
            WXSDKEngine.registerModule("UnityControlModule", UnityControlModule.class);// 养成类創作

            WXSDKEngine.registerModule("ChatModule", ChatModule.class);// 聊天模块

            WXSDKEngine.registerModule("MediaModule", MediaModule.class);// Media模块

            WXSDKEngine.registerModule("BufferModule", BufferModule.class);// buffer模块

            WXSDKEngine.registerModule("RecommendModule", RecommendModule.class);//精选推荐页面数据过滤加工模块

        } catch (WXException e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(logTag, 2, "registerModules e:" + e.getMessage());
            }
        }
    }

    /**
     * 注册Weex组件
     */
    private void registerComponents() {
        // Same single-try rule as registerModules: a failed registration skips the components
        // listed after it.
        try {
            WXSDKEngine.registerComponent("SemblanceView", SemblanceView.class);
            WXSDKEngine.registerComponent("LottieView", WXLottieView.class); // lottie组件
            WXSDKEngine.registerComponent("ShadowText", WXShadowText.class);// 带有阴影的text组件
            WXSDKEngine.registerComponent("qrcodeView", WXQRcodeView.class);// 二维码的自定义控件
            WXSDKEngine.registerComponent("localimage", WXLocalImageView.class); //本地图片展示
            WXSDKEngine.registerComponent("gcanvas", WXGCanvasWeexComponent.class); //GCanvas canvas标签
            WXSDKEngine.registerComponent("kpimage", KPImageView.class); // 工坊图片
        } catch (WXException e) {
            if (Logger.isDebugEnabled()) {
                Logger.log(logTag, 2, "registerComponets e:" + e.getMessage());
            }
        }
    }


}
