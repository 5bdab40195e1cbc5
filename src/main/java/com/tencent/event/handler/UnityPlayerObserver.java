/*
 * Sends each subscribed event to the Unity player as a "NotifyEvent" message carrying only the
 * payload, so Unity finds the event name under the "eventName" key that BaseObserver.notifyEvent
 * adds.
 */
package com.tencent.event.handler;

import com.tencent.kapu.view.CmShowUnityPlayer;

import org.json.JSONObject;

public class UnityPlayerObserver extends BaseObserver {
    private CmShowUnityPlayer player;

    public UnityPlayerObserver(CmShowUnityPlayer player) {
        this.player = player;
    }

    @Override
    public void onEvent(String eventName, JSONObject data) {
        if (player != null) {
            player.sendMessageToUnity("NotifyEvent", data);
        }
    }
}
