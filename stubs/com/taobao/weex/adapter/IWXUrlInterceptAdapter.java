/* Stand-in for the Weex SDK (not served; an engine): loads no JS, registers what the app registers and lets its modules and components be created and called as the engine would. */
package com.taobao.weex.adapter;

import com.taobao.weex.WXSDKInstance;

/** Sees each bundle URL before a page loads it; true stops the load. */
public interface IWXUrlInterceptAdapter {
    boolean intercept(WXSDKInstance instance, String url);
}
