/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.HandlerThread;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;

/** The JS thread and the callbacks that go back to a page. */
public class WXBridgeManager {
    private static final WXBridgeManager INSTANCE = new WXBridgeManager();
    private Handler mJsHandler;

    public static WXBridgeManager getInstance() {
        return INSTANCE;
    }

    /** Runs the task on the JS thread, or on the thread adapter's thread when one is set. */
    public synchronized void post(Runnable task) {
        if (WXSDKManager.getInstance().getWXThreadAdapter() != null) {
            WXSDKManager.getInstance().getWXThreadAdapter().post(task);
            return;
        }
        if (mJsHandler == null) {
            HandlerThread thread = new HandlerThread("WeexJSBridgeThread");
            thread.start();
            mJsHandler = new Handler(thread.getLooper());
        }
        mJsHandler.post(task);
    }

    /** Hands a callback result to the page that owns the callback id. */
    public void callback(String instanceId, String callbackId, Object data) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance != null) {
            instance.deliverToJs("callback", callbackId, data);
        }
    }
}
