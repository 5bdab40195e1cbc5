/*
 * Contract for an engine that owns a web view's plugins: it attaches an activity and web view,
 * routes bridge urls and named events to plugins, relays activity results and detaches the web
 * view.
 */
package com.tencent.hybrid.plugin;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

import com.tencent.hybrid.webview.HybridWebView;

public interface PluginEngine {

	JsPlugin getPlugin(String name);

	/**
	 * Object-returning variant; the implementation treats a non-null result as handled.
	 */
	Object handleEvent(HybridWebView hybridView, String eventName, int eventType);

	Map<String, JsPlugin> getPlugins();

	void attachActivity(Activity activity);

	void attachWebView(HybridWebView webView);

	void onActivityResult(HybridWebView webView, int requestCode,
			int resultCode, Intent data);

	void setExtra(Object extra);

	boolean handleUrl(HybridWebView hybridView, String url);

	boolean handleErrorEvent(HybridWebView hybridView, String eventName,
			int eventType, int errorCode);

	boolean handleEvent(HybridWebView hybridView, String eventName,
			int eventType, Map<String, Object> info);

	boolean handleEventMap(HybridWebView hybridView, Map<String, Object> map);

	void detachWebView(HybridWebView hybridView);

}
