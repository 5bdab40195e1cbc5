/*
 * Bridges works uploads to Weex JS. addCallback wraps a JS callback in a listener that
 * WorksUploadManager notifies on each state change. removeCallback unregisters it through the map
 * kept here. recommit and cancel forward request ids to the manager and report the outcome through
 * an optional callback.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.kapu.managers.WorksUploadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CreateWorksModule extends BaseModule {
    /**
     * Holds only weak references to the listeners. If a listener has already been collected when
     * removeCallback runs, the entry is dropped without calling removeListener.
     */
    private HashMap<JSCallback, WeakReference<CreateWorksProgressListener>> mCallbackMap = new HashMap<>();

    @JSMethod(uiThread = false)
    public void addCallback(JSCallback jsCallback) {
        if (jsCallback == null) {
            return;
        }
        CreateWorksProgressListener listener = new CreateWorksProgressListener(jsCallback);
        // Adding the same callback again overwrites its map entry while still registering a new
        // listener with the manager.
        mCallbackMap.put(jsCallback, new WeakReference<>(listener));
        WorksUploadManager.getInstance().addListener(listener);
    }

    @JSMethod(uiThread = false)
    public void removeCallback(JSCallback jsCallback) {

        // iterate over a copy so entries can be removed from the map inside the loop
        for (JSCallback key : new ArrayList<>(mCallbackMap.keySet())) {
            // A null argument removes and unregisters every callback. Otherwise only the entry
            // whose key is the same object is removed.
            if (jsCallback == null || jsCallback == key) {
                WeakReference<CreateWorksProgressListener> data = mCallbackMap.remove(key);
                if (data != null && data.get() != null) {
                    WorksUploadManager.getInstance().removeListener(data.get());
                }
            }
        }
    }

    @JSMethod(uiThread = false)
    public void recommit(int requestId, JSCallback jsCallback) {
        int newRequestId = WorksUploadManager.getInstance().commitWorksById(requestId);
        if (jsCallback != null) {
            HashMap<Object, Object> dataMap = new HashMap<>();
            dataMap.put("requestId", newRequestId);
            jsCallback.invoke(dataMap);
        }
    }

    @JSMethod(uiThread = false)
    public void cancel(int requestId, JSCallback jsCallback) {
        int ret = WorksUploadManager.getInstance().deleteWorks(requestId) ? 1 : 0;
        if (jsCallback != null) {
            HashMap<Object, Object> dataMap = new HashMap<>();
            // The result is inverted, so a successful delete reports ret 0 and a failed one
            // reports ret 1.
            dataMap.put("ret", 1 - ret);
            jsCallback.invoke(dataMap);
        }
    }

    private static class CreateWorksProgressListener implements WorksUploadManager.WorksStateListener {
        CreateWorksProgressListener(JSCallback jsCallback) {
            callback = jsCallback;
        }

        private final JSCallback callback;
        /**
         * One map is reused for every event, and each call overwrites the same four keys.
         */
        private HashMap<Object, Object> dataMap = new HashMap<>();

        @Override
        public void onStateChanged(int requestId, int state, int progress, String feedId) {
            dataMap.put("requestId", requestId);
            dataMap.put("state", state);
            dataMap.put("progress", progress);
            dataMap.put("feedId", feedId);
            // invokeAndKeepAlive keeps the JS callback usable, so it fires for every state change
            // of every request.
            callback.invokeAndKeepAlive(dataMap);
        }
    }

}
