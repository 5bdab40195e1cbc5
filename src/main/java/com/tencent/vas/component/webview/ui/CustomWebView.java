/*
 * Adapts the X5 WebView to the HybridWebView contract by keeping, for each view, an id, a timing
 * recorder, the launch intent, the plugin engine and the current url. Every call toward the page
 * goes through callJs, which builds a call expression and evaluates it. sendEvent, sendJsonEvent
 * and sendEventWithTime wrap their arguments for jsbridge.dispatchEvent. Once destroy() has run,
 * callJs does nothing.
 */
package com.tencent.vas.component.webview.ui;

import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.hybrid.plugin.PluginEngine;
import com.tencent.hybrid.timing.TimeRecorder;
import com.tencent.hybrid.timing.TimeRecorderImpl;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.hybrid.webview.WebViewUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.sonic.core.SonicSessionClient;
import com.tencent.vas.component.webview.WebLog;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app's hybrid web view: a web view bound to a plugin engine, through which the page's
 * jsbridge calls reach the plugins and the plugins' replies and events reach the page.
 */
public class CustomWebView extends WebView implements HybridWebView {
    /**
     * The id is taken once per view from the shared counter, so each view gets a distinct id in
     * this process.
     */
    private final String webId = String.valueOf(idCounter.incrementAndGet());
    /**
     * Each view keeps its own timing recorder.
     */
    private final TimeRecorder tracer = new TimeRecorderImpl();
    private Intent intent;
    private PluginEngine pluginEngine;
    private String webUrl;
    private SonicSessionClient sonicSessionClient;
    private WebViewUtils.TouchProvider touchProvider;
    private boolean destroyed;

    public CustomWebView(Context context) {
        super(context);
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setPluginEngine(PluginEngine pluginEngine) {
        this.pluginEngine = pluginEngine;
    }

    @Override
    public PluginEngine getPluginEngine() {
        return pluginEngine;
    }

    public void setTouchProvider(WebViewUtils.TouchProvider provider) {
        touchProvider = provider;
    }

    @Override
    public WebViewUtils.TouchProvider getBaseProxyImpl() {
        return touchProvider;
    }

    @Override
    public String getWebId() {
        return webId;
    }

    /** The activity the view shows in, also for a pooled view whose context wraps it. */
    @Override
    public Context getRealContext() {
        Context context = getContext();
        // The base of a MutableContextWrapper can be swapped, so the activity is read at the time
        // of the call rather than stored.
        return context instanceof MutableContextWrapper ? ((MutableContextWrapper) context).getBaseContext() : context;
    }

    @Override
    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public void setWebUrl(String url) {
        webUrl = url;
    }

    @Override
    public TimeRecorder getTracer() {
        return tracer;
    }

    @Override
    public View getCustomView() {
        return this;
    }

    /** Calls a function of the page with the given JS expressions as arguments. */
    @Override
    public void callJs(String name, String... params) {
        // A destroyed view, or an empty function name, sends nothing.
        if (destroyed || name == null || name.length() == 0) {
            return;
        }
        StringBuilder script = new StringBuilder(name).append('(');
        for (int i = 0; params != null && i < params.length; i++) {
            if (i > 0) {
                script.append(',');
            }
            // Parameters go in as JavaScript source, not as strings: callJs("f", "1", null,
            // "\"x\"") evaluates f(1,undefined,"x"). Text must therefore be quoted by the caller,
            // as sendEvent does with JSONObject.quote.
            script.append(params[i] == null || params[i].length() == 0 ? "undefined" : params[i]);
        }
        script.append(')');
        WebLog.debug("CustomWebView", "callJs:" + name);
        // No callback is given, so the script's result is discarded.
        evaluateJavascript(script.toString(), null);
    }

    /** Dispatches an event to the page's jsbridge listeners. */
    @Override
    public void sendEvent(String event, String data, String tag) {
        // The "window.jsbridge&&" guard skips the call when the page has no jsbridge. The event
        // and the tag become quoted strings; data goes in as raw JSON text, and empty data as
        // null.
        callJs("window.jsbridge&&jsbridge.dispatchEvent", JSONObject.quote(event),
                data == null || data.length() == 0 ? "null" : data, JSONObject.quote(tag == null ? "" : tag));
    }

    @Override
    public void sendJsonEvent(String event, JSONObject data, JSONObject attr) {
        // Null data or null attributes are sent as empty objects.
        callJs("window.jsbridge&&jsbridge.dispatchEvent", JSONObject.quote(event),
                data == null ? "{}" : data.toString(), attr == null ? "{}" : attr.toString());
    }

    @Override
    public void sendEventWithTime(String eventName, long time) {
        try {
            // JSONObject.put declares a checked exception, hence the catch. The page receives
            // {"time": time} with empty attributes.
            sendJsonEvent(eventName, new JSONObject().put("time", time), null);
        } catch (Exception e) {
            WebLog.warn("CustomWebView", "sendEventWithTime " + e.getMessage());
        }
    }

    public void setSonicSessionClient(SonicSessionClient client) {
        sonicSessionClient = client;
    }

    public SonicSessionClient getSonicSessionClient() {
        return sonicSessionClient;
    }

    public void loadSonicUrl(String url) {
        // A plain loadUrl; the sonic session client is only held here for others to read.
        loadUrl(url);
    }

    public void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding,
                                             String historyUrl, HashMap<String, String> headers) {
        loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        // The flag is set before the view is torn down, so callJs drops any call that arrives
        // during or after destroy.
        destroyed = true;
        super.destroy();
    }

    // The X5 core hands these view callbacks back through its client extension; they run the
    // view's own handling.

    public boolean onTouchEvent(MotionEvent event, View view) {
        // Touch and scroll work go to the given view's own handling.
        return view.onTouchEvent(event);
    }

    public boolean onInterceptTouchEvent(MotionEvent event, View view) {
        // Never intercepts, so touches are left to the view.
        return false;
    }

    public boolean dispatchTouchEvent(MotionEvent event, View view) {
        return view.dispatchTouchEvent(event);
    }

    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) {
        // Returns false without scrolling.
        return false;
    }

    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) {
    }

    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) {
    }

    public void computeScroll(View view) {
        // Delegates to the given view.
        view.computeScroll();
    }
}
