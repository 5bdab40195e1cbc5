/*
 * Builds or adopts a CustomWebView, sizes it to the screen and applies fixed WebSettings. It
 * installs the page client and the chrome client, and also a client-extension proxy when the X5
 * core extension is present. Page and chrome events go first to the optional ChromeEventListener
 * and then to the view's PluginEngine. URL overrides and resource interception try the listener,
 * the plugin engine and the Sonic session in a fixed order and stop at the first one that claims
 * the request. The optional TimeRecorder receives timing marks along the way, and several page
 * callbacks use the wrapper's webView field and the activity's finishing state as liveness checks.
 */
package com.tencent.vas.component.webview.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.hybrid.HybridFacade;
import com.tencent.hybrid.plugin.PluginEngine;
import com.tencent.hybrid.timing.TimeRecorder;
import com.tencent.hybrid.util.UrlParser;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.sonic.core.SonicSessionClient;
import com.tencent.vas.component.webview.WebLog;
import com.tencent.vas.component.webview.ui.CustomWebView;
import com.tencent.vas.component.webview.ui.ReUseWebView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Wrap webView.
 */
public class WebViewWrapper {

    /**
     * The page-client callbacks treat a null value here as a destroyed wrapper and return early.
     */
    private CustomWebView webView;
    private CustomWebChromeClient chromeClient;
    private Activity activity;
    /**
     * Optional listener; every forward to it is guarded by a null check, so null simply turns
     * forwarding off.
     */
    private ChromeEventListener callback;
    private Intent intent;
    /**
     * Optional timing sink; each use is null-checked.
     */
    private TimeRecorder tracer;

    /**
     * The fields are assigned before createWebView because it reads tracer, and configureWebView
     * then reads activity, intent, callback and tracer.
     */
    public WebViewWrapper(
            Activity activity,
            ChromeEventListener callback,
            Intent intent,
            TimeRecorder tracer
    ) {
        this.activity = activity;
        this.callback = callback;
        this.intent = intent;
        this.tracer = tracer;
        webView = createWebView(activity, intent);
        configureWebView(webView);
    }

    /**
     * Adopts a view built by the caller instead of creating one, then applies the same
     * configuration as the other constructor; no creation time is logged on this path.
     */
    public WebViewWrapper(
            Activity activity,
            ChromeEventListener callback,
            Intent intent,
            TimeRecorder tracer,
            CustomWebView webView
    ) {
        this.activity = activity;
        this.callback = callback;
        this.intent = intent;
        this.tracer = tracer;
        this.webView = webView;
        configureWebView(this.webView);
    }

    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * Uses ReUseWebView.acquire when the intent extra enable_webview_pool is true (default false).
     * Otherwise it constructs a new view, and if that throws it switches the SDK to the system
     * WebView through QbSdk.forceSysWebView and constructs once more; a second failure is not
     * caught and propagates. The elapsed uptime is logged on both paths.
     */
    public CustomWebView createWebView(Activity activity, Intent intent) {
        CustomWebView retWebView;
        boolean enableCache = intent.getBooleanExtra("enable_webview_pool", false);

        long startTime = SystemClock.uptimeMillis();
        if (enableCache) {
            retWebView = ReUseWebView.acquire(activity);
            if (tracer != null) {
                // Records 1 as a flag that this view came from the reuse pool.
                tracer.recordTime("traceIsWebViewCache", 1);
            }
        } else {
            try {
                retWebView = new CustomWebView(activity);
            } catch (Throwable t) {
                WebLog.warn("WebViewWrapper", "create webview failed, error=" + t.getMessage());
                QbSdk.forceSysWebView();
                retWebView = new CustomWebView(activity);
            }
        }
        long endTime = SystemClock.uptimeMillis();
        WebLog.info("WebViewWrapper", "create webview, cost=" + (endTime - startTime) + ", isReUse: " + enableCache);
        return retWebView;
    }

