/*
 * A PluginManager that contributes nothing: both the lookup and the list return null, so callers
 * must null-check.
 */
package com.tencent.hybrid.plugin;

import java.util.List;

public class EmptyPluginManager implements PluginManager {
	public EmptyPluginManager() {
	}

	@Override
	public JsPlugin getPlugin(String name) {
		return null;
	}

	@Override
	public List<JsPlugin> getPlugins() {
		return null;
	}

}
