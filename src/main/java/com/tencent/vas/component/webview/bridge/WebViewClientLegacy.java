/*
 * Pre-Lollipop page client that sends the URL-string form of shouldInterceptRequest into the
 * wrapper's shared interceptRequest; wrapper.super() binds it to its enclosing WebViewWrapper.
 */
package com.tencent.vas.component.webview.bridge;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

class WebViewClientLegacy extends WebViewWrapper.WebViewClientImpl {

    WebViewClientLegacy(WebViewWrapper wrapper) {
        wrapper.super();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        return interceptRequest(webView, url);
    }
}
