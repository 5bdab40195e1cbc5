/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.ArrayList;
import java.util.List;

/** A component that holds others. */
public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {
    private final List<WXComponent> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXVContainer parent, BasicComponentData data) {
        super(instance, parent, data);
    }

    public void addChild(WXComponent child) {
        mChildren.add(child);
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public WXComponent getChild(int index) {
        return mChildren.get(index);
    }

    @Override
    public void destroy() {
        for (WXComponent child : mChildren) {
            child.destroy();
        }
        super.destroy();
    }
}
