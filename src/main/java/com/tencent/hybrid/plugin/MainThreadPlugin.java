/*
 * Runs bridge actions in doHandle directly when on the main looper, and posts them through
 * HybridFacade's executor from any other thread.
 */
package com.tencent.hybrid.plugin;

import android.os.Looper;

import java.lang.ref.WeakReference;

import com.tencent.hybrid.HybridFacade;
import com.tencent.hybrid.jsapi.JsBridgeRequest;
import com.tencent.hybrid.webview.HybridWebView;

public abstract class MainThreadPlugin extends ActionPlugin {
	@Override
	public boolean handleAction(final HybridWebView webView, final JsBridgeRequest req) {
		// Save to avoid leak
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Only a weak reference is captured, so if the view is collected before the task runs,
			// the task does nothing.
			final WeakReference<HybridWebView> ref = new WeakReference<HybridWebView>(webView);
			HybridFacade.getExecutor().post(new Runnable() {
				@Override
				public void run() {
					if (ref.get() != null) {
						doHandle(ref.get(), req);
					}
				}
			});
		}
		else {
			doHandle(webView, req);
		}
		// Returns true even when doHandle has not run yet.
		return true;
	}

	/**
	 * Handle the request inside the UI thread.
	 */
	protected abstract void doHandle(HybridWebView webView, JsBridgeRequest req);
}
