/*
 * Lets a Weex page manage which event names its instance's WeexObserver listens for, and send
 * events to non-Weex observers. The module's instance is cast to WeexInstance to reach its
 * observer, so any other instance type throws on that cast. The single-name calls skip silently
 * when no observer exists. The list calls take a JSON array string and add or remove each
 * element's string form.
 */
package com.tencent.weex.modules;

import com.taobao.weex.annotation.JSMethod;
import com.tencent.common.log.Logger;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.WeexObserver;
import com.tencent.weex.WeexInstance;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyEventModule extends BaseModule {

    @JSMethod(uiThread = true)
    public void addEvent(String eventName) {
        if (Logger.isColorLevel()) {
            Logger.error(TAG, 2, "addEvent" + " eventName=" + eventName + " instance:" + mWXSDKInstance);
        }
        WeexInstance weexInstance = (WeexInstance) mWXSDKInstance;
        WeexObserver weexObserver = weexInstance.getWeexObserver();
        if (weexObserver != null) {
            weexObserver.addEventName(eventName);
        }
    }

    @JSMethod(uiThread = true)
    public void addEvents(String eventNames) {
        if (Logger.isColorLevel()) {
            Logger.error(TAG, 2, "addEvents" + " events=" + eventNames);
        }
        WeexInstance weexInstance = (WeexInstance) mWXSDKInstance;
        try {
            // An exception partway through the array stops the loop, and names already added stay
            // registered.
            JSONArray jsonArrEventLists = new JSONArray(eventNames);
            for (int index = 0; index < jsonArrEventLists.length(); index++) {
                weexInstance.getWeexObserver().addEventName(jsonArrEventLists.get(index).toString());
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "addEvents e=" + e.toString());
        }
    }

    @JSMethod(uiThread = true)
    public void removeEvent(String eventName) {
        if (Logger.isColorLevel()) {
            Logger.error(TAG, 2, "removeEvent" + " eventName=" + eventName);
        }
        WeexInstance weexInstance = (WeexInstance) mWXSDKInstance;
        WeexObserver weexObserver = weexInstance.getWeexObserver();
        if (weexObserver != null) {
            weexObserver.removeEventName(eventName);
        }
    }

    @JSMethod(uiThread = true)
    public void removeEvents(String eventNames) {
        if (Logger.isColorLevel()) {
            Logger.error(TAG, 2, "removeEvents" + " events=" + eventNames);
        }
        WeexInstance weexInstance = (WeexInstance) mWXSDKInstance;
        try {
            // As in addEvents, a failure partway leaves the earlier names already removed.
            JSONArray jsonArrEventLists = new JSONArray(eventNames);
            for (int index = 0; index < jsonArrEventLists.length(); index++) {
                weexInstance.getWeexObserver().removeEventName(jsonArrEventLists.get(index).toString());
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "removeEvents e=" + e.toString());
        }
    }

    @JSMethod(uiThread = true)
    public void notifyEvent(String eventName, String data) {
        if (Logger.isColorLevel()) {
            Logger.error(TAG, 2, "notifyEvent" + " eventName=" + eventName + " data=" + data);
        }

        try {
            // data must be a JSON object string. An array, a null or malformed text throws and is
            // only logged, so nothing is sent.
            JSONObject objData = new JSONObject(data);
            FollowStateManager.getInstance().notifyNonWeexObservers(eventName, objData);
        } catch (Exception e) {
            Logger.error(TAG, 1, "notifyEvent e=" + e.toString());
        }
    }
}
