/*
 * Base plugin that accepts a request only when it is a JsBridgeRequest whose module equals
 * getName(). It then runs the subclass handleJsRequest on the Android main thread. handleRequest
 * is final, so every subclass goes through this check and thread hop. A null web view or null
 * request is refused.
 */
package com.tencent.hybrid.jsplugin;

import android.os.Handler;
import android.os.Looper;

import com.tencent.hybrid.HybridFacade;
import com.tencent.hybrid.webview.EventReporter;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.hybrid.plugin.JsPlugin;
import com.tencent.hybrid.jsapi.JsApiRequest;
import com.tencent.hybrid.jsapi.JsBridgeRequest;

import java.lang.ref.WeakReference;

public abstract class BaseJsPlugin extends JsPlugin {
    @Override
    public final boolean handleRequest(final HybridWebView webView, final JsApiRequest result) {
        if (webView == null)
            return false;

        boolean handled = canHandleRequest(webView, result);
        if (handled) {
            // Off the main thread, the work is posted to the main looper and runs later. Only a
            // weak reference is held, so if the web view is collected first the request is
            // silently dropped.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                // run on the main thread without keeping the web view alive
                final WeakReference webViewRef = new WeakReference<HybridWebView>(webView);
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewRef.get() != null) {
                            handleJsRequest((HybridWebView) webViewRef.get(), result);
                        }
                    }
                });
            } else {
                handleJsRequest(webView, result);
            }

        }

        // The result reports acceptance, not completion, since posted work may not have run yet.
        return handled;
    }

    public boolean canHandleRequest(HybridWebView webView, JsApiRequest result) {
        EventReporter reporter = HybridFacade.getLogger();
        if (webView == null || result == null) {
            reporter.reportDebug("JsPlugin", "canHandleJsRequest error, webview:"
                    + (webView == null ? "null" : "nonull") + " result:"
                    + (result == null ? "null" : "nonull"));
            return false;
        } else if (result instanceof JsBridgeRequest) {
            String pluginName = ((JsBridgeRequest) result).module;
            if (this.getName().equals(pluginName)) {
                reporter.reportWarning("JsPlugin", "canHandleJsRequest:" + this.getName());
                return true;
            }
        }
        // Any other request type, or a module naming a different plugin, falls through to false.
        reporter.reportWarning("JsPlugin", "can't handleJsRequest:" + this.getName());
        return false;
    }

    protected abstract void handleJsRequest(HybridWebView webView, JsApiRequest result);
}
