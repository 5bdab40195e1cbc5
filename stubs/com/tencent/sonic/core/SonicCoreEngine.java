/* Stand-in for VasSonic (com.tencent.sonic, the maker's, not served): sessions cache nothing, so every page loads straight through the web view. */
package com.tencent.sonic.core;

public class SonicCoreEngine {
    private static SonicCoreEngine sInstance;
    private final SonicRuntime mRuntime;
    private final SonicConfig mConfig;

    private SonicCoreEngine(SonicRuntime runtime, SonicConfig config) {
        mRuntime = runtime;
        mConfig = config;
    }

    public static synchronized SonicCoreEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (sInstance == null) {
            sInstance = new SonicCoreEngine(runtime, config);
        }
        return sInstance;
    }

    public static synchronized SonicCoreEngine getInstance() {
        return sInstance;
    }

    public static synchronized boolean isStarted() {
        return sInstance != null;
    }

    public SonicRuntime getRuntime() {
        return mRuntime;
    }

    /**
     * This always returns a new session that caches nothing, even for a url that already has one;
     * the real engine can refuse and return null.
     */
    public SonicSession createSession(String url) {
        return new SonicSession(url);
    }
}
