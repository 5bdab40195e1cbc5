/*
 * Initialises the WNS networking layer in whatever process runs this task. In the main process it
 * also starts the WNS service and tracks foreground state. A one-time cleanup deletes a stored
 * ipmap file, guarded by a persisted flag. Activity start and stop callbacks drive a
 * started-activity counter; the counter leaving zero or returning to zero switches WNS between
 * foreground and background mode, except when the start or stop comes from a configuration change.
 */
package com.tencent.kapu.startup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.base.AppContext;
import com.tencent.base.WnsAppInfo;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.WnsAgent;
import com.tencent.wns.ipc.RemoteCallbacks;
import com.tencent.wns.service.WnsServiceHost;

import java.io.File;
import java.util.Map;

public class WnsTask extends Task {
    /**
     * Number of activities currently started; changed only by the lifecycle callbacks registered
     * in initWnsService.
     */
    private int foregroundCount = 0;
    /**
     * Carries an activity's configuration-change state from its stop to the next start, so a
     * rotation does not look like leaving and re-entering the app.
     */
    private boolean changingConfigurations = false;

    @Override
    protected boolean doTask() {
        initWnsService();
        return true;
    }

    protected void initWnsService() {
        // The flag defaults to false, so the deletion runs on the first start; the flag is then
        // stored as true even if deleting threw.
        boolean hasDeleted = (Boolean) PermissionPrefs.get("login_file", "is_delete_wns", false);
        Logger.log(taskName, 1, "has deleted wns ipmap : " + hasDeleted);
        if (!hasDeleted) {
            try {
                BaseApplication.getContext().deleteFile("ipmap");
            } catch (Throwable e) {
                e.printStackTrace();
            }
            PermissionPrefs.put("login_file", "is_delete_wns", true);
        }
        boolean isMainProcess = KapuApp.getAppRuntime().getSdkConfig().isMainProcess();
        WnsAppInfo appInfo = new WnsAppInfo("wns.example");
        // The host callbacks give WNS its storage directory under StoragePaths; the other hooks
        // return null or 0 or do nothing.
        AppContext.init(BaseApplication.getContext(), new AppContext.HostInfo() {
            @Override
            public void onGuidUpdated(String newGuid) {
                Logger.log(taskName, 1, "crash report userId from WNS = " + newGuid);
            }

            @Override
            public File getWnsDir() {
                return new File(StoragePaths.wnsDir);
            }

            @Override
            public Map<String, String> getExtraInfo() {
                return null;
            }

            @Override
            public void putInfo(String key, String info) {

            }

            @Override
            public void putExtra(String key, String info) {

            }

            @Override
            public int getMode() {
                return 0;
            }


            @Override
            public AppContext.Settings getSettings() {
                return null;
            }
        }, appInfo);
        // Only the main process starts the service and watches activity lifecycle; elsewhere this
        // task just initialises AppContext. Service start errors are logged and startup goes on.
        if (isMainProcess) {
            try {
                WnsAgent.getAgent().setStartCallback(new WnsServiceHost.StartCallback() {

                    @Override
                    public void onResult(WnsServiceHost.StartResult result) {
                        Logger.log(taskName, 1, "wns service start result=" + result);
                    }
                });
                WnsAgent.getAgent().startService();
            } catch (Throwable throwable) {
                Logger.log(taskName, 1, "wns service start error:" + throwable);
            }
            BaseApplication.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    onForegroundChanged(true, changingConfigurations);
                    changingConfigurations = false;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    changingConfigurations = isConfigChanging(activity);
                    onForegroundChanged(false, changingConfigurations);

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });

        }

    }

    /**
     * Rotation trace: the stop sees the change flag and the count goes 1 to 0 with no background
     * dispatch. The recreated activity's start also sees it, the count goes 0 to 1 with no
     * foreground dispatch, and the flag is cleared. A plain first launch goes 0 to 1 and
     * dispatches foreground.
     */
    private void onForegroundChanged(boolean changedToFg, boolean configChanges) {
        if (changedToFg) {
            // Uses the value before the increment, so only the start that takes the count from 0
            // can trigger the foreground dispatch.
            int tmp = foregroundCount++;
            if (tmp == 0 && !configChanges) {
                dispatchEnterForeground();
            }
        } else {
            foregroundCount--;
            if (foregroundCount == 0 && !configChanges) {
                dispatchEnterBackground();
            }
        }
    }

    private void dispatchEnterForeground() {
        Logger.log("TaskFactory", 1, "dispatchApplicationEnterForeground");

        WnsAgent.getAgent().setBackgroundMode(false);

        String uid = AccountManager.getInstance().getUid();
        // With an empty uid the agent only leaves background mode and no bind is made.
        if (!TextUtils.isEmpty(uid)) {
            WnsAgent.getAgent().bind(uid, (RemoteCallbacks.BindCallback) null);
        }
    }

    private void dispatchEnterBackground() {
        Logger.log("TaskFactory", 1, "dispatchApplicationEnterBackground");

        WnsAgent.getAgent().setBackgroundMode(true);
    }

    @SuppressLint("NewApi")
    private static boolean isConfigChanging(Activity activity) {
        // Below API 11 it falls back to checking whether any configuration-change bits are set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return activity.isChangingConfigurations();
        }

        return activity.getChangingConfigurations() != 0;
    }
}
