/*
 * Hosts a Weex page inside an activity. onCreate builds a WXSDKInstance that reports render events
 * back to this class, registers a local broadcast receiver for reloads and subscribes to EventBus.
 * renderPageWithKey turns a page URL into either a bundle file under the local Weex package
 * directory or a remote URL, then asks the instance to render it into pageContainer. Activity
 * lifecycle, permission, result and touch callbacks are passed on to the instance and to the
 * optional weexDelegate. A "js_framework_reload" broadcast rebuilds the instance and renders the
 * last page URL again, and EventBus MapPayload messages become Weex global events.
 */
package com.tencent.kapu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.appfram.storage.IWXStorageAdapter;
import com.taobao.weex.common.WXRenderStrategy;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.rscdata.RscContentUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.net.NetworkUtil;
import com.tencent.weex.JsonConverter;
import com.tencent.weex.WeexLifecycleListener;
import com.tencent.weex.storage.WeexStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must assign pageContainer before any render call, because renderPageWithKey checks it
 * first.
 */
public abstract class AbsWeexActivity extends BaseActivity implements IWXRenderListener {

    protected WXSDKInstance weexInstance;
    protected WeexLifecycleListener weexDelegate;

    private ReloadListener reloadListener;
    private LifecycleCallback lifecycleCallback;

    /**
     * The URL exactly as the caller passed it, query included; reloadPage renders this value
     * again.
     */
    private String pageUrl;
    /**
     * Empty until a render request is issued. It then holds the original URL for a local bundle,
     * or the resolved URL for a remote render.
     */
    protected String currentUrl = "";

    protected ViewGroup pageContainer;

    /**
     * Null until registerReloadReceiver runs, and null again after releaseResources.
     */
    protected BroadcastReceiver reloadReceiver;

    /**
     * Set just before each render request, on both the local and the remote path.
     */
    protected long renderStartTime = 0;

    private String logTag = TAG;

    private void setUpExtras() {

    }

    /**
     * The instance must exist before onActivityCreate is called on it. reloadReceiver is still
     * null at this point, so a DefaultBroadcastReceiver is installed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createWeexInstance();
        weexInstance.onActivityCreate();
        registerReloadReceiver(reloadReceiver, null);
        setUpExtras();
        EventBus.getDefault().register(this);
    }

    /**
     * The render listener is cleared before destroy, so the discarded instance no longer calls
     * back into this activity.
     */
    protected void destroyWeexInstance() {
        if (weexInstance != null) {
            weexInstance.registerRenderListener(null);
            weexInstance.destroy();
            weexInstance = null;
        }
    }

    /**
     * Safe to call repeatedly, since any previous instance is destroyed first; the reload listener
     * relies on this to start from a fresh instance.
     */
    protected void createWeexInstance() {
        destroyWeexInstance();
        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener(this);
    }

    protected void renderPage(String url) {
        renderPageWithKey(url, null);
    }

    /**
     * Example: "/home.js?a=1" has no scheme, so with useLocalWeex the lookup is the package
     * directory plus "home.js". If that file exists it is read and rendered from text. If not, the
     * URL becomes getBasePath() + "/home.js?a=1" and is rendered remotely, subject to isPermitted.
     */
    protected void renderPageWithKey(String url, String key) {
        String targetUrl = url;
        pageUrl = url;
        DisplayUtil.checkNotNull(pageContainer, new RuntimeException("Can't render page, container is null"));
        Map<String, Object> options = new HashMap<>();
        Uri uri = Uri.parse(url);
        // The page and common storage options are added only when the registered adapter is a
        // WeexStorage.
        IWXStorageAdapter adapter = WXSDKManager.getInstance().getIWXStorageAdapter();
        if (adapter instanceof WeexStorage) {
            WeexStorage storage = (WeexStorage) adapter;
            options.put("pageStorage", storage.getPageStorage(url));
            options.put("weex_common_storage", storage.getCommonStorage());
        }
        // A URL without a scheme is treated as relative, either to the local package directory or
        // to the base path.
        if (TextUtils.isEmpty(uri.getScheme())) {
            if (JsonConverter.useLocalWeex) {
                // the local bundle file is looked up without the query string
                int queryIndex = url.indexOf('?');
                if (queryIndex >= 0) {
                    targetUrl = url.substring(0, queryIndex);
                }
                // bundleUrl keeps the full URL with its query. It also stays in options if the
                // code falls back to the remote render below.
                options.put("bundleUrl", url);
                String localPath;
                // The leading slash is dropped so the path joins directly onto the package
                // directory.
                if (targetUrl.startsWith("/")) {
                    localPath = RscContentUtil.getWeexPkgDir() + targetUrl.substring(1);
                } else {
                    localPath = RscContentUtil.getWeexPkgDir() + targetUrl;
                }

                if (new File(localPath).exists()) {
                    if (Logger.isDebugEnabled()) Logger.log(TAG, 2, "renderPageByURL local:" + localPath);
                    renderStartTime = System.currentTimeMillis();
                    String bundle = JsonConverter.readFile(localPath, BaseApplication.getContext());
                    // An empty or unreadable bundle ends the call without rendering or reporting,
                    // and currentUrl keeps its old value.
                    if (TextUtils.isEmpty(bundle)) {
                        return;
                    }
                    weexInstance.render(getPageUrl(), bundle, options, key, WXRenderStrategy.APPEND_ASYNC);
                    currentUrl = url;

                    ReportUtils.reportCommEvent("basicFunction", null, url, null, "weexLoadStart", null, null, null, null, null, null, null);

                    return;
                }
                Logger.log(TAG, 1, "renderPageByURL file not exist:" + localPath);
            }
            // The fallback appends the original url, query included, not the stripped targetUrl.
            targetUrl = JsonConverter.getBasePath() + url;
        }

        // An unavailable network only shows a toast; the render request is still made.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.makeTextResource(getApplicationContext(), 1, R.string.tips_network_invalid, 0).showToast();
        }

