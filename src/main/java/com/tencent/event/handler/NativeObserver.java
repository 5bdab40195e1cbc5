/*
 * Passes only "UserAvatarComplete" and "UnderEntranceClick" events to the listener given at
 * construction. Any other subscribed event is only logged when debug logging is on.
 */
package com.tencent.event.handler;

import com.tencent.common.log.Logger;

import org.json.JSONObject;

public class NativeObserver extends BaseObserver {
    /**
     * This may be null, and then matching events are dropped.
     */
    private Listener listener;

    public NativeObserver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(String eventName, JSONObject data) {
        if (Logger.isDebugEnabled()) {
            Logger.log("NativeObserver", 2, "cmd:", eventName, ",data:", data);
        }

        if ("UserAvatarComplete".equals(eventName)) {
            if (listener != null) {
                listener.onEvent(eventName, data);
            }
        } else if ("UnderEntranceClick".equals(eventName)) {
            if (listener != null) {
                listener.onEvent(eventName, data);
            }
        }
    }

    public interface Listener {
        void onEvent(String eventName, JSONObject data);
    }

}
