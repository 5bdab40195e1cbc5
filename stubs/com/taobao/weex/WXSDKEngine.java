/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex;

import android.content.Context;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();
    private static volatile boolean sInitialized;
    private static IActivityNavBarSetter sNavBarSetter;
    private static Context sContext;

    /** Takes the adapters, starts the (empty) JS framework and tells the statistics listener. */
    public static synchronized void initialize(Context context, InitConfig config) {
        if (sInitialized) {
            return;
        }
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        WXSDKManager manager = WXSDKManager.getInstance();
        manager.setInitConfig(config);
        IWXStatisticsListener listener = manager.getStatisticsListener();
        if (listener != null) {
            listener.onSDKEngineInitialize();
            listener.onJsFrameworkStart();
        }
        // This runs synchronously on the caller's thread, so onJsFrameworkReady fires before
        // initialize returns; real Weex starts its JS framework asynchronously on its own thread
        // and reports readiness later.
        sInitialized = true;
        if (listener != null) {
            listener.onJsFrameworkReady();
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    /** Restarts the framework: the ready callback runs again, as after a JS framework reload. */
    public static void reload() {
        IWXStatisticsListener listener = WXSDKManager.getInstance().getStatisticsListener();
        if (sInitialized && listener != null) {
            listener.onJsFrameworkReady();
        }
    }

    public static void reload(Context context, boolean remoteDebug) {
        WXEnvironment.sDebugServerConnectable = remoteDebug;
        reload();
    }

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("Invalid module " + name);
        }
        sModules.put(name, moduleClass);
    }

    public static void registerComponent(String type, Class<? extends WXComponent> componentClass) throws WXException {
        if (type == null || componentClass == null) {
            throw new WXException("Invalid component " + type);
        }
        sComponents.put(type, componentClass);
    }

    public static Class<? extends WXModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return sComponents.get(type);
    }

    public static void addCustomOptions(String key, String value) {
        WXEnvironment.addCustomOptions(key, value);
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sNavBarSetter;
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sNavBarSetter = setter;
    }
}
