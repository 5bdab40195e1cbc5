/*
 * Session client that links one Sonic session to a CustomWebView. The constructor binds it to the
 * session, and bindWebView registers it with the WebView. The session's load requests then pass on
 * to that WebView until release destroys the session.
 */
package com.tencent.vas.component.webview.sonic;

import android.os.Bundle;

import com.tencent.sonic.core.SonicSession;
import com.tencent.sonic.core.SonicSessionClient;
import com.tencent.vas.component.webview.WebLog;
import com.tencent.vas.component.webview.ui.CustomWebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SonicClientImpl extends SonicSessionClient {
    /**
     * Held weakly, so the client does not keep the WebView alive.
     */
    private WeakReference<CustomWebView> webViewRef;
    private final SonicSession session;

    public SonicClientImpl(SonicSession session) {
        super();
        this.session = session;
        session.bindClient(this);
    }

    public void bindWebView(CustomWebView webView) {
        if (null != webView) {
            webView.setSonicSessionClient(this);
            webViewRef = new WeakReference<CustomWebView>(webView);
        }
    }

    public SonicSession getSession() {
        return session;
    }

    /**
     * After release both load methods do nothing, since the WebView reference is gone.
     */
    public void release() {
        session.destroy();
        webViewRef = null;
    }

    @Override
    public void loadUrl(String url, Bundle headers) {
        WebLog.info("SonicImpl_Client", "loadUrl url=" + url);
        // The reference is null before bindWebView, after release, or once the WebView has been
        // collected, and the load is then dropped.
        CustomWebView webView = null != webViewRef ? webViewRef.get() : null;
        if (null != webView) {
            webView.loadSonicUrl(url);
        }
    }

    @Override
    public void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType, String encoding, String historyUrl, HashMap<String, String> headers) {
        WebLog.info("SonicImpl_Client", "loadDataWithBaseUrlAndHeader baseUrl=" + baseUrl + " historyUrl=" + historyUrl);
        CustomWebView webView = null != webViewRef ? webViewRef.get() : null;
        if (null != webView) {
            webView.loadDataWithBaseUrlAndHeader(baseUrl, data, mimeType, encoding, historyUrl, headers);
        }
    }

}
