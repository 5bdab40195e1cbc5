/*
 * Common base for the app's Weex modules. It gives each module a TAG equal to its runtime class's
 * simple name.
 */
package com.tencent.weex.modules;

import com.taobao.weex.common.WXModule;

public class BaseModule extends WXModule {
    public String TAG = getClass().getSimpleName();
}
