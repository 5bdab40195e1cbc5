/*
 * Supplies plugins by name or as a list; the engine treats a null list as empty.
 */
package com.tencent.hybrid.plugin;

import java.util.List;

public interface PluginManager {

	JsPlugin getPlugin(String name);

	List<JsPlugin> getPlugins();

}
