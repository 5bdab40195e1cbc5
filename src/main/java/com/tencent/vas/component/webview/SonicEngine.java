package com.tencent.vas.component.webview;

import com.tencent.hybrid.HybridManager;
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
