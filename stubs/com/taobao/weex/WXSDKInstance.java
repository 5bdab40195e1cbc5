/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWXUrlInterceptAdapter;
import com.taobao.weex.adapter.URIAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One page. Rendering creates the page's root view and reports it to the render listener; what the
 * page's JS would receive (global events, component events, callbacks) is kept in order.
 */
public class WXSDKInstance {
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private final String mInstanceId;
    private IWXRenderListener mRenderListener;
    private FrameLayout mContainerView;
    private String mBundleUrl;
    private String mTemplate;
    private Map<String, Object> mOptions;
    private boolean mDestroyed;
    private boolean mPendingPreRender;
    private int mWidth;
    private int mHeight;
    private final Map<String, WXModule> mModules = new ConcurrentHashMap<>();
    private final Map<String, Serializable> mPerformance = new ConcurrentHashMap<>();
    private final List<Object[]> mJsMessages = Collections.synchronizedList(new ArrayList<Object[]>());

    /** Told when a page embeds another page. */
    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, com.taobao.weex.ui.component.NestedContainer container);
    }

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
        WXSDKManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public View getContainerView() {
        return mContainerView;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public Map<String, Object> getOptions() {
        return mOptions;
    }

    public Map<String, Serializable> getPerformanceData() {
        return mPerformance;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    public boolean isDestroy() {
        return mDestroyed;
    }

    public void render(String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy flag) {
        // jsonInitData and flag are ignored here and in every render method of this stub, unlike
        // real Weex, which hands jsonInitData to the page as its initial data.
        mTemplate = template;
        startRender(pageName, options, -1, -1, false);
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        renderByUrl(pageName, url, options, jsonInitData, -1, -1, flag);
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            int width, int height, WXRenderStrategy flag) {
        IWXUrlInterceptAdapter interceptor = WXSDKManager.getInstance().getUrlInterceptAdapter();
        if (interceptor != null && interceptor.intercept(this, url)) {
            reportException("wx_url_intercepted", url);
            return;
        }
        mBundleUrl = rewriteUri(Uri.parse(url), URIAdapter.BUNDLE).toString();
        startRender(pageName, options, width, height, false);
    }

    /** Renders off screen; the page is shown only when applyPreRender is called. */
    public void preRender(String pageName, String template, Map<String, Object> options, String jsonInitData,
                          int width, int height, WXRenderStrategy flag, int type, float scale) {
        // type and scale are ignored as well; only an empty container is built, and the render
        // listener hears of it when applyPreRender runs.
        mTemplate = template;
        startRender(pageName, options, width, height, true);
    }

    public void preRenderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                               int width, int height, WXRenderStrategy flag, int type, float scale) {
        mBundleUrl = url;
        startRender(pageName, options, width, height, true);
    }

    public void applyPreRender(Context context) {
        mContext = context;
        if (mPendingPreRender) {
            mPendingPreRender = false;
            finishRender();
        }
    }

    private void startRender(String pageName, Map<String, Object> options, int width, int height, boolean pre) {
        if (mDestroyed) {
            return;
        }
        if (mBundleUrl == null) {
            mBundleUrl = pageName;
        }
        mOptions = options;
        mWidth = width;
        mHeight = height;
        mPerformance.put("renderStart", System.currentTimeMillis());
        mContainerView = new FrameLayout(mContext);
        mPendingPreRender = pre;
        if (!pre) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishRender();
                }
            });
        }
    }

    private void finishRender() {
        if (mDestroyed || mRenderListener == null) {
            return;
        }
        mRenderListener.onViewCreated(this, mContainerView);
        mPerformance.put("renderEnd", System.currentTimeMillis());
        mRenderListener.onRenderSuccess(this, mWidth, mHeight);
    }

    private void reportException(String errCode, String msg) {
        IWXStatisticsListener statistics = WXSDKManager.getInstance().getStatisticsListener();
        if (statistics != null) {
            statistics.onException(mInstanceId, errCode, msg);
        }
        if (mRenderListener != null) {
            mRenderListener.onException(this, errCode, msg);
        }
    }

    public Uri rewriteUri(Uri uri, String type) {
        URIAdapter adapter = WXSDKManager.getInstance().getURIAdapter();
        return adapter == null ? uri : adapter.rewrite(this, type, uri);
    }

    /** A global event for the page's JS (the page listens with globalEvent). */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        deliverToJs("globalEvent", eventName, params);
    }

    /** An event of one component for the page's JS. */
    public void fireEvent(String ref, String type, Map<String, Object> data) {
        deliverToJs("event", ref + ":" + type, data);
    }

    /** Hands data to the page's JS: kind, a name or callback id, the data. */
    public void deliverToJs(String kind, String name, Object data) {
        if (!mDestroyed) {
            mJsMessages.add(new Object[]{kind, name, data});
        }
    }

    /** What the page's JS has received so far, oldest first. */
    public List<Object[]> getJsMessages() {
        return new ArrayList<>(mJsMessages);
    }

    /** The module of this page registered under the name, made on first use. */
    public WXModule getModule(String name) {
        WXModule module = mModules.get(name);
        Class<? extends WXModule> cls = WXSDKEngine.getModuleClass(name);
        if (module == null && cls != null) {
            try {
                module = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create module " + name, e);
            }
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    /**
     * Calls a module method as the page's JS does: the method is found by its JSMethod name and
     * argument count; a String argument where a JSCallback is declared is the JS callback id.
     */
    public Object callModuleMethod(String moduleName, String methodName, Object... args) {
        WXModule module = getModule(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No module " + moduleName);
        }
        for (Method m : module.getClass().getMethods()) {
            JSMethod js = m.getAnnotation(JSMethod.class);
            String name = js == null ? null : ("_".equals(js.alias()) ? m.getName() : js.alias());
            if (methodName.equals(name) && m.getParameterTypes().length == args.length) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(args[i], types[i]);
                }
                try {
                    // The method runs on the caller's thread whatever its JSMethod uiThread value
                    // says; real Weex posts uiThread methods to the main thread before invoking
                    // them.
                    return m.invoke(module, values);
                } catch (InvocationTargetException e) {
                    IWXJSExceptionAdapter adapter = WXSDKManager.getInstance().getIWXJSExceptionAdapter();
                    if (adapter != null) {
                        adapter.onJSException(mInstanceId, moduleName + "." + methodName, e.getCause());
                    }
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("No method " + moduleName + "." + methodName + "/" + args.length);
    }

    private Object convert(Object arg, Class<?> type) {
        if (arg == null) {
            return null;
        }
        if (type == JSCallback.class && arg instanceof String) {
            final String callbackId = (String) arg;
            return new JSCallback() {
                @Override
                public void invoke(Object data) {
                    WXBridgeManager.getInstance().callback(mInstanceId, callbackId, data);
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    invoke(data);
                }
            };
        }
        if (type.isInstance(arg)) {
            return arg;
        }
        if (type == String.class) {
            return JSON.toJSONString(arg);
        }
        String json = arg instanceof String ? (String) arg : JSON.toJSONString(arg);
        return JSON.parseObject(json, type);
    }

    /** Creates a registered component of this page as the page's layout would. */
    public WXComponent createComponent(String type, WXVContainer parent, BasicComponentData data) {
        Class<? extends WXComponent> cls = WXSDKEngine.getComponentClass(type);
        if (cls == null) {
            throw new IllegalArgumentException("No component " + type);
        }
        try {
            Constructor<? extends WXComponent> c =
                    cls.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class);
            WXComponent component = c.newInstance(this, parent, data);
            WXSDKManager.getInstance().getWXRenderManager().registerComponent(mInstanceId, data.getRef(), component);
            component.createView();
            if (!data.getAttrs().isEmpty()) {
                component.updateProperties(new HashMap<>(data.getAttrs()));
            }
            return component;
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void onActivityCreate() {
        for (WXModule m : mModules.values()) {
            m.onActivityCreate();
        }
    }

    public void onActivityStart() {
        for (WXModule m : mModules.values()) {
            m.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (WXModule m : mModules.values()) {
            m.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule m : mModules.values()) {
            m.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXModule m : mModules.values()) {
            m.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule m : mModules.values()) {
            m.onActivityDestroy();
        }
        destroy();
    }

    public boolean onBackPressed() {
        for (WXModule m : mModules.values()) {
            if (m.onActivityBack()) {
                return true;
            }
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule m : mModules.values()) {
            m.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule m : mModules.values()) {
            m.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public synchronized void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        mModules.clear();
        mRenderListener = null;
        WXSDKManager.getInstance().removeInstance(this);
    }
}
