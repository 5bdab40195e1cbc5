/*
 * Shows one web page in a full-screen web view. launch builds the intent, with the target address
 * in its "url" extra. onCreate has the builder and director put the view together; the builder's
 * callback installs it as the content view, and then the address is loaded. The lifecycle
 * callbacks run cookie sync only while the page is in the foreground, and pass each event on to
 * the builder.
 */
package com.tencent.kapu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.tencent.base.log.LogUtils;
import com.tencent.util.UrlUtils;
import com.tencent.vas.component.webview.ui.CustomWebView;
import com.tencent.webview.WebViewBaseBuilder;
import com.tencent.webview.WebViewDirector;

public class BrowserActivity extends BaseTitleBarActivity {

    private WebViewBaseBuilder webViewBuilder;

    private CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        //初始化webview
        initWebView(savedInstanceState);
        //从intent中拿url。
        String url = UrlUtils.normalize(intent.getStringExtra("url"));
        if(LogUtils.isEnabled()) {
            LogUtils.debug("BrowserActivity", 2, "url = " + url);
        }
        //加载目标url到webview 中。
        webView.loadUrl(url);
    }

    /**
     * Must run before loadUrl in onCreate, because webView is only assigned here, after the
     * director has constructed the builder's view. The anonymous builder only logs load errors and
     * does not react to them.
     */
    private void initWebView(Bundle savedInstanceState) {
        webViewBuilder = new WebViewBaseBuilder(this, this, getIntent()) {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(LogUtils.isEnabled()) {
                    LogUtils.info("WebViewBaseBuilder", 2, "onReceivedError code = " + errorCode + " desc = " + description + " failurl = " + failingUrl);
                }
            }

            @Override
            public void onContentViewReady(View view) {
                BrowserActivity.this.setContentView(view);
            }
        };

        WebViewDirector webViewDirector = new WebViewDirector(webViewBuilder);
        Intent intent = getIntent();
        webViewDirector.construct(savedInstanceState,intent);
        webView = webViewBuilder.getWebView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        if (webViewBuilder != null) {
            webViewBuilder.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
        if (webViewBuilder != null) {
            webViewBuilder.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result data is forwarded; requestCode and resultCode are not passed on to the
        // builder.
        webViewBuilder.onActivityResult(data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webViewBuilder != null) {
            webViewBuilder.onDestroy();
        }
    }

    public static void launch(Context context, String url) {
        // TextUtils.isEmpty treats both null and "" as empty, so a missing address ends the call
        // without starting anything.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);

        // An activity started from a context that is not an Activity, such as an application
        // context, needs FLAG_ACTIVITY_NEW_TASK, because there is no caller task for it to join.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Any failure to start, such as no matching activity, is caught and logged instead of
            // reaching the caller.
            context.startActivity(intent);
        } catch (Throwable t) {
            if(LogUtils.isEnabled()) {
                LogUtils.info("BrowserActivity", 2, "gotoBrowser error:" + t.getMessage());
            }
        }
    }

    @Override
    public int getStatuBarColor() {
        return Color.WHITE;
    }
}
