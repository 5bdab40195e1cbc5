/*
 * Template for JS API handlers. handleRequest has the subclass parse the raw request string, then
 * checks the cached config for permission on the page URL, this handler's name, and the request's
 * module and method. Only then does it call the subclass dispatch. A denied call is reported as an
 * error and returns false without dispatching. pluginEngine is injected through the setter for
 * subclasses to use.
 */
package com.tencent.hybrid.jsapi;

import com.tencent.hybrid.HybridFacade;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.hybrid.plugin.PluginEngine;

public abstract class JsApiHandler<T extends JsApiRequest> {
    protected PluginEngine pluginEngine;

    public void setPluginEngine(PluginEngine pluginEngine) {
        this.pluginEngine = pluginEngine;
    }

    public boolean handleRequest(HybridWebView webView, String requestString, String callbackUrl) {
        T request = parseRequest(requestString, callbackUrl);
        if (HybridFacade.getCacheConfig().hasPermission(webView.getWebUrl(), getName(), request.getModule(),
                request.getMethod())) {
            return dispatch(webView, request);
        }

        String method = request.getModule() + "." + request.getMethod();
        HybridFacade.getLogger().reportError("JsApiHandler", method + " has no permission in page: " + webView.getWebUrl());
        return false;
    }

    protected abstract T parseRequest(String requestString, String callbackUrl);

    public abstract String getName();

    protected abstract boolean dispatch(HybridWebView webView, T request);
}
