/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.adapter;

/** Told of each error a native call raised for a page. */
public interface IWXJSExceptionAdapter {
    void onJSException(String instanceId, String function, Throwable exception);
}
