/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.ui.action;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** What the page's layout says of one component: ref, type, attributes, events and its box. */
public class BasicComponentData {
    private final String mRef;
    private final String mComponentType;
    private final String mParentRef;
    private final Map<String, Object> mAttrs = new HashMap<>();
    private final Set<String> mEvents = new HashSet<>();
    private float mWidth;
    private float mHeight;

    public BasicComponentData(String ref, String componentType, String parentRef) {
        mRef = ref;
        mComponentType = componentType;
        mParentRef = parentRef;
    }

    public String getRef() {
        return mRef;
    }

    public String getComponentType() {
        return mComponentType;
    }

    public String getParentRef() {
        return mParentRef;
    }

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }

    public Set<String> getEvents() {
        return mEvents;
    }

    public void setLayoutSize(float width, float height) {
        mWidth = width;
        mHeight = height;
    }

    public float getLayoutWidth() {
        return mWidth;
    }

    public float getLayoutHeight() {
        return mHeight;
    }
}
