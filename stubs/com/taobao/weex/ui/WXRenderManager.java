/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The components of each page, by ref. */
public class WXRenderManager {
    private final Map<String, Map<String, WXComponent>> mComponents = new ConcurrentHashMap<>();

    public void registerComponent(String instanceId, String ref, WXComponent component) {
        Map<String, WXComponent> refs = mComponents.get(instanceId);
        if (refs == null) {
            refs = new ConcurrentHashMap<>();
            mComponents.put(instanceId, refs);
        }
        refs.put(ref, component);
    }

    public WXComponent getWXComponent(String instanceId, String ref) {
        Map<String, WXComponent> refs = mComponents.get(instanceId);
        return refs == null || ref == null ? null : refs.get(ref);
    }

    public void removeInstance(String instanceId) {
        mComponents.remove(instanceId);
    }
}
