/*
 * Page client for API 21 and later: it takes the WebResourceRequest form of
 * shouldInterceptRequest, turns the request URL into a string and passes it to the wrapper's
 * shared interceptRequest, with wrapper.super() binding it to its WebViewWrapper.
 */
package com.tencent.vas.component.webview.bridge;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

class WebViewClientLollipop extends WebViewWrapper.WebViewClientImpl {

    WebViewClientLollipop(WebViewWrapper wrapper) {
        wrapper.super();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        return interceptRequest(webView, webResourceRequest.getUrl().toString());
    }
}
