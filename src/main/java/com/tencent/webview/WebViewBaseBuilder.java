/*
 * Builds a web page screen step by step and forwards the host activity's lifecycle to the web view
 * it made. The steps must run as initSettings, buildWebView, buildContentView, because the content
 * view wraps the web view made in the step before. Subclasses receive the finished view through
 * onContentViewReady and may override onReceivedError. After onDestroy the web view is gone, and
 * the lifecycle methods then do nothing.
 */
package com.tencent.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.hybrid.HybridFacade;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.vas.component.webview.ui.CustomWebView;

/**
 * Builds a plain web page screen in steps (settings, web view, content view) that WebViewDirector
 * runs, and passes the host's lifecycle on to the web view.
 */
public abstract class WebViewBaseBuilder {
    protected final Activity activity;
    protected final Context context;
    protected final Intent intent;
    /**
     * Null until buildWebView runs and again after onDestroy; the lifecycle methods check for
     * that.
     */
    protected CustomWebView webView;
    protected FrameLayout contentView;

    public WebViewBaseBuilder(Activity activity, Context context, Intent intent) {
        this.activity = activity;
        this.context = context;
        this.intent = intent;
    }

    public CustomWebView getWebView() {
        return webView;
    }

    void initSettings() {
        android.webkit.CookieSyncManager.createInstance(context.getApplicationContext());
        com.tencent.smtt.sdk.CookieManager.getInstance().setAcceptCookie(true);
    }

    void buildWebView() {
        webView = new CustomWebView(activity);
        webView.setIntent(intent);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The intent must not be null here, because its extras feed the user agent string.
        webView.getSettings().setUserAgentString(HybridFacade.getConfig().getUserAgent(false, intent.getExtras()));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The SDK's WebView wraps an inner view; subclasses get that view only when it is
                // a platform WebView, and null otherwise.
                View inner = view.getView();
                WebViewBaseBuilder.this.onReceivedError(inner instanceof android.webkit.WebView
                        ? (android.webkit.WebView) inner : null, errorCode, description, failingUrl);
            }
        });
    }

    void buildContentView() {
        contentView = new FrameLayout(activity);
        // Needs buildWebView to have run first, since the web view is added here as the full-size
        // child.
        contentView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Subclasses get the frame only once the web view is inside it.
        onContentViewReady(contentView);
    }

    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
    }

    public abstract void onContentViewReady(View view);

    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    public void onPause() {
        if (webView != null) {
            webView.onPause();
        }
    }

    /** A result for the page (a picked file) goes nowhere in a plain page. */
    public void onActivityResult(Intent data) {
    }

    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Dropping the reference makes later onResume or onPause calls skip, and a second
            // onDestroy does nothing.
            webView = null;
        }
    }
}