        // A refused URL stops the call, but pageUrl has already been updated, so a later reload
        // will retry this same URL.
        if (!JsonConverter.isPermitted(targetUrl)) {
            Logger.log(TAG, 1, "renderPageByURL url no permission:" + targetUrl);
            return;
        }

        if (Logger.isDebugEnabled()) Logger.log(TAG, 2, "renderPageByURL by weburl:" + targetUrl);
        renderStartTime = System.currentTimeMillis();
        // The current screen width and height are passed as the viewport size.
        weexInstance.renderByUrl(getPageUrl(), targetUrl, options, key, DisplayUtil.getScreenWidth(this), DisplayUtil.getScreenHeight(this), WXRenderStrategy.APPEND_ASYNC);
        currentUrl = targetUrl;

        ReportUtils.reportCommEvent("basicFunction", null, targetUrl, null, "weexLoadStart", null, null, null, null, null, null, null);
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * This and the following lifecycle overrides call the instance first and then the delegate,
     * and either one may be null.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (weexInstance != null) {
            weexInstance.onActivityStart();
        }
        if (weexDelegate != null) {
            weexDelegate.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (weexInstance != null) {
            weexInstance.onActivityResume();
        }
        if (weexDelegate != null) {
            weexDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (weexInstance != null) {
            weexInstance.onActivityPause();
        }
        if (weexDelegate != null) {
            weexDelegate.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (weexInstance != null) {
            weexInstance.onActivityStop();
        }
        if (weexDelegate != null) {
            weexDelegate.onStop();
        }
    }

    /**
     * Weex sees the permission result before the base class does; onActivityResult below uses the
     * same order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (weexInstance != null) {
            weexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (weexInstance != null) {
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The instance is told about the destroy, then the receiver and listeners are released, then
     * the delegate runs, and EventBus is unregistered last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }
        releaseResources();
        if (weexDelegate != null) {
            weexDelegate.onDestroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The delegate sees every touch, but it does not change whether the event is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (weexDelegate != null) {
            weexDelegate.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void setReloadListener(ReloadListener mListener) {
        reloadListener = mListener;
    }

    /**
     * The given filter, or a new one, always gets the reload action added, so a caller's filter is
     * changed in place. Default reload and lifecycle handlers are installed only if none are set
     * yet.
     */
    public void registerReloadReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        this.reloadReceiver = ((receiver == null) ? new DefaultBroadcastReceiver() : receiver);
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
        }
        intentFilter.addAction("js_framework_reload");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(this.reloadReceiver, intentFilter);
        if (reloadListener == null) {
            setReloadListener(new ReloadListener() {
                @Override
                public void onReload() {
                    // The instance is rebuilt before rendering, so the reload starts from a fresh
                    // instance.
                    createWeexInstance();
                    reloadPage();
                }
            });
        }
        if (lifecycleCallback == null) {
            setLifecycleCallback(new LifecycleCallback() {
            });
        }
    }

    /**
     * Unregisters the reload receiver and clears both callbacks; called from onDestroy.
     */
    public void releaseResources() {
        if (reloadReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(reloadReceiver);
            reloadReceiver = null;
        }
        setReloadListener(null);
        setLifecycleCallback(null);
    }

    public void setLifecycleCallback(LifecycleCallback mLifecycleCallback) {
        lifecycleCallback = mLifecycleCallback;
    }

    protected void onPreRender() {

    }

    protected void onPostRender() {

    }

    /**
     * The hooks run in the same call around renderPage, so onPostRender follows the issuing of the
     * render request, not the end of rendering.
     */
    protected void reloadPage() {
        onPreRender();
        renderPage(pageUrl);
        onPostRender();
    }

    /**
     * reloadListener is read when the broadcast arrives, so a listener set after registration is
     * still used.
     */
    public class DefaultBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("js_framework_reload".equals(intent.getAction())) {
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        }
    }

    public interface ReloadListener {
        void onReload();
    }

    public interface LifecycleCallback {

    }

    /**
     * Runs on the main thread and turns payload.status 1–5 and 7 into named Weex events on the
     * current instance. Any other status is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(MapPayload payload) {
        if (payload.status == 1) {
            JsonConverter.sendEvent(weexInstance, "CMSHOW_WEEX_GLOBAL_NOTIFICATION", payload.data);
        } else if (payload.status == 2) {
            JsonConverter.sendEvent(weexInstance, "CMSHOW_NATIVE_TO_WEEX_LOGIN_SUCCESS", null);
        } else if (payload.status == 3) {
            JsonConverter.sendEvent(weexInstance, "CMSHOW_NATIVE_TO_WEEX_LOGOUT_SUCCESS", null);
        } else if (payload.status == 4) {
            JsonConverter.sendEvent(weexInstance, "CMSHOW_SAVE_AVATAR_SUCCESS", payload.data);
        } else if (payload.status == 5) {
            JsonConverter.sendEvent(weexInstance, "CMSHOW_CUSTOM_BODY_PART", payload.data);
        } else if (payload.status == 7) {
            JsonConverter.sendEvent(weexInstance, "CMSHOW_HOME_MAIN_TAB_BTN_CLICK", payload.data);
        }
    }
}