    /**
     * Each recordNow sits right after the step it marks: view build, page-client binding,
     * chrome-client binding, then all settings, so the marks follow that order.
     */
    private void configureWebView(CustomWebView retWebView) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = retWebView.getLayoutParams();
        // Existing layout params are resized in place so their other fields survive, and missing
        // ones are created; either way the view starts at the full display size, e.g. 1080 by 2340
        // pixels on such a screen.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        } else {
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
        }
        retWebView.setLayoutParams(lp);
        retWebView.setIntent(intent);
        if (tracer != null) {
            //buildWebViewTime
            tracer.recordNow("buildWebViewTime");
        }
        bindWebViewClient(retWebView);
        if (tracer != null) {
            tracer.recordNow("bindWebViewClientTime");
        }
        bindChromeClient(retWebView);
        if (tracer != null) {
            tracer.recordNow("bindWebChromeClientTime");
        }
        retWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 配置 webView
        WebSettings settings = retWebView.getSettings();
        // A missing extra yields -1, which is passed straight to setCacheMode.
        int webviewCacheMode = intent.getIntExtra("webview_cache_mode", -1);
        settings.setCacheMode(webviewCacheMode);
        // Whether the X5 extension exists decides which user-agent string the config returns; the
        // intent extras are passed along for that choice.
        boolean isQb = retWebView.getX5WebViewExtension() != null;
        String ua = HybridFacade.getConfig().getUserAgent(isQb ? true : false, intent.getExtras());
        settings.setUserAgentString(ua);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        PackageManager pm = activity.getPackageManager();
        // If the feature query throws, the flag stays false and on-screen zoom controls are shown;
        // devices reporting multitouch hide them.
        boolean hasMultiTouch = false;
        try {
            hasMultiTouch = pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH) ||
                    pm.hasSystemFeature(PackageManager.FEATURE_FAKETOUCH_MULTITOUCH_DISTINCT);
        } catch (RuntimeException e) {
        }
        settings.setDisplayZoomControls(!hasMultiTouch);
        settings.setPluginsEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        // html5 支持, 用于 sessionStorage 和 localStorage
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // getDir with mode 0 returns app-private directories and creates them if absent.
        settings.setDatabasePath(activity.getDir("database", 0).getPath());
        settings.setAppCachePath(activity.getDir("appcache", 0).getPath());
        settings.setMediaPlaybackRequiresUserGesture(false);
        // A focus failure is ignored so configuration still completes.
        try {
            retWebView.requestFocus();
        } catch (Exception e) {}
        retWebView.setFocusableInTouchMode(true);
        // Only the X5 core exposes this extension, so the proxy for touch, scroll, URL-change,
        // preload and performance callbacks is installed only there, and only then is traceIsX5
        // recorded.
        if (retWebView.getX5WebViewExtension() != null) {
            retWebView.getX5WebViewExtension().setWebViewClientExtension(new WebViewClientExtensionProxy(retWebView, callback));
            if (tracer != null) {
                tracer.recordTime("traceIsX5", 1);
            }
            WebLog.debug("Web_qqbrowser_core", "Current WebView core is X5");
        } else {
            WebLog.debug("Web_qqbrowser_core", "Current WebView core is System");
        }
        if (tracer != null) {
            tracer.recordNow("initWebViewSettingTime");
        }
    }

    /**
     * Installs an anonymous chrome client that forwards each event to the listener when one is
     * set; the stored client is the same instance handed to the view.
     */
    private void bindChromeClient(CustomWebView retWebView) {
        CustomWebChromeClient client = new CustomWebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (callback != null) {
                    callback.onConsoleMessage(consoleMessage);
                }
                // The listener only observes; the return value still comes from the base client.
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                if (callback != null) {
                    callback.onProgressChanged(webView, progress);
                }

                // Once progress passes 30 (31 does, 30 does not), automatic image loading is
                // turned on if it was off; later progress calls find it on and skip the setter.
                if (progress > 30) {
                    if (!webView.getSettings().getLoadsImagesAutomatically()) {
                        webView.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                if (callback != null) {
                    // The two-argument form reaches the listener through its three-argument
                    // method, with a fixed 10 as the int argument.
                    callback.onShowCustomView(view, 10, customViewCallback);
                }
            }

            @Override
            public void onShowCustomView(View view, int i, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                if (callback != null) {
                    callback.onShowCustomView(view, i, customViewCallback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (callback != null) {
                    callback.onHideCustomView();
                }
            }

            @SuppressLint("InflateParams")
            @Override
            public View getVideoLoadingProgressView() {
                // Null when no listener is set.
                return callback != null ? callback.getVideoLoadingProgressView() : null;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback1) {
                if (callback != null) {
                    callback.onGeolocationPermissionsShowPrompt(origin, callback1);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                if (callback != null) {
                    callback.onReceivedTitle(webView, s);
                }
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
                if (callback != null) {
                    callback.openFileChooser(valueCallback, s, s1);
                }
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // With a listener, its answer decides whether the chooser is handled; without one
                // the base behaviour applies.
                if (callback != null) {
                    return callback.onShowFileChooser(webView, valueCallback, fileChooserParams);
                }
                return super.onShowFileChooser(webView, valueCallback, fileChooserParams);
            }

            @Override
            public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
                // The listener is notified, but whether the alert counts as handled comes from the
                // base client.
                if (callback != null) {
                    callback.onJsAlert(webView, s, s1, jsResult);
                }
                return super.onJsAlert(webView, s, s1, jsResult);
            }
        };
        retWebView.setWebChromeClient(client);
        chromeClient = client;
    }

    /**
     * Receives X5 extension callbacks. Touch and scroll events go back to the CustomWebView's
     * view-aware overloads. URL-change, preload and two-argument misc callbacks go to the listener
     * given at construction. Resource performance data goes to the plugin engine.
     */
    final class WebViewClientExtensionProxy extends ProxyWebViewClientExtension {

        final CustomWebView webView;
        ChromeEventListener callback;
        /**
         * Created lazily and reused for every report; each report overwrites the same four keys
         * before passing the same map instance to the plugin engine.
         */
        Map<String, Object> pluginData;

        public WebViewClientExtensionProxy(CustomWebView webView, ChromeEventListener callback) {
            this.webView = webView;
            this.callback = callback;
        }

        @Override
        public void onPrefetchResourceHit(boolean used) {
            WebLog.debug("WebViewWrapper", "now prefetchResource is hit: " + used);
        }

        @Override
        public void onResponseReceived(WebResourceRequest request, WebResourceResponse response, int errorCode) {
            // Response callbacks carry no performance object, so the first slot is null.
            reportPerformance(null, request, response, errorCode);
        }

        @Override
        public Object onMiscCallBack(String s, Bundle bundle, Object o, Object o1, Object o2, Object o3) {
            // Only these two names trigger a report, with the four opaque arguments mapped in
            // order to performance, request, response and error code; this overload returns null
            // for every name.
            if (s.equalsIgnoreCase("onReportResourceInfo") || s.equalsIgnoreCase("onResourcesPerformance")) {
                reportPerformance(o, o1, o2, o3);
            }
            return null;
        }

        /**
         * Sends event 22 with the view's current URL; without a plugin engine the data is dropped
         * and only a debug line is logged.
         */
        void reportPerformance(Object o, Object o1, Object o2, Object o3) {
            PluginEngine pluginEngine = this.webView.getPluginEngine();
            if (pluginEngine != null) {
                if (pluginData == null) {
                    pluginData = new ArrayMap<>(4);
                }
                pluginData.put("performanceData", o);
                pluginData.put("requestData", o1);
                pluginData.put("responseData", o2);
                pluginData.put("errorCode", o3);
                pluginEngine.handleEvent(this.webView, this.webView.getUrl(), 22, pluginData);
            } else {
                WebLog.debug("WebCoreDump", "No JS plugin engine to web core dump");
            }
        }

        @Override
        public Object onMiscCallBack(String s, Bundle bundle) {
            // Returns the listener's result, or null when there is no listener.
            if (callback != null) {
                return callback.onMiscCallBack(s, bundle);
            }
            return null;
        }

        /**
         * This and the following touch and scroll callbacks delegate to the same-named
         * CustomWebView methods and return their results unchanged.
         */
        @Override
        public boolean onTouchEvent(MotionEvent motionEvent, View view) {
            return webView.onTouchEvent(motionEvent, view);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent, View view) {
            return webView.onInterceptTouchEvent(motionEvent, view);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent motionEvent, View view) {
            return webView.dispatchTouchEvent(motionEvent, view);
        }

        @Override
        public boolean overScrollBy(int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7, boolean b, View view) {
            return webView.overScrollBy(i, i1, i2, i3, i4, i5, i6, i7, b, view);
        }

        @Override
        public void onScrollChanged(int i, int i1, int i2, int i3, View view) {
            webView.onScrollChanged(i, i1, i2, i3, view);
        }

        @Override
        public void onOverScrolled(int i, int i1, boolean b, boolean b1, View view) {
            webView.onOverScrolled(i, i1, b, b1, view);
        }

        @Override
        public void computeScroll(View view) {
            webView.computeScroll(view);
        }

        @Override
        public void onUrlChange(String oldUrl, String newUrl) {
            if (callback != null) {
                callback.onUrlChange(oldUrl, newUrl);
            }
        }

        @Override
        public void onPreloadCallback(int event, String info) {
            if (callback != null) {
                callback.onPreloadCallback(event, info);
            }
        }
    }

    /**
     * API 21 and later get the subclass overriding the WebResourceRequest overload of
     * shouldInterceptRequest, and earlier versions get the one overriding the String overload;
     * both end in interceptRequest.
     */
    private void bindWebViewClient(CustomWebView retWebView) {
        WebViewClient webViewClient = null;
        if (Build.VERSION.SDK_INT >= 21) {
            webViewClient = new WebViewClientLollipop(this);
        } else {
            webViewClient = new WebViewClientLegacy(this);
        }
        retWebView.setWebViewClient(webViewClient);
    }

    /**
     * Non-static so its callbacks can read the wrapper's activity, callback, tracer and webView,
     * which is why subclasses call wrapper.super(). The casts to CustomWebView rely on this client
     * being installed only on CustomWebView instances, as bindWebViewClient does.
     */
    class WebViewClientImpl extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // Skips everything, including the base call, once the activity is finishing or the
            // wrapper's view is gone.
            if (activity.isFinishing() || WebViewWrapper.this.webView == null) {
                return;
            }

            super.onPageStarted(webView, s, bitmap);
            // Stores both the uptime clock and the wall clock for the same moment under separate
            // keys.
            if (tracer != null) {
                // 创建完成后, 页面加载时间
                tracer.recordTime("pageStartTime", SystemClock.uptimeMillis());
                tracer.recordTime("webPageStartTime", System.currentTimeMillis());
            }

            if (callback != null) {
                // onPageStarted runs before afterPageStarted, and both run before the plugin
                // engine sees event 0.
                callback.onPageStarted(webView, s, bitmap);
                callback.afterPageStarted(webView, s, bitmap);
            }

            CustomWebView customWebView = (CustomWebView) webView;
            PluginEngine pluginEngine = customWebView.getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent(customWebView, s, 0, null);
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            if (activity.isFinishing() || WebViewWrapper.this.webView == null) {
                return;
            }
            // Every SSL error is cancelled, so the failing load does not proceed; while finishing,
            // the handler is not called at all.
            sslErrorHandler.cancel();
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // Same liveness guard as onPageStarted.
            if (activity.isFinishing() || WebViewWrapper.this.webView == null) {
                return;
            }
            super.onPageFinished(webView, s);
            if (tracer != null) {
                // Matches the start marks: a recordNow finish mark plus a wall-clock time.
                tracer.recordNow("pageFinishTime");
                tracer.recordTime("webPageFinishTime", System.currentTimeMillis());
            }
            if (callback != null) {
                // The listener is told before the plugin engine gets event 1.
                callback.onPageFinished(webView, s);
            }

            CustomWebView customWebView = (CustomWebView) webView;
            PluginEngine pluginEngine = customWebView.getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleEvent(customWebView, s, 1, null);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            super.onReceivedError(webView, i, s, s1);
            // The SDK check splits reporting between the two overloads: below 23 this one calls
            // reportError, and from 23 the request-based one does.
            if (Build.VERSION.SDK_INT < 23) {
                reportError(webView, i, s, s1);
            }
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            if (Build.VERSION.SDK_INT >= 23) {
                // The description and URL are turned into strings so both paths share
                // reportError's signature.
                reportError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
            }
        }

        @Override
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        }

        /**
         * Unlike the page callbacks, this checks the passed view rather than the wrapper's field.
         * The listener gets the raw code, description and URL, and the plugin engine gets the URL
         * with event 2 and the code.
         */
        public void reportError(WebView webView, int i, String s, String s1) {
            if (activity.isFinishing() || webView == null) {
                return;
            }
            if (callback != null) {
                callback.onReceivedError(webView, i, s, s1);
            }

            CustomWebView customWebView = (CustomWebView) webView;
            PluginEngine pluginEngine = customWebView.getPluginEngine();
            if (pluginEngine != null) {
                pluginEngine.handleErrorEvent(customWebView, s1, 2, i);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // A null request or URL becomes the empty string, which the String overload then
            // blocks as an empty URL.
            String url = "";
            if (webResourceRequest != null && webResourceRequest.getUrl() != null) {
                url = webResourceRequest.getUrl().toString();
            }
            return shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            if (WebViewWrapper.this.webView != null && !activity.isFinishing()) {
                // Empty URLs and about:blank, with or without a trailing semicolon, are blocked
                // and logged.
                if (TextUtils.isEmpty(url) || "about:blank;".equals(url) || "about:blank".equals(url)) {
                    WebLog.warn("WebViewWrapper", "shouldOverrideUrlLoading fail , url=[" + url + "].");
                    return true;
                }
                if (url.startsWith("https://jsbridge/")) {
                    url = url.replace("https://jsbridge/", "jsbridge://");
                } else if (url.startsWith("http://jsbridge/")) {
                    url = url.replace("http://jsbridge/", "jsbridge://");
                }

                // Long bridge URLs are logged as their first 512 characters, e.g. a 2000-character
                // call logs 512; other URLs are logged after sanitizeUrl.
                if (url.startsWith("jsbridge://") && url.length() > 512) {
                    WebLog.debug("WebViewWrapper", "shouldOverrideUrlLoading:" + url.substring(0, 512));
                } else {
                    WebLog.debug("WebViewWrapper", "shouldOverrideUrlLoading:" + UrlParser.sanitizeUrl(url, new String[0]));
                }
                // The scheme is read after the rewrite, so the scheme split below works on the
                // rewritten URL.
                String scheme = UrlParser.getScheme(url);
                // The before-hook receives the wrapper's view, while the later handlers receive
                // the view passed to this callback.
                if (callback != null && callback.beforeOverrideUrlLoading(WebViewWrapper.this.webView, url)) {
                    WebLog.info("WebViewWrapper", "shouldOverrideUrlLoading callback handle override url");
                    return true;
                }
                try {
                    CustomWebView customWebView = (CustomWebView) webView;
                    PluginEngine pluginEngine = customWebView.getPluginEngine();
                    if (pluginEngine != null && pluginEngine.handleEvent(customWebView, url, 16, null))  {
                        WebLog.debug("WebViewWrapper", "KEY_EVENT_OVERRIDE_URL_LOADING");
                        return true;
                    }
                    if (pluginEngine != null && pluginEngine.handleUrl(customWebView, url)) {
                        return true;
                    }
                    if (callback != null && callback.shouldOverrideUrlLoading(webView, url)) {
                        return true;
                    } else if (!"http".equals(scheme) && !"https".equals(scheme) && !"data".equals(scheme) && !"file".equals(scheme)) {
                        if (callback != null && callback.handleCustomSchemeUrl(WebViewWrapper.this.webView, url)) {
                            return true;
                        }
                    } else {
                        return pluginEngine != null && pluginEngine.handleEvent(customWebView, url, 17, null);
                    }
                } catch (RuntimeException e) {
                    WebLog.warn("WebViewWrapper", UrlParser.stackTraceOf(e));
                }

                // Reached for custom schemes nobody handled or after a caught RuntimeException;
                // both block loading.
                return true;
            } else {
                WebLog.warn("WebViewWrapper", "call shouldOverrideUrlLoading after destroy.");
                return true;
            }
        }

        /**
         * Only logs and forwards; no liveness check applies here.
         */
        @Override
        public void onDetectedBlankScreen(String url, int blankType) {
            WebLog.debug("WebViewWrapper", "onDetectedBlankScreen, status: " + blankType + ", url:" + url);
            if (callback != null) {
                callback.onDetectedBlankScreen(url, blankType);
            }
        }

        /**
         * Shared by both platform subclasses; a null return lets the WebView fetch the resource
         * itself. An empty URL or a view without a plugin engine returns null at once, which skips
         * Sonic and the listener too. Otherwise the sources are tried in order and the first
         * non-null response wins: the listener's before-hook, bridge handling, the Sonic session,
         * plugin event 18, and then the listener's shouldInterceptRequest.
         */
        WebResourceResponse interceptRequest(WebView webView, String url) {
            WebResourceResponse result = null;
            if (!TextUtils.isEmpty(url)) {
                CustomWebView customWebView = (CustomWebView) webView;
                PluginEngine pluginEngine = customWebView.getPluginEngine();
                if (pluginEngine == null) {
                    return null;
                } else {
                    // Same bridge rewrite as in URL overriding, so bridge calls that arrive as
                    // subresource requests are recognised too.
                    if (url.startsWith("https://jsbridge/")) {
                        url = url.replace("https://jsbridge/", "jsbridge://");
                    } else if (url.startsWith("http://jsbridge/")) {
                        url = url.replace("http://jsbridge/", "jsbridge://");
                    }


                    if (url.startsWith("jsbridge://") && url.length() > 512) {
                        WebLog.debug("WebViewWrapper", "doInterceptRequest:" + url.substring(0, 512));
                    } else {
                        WebLog.debug("WebViewWrapper", "doInterceptRequest:" + url);
                    }

                    try {
                        if (callback != null) {
                            result = callback.beforeShouldInterceptRequest(WebViewWrapper.this.webView, url);
                            if (result != null) {
                                WebLog.info("WebViewWrapper", "beforeShouldInterceptRequest hit.");
                                return result;
                            }
                        }
                        // Bridge calls are sent to the plugin engine and answered with an empty
                        // text/html body, so the WebView gets a response without fetching the URL;
                        // the header is added to any headers the response already has.
                        if (url.startsWith("jsbridge:") && WebViewWrapper.this.webView != null) {
                            pluginEngine.handleUrl(customWebView, url);
                            result = new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(new byte[0]));
                            Map<String, String> headers = result.getResponseHeaders();
                            if (headers == null) {
                                headers = new HashMap();
                            }

                            headers.put("cache-control", "must-revalidate\uff0cno-store");
                            result.setResponseHeaders(headers);
                            return result;
                        }
                    } catch (Throwable t) {
                        // When HybridFacade reports enabled, the error is rethrown out of the
                        // callback; otherwise it is logged and the lookup continues with Sonic.
                        if (HybridFacade.isEnabled()) {
                            throw t;
                        }
                        WebLog.warn("WebViewWrapper", "doInterceptRequest exception: " + t.getMessage());
                    }

                    try {
                        // A Sonic result is accepted only if it is a WebResourceResponse; any
                        // other object or an exception leaves result null.
                        SonicSessionClient sonicSessionClient = customWebView.getSonicSessionClient();
                        Object obj = null;
                        if (sonicSessionClient != null) {
                            obj = sonicSessionClient.requestResource(url);
                        }

                        if (obj instanceof WebResourceResponse) {
                            result = (WebResourceResponse) obj;
                            WebLog.debug("WebViewWrapper", "doInterceptRequest:intercept by sonic.");
                        }
                    } catch (Exception e) {
                        WebLog.warn("WebViewWrapper", "shouldInterceptRequest:intercept by sonic error -> " + e.getMessage());
                    }

                    if (result == null) {
                        try {
                            // Plugin event 18 may supply a response; results of any other type are
                            // ignored.
                            Object o = pluginEngine.handleEvent(customWebView, url, 18);
                            if (o instanceof WebResourceResponse) {
                                result = (WebResourceResponse) o;
                            }
                        } catch (Exception e) {
                            WebLog.warn("WebViewWrapper", "shouldInterceptRequest error:" + e.getMessage());
                        }
                    }

                    try {
                        // The listener's shouldInterceptRequest is the last resort and runs only
                        // when nothing earlier produced a response; if it throws, result stays
                        // null.
                        if (result != null || callback == null) {
                            return result;
                        }
                        result = callback.shouldInterceptRequest(WebViewWrapper.this.webView, url);
                    } catch (Exception e) {
                        WebLog.warn("WebViewWrapper", "shouldInterceptRequest by webViewCallback error:" + e.getMessage());
                    }
                }
            }
            return result;
        }
    }
}
