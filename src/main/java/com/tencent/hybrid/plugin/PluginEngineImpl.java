/*
 * Keeps one plugin map and one scheme-handler map and dispatches web view traffic to them. The
 * constructor fills plugins first from HybridManager's activity provider, then from the caller's
 * PluginManager, so on a name clash the caller's plugin wins; it then loads scheme handlers from
 * device info and the caller's JsApiProvider the same way, and finally attaches the activity,
 * which creates the EngineHost shared by every plugin. Bridge urls go to the handler named by
 * their scheme, and events go to plugins one at a time until one claims them.
 */
package com.tencent.hybrid.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.tencent.hybrid.HybridManager;
import com.tencent.hybrid.Logger;
import com.tencent.hybrid.jsapi.JsApiHandler;
import com.tencent.hybrid.jsapi.JsApiProvider;
import com.tencent.hybrid.util.UrlParser;
import com.tencent.hybrid.webview.HybridWebView;

public class PluginEngineImpl implements PluginEngine {
	/**
	 * Null while initPlugins runs, so initPlugin skips setHost there; the attachActivity call that
	 * ends construction creates it and gives it to every plugin.
	 */
	private EngineHost host;

	/** K: scheme, V: parser */
	private ConcurrentHashMap<String, JsApiHandler> handlers;
	/** K: plugin name, V: plugin instance */
	private ConcurrentHashMap<String, JsPlugin> plugins;

	/**
	 * Returns the live map rather than a copy, so changes to it change what the engine dispatches
	 * to.
	 */
	public ConcurrentHashMap<String, JsPlugin> getPluginMap() {
		return plugins;
	}

	@Override
	public Map getPlugins() {
		return getPluginMap();
	}

	public PluginEngineImpl() {
		this(null, null);
	}

	public PluginEngineImpl(Activity activity, JsApiProvider parserFactory) {
		this(activity, parserFactory, null);
	}

	public PluginEngineImpl(Activity activity, JsApiProvider parserFactory,
			PluginManager provider) {
		initPlugins(provider);
		initHandlers(parserFactory);
		attachActivity(activity);
	}

	private void initPlugins(PluginManager provider) {
		plugins = new ConcurrentHashMap<String, JsPlugin>();
		PluginManager defaultProvider = HybridManager.getInstance()
				.getActivityProvider();
		// A null activity provider is replaced by an EmptyPluginManager, which contributes no
		// plugins.
		if (defaultProvider == null) {
			defaultProvider = new EmptyPluginManager();
		}
		List<JsPlugin> defaultPlugins = defaultProvider.getPlugins();
		if (defaultPlugins != null && defaultPlugins.size() > 0) {
			for (JsPlugin plugin : defaultPlugins) {
				plugins.put(plugin.getName(), plugin);
			}
		}
		if (provider != null) {
			List<JsPlugin> pluginList = provider.getPlugins();
			if (pluginList != null && pluginList.size() > 0) {
				for (JsPlugin plugin : pluginList) {
					plugins.put(plugin.getName(), plugin);
				}
			}
		}
		// Every plugin gets onCreate then onInit; host is still null at this point, so no host is
		// set here.
		for (JsPlugin plugin : plugins.values()) {
			plugin.onCreate();
			initPlugin(plugin);
		}
	}

	private void initHandlers(JsApiProvider parserFactory) {
		handlers = new ConcurrentHashMap<String, JsApiHandler>();
		// getDeviceInfo() is used without a null check, so it must be available before any engine
		// is built.
		List<JsApiHandler> infoHandlers = HybridManager.getInstance()
				.getDeviceInfo().getHandlers();
		if (infoHandlers != null && infoHandlers.size() > 0) {
			for (JsApiHandler parser : infoHandlers) {
				// Keys come from getName() and are matched against a url's scheme in
				// handleJsRequest; each handler gets this engine as a back reference, and
				// caller-supplied handlers replace same-named defaults.
				handlers.put(parser.getName(), parser);
				parser.setPluginEngine(this);
			}
		}
		if (parserFactory == null) {
			Logger.info("JsPluginEngine", "has no extra parserFactory");
		} else {
			List<JsApiHandler> tempHandlers = parserFactory.getHandlers();
			if (tempHandlers != null && tempHandlers.size() > 0) {
				for (JsApiHandler parser : tempHandlers) {
					handlers.put(parser.getName(), parser);
					parser.setPluginEngine(this);
				}
			}
		}
	}

