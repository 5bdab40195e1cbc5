/*
 * Supplies the JS plugins that hybrid pages can call. getPlugins builds a new list of new plugin
 * instances on every call, and getPlugin searches such a freshly built list by name. Two lookups
 * of the same name therefore never return the same object.
 */
package com.tencent.kapu.webview;

import com.tencent.hybrid.jsplugin.EventApiPlugin;
import com.tencent.hybrid.plugin.JsPlugin;
import com.tencent.hybrid.plugin.PluginManager;
import com.tencent.kapu.live.LiveJsPlugin;
import com.tencent.kapu.webview.plugins.DataApiPlugin;
import com.tencent.kapu.webview.plugins.DebugApiPlugin;
import com.tencent.kapu.webview.plugins.UiApiPlugin;
import com.tencent.kapu.webview.plugins.WnsApiPlugin;

import java.util.ArrayList;
import java.util.List;

/** The JS plugins of the app's web pages; each page's engine gets its own set. */
public class WebPageProvider implements PluginManager {
    /**
     * Linear search by exact, case-sensitive name, returning null when nothing matches; each call
     * creates all six plugins to return one.
     */
    @Override
    public JsPlugin getPlugin(String name) {
        for (JsPlugin plugin : getPlugins()) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    @Override
    public List<JsPlugin> getPlugins() {
        // The insertion order is the order getPlugin searches in, so if two plugins share a name,
        // the earlier one in this list is returned.
        List<JsPlugin> plugins = new ArrayList<>();
        plugins.add(new EventApiPlugin());
        plugins.add(new DataApiPlugin());
        plugins.add(new UiApiPlugin());
        plugins.add(new WnsApiPlugin());
        plugins.add(new DebugApiPlugin());
        plugins.add(new LiveJsPlugin());
        return plugins;
    }
}
