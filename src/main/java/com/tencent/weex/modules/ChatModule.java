package com.tencent.weex.modules;

import androidx.collection.ArraySet;
import androidx.lifecycle.Observer;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.log.Logger;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.hms.HMSCore;
import com.tencent.hms.HMSListUpdateCallback;
import com.tencent.hms.HMSObservableData;
import com.tencent.hms.HmsManager;
import com.tencent.hms.extension.livedata.HMSObservableDataUtils;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.hms.session.HMSSessionListLogic;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.weex.JsonConverter;

import kotlin.jvm.functions.Function1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS module over the current account's session list and unread count. It works through one shared
 * SessionListObserver.
 */
public class ChatModule extends BaseModule {
    private static final String TAG = "ChatModule";

    @JSMethod
    public void isC2CEnabled(JSCallback jsCallback) {
        int result = 0;
        try {
            UserInfoModule userInfoModule = new UserInfoModule();
            String jsonString = userInfoModule.getTabEntryInfoSync();
            JSONObject object = new JSONObject(jsonString);
            // enabled is 1 only when "c2c" is non-zero. Any failure reading the tab entry info
            // leaves it 0.
            result = object.optInt("c2c", 0) != 0 ? 1 : 0;
        } catch (Exception ex) {
        }

        if (jsCallback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("enabled", result);
            jsCallback.invoke(data);
        }
    }

    @JSMethod(uiThread = true)
    public void setSessionListType(int type) {
        // getInstance with the current uid disposes the observer of a previous account, so list
        // state never carries across accounts.
        SessionListObserver listObserver = SessionListObserver.getInstance(AccountManager.getInstance().getUid());
        listObserver.setSessionType(type);
    }

    @JSMethod
    public void getUnReadMessageCount(JSCallback jsCallback) {
        if (jsCallback != null) {
            SessionListObserver listObserver = SessionListObserver.getInstance(AccountManager.getInstance().getUid());
            listObserver.getUnReadMessageCount(jsCallback);
        }
    }

    @JSMethod(uiThread = true)
    public void getSessionList(JSCallback jsCallback) {
        if (jsCallback != null) {
            SessionListObserver listObserver = SessionListObserver.getInstance(AccountManager.getInstance().getUid());
            listObserver.getSessionList(jsCallback);
        }
    }

    @JSMethod(uiThread = true)
    public void addSessionListObserver(JSCallback jsCallback) {
        SessionListObserver listObserver = SessionListObserver.getInstance(AccountManager.getInstance().getUid());
        // Only one list listener is kept. A new call replaces the previous one, and
        // removeSessionListObserver clears it.
        listObserver.setSessionListCallback(jsCallback);
        if (Logger.isDebugEnabled()) {
            Logger.log(TAG, 3, "addSessionListObserver, jsCallback=" + jsCallback);
        }
    }

    @JSMethod(uiThread = true)
    public void removeSessionListObserver() {
        SessionListObserver listObserver = SessionListObserver.getInstance(AccountManager.getInstance().getUid());
        listObserver.setSessionListCallback(null);
    }

    /**
     * Per-account singleton that holds the session list logic and unread-count subscription for
     * one session type. It pushes list changes to the registered JS callback.
     */
    static final class SessionListObserver implements HMSListUpdateCallback {
        private final String uid;

        private HMSSession.Type sessionType;
        private HMSSessionListLogic sessionListLogic;
        private HMSObservableData<Long> unreadCountData;
        private String lastSessionListJson;
        private JSCallback sessionListCallback;
        private JSONObject resultJson = new JSONObject();
        /**
         * -1 means no count has arrived yet. Requests made before then wait in
         * pendingUnreadCallbacks.
         */
        private long unreadCount = -1;
        private Set<JSCallback> pendingUnreadCallbacks = new ArraySet<>();

        private SessionListObserver(String uid) {
            this.uid = uid;
            try {
                // Every push carries "type": 4 alongside "list" and "unreadCount".
                resultJson.put("type", 4);
            } catch (JSONException e) {
            }
            // Starts as "[]", so an empty first list counts as unchanged and is not pushed.
            lastSessionListJson = new JSONArray().toString();
        }

