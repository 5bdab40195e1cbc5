/*
 * Routes named JSON events to registered observers and turns follow-state events into EventBus
 * posts. dispatchEvent reaches only Unity and Weex observers, notifyNonUnityObservers reaches
 * every observer that is not a Unity one, and notifyNonWeexObservers reaches every observer that
 * is not a Weex one. dispatchEvent and notifyNonWeexObservers then pass any event name found in
 * the static list to handleFollowState, which reads "uid" and "status" from the payload and posts
 * a FeedActionEvent. The observer list is shared by every caller through the single instance kept
 * in the holder class.
 */
package com.tencent.event;

import android.text.TextUtils;

import com.tencent.event.handler.BaseObserver;
import com.tencent.event.handler.UnityPlayerObserver;
import com.tencent.event.handler.WeexObserver;
import com.tencent.kapu.event.FeedActionEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FollowStateManager {
    /**
     * Filled by the private constructor, which the holder runs once, so it holds just
     * "FollowState".
     */
    private static ArrayList<String> mEventNames = new ArrayList<>();

    private List<BaseObserver> mObservers = new ArrayList<>();

    private FollowStateManager() {
        mEventNames.add("FollowState");
    }

    public static FollowStateManager getInstance() {
        return ImagleHolder.instance;
    }

    public void addObserver(BaseObserver observer) {
        mObservers.add(observer);
    }

    public void removeObserver(BaseObserver observer) {
        mObservers.remove(observer);
    }

    public void dispatchEvent(String eventName, JSONObject data) {
        // Observers of any other kind, such as NativeObserver, are skipped here, and each reached
        // observer still filters by its own subscribed names.
        for (int i = 0; i < mObservers.size(); i++) {
            if (mObservers.get(i) != null) {
                if (mObservers.get(i) instanceof UnityPlayerObserver) {
                    mObservers.get(i).notifyEvent(eventName, data);
                } else if (mObservers.get(i) instanceof WeexObserver) {
                    mObservers.get(i).notifyEvent(eventName, data);
                }
            }
        }
        // Runs after the observers, so the payload may already carry the "eventName" key that
        // BaseObserver.notifyEvent adds to this same object.
        if (mEventNames.contains(eventName)) {
            handleFollowState(eventName, data);
        }
    }

    /**
     * Unlike the other two dispatch methods, this one never runs handleFollowState.
     */
    public void notifyNonUnityObservers(String eventName, JSONObject data) {
        for (int i = 0; i < mObservers.size(); i++) {
            if (mObservers.get(i) != null && !(mObservers.get(i) instanceof UnityPlayerObserver)) {
                mObservers.get(i).notifyEvent(eventName, data);
            }
        }
    }

    public void notifyNonWeexObservers(String eventName, JSONObject data) {
        for (int i = 0; i < mObservers.size(); i++) {
            if (mObservers.get(i) != null && !(mObservers.get(i) instanceof WeexObserver)) {
                mObservers.get(i).notifyEvent(eventName, data);
            }
        }

        if (mEventNames.contains(eventName)) {
            handleFollowState(eventName, data);
        }
    }

    public void handleFollowState(String eventName, JSONObject data) {
        // This tests whether the name is a substring of "FollowState", so a direct call with
        // "Follow" also passes, while the dispatch paths arrive here only with an exact list
        // entry.
        if ("FollowState".contains(eventName)) {
            postFollowEvent(data);
        }
    }

    public void postFollowEvent(JSONObject data) {
        if (data == null) {
            return;
        }

        // optString and optInt give an empty string and 0 for missing keys, and either of those
        // means nothing is posted.
        String uid = data.optString("uid");
        int status = data.optInt("status");
        if (!TextUtils.isEmpty(uid)) {
            // Status 1 or 2 posts type 10 and status 3 or 4 posts type 11, for example
            // {"uid":"42","status":3} posts FeedActionEvent(11, null, "42", now).
            if (status == 1 || status == 2) {
                EventBus.getDefault().post(new FeedActionEvent(10, null, uid, System.currentTimeMillis()));
            } else if (status == 3 || status == 4) {
                EventBus.getDefault().post(new FeedActionEvent(11, null, uid, System.currentTimeMillis()));
            }
        }
    }

    /**
     * The JVM creates the instance once, when getInstance first touches this holder class.
     */
    private static class ImagleHolder {
        private static FollowStateManager instance = new FollowStateManager();
    }
}
