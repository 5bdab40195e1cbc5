/*
 * Callbacks a process implements to receive push batches, refreshes, raw push data and internal
 * messages. ACTION is the broadcast action name, built from this process's name, that PushUtil
 * checks incoming intents against.
 */
package com.tencent.wns.ipc;

import com.tencent.base.AppContext;
import com.tencent.wns.service.WnsTransferConfig;
import com.tencent.wns.data.PushData;

/**
 * receive push data
 *
 */
public interface PushListener {
    /**
     * Computed once, when the interface is first initialized in this process.
     */
    String ACTION = String.format("wns.push.to.%s", AppContext.getProcessName());

    /**
     * @param pushes
     */
    boolean onPushes(final PushData[] pushes);

    void onRefresh();

    void onPushData(String data, boolean expired);
    
    WnsTransferConfig getStore();
    
    boolean onMessage(String name, String key, String value);

}
