/*
 * Routes a page-opening Intent either to a fresh activity start or to a running CmShowActivity
 * that is currently on top. setActivity stores only a weak reference, so openPage must cope with
 * that activity having been collected. Before routing, openPage stamps the intent with a click
 * time and adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;

import java.lang.ref.WeakReference;

/**
 * 页面打开类
 * 如果CmShowActivity已经存在，那么在CmShowActity中处理，否者就启动
 */
public class CmShowPageLauncher {
    /**
     * Weak, so this launcher never keeps a finished CmShowActivity alive; null until setActivity
     * is called.
     */
    private WeakReference<CmShowActivity> activityRef;

    public void setActivity(CmShowActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public void openPage(final Intent intent, Context context) {
        Logger.info("cmshow_fragmentPageLauncher",1, "openPage intent:" + intent + " context:" + context);
        if (intent != null) {
            // Stamped before either branch, so both a newly started activity and handleIntent see
            // the same click time.
            intent.putExtra("activity_click_time", System.currentTimeMillis());
            // A null context also gets FLAG_ACTIVITY_NEW_TASK, because it falls back to the
            // application context below, which cannot start an activity without it.
            if (context == null || !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        // Starts the activity when none is alive or it is not on top; otherwise the existing one
        // handles the intent on the UI thread. A null context falls back to the application
        // context.
        if (activityRef == null || activityRef.get() == null || !KapuApp.sCmshowActivityIsTop) { // 如果主activity已经销毁了，需要新启动一个
            if (context != null) {
                context.startActivity(intent);
            } else {
                BaseApplication.getContext().startActivity(intent);
            }
        } else {
            final CmShowActivity activity = activityRef.get();
            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        activity.handleIntent(intent);
                    }
                };
                // Called off the UI thread, the runnable is only posted, so exceptions thrown
                // inside handleIntent are not caught here.
                activity.runOnUiThread(runnable);
            } catch (Throwable e) {
                Logger.info("cmshow_fragmentPageLauncher", 1, "openPage error:" + e);
            }
        }
    }
}
