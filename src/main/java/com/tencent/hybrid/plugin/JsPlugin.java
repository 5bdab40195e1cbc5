/*
 * Base for bridge plugins whose lifecycle hooks are empty and whose request and event handlers
 * decline by default, so subclasses override only what they need. The engine assigns a shared
 * EngineHost through setHost, and dispatchEvent packs the page url into an extra JSON object
 * before optionally reporting the event through HybridManager and optionally sending it to the
 * page.
 */
package com.tencent.hybrid.plugin;

import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.hybrid.HybridManager;
import com.tencent.hybrid.Logger;
import com.tencent.hybrid.jsapi.JsApiRequest;
import com.tencent.hybrid.webview.HybridWebView;

public abstract class JsPlugin {

	protected EngineHost engineHost;

	public final String name = "JsPlugin";

	public abstract String getName();

	protected void onInit() {

	}

	public void onCreate() {

	}

	public void onStart() {

	}

	protected void onWebViewReady(HybridWebView webView) {

	}

	public void onActivityResult(HybridWebView webView, Intent data,
			int requestCode, int resultCode) {

	}

	/**
	 * Called when the engine detaches the web view.
	 */
	protected void onDestroy(HybridWebView webView) {

	}

	public boolean handleRequest(HybridWebView webView, JsApiRequest request) {
		return false;
	}

	/**
	 * @return whether the event has been handled
	 */
	public boolean handleEvent(HybridWebView webView, String eventName,
			int eventType, Map<String, Object> info) {
		return false;
	}

	public Object handleEvent(HybridWebView hybridView, String eventName,
			int eventType) {
		// Forwards with an empty map but discards the answer and always returns null, which the
		// engine's Object overload treats as not handled.
		handleEvent(hybridView, eventName, eventType,
				Collections.<String, Object> emptyMap());
		return null;
	}

	public void sendJs(HybridWebView webView, String name, String... params) {
		if (webView != null) {
			webView.callJs(name, params);
		}
	}

	protected void dispatchEvent(HybridWebView webView, String key,
			JSONObject json, boolean flag, boolean report, List<String> list) {
		String url = webView.getUrl();
		try {
			JSONObject extraJson = new JSONObject();
			extraJson.put("url", url);
			// An empty list gets the url's host when the url is hierarchical, so the caller's list
			// is changed in place and must be mutable.
			if (list.size() == 0 && url != null) {
				Uri uri = Uri.parse(url);
				if (uri.isHierarchical()) {
					list.add(uri.getHost());
				}
			}
			if (report) {
				HybridManager.getInstance().reportEvent(webView.getWebId(),
						key, json, extraJson, list);
			}
			if (flag) {
				webView.sendJsonEvent(key, json, extraJson);
			}
		} catch (JSONException e) {
			Logger.error("JsPlugin",
					(new StringBuilder()).append("dispatchEvent error: ")
							.append(e.getMessage()).toString());
		}
	}

	@Override
	public boolean equals(Object another) {
		// Two plugins are equal whenever they have the same concrete class; comparing with a
		// non-plugin falls back to identity.
		if (another instanceof JsPlugin) {
			if (another.getClass().equals(this.getClass())) {
				return true;
			}
			return false;
		}
		return super.equals(another);
	}

	final void setHost(EngineHost host) {
		this.engineHost = host;
	}
}
