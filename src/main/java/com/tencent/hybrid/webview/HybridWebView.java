/*
 * Abstraction of a web view for the plugin layer: plugins run page JavaScript through callJs and
 * push events through sendJsonEvent, the engine reads getUrl and getWebId, and each view exposes a
 * PluginEngine.
 */
package com.tencent.hybrid.webview;

import android.content.Context;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

import com.tencent.hybrid.plugin.PluginEngine;
import com.tencent.hybrid.timing.TimeRecorder;

import org.json.JSONObject;

public interface HybridWebView {

	/**
	 * use autoincrement id
	 */
	AtomicInteger idCounter = new AtomicInteger(0);

	String getWebId();

	WebViewUtils.TouchProvider getBaseProxyImpl();

	Context getRealContext();

	/**
	 * Load the url.
	 * 
	 * @param url
	 */
	void loadUrl(String url);

	String getWebUrl();

	void setWebUrl(String mWebUrl);

	void callJs(String name, String... params);

	void sendEvent(String event, String data, String tag);

	void sendJsonEvent(String event, JSONObject data, JSONObject attr);

	void sendEventWithTime(final String eventName, long time);

	TimeRecorder getTracer();

	void setEnabled(boolean enabled);

	void onResume();

	void onPause();

	String getUrl();

	View getCustomView();

	void reload();

	void goBack();

	boolean canGoBack();

	void destroy();

	/**
	 * Get plugin engine instance.
	 */
	PluginEngine getPluginEngine();

}