        private static volatile SessionListObserver instance;

        /**
         * Class-level lock keeps concurrent callers on one instance. uid must be non-null, since
         * equals is called on it.
         */
        private static SessionListObserver getInstance(String uid) {
            synchronized (SessionListObserver.class) {
                if (instance == null || !uid.equals(instance.uid)) {
                    if (instance != null) {
                        instance.dispose();
                        Logger.log(TAG, 1, "dispose: " + instance.uid);
                    }
                    instance = new SessionListObserver(uid);
                    Logger.log(TAG, 1, "create: " + uid);
                }
            }
            return instance;
        }

        /**
         * 0 maps to C2C, 1 to GROUP, 2 to CHAT_ROOM; other values are ignored. Passing the current
         * type again keeps the existing logic and subscription.
         */
        public void setSessionType(int sessionTypeInt) {
            HMSSession.Type sessionType;
            if (sessionTypeInt == 0) {
                sessionType = HMSSession.Type.C2C;
            } else if (sessionTypeInt == 1) {
                sessionType = HMSSession.Type.GROUP;
            } else if (sessionTypeInt == 2) {
                sessionType = HMSSession.Type.CHAT_ROOM;
            } else {
                sessionType = null;
            }

            if (sessionType != null && sessionType != this.sessionType) {
                // The old list logic and unread observer are released before subscribing for the
                // new type, so two filters never feed the same state.
                dispose();
                this.sessionListLogic = createSessionListLogic(sessionType);
                this.sessionType = sessionType;
            }
        }

        private HMSSessionListLogic createSessionListLogic(HMSSession.Type type) {
            HMSCore hmsCore = HmsManager.getInstance().getHmsCore();
            HMSSessionListLogic sessionListLogic = null;
            // Without an HMS core this returns null with no unread subscription, and pushes then
            // carry an empty list.
            if (hmsCore != null) {
                Function1<HMSSession, Boolean> sessionFilter = new Function1<HMSSession, Boolean>() {
                    @Override
                    public Boolean invoke(HMSSession session) {
                        return session.getType() == type;
                    }
                };
                sessionListLogic = hmsCore.createSessionListLogic(sessionFilter);
                sessionListLogic.setUpdateCallback(this);
                unreadCountData = hmsCore.getAllSessionUnreadCount(sessionFilter);
                // observeForever has no lifecycle owner, so dispose must remove this observer.
                // LiveData requires the call on the main thread, which setSessionListType
                // (uiThread = true) provides.
                HMSObservableDataUtils.asLiveData(unreadCountData).observeForever(unreadCountObserver);
            }
            return sessionListLogic;
        }

        public void dispose() {
            if (this.sessionListLogic != null) {
                this.sessionListLogic.dispose();
                this.sessionListLogic = null;
            }
            if (unreadCountData != null) {
                HMSObservableDataUtils.asLiveData(unreadCountData).removeObserver(unreadCountObserver);
                unreadCountData = null;
            }
        }

