/*
 * Hands each subscribed event to the Weex instance as a global "notifyEvent" callback whose
 * parameters are the event name and the payload flattened to a JSON string.
 */
package com.tencent.event.handler;

import com.taobao.weex.WXSDKInstance;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeexObserver extends BaseObserver {
    private WXSDKInstance weexInstance;

    public WeexObserver(WXSDKInstance weexInstance) {
        this.weexInstance = weexInstance;
    }

    @Override
    public void onEvent(String eventName, JSONObject data) {
        final Map<String, Object> params = new HashMap<>();
        params.put("eventName", eventName);
        // The payload crosses over as text rather than as an object, and null data throws here.
        params.put("data", data.toString());

        weexInstance.fireGlobalEventCallback("notifyEvent", params);
    }

}
