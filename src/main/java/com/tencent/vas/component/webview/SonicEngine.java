package com.tencent.vas.component.webview;

import android.content.Context;

import com.tencent.hybrid.HybridManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.sonic.core.SonicConfig;
import com.tencent.sonic.core.SonicCoreEngine;
import com.tencent.vas.component.webview.sonic.SonicRuntimeImpl;

public class SonicEngine {
    public boolean initialized = false;

    private SonicEngine() {
        // Do not allow to instantiated
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, and the
     * JVM's class initialization makes that creation thread-safe.
     */
    public static SonicEngine getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final SonicEngine instance = new SonicEngine();
    }

    /**
     * Prepares the X5 web core once per process. Both pre-init callbacks do nothing, so finishing X5
     * core or view initialization triggers no work here.
     */
    public synchronized void initX5Environment(Context context) {
        if (initialized) {
            return;
        }
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean paramBoolean) {
            }
        });
        initialized = true;
    }

    /**
     * Once the Sonic core has started, the existing engine is returned and the given config is
     * ignored.
     */
    public SonicCoreEngine createSession(SonicConfig config) {
        if (SonicCoreEngine.isStarted()) {
            return SonicCoreEngine.getInstance();
        } else {
            return SonicCoreEngine.createInstance(new SonicRuntimeImpl(HybridManager.getInstance().getApplication()), config);
        }
    }

}
