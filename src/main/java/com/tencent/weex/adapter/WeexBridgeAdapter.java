/*
 * Logs each exception raised in a page's native calls with the instance id and function name, so
 * the failure can be traced to its page.
 */
package com.tencent.weex.adapter;

import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.tencent.common.log.Logger;

/** Writes the errors of native calls made by pages into the app's log. */
public class WeexBridgeAdapter implements IWXJSExceptionAdapter {
    @Override
    public void onJSException(String instanceId, String function, Throwable exception) {
        Logger.exception("WeexBridge", 1, exception, "instance:" + instanceId + " function:" + function);
    }
}
