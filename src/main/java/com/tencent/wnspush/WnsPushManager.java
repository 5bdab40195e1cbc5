/*
 * Keeps the listeners in a CopyOnWriteArrayList, so register and unregister may run while dispatch
 * loops. The loop walks a snapshot of the list taken when it starts.
 */
package com.tencent.wnspush;

import com.tencent.common.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import push.PushProto.PushMessage;

/**
 * Hands each message that the server pushes (through the push channel or WNS) to every registered
 * listener; each listener picks the commands it handles.
 */
public class WnsPushManager {

    private static final WnsPushManager INSTANCE = new WnsPushManager();

    private final List<PushListener<PushMessage>> listeners = new CopyOnWriteArrayList<>();

    public static WnsPushManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void register(PushListener listener) {
        // Null and a listener already present are ignored, so one listener gets each message only
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(PushListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(PushMessage message) {
        // A null message is dropped before any logging.
        if (message == null) {
            return;
        }
        Logger.info("WnsPushManager", 1, "dispatch cmd:" + message.getCmd() + " listeners:" + listeners.size());
        for (PushListener<PushMessage> listener : listeners) {
            // A listener that throws is logged and skipped, so the rest still receive the message.
            try {
                listener.onPushReceived(message);
            } catch (Throwable e) {
                Logger.error("WnsPushManager", 1, "dispatch error:" + e);
            }
        }
    }
}
