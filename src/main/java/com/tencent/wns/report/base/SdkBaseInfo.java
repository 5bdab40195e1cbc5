/*
 * Holds the reporting SDK's process-wide state in static fields. init captures test mode, pid,
 * package and process names from the supplied ReportConfig and starts two background
 * HandlerThreads. It also posts a task to the first thread that initializes SdkCoreInfo and reads
 * the version code and app label. Other classes read these fields and handlers afterwards;
 * getContext or getConfig called before init throws because config is still null.
 */
package com.tencent.wns.report.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.wns.report.ReportConfig;
import com.tencent.wns.report.base.core.AppInfo;
import com.tencent.wns.report.base.core.SdkCoreInfo;
import com.tencent.wns.util.sys.DeviceInfo;
import com.tencent.wns.util.sys.HLAccLogger;
import com.tencent.wns.util.sys.ProcessNameHelper;

public class SdkBaseInfo {

    // 业务传过来的appid
    private static int appId;
    /**
     * Stays -1 until init records this process's id.
     */
    public static int pid = -1;
    public static String appName = "";

    // 应用的包名称
    private static String packageName = "";
    private static Handler workHandler;

    // 当前是不是主进程
    private static boolean isMainProcess;

    // 当前进程名字中冒号后的部分
    private static String processName = "";

    // 当前进程的完整名字
    private static String mainProcessName = "";

    // 当前应用的版本号
    public static int versionCode;

    // 当前是不是测试环境
    private static boolean testMode;

    private static ReportConfig config;
    
    private static Handler secondaryHandler;

    public static volatile boolean sendAttempted;

    public static boolean reportEnabled = true;

    public static void init(int id, AppInfo appInfo, ReportConfig config) {
    	// config must be non-null, because it is dereferenced here before anything else.
    	HLAccLogger.verbose("SDKBaseInfo", "initSDKBaseInfo,isTestMode:" + config.isTestMode() + ",appid:"+id);
    	
		testMode = config.isTestMode();
        pid = android.os.Process.myPid();
        Context context = config.getContext();
        packageName = context.getPackageName();
        appId = id;
        SdkBaseInfo.config = config;
        
        mainProcessName = ProcessNameHelper.getProcessName(context, packageName);
        // processName is still empty at this point, so this derives it from the part of
        // mainProcessName after the colon.
        processName = getCurrentProcessName();
        // True only when the running process name equals the package name; a process whose name
        // carries a colon suffix is not the main one.
        isMainProcess = SdkBaseInfo.packageName.equals(mainProcessName);
        // Both threads run at background priority and are named after the app id; each init call
        // starts a new pair.
        HandlerThread thread = new HandlerThread("" + id, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        workHandler = new Handler(thread.getLooper());
        
        HandlerThread hltThread = new HandlerThread("" + id, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        hltThread.start();
        secondaryHandler = new Handler(hltThread.getLooper());
        
        // Version and label are filled asynchronously: until this task runs, versionCode is 0 and
        // appName is empty, and a failed lookup is swallowed, which leaves those defaults.
        workHandler.post(new Runnable() {

            @Override
            public void run() {
            	// 在工作线程中初始化 SdkCoreInfo 并读取应用版本与名称
                SdkCoreInfo.init();
                try {
                	Context context = SdkBaseInfo.config.getContext();
                    PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionCode = pi.versionCode;
                    appName = pi.applicationInfo.loadLabel(context.getPackageManager()).toString();
                } catch (Throwable ex) {
                }

            }
        });

    }

    public static Context getContext() {
		return config.getContext();
	}

	public static boolean isTestMode() {
    	return testMode;
    }

    public static int getAppId() {
        return appId;
    }

    public static void setAppId(int testAppId) {
    	appId = testAppId;
    }
    
    public static String getPackageName() {
        return packageName;
    }

    public static int getConfig(final String key, final int dynamicMin, final int dynamicMax, final int defaultConfig) {
    	return config.getConfig(key, dynamicMin, dynamicMax, defaultConfig);
    }

    /**
     * 得到当前的进程名字
     */
    public static String getCurrentProcessName() {
        // A non-blank cached value wins; otherwise the suffix after the first colon is returned,
        // so com.app:push gives push, and a name without a colon gives an empty string.
        if (!DeviceInfo.isBlank(processName)) {
            return processName;
        }
        if (!DeviceInfo.isBlank(mainProcessName) && mainProcessName.contains(":")) {
            int pos = mainProcessName.indexOf(":");
            String innerSubfix = mainProcessName.substring(pos + 1);
            return innerSubfix;
        }
        return "";
    }

    public static Handler getHandler() {
        return workHandler;
    }
    
    public static Handler getSecondaryHandler() {
        return secondaryHandler;
    }

}
