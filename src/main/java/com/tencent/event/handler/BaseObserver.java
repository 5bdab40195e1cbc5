/*
 * Base class for observers that keep their own list of subscribed event names and pass only
 * matching events to the subclass's onEvent, after stamping the name into the payload.
 */
package com.tencent.event.handler;

import com.tencent.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseObserver {
    /**
     * This list can hold the same name more than once, and remove takes out only the first copy,
     * so a name added twice has to be removed twice.
     */
    private List<String> mEventNames = new ArrayList<>();

    public void addEventName(String eventName) {
        mEventNames.add(eventName);
    }

    public void removeEventName(String eventName) {
        mEventNames.remove(eventName);
    }

    public boolean isSubscribed(String eventName) {
        if (mEventNames.contains(eventName)) {
            return true;
        } else {
            return false;
        }
    }

    public abstract void onEvent(String eventName, JSONObject data);

    public void notifyEvent(String eventName, JSONObject data) {
        if (isSubscribed(eventName)) {
            try {
                // The caller's JSONObject is changed in place, and a key already present is left
                // as it is. With null data, has throws, the catch logs the error, and onEvent
                // still receives null.
                if (!data.has("eventName")) {
                    data.put("eventName", eventName);
                }
            } catch (Exception e) {
                Logger.log("BaseObserver", 1, "notifyEvent e=" + e.toString());
            }
            onEvent(eventName, data);
        }
    }

}
