/*
 * Holds one shared AppEnvironment with package, version and process-name data read from the
 * PackageManager and ActivityManager, and tracks whether any activity of the app is started.
 * initPackageInfo fills the shared instance, and getInstance calls it again while initialized is
 * false, so the getters return null until it has succeeded. registerLifecycleCallbacks must be
 * called for foreground tracking: a started-activity counter drives onEnterForeground and
 * onEnterBackground, which run report, music and event side effects and then notify registered
 * AppStatusListeners from a snapshot of the list. Static helpers check installed packages, open
 * VIEW intents and cache a process-name comparison.
 */
package com.tencent.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.web.scheme.AppSchemeWhitelist;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.kapu.managers.RedPointManager;
import com.tencent.kapu.tinker.TinkerEnvUtil;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.rscdata.ContentUpdateHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含应用程序的相关环境信息和方法，请通过getInstance()获取
 * 你可以在初始化时，使用{@link AppEnvironment#registerLifecycleCallbacks()}
 * 替代直接调用Application的registerActivityLifecycleCallbacks方法
 * 来自动获取前后台切换事件
 */
public class AppEnvironment {

  /**
   * Interface fields are implicitly static final, so the instance is created the first time this
   * holder is touched and is shared by every caller.
   */
  public interface InstanceHolder {
    AppEnvironment instance = new AppEnvironment();
  }

  /**
   * Starts true, so isInForeground reports foreground before any lifecycle callback has run.
   */
  private boolean foregroundFlag = true;
  /**
   * Time of the last foreground entry in milliseconds; zero means none has been recorded, which
   * makes onEnterBackground skip the duration report.
   */
  private long foregroundSince = 0L;
  protected boolean packageReady;

  protected boolean initialized = false; // 是否已经初始化了package信息
  protected Application application;
  protected String packageName;
  protected String versionName;
  protected String buildVersionName;
  protected int versionCode;
  protected String fullVersionName;
  protected String processName;

  /**
   * 初始化单例的包信息
   */
  public static void initPackageInfo(Application app) {
    // Any Throwable, including an unknown package, is swallowed and leaves initialized false, so
    // getInstance tries again on its next call.
    try {
      String packageName = app.getPackageName();
      AppEnvironment environment = InstanceHolder.instance;
      PackageInfo packageInfo =
          app.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);

      environment.application = app;
      environment.versionName = packageInfo.versionName;
      environment.buildVersionName = packageInfo.versionName + ".161";
      environment.versionCode = packageInfo.versionCode;
      environment.fullVersionName = packageInfo.versionName + "." +
          packageInfo.versionCode;
      environment.packageName = packageName;
      environment.packageReady = true;
      environment.initialized = true;
    } catch (Throwable e) {
    }
  }

  public static AppEnvironment getInstance() {
    // Initialization is retried with the base application context on every call until it succeeds;
    // the check is not synchronized, so concurrent first calls may each run initPackageInfo.
    if (!InstanceHolder.instance.initialized) {
      initPackageInfo(BaseApplication.getContext());
    }
    return InstanceHolder.instance;
  }

  public Application getApplication() {
    return application;
  }

  /**
   * 获取当前版本名
   */
  public String getVersionName() {
    return versionName;
  }

  /**
   * 获取当前版本名和版本号
   */
  public String getFullVersionName() {
    return fullVersionName;
  }

  public String getPackageName() {
    return packageName;
  }

  /**
   * 是否在主进程运行
   */
  public boolean isMainProcess() {
    // Dereferences packageName, so initPackageInfo must have succeeded first.
    return packageName.equals(getProcessName());
  }

  /**
   * 是否在后台服务进程运行
   */
  public boolean isServiceProcess() {
    return (packageName + ":service").equals(getProcessName());
  }

  /**
   * A process other than the main one keeps its WebView data in its own folder, named after the
   * process (API 28 and later).
   */
  public void setDataDirectorySuffix() {
    if (Build.VERSION.SDK_INT >= 28) {
      String name = getProcessName();
      int colon = name.indexOf(':');
      // For example "pkg:web" gives the suffix "web", and a name with no colon such as "a.b.c"
      // gives "a_b_c"; Android only accepts this before the process first creates a WebView.
      WebView.setDataDirectorySuffix(colon >= 0 ? name.substring(colon + 1) : name.replace('.', '_'));
    }
  }

  /**
   * 获取当前进程名称
   */
  public String getProcessName() {
    // The result is cached, so the lookup, its retries and any fallback happen at most once per
    // instance.
    if (processName == null) {
      int fetchTime = 0;
      String name;
      do {
        name = queryProcessName(application);
      } while (++fetchTime < 3 && "unknown".equals(name));
      // If every query failed, a fixed package name is cached instead, so later calls never query
      // again.
      processName = "unknown".equals(name) ? "com.tencent.cheese" : name;
    }
    return processName;
  }

  /**
   * Finds the entry whose pid matches this process; a null context, a null list, no match or any
   * exception all give "unknown".
   */
  private String queryProcessName(Context context) {
    if (context == null) {
      return "unknown";
    }
    try {
      ActivityManager activityManager =
          (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> processes =
          activityManager.getRunningAppProcesses();
      if (processes != null) {
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processes) {
          if (runningAppProcessInfo != null &&
              runningAppProcessInfo.pid == Process.myPid()) {
            return runningAppProcessInfo.processName;
          }
        }
      }
    } catch (Exception e) {
      return "unknown";
    }
    return "unknown";
  }

  /**
   * 注册activity生命周期回调
   */
  public void registerLifecycleCallbacks() {
    initTinker();
    BaseApplication.getContext().registerActivityLifecycleCallbacks(
        new Application.ActivityLifecycleCallbacks() {
          @Override
          public void onActivityCreated(Activity activity, Bundle bundle) {
          }

          @Override
          public void onActivityStarted(Activity activity) {
            if (Logger.isDebugEnabled()) {
              Logger.log("ActLife", Log.VERBOSE, "onActivityStarted count:" + activityCount);
            }
            // The count is logged before it changes; only the change from zero to one started
            // activity counts as entering the foreground, so starting a second activity returns at
            // the next check.
            activityCount++;
            if (activityCount > 1) {
              return;
            }
            // Side effects run before listeners are notified.
            onEnterForeground();
            dispatchForegroundChanged(true);
          }

          @Override
          public void onActivityResumed(Activity activity) {
          }

          @Override
          public void onActivityPaused(Activity activity) {
          }

          @Override
          public void onActivityStopped(Activity activity) {
            if (Logger.isDebugEnabled()) {
              Logger.log("ActLife", Log.VERBOSE, "onActivityStopped count:" + activityCount);
            }
            // Only the drop to zero counts as leaving; with two started activities the first stop
            // leaves the count at 1 and returns.
            activityCount--;
            if (activityCount > 0) {
              return;
            }
            onEnterBackground();
            dispatchForegroundChanged(false);
          }

          @Override
          public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
          }

          @Override
          public void onActivityDestroyed(Activity activity) {
          }
        });
  }

  /**
   * Number of activities between onStart and onStop; it is public, so any outside write shifts
   * when the transitions fire.
   */
  public int activityCount = 0;


  private void onEnterForeground() {
    foregroundFlag = true;
    Logger.log("ActLife", 1, "onRunningForeground");
    // The update check runs on the TaskExecutor, not inside the lifecycle callback.
    TaskExecutor.getInstance().execute(new Runnable() {
      @Override
      public void run() {
        ContentUpdateHandler.getInstance().checkBaseJsonUpdate(false, 0);
      }
    });
    // onEnterBackground subtracts this to get the time spent in the foreground.
    foregroundSince = System.currentTimeMillis();

    ReportUtils.reportCommEvent("basicFunction", null, null, null, "appForeground", null, null, null, null, null, null, null);
    KapuMusicPlayer.getInstance().resume();
    // onEnterBackground posts the same first value with 2 in place of 1.
    EventBus.getDefault().post(new ExtraData(9, 1));
  }

  public static void reportOnline(String detail) {
    if (Logger.isDebugEnabled()) {
      Logger.log("AppUtil", Log.VERBOSE, "[reportOnline],from:", detail);
    }
    try {
      // Any Throwable from reporting is logged, not thrown.
      ReportUtils.reportAsync("basicFunction","allPage",null,detail,"onlineKapu",null,null,null);
    } catch (Throwable e) {
      Logger.exception("AppUtil", 1, e);
    }
  }

  private void onEnterBackground() {
    Logger.log("ActLife", 1, "onRunningBackground");
    foregroundFlag = false;

    if (foregroundSince != 0) {
      // For example entering at 1000 ms and leaving at 61000 ms reports "60000"; a zero or
      // negative difference is not reported.
      long worksTime = System.currentTimeMillis() - foregroundSince;
      if (worksTime > 0) {
        ReportUtils.reportCommEvent("basicFunction", null, null, null, "appBackground", null, null, null, null, null, String.valueOf(worksTime), null);
      }
    }
    // Music is halted and the event posted even when no duration was reported.
    KapuMusicPlayer.getInstance().halt();
    EventBus.getDefault().post(new ExtraData(9, 2));
    RedPointManager.getInstance().updateAppBadgePush();
  }

  /**
   * 程序是否在最前
   *
   * @return true - 程序在最前, false - 程序不是最前
   */
  public boolean isInForeground() {
    return foregroundFlag;
  }

  /**
   * 指定的 pkgName 包是否已安装
   */
  public static boolean isPackageInstalled(String pkgName) {
    // Null or empty names return false without asking the PackageManager.
    if (TextUtils.isEmpty(pkgName)) {
      return false;
    }
    try {
      PackageManager manager = BaseApplication.getContext().getPackageManager();
      // getApplicationInfo throws for an unknown package, which the catch turns into false; the
      // flag also matches packages uninstalled with their data kept.
      return manager.getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
    } catch (Throwable e) {
    }
    return false;
  }

  /**
   * 通过 action.VIEW 方式打开外部 url
   */
  public static boolean startViewIntent(Context ctx, String url) {
    // Returns false for a null context, an empty url, a URI without a scheme, or any Throwable
    // from starting the activity, such as no app handling the URI.
    if (TextUtils.isEmpty(url) || ctx == null) {
      return false;
    }
    try {
      Uri uri = Uri.parse(url);
      if (uri == null) {
        return false;
      }
      String scheme = uri.getScheme();
      if (TextUtils.isEmpty(scheme)) {
        return false;
      }
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // NEW_TASK lets a non-Activity context start the activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Schemes in the whitelist set pin the intent to one fixed package, so only that app can
      // receive it.
      if (AppSchemeWhitelist.openSdkSchemes.contains(scheme)) {
        //qq分享的方式需要加此flag
        intent.setPackage("com.tencent.mobileqq");
      }
      ctx.startActivity(intent);
      return true;
    } catch (Throwable e) {
    }
    return false;
  }

  //进程名判断的优化
  private static volatile boolean kapuProcessFlag;
  private static volatile boolean kapuProcessChecked;

  /**
   * The value is written before the checked flag and both are volatile, so a reader that sees
   * checked true also sees the stored value.
   */
  public static boolean isKapuProcess() {
    if (kapuProcessChecked) {
      return kapuProcessFlag;
    }
    try {
      // getProcessName falls back to a fixed name when its query fails, so a failed query can
      // yield false here.
      kapuProcessFlag = "com.tencent.kapu".equals(AppEnvironment.getInstance().getProcessName());
      kapuProcessChecked = true;
      return kapuProcessFlag;
    } catch (Exception e) {
      // On an exception nothing is cached, so the next call tries again.
      Logger.exception("AppUtil", 1, "get process name failed, exception=", e);
    }
    return false;
  }

  /**
   * Guarded by this instance's monitor.
   */
  private List<AppStatusListener> listeners = new ArrayList<>();
  /**
   * Reused buffer refilled on each dispatch so callbacks can run outside the lock.
   */
  private List<AppStatusListener> listenersSnapshot = new ArrayList<>();

  private void initTinker() {
    TinkerEnvUtil.PatchSwitchFactory factory = new TinkerEnvUtil.PatchSwitchFactory();
  }

  public void registerOnAppStatusListener(AppStatusListener listener) {
    synchronized (this) {
      // Null and already registered listeners are ignored, so each listener is called once per
      // change.
      if (listener != null && !listeners.contains(listener)) {
        listeners.add(listener);
      }
    }
  }

  public void unregisterOnAppStatusListener(AppStatusListener listener) {
    synchronized (this) {
      // Removing a listener that is not registered does nothing.
      listeners.remove(listener);
    }
  }

  private void dispatchForegroundChanged(final boolean bForeground) {
    // Copies under the lock, then calls each listener without holding it, so a listener may
    // register or unregister during its callback without changing this loop.
    listenersSnapshot.clear();
    synchronized (this) {
      listenersSnapshot.addAll(listeners);
    }
    for (int i = 0; i < listenersSnapshot.size(); i++) {
      listenersSnapshot.get(i).onForegroundChanged(bForeground);
    }
  }

  /**
   * Protected so only subclasses and the holder create instances; callers use getInstance.
   */
  protected AppEnvironment() {
  }

  public interface AppStatusListener {
    void onForegroundChanged(boolean isForegroundTask);
  }

  /**
   * Subclass construction registers the listener from createListener automatically; it is called
   * from this constructor before subclass field initializers run, so it must not depend on them.
   */
  public abstract static class AutoRegisterListener {
    public AutoRegisterListener() {
      getInstance().registerOnAppStatusListener(createListener());
    }

    public abstract AppStatusListener createListener();
  }
}
