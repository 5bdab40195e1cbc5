/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWXThreadAdapter;
import com.taobao.weex.adapter.IWXUrlInterceptAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;
import com.taobao.weex.ui.WXRenderManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();
    private final WXRenderManager mRenderManager = new WXRenderManager();
    private IWXStatisticsListener mStatisticsListener;
    private IWXThreadAdapter mThreadAdapter;
    private InitConfig mConfig = new InitConfig();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    void setInitConfig(InitConfig config) {
        mConfig = config != null ? config : new InitConfig();
        if (mConfig.threadAdapter != null) {
            mThreadAdapter = mConfig.threadAdapter;
        }
    }

    public void registerStatisticsListener(IWXStatisticsListener listener) {
        mStatisticsListener = listener;
    }

    public IWXStatisticsListener getStatisticsListener() {
        return mStatisticsListener;
    }

    public void setWXThreadAdapter(IWXThreadAdapter adapter) {
        mThreadAdapter = adapter;
    }

    public IWXThreadAdapter getWXThreadAdapter() {
        return mThreadAdapter;
    }

    public IWXStorageAdapter getIWXStorageAdapter() {
        // This gives null when no storage adapter was configured; real Weex creates a default
        // storage adapter on first call once it has the application.
        return mConfig.storageAdapter;
    }

    public URIAdapter getURIAdapter() {
        return mConfig.uriAdapter;
    }

    public IWXUrlInterceptAdapter getUrlInterceptAdapter() {
        return mConfig.urlInterceptAdapter;
    }

    public IWXJSExceptionAdapter getIWXJSExceptionAdapter() {
        return mConfig.jsExceptionAdapter;
    }

    public WXRenderManager getWXRenderManager() {
        return mRenderManager;
    }

    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : mInstances.get(instanceId);
    }

    void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance.getInstanceId());
        mRenderManager.removeInstance(instance.getInstanceId());
    }
}
