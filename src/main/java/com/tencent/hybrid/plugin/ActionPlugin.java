/*
 * Sends a bridge request to the subclass's handleAction only when its module equals getName(); any
 * other request falls through to the JsPlugin default, which declines it.
 */
package com.tencent.hybrid.plugin;

import com.tencent.hybrid.jsapi.JsApiRequest;
import com.tencent.hybrid.jsapi.JsBridgeRequest;
import com.tencent.hybrid.webview.HybridWebView;

public abstract class ActionPlugin extends JsPlugin {

	@Override
	public boolean handleRequest(HybridWebView webView, JsApiRequest req) {
		if (req instanceof JsBridgeRequest) {
			JsBridgeRequest jsReq = ((JsBridgeRequest) req);
			if (getName().equals(jsReq.module)) {
				return handleAction(webView, jsReq);
			}
		}

		return super.handleRequest(webView, req);
	}

	public abstract boolean handleAction(HybridWebView webView,
			JsBridgeRequest req);

}