        @Override
        public void onChanged(int position, int count) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 3, "onChanged, position=" + position + ", count=" + count);
            }
            pushSessionListToJs();
        }

        @Override
        public void onInserted(int position, int count) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 3, "onInserted, position=" + position + ", count=" + count);
            }
            pushSessionListToJs();
        }

        @Override
        public void onRemoved(int position, int count) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 3, "onRemoved, position=" + position + ", count=" + count);
            }
            pushSessionListToJs();
        }

        public void setSessionListCallback(JSCallback sessionListCallback) {
            this.sessionListCallback = sessionListCallback;
        }

        /**
         * A push happens only when the serialised list differs from the last push. An unread-count
         * change alone never pushes; it rides along with the next list change.
         */
        private void pushSessionListToJs() {
            JSONArray sessionListJson = sessionListToJson(sessionListLogic);
            String sessionListJsonStr = sessionListJson.toString();
            if (sessionListJsonStr.equals(lastSessionListJson)) {
                return;
            }
            lastSessionListJson = sessionListJsonStr;
            try {
                resultJson.put("list", sessionListJson);
                // unreadCount is still -1 here if no count has been delivered yet.
                resultJson.put("unreadCount", unreadCount);
            } catch (JSONException e) {
            }
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 3, "callbackJs, list changed:" + resultJson);
                Logger.log(TAG, 3, "callbackJs, mSessionListCallback=" + this.sessionListCallback);
            }
            if (this.sessionListCallback != null) {
                // resultJson is reused across pushes, so each push serialises it into a fresh map.
                Map<String, Object> data = JsonConverter.toMap(resultJson.toString());
                sessionListCallback.invokeAndKeepAlive(data);
            }
        }

        /**
         * Returns the list as of the last push, not a fresh read from the list logic.
         */
        public void getSessionList(JSCallback callback) {
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 3, "getSessionList, mSessionList=" + lastSessionListJson);
            }
            try {
                JSONObject data = new JSONObject();
                data.put("list", new JSONArray(lastSessionListJson));
                callback.invoke(JsonConverter.toMap(data.toString()));
            } catch (JSONException e) {
                Logger.error(TAG, 1, "getSessionList failed!", e);
            }
        }

        private static JSONArray sessionListToJson(HMSSessionListLogic sessionListLogic) {
            JSONArray sessionListJson = new JSONArray();
            if (sessionListLogic == null) {
                return sessionListJson;
            }
            for (int i = 0; i < sessionListLogic.getSize(); i++) {
                sessionListJson.put(sessionToJson(sessionListLogic.get(i)));
            }
            return sessionListJson;
        }

        private static JSONObject sessionToJson(HMSSession item) {
            JSONObject json = new JSONObject();
            try {
                json.put("sid", item.getSid());
                json.put("chatType", item.getType());
                json.put("name", item.getType());
                json.put("avatarUrl", item.getAvatarUrl());
                HMSMessage lastMessage = item.getLastMessage();
                if (lastMessage != null) {
                    json.put("updateTimestamp", lastMessage.getTimestamp());
                    json.put("lastMessage", ChatUtils.getText(lastMessage));
                }
                json.put("createTimestamp", item.getCreateTime());
                json.put("unReadCount", item.getUnreadCount());
                json.put("toUid", item.getToUid());
                json.put("ownerUid", item.getOwnerUid());
                json.put("memberNumber", item.getMemberNumber());
            } catch (JSONException ex2) {
            }
            return json;
        }

        public void getUnReadMessageCount(JSCallback jsCallback) {
            Map map;
            // The observer object is the lock guarding unreadCount and the pending set. JS
            // callbacks are invoked outside it.
            synchronized (unreadCountObserver) {
                if (unreadCount < 0) {
                    // The pending set is a Set, so the same callback requested twice before a
                    // count arrives is answered once.
                    pendingUnreadCallbacks.add(jsCallback);
                    map = null;
                } else {
                    map = buildUnreadCountMap();
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.log(TAG, 3, "getUnReadMessageCount, data=" + map);
            }
            if (map != null) {
                jsCallback.invoke(map);
            }
        }

        private void notifyUnreadCallbacks() {
            JSCallback[] callbacks;
            Map map = null;
            synchronized (unreadCountObserver) {
                if (unreadCount < 0 || pendingUnreadCallbacks.size() <= 0) {
                    callbacks = null;
                } else {
                    // The callbacks are snapshotted and cleared under the lock, then invoked after
                    // release, so JS code never runs while holding it.
                    callbacks = pendingUnreadCallbacks.toArray(new JSCallback[pendingUnreadCallbacks.size()]);
                    pendingUnreadCallbacks.clear();
                    map = buildUnreadCountMap();
                }
            }
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].invoke(map);
                }
            }
        }

        private Map buildUnreadCountMap() {
            synchronized (unreadCountObserver) {
                Map<String, Object> data = new HashMap<>();
                data.put("count", unreadCount);
                return data;
            }
        }

        private Observer<Long> unreadCountObserver = new Observer<Long>() {
            @Override
            public void onChanged(Long count) {
                synchronized (unreadCountObserver) {
                    unreadCount = count;
                }
                if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, 3, "unread count changed:" + count + ", uid=" + uid);
                }
                notifyUnreadCallbacks();
            }
        };
    }
}
