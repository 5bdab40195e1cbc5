/*
 * Sends every task Weex posts for its logic thread to the app's shared task executor.
 */
package com.tencent.weex.adapter;

import com.taobao.weex.adapter.IWXThreadAdapter;
import com.tencent.common.thread.TaskExecutor;

/** Runs Weex logic-thread work on the app's task executor. */
public class WeexThreadAdapter implements IWXThreadAdapter {
    @Override
    public void post(Runnable task) {
        TaskExecutor.getInstance().execute(task);
    }
}