	private void initPlugin(JsPlugin plugin) {
		if (plugin != null) {
			plugin.onInit();
			if (host != null) {
				plugin.setHost(host);
			}
		}
	}

	@Override
	public void setExtra(Object extra) {
		if (host != null && extra != null) {
			host.setExtra(extra);
		}
	}

	public void registerPlugin(JsPlugin plugin) {
		// Replaces any plugin of the same name and runs onInit and setHost, but not onCreate,
		// onStart or onWebViewReady.
		if (plugin != null) {
			plugins.put(plugin.getName(), plugin);
			initPlugin(plugin);
		}
	}

	@Override
	public JsPlugin getPlugin(String name) {
		// Looks in HybridManager's activity provider, not this engine's map, and requires that
		// provider to be non-null; a found plugin is registered again on every call, repeating
		// onInit.
		JsPlugin plugin = HybridManager.getInstance().getActivityProvider()
				.getPlugin(name);
		registerPlugin(plugin);
		return plugin;
	}

	@Override
	public boolean handleUrl(HybridWebView hybridView, String url) {
		return handleJsRequest(hybridView, url, null);
	}

	public boolean handleJsRequest(HybridWebView webView, String url,
			String fromWhere) {
		Logger.info("JsPluginEngine",
				(new StringBuilder()).append("handleJsRequest, url=")
						.append(url).toString());
		if (webView == null || TextUtils.isEmpty(url)) {
			Logger.error("JsPluginEngine",
					"canHandleJsRequest error, hybridView or url null");
			return false;
		}
		String scheme = UrlParser.getScheme(url);
		// A url whose scheme is null or has no registered handler is not handled, and false is
		// returned.
		if (scheme == null) {
			return false;
		}
		JsApiHandler handler = handlers.get(scheme);
		if (handler == null) {
			Logger.debug("JsPluginEngine", "canHandleJsRequest wrong scheme");
			return false;
		}
		return handler.handleRequest(webView, url, fromWhere);
	}

	@Override
	public boolean handleEvent(HybridWebView hybridView, String eventName,
			int eventType, Map<String, Object> info) {
		if (plugins == null) {
			return false;
		}
		// Plugins are asked in ConcurrentHashMap iteration order, which is not insertion order,
		// and the first to return true ends the loop, so later plugins never see the event.
		for (JsPlugin plugin : plugins.values()) {
			if (plugin != null) {
				// Timing only affects logging: a claiming plugin over 500 ms or a declining one
				// over 50 ms gets a debug line, e.g. declining after 80 ms logs "ignore
				// handleEvent too long: 80ms".
				long startTime = System.currentTimeMillis();
				if (plugin.handleEvent(hybridView, eventName, eventType, info)) {
					long time = System.currentTimeMillis() - startTime;
					if (time > 500) {
						Logger.debug(
								"JsPluginEngine",
								(new StringBuilder())
										.append("plugin [")
										.append(plugin.getClass()
												.getSimpleName())
										.append("] handleEvent too long: ")
										.append(time).append("ms").toString());
					}
					return true;
				}
				long diffTime = System.currentTimeMillis() - startTime;
				if (diffTime > 50) {
					Logger.debug(
							"JsPluginEngine",
							(new StringBuilder())
									.append("plugin [")
									.append(plugin.getClass().getSimpleName())
									.append("] ignore handleEvent too long: ")
									.append(diffTime).append("ms").toString());
				}
			}
		}
		return false;
	}

