/*
 * Exposes app-level operations to Weex JS. It checks for and launches installed packages, requests
 * and reports update info, and checks or requests storage permission. It can also send app logs
 * from a background task. Each method runs with uiThread=false, so methods with a return value
 * answer JS synchronously.
 */
package com.tencent.weex.modules;

import androidx.fragment.app.FragmentActivity;

import com.taobao.weex.annotation.JSMethod;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.crop.PermissionChecker;
import com.tencent.util.AppEnvironment;
import com.tencent.kapu.activity.BaseActivity;
import com.tencent.kapu.managers.UpdateManager;
import com.tencent.kapu.utils.ProfileNavigator;
import update.UpdateProto;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AppModule extends BaseModule {

    @JSMethod(uiThread = false)
    public boolean isAppInstalled(String packageName) {
        return AppEnvironment.isPackageInstalled(packageName);
    }

    @JSMethod(uiThread = false)
    public boolean launchApp(String packageName) {
        return AppEnvironment.startViewIntent(mWXSDKInstance.getContext(), packageName);
    }

    @JSMethod(uiThread = false)
    public void checkUpdate() {
        // Nothing happens when the instance context is not a FragmentActivity, and JS gets no
        // signal either way.
        if (mWXSDKInstance.getContext() instanceof FragmentActivity) {
            UpdateManager.getInstance().requestUpdateInfoSilently((FragmentActivity) mWXSDKInstance.getContext());
        }
    }

    @JSMethod(uiThread = false)
    public HashMap<Object, Object> getUpdateInfo() {
        HashMap<Object, Object> map = new HashMap<>();
        UpdateProto.UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        // For example, an update of type 1 with versionCode 91 yields isHasUpdate=1 plus the new
        // code and name. Null info, any other type, or a code of 90 or less yields only
        // isHasUpdate=0.
        boolean hasNewVersion = updateInfo != null && updateInfo.getType() == 1
            && updateInfo.getVersionCode() > 90;
        if (hasNewVersion) {
            map.put("isHasUpdate", 1);
            map.put("newVersionCode", updateInfo.getVersionCode());
            map.put("newVersionName", updateInfo.getVersionName());
        } else {
            map.put("isHasUpdate", 0);
        }
        return map;
    }

    @JSMethod(uiThread = false)
    public boolean checkAndRequestSdCardPermission() {
        if (mWXSDKInstance.getContext() instanceof FragmentActivity) {
            return PermissionChecker.checkStoragePermission((FragmentActivity) mWXSDKInstance.getContext());
        }
        // Reports false when there is no FragmentActivity to check or request against.
        return false;
    }

    @JSMethod(uiThread = false)
    public boolean hasSdCardPermission() {
        if (mWXSDKInstance.getContext() instanceof FragmentActivity) {
            return PermissionChecker.hasStoragePermission((FragmentActivity) mWXSDKInstance.getContext());
        }
        return false;
    }

    @JSMethod(uiThread = false)
    public void sendAppLogs(int logCount) {
        // Clamps the count to the range 1..48. For example, 0 becomes 1 and 100 becomes 48.
        if (logCount < 1) {
            logCount = 1;
        } else if (logCount > 48) {
            logCount = 48;
        }
        if (mWXSDKInstance.getContext() instanceof BaseActivity) {
            // The weak reference lets the background task skip sending if the activity has been
            // collected or is finishing. It also avoids keeping the activity alive.
            final WeakReference<BaseActivity> activityRef = new WeakReference<>((BaseActivity) mWXSDKInstance.getContext());
            // logCount is reassigned above, so a final copy is needed for the anonymous Runnable
            // to capture it.
            final int logCount2 = logCount;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BaseActivity activity = activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        ProfileNavigator.sendLogs(activity, logCount2);
                    }
                }
            });
        }
    }
}
