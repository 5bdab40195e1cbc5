/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/** A native view of a page; attributes reach the setters marked WXComponentProp. */
public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private final WXVContainer mParent;
    private final BasicComponentData mData;
    private T mHost;
    private boolean mDestroyed;

    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
        mParent = parent;
        mData = basicComponentData;
    }

    /**
     * This constructor and the next two drop isLazy, instanceId and type, which Weex keeps on the
     * component.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, boolean isLazy, BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, String instanceId, boolean isLazy,
                       BasicComponentData data) {
        this(instance, parent, data);
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData data) {
        this(instance, parent, data);
    }

    protected abstract T initComponentHostView(Context context);

    public final void createView() {
        if (mHost == null) {
            mHost = initComponentHostView(getContext());
            if (mParent != null && mParent.getHostView() != null && mHost != null) {
                ((android.view.ViewGroup) mParent.getHostView()).addView(mHost);
            }
        }
    }

    public T getHostView() {
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getInstanceId() {
        return mInstance.getInstanceId();
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public WXVContainer getParent() {
        return mParent;
    }

    public String getRef() {
        return mData.getRef();
    }

    public BasicComponentData getBasicComponentData() {
        return mData;
    }

    public float getLayoutWidth() {
        return mData.getLayoutWidth();
    }

    public float getLayoutHeight() {
        return mData.getLayoutHeight();
    }

    public boolean containsEvent(String event) {
        return mData.getEvents().contains(event);
    }

    public void addEvent(String event) {
        mData.getEvents().add(event);
    }

    public void fireEvent(String event) {
        fireEvent(event, new HashMap<String, Object>());
    }

    public void fireEvent(String event, Map<String, Object> params) {
        mInstance.fireEvent(getRef(), event, params);
    }

    /** Hands each attribute to its WXComponentProp setter. */
    public void updateProperties(Map<String, Object> props) {
        for (Method m : getClass().getMethods()) {
            WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
            if (prop == null || !props.containsKey(prop.name()) || m.getParameterTypes().length != 1) {
                continue;
            }
            try {
                m.invoke(this, castTo(props.get(prop.name()), m.getParameterTypes()[0]));
            } catch (Exception e) {
                throw new IllegalArgumentException("Bad value for " + prop.name(), e);
            }
        }
        bindData(this);
    }

    private static Object castTo(Object value, Class<?> type) {
        if (value == null || type.isInstance(value)) {
            return value;
        }
        String s = String.valueOf(value);
        if (type == String.class) {
            return s;
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.parseBoolean(s);
        } else if (type == int.class || type == Integer.class) {
            return (int) Double.parseDouble(s);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        } else if (type == long.class || type == Long.class) {
            return (long) Double.parseDouble(s);
        }
        return value;
    }

    /**
     * Empty in this stub, so updateProperties only reaches the annotated setters; in Weex,
     * bindData applies the component's styles, attributes and events to the host view.
     */
    public void bindData(WXComponent component) {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public boolean isDestoryed() {
        return mDestroyed;
    }

    /**
     * The stub only sets the flag; Weex's destroy also releases the host view's listeners and the
     * component's events.
     */
    public void destroy() {
        mDestroyed = true;
    }
}