	@Override
	public Object handleEvent(HybridWebView hybridView, String eventName,
			int eventType) {
		// Same walk as the boolean overload, but a non-null return counts as handled and is
		// returned; JsPlugin's default yields null, so only plugins overriding this overload can
		// answer.
		for (JsPlugin plugin : plugins.values()) {
			if (plugin != null) {
				long startTime = System.currentTimeMillis();
				Object val = plugin.handleEvent(hybridView, eventName,
						eventType);
				if (val != null) {
					long time = System.currentTimeMillis() - startTime;
					if (time > 500) {
						Logger.debug(
								"JsPluginEngine",
								(new StringBuilder())
										.append("plugin [")
										.append(plugin.getClass()
												.getSimpleName())
										.append("] handleEvent too long: ")
										.append(time).append("ms").toString());
					}
					return val;
				}
				long diffTime = System.currentTimeMillis() - startTime;
				if (diffTime > 50 && diffTime > 50) {
					Logger.debug(
							"JsPluginEngine",
							(new StringBuilder())
									.append("plugin [")
									.append(plugin.getClass().getSimpleName())
									.append("] ignore handleEvent too long: ")
									.append(diffTime).append("ms").toString());
				}
			}
		}
		return null;
	}

	@Override
	public boolean handleErrorEvent(HybridWebView hybridView, String eventName,
			int eventType, int errorCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("errorCode", errorCode);
		return handleEvent(hybridView, eventName, eventType, map);
	}

	@Override
	public boolean handleEventMap(HybridWebView hybridView,
			Map<String, Object> map) {
		// The map's url entry, which must be a String or null, becomes the event name, every such
		// event uses type 11, and the whole map is passed on as info.
		String eventName = (String) map
				.get("url");
		int eventType = 11;
		return handleEvent(hybridView, eventName, eventType, map);
	}

	@Override
	public void attachActivity(Activity activity) {
		// Only the first activity creates the host, so later calls reuse it; a host made without
		// an activity takes the attached one. Every call repeats setHost and onStart on all plugins.
		if (host == null) {
			host = new EngineHost(activity);
		} else if (host.activityRef.get() == null) {
			host.activityRef = new WeakReference<Activity>(activity);
		}
		for (JsPlugin plugin : plugins.values()) {
			plugin.setHost(host);
			plugin.onStart();
		}
	}

	@Override
	public void detachWebView(HybridWebView hybridView) {
		if (plugins != null) {
			// An exception from one plugin's onDestroy is logged and the loop continues, so later
			// plugins are still destroyed; calls slower than 1000 ms are also logged.
			for (JsPlugin plugin : plugins.values()) {
				long startTime = System.currentTimeMillis();
				try {
					plugin.onDestroy(hybridView);
				} catch (Exception e) {
					String msg = e.getMessage();
					if (msg == null) {
						msg = "";
					}
					Logger.error("JsPluginEngine", msg);
					e.printStackTrace();
				}
				long time = System.currentTimeMillis() - startTime;
				if (time > 1000) {
					Logger.debug("JsPluginEngine", (new StringBuilder())
							.append("plugin [")
							.append(plugin.getClass().getSimpleName())
							.append("] onDestroy too long: ").append(time)
							.append("ms").toString());
				}
			}
		}
	}

	@Override
	public void onActivityResult(HybridWebView webView, int requestCode,
			int resultCode, Intent data) {
		if (plugins != null) {
			for (JsPlugin plugin : plugins.values()) {
				// Argument order differs here: plugins receive data before requestCode and
				// resultCode.
				plugin.onActivityResult(webView, data, requestCode, resultCode);
			}
		}
	}

	@Override
	public void attachWebView(HybridWebView webView) {
		// A null view is ignored; otherwise it is stored weakly in the host before plugins get
		// onWebViewReady.
		if (webView != null) {
			if (host != null) {
				host.setWebView(webView);
			}

			if (plugins != null && plugins.size() > 0) {
				for (JsPlugin plugin : plugins.values()) {
					plugin.onWebViewReady(webView);
				}
			}
		}
	}

}
