package com.tencent.kapu.managers;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.hms.HMSCore;
import com.tencent.hms.HMSObservableData;
import com.tencent.hms.HmsManager;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.activity.ActivityDumpRegistry;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import proto.cmshow.msgplat.BubbleProto.QueryBuilder;
import proto.cmshow.msgplat.BubbleProto.RecordItem;
import proto.cmshow.msgplat.BubbleProto.RecordRequest;
import proto.cmshow.msgplat.BubbleProto.RecordResponse;
import proto.cmshow.msgplat.BubbleProto.TabBubbleMessage;

/**
 * Profiles of the current user and of the users that screens show: kept in memory, in the user
 * database and fetched from the backend ("cmshowar_userinfo.get_users_info") when missing.
 */
public class UserInfoManager implements ActivityDumpRegistry.DumpListener {

    private static final String TAG = "UserInfoManager";
    private static final String CMD_GET_USERS_INFO = "cmshowar_userinfo.get_users_info";

    private static volatile UserInfoManager instance;

    private final Map<String, UserInfo> users = new ConcurrentHashMap<>();
    private UserInfo currentUserInfo;
    /** The chat SDK's unread count of the C2C sessions, observed from the core's start on, and that core. */
    private HMSObservableData<Long> chatUnreadCount;
    private HMSCore unreadCore;

    /** An item that names users (collectUids) and takes their profiles once known (fillUserInfo). */
    public interface UserInfoHolder {
        void collectUids(Set<String> uids);

        void fillUserInfo(Map<String, UserInfo> userInfos);
    }

    public interface UserInfoResultCallback {
        void onGetUserInfo(boolean success, List<UserInfo> userInfos);
    }

    public interface UserInfoLoadCallback {
        void onUserInfosLoaded(boolean isSuccess, Map<String, UserInfo> userInfos);
    }

    public static UserInfoManager getInstance() {
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /** Drops every cached profile; the next getInstance() starts empty (after a logout). */
    public static void resetInstance() {
        synchronized (UserInfoManager.class) {
            instance = null;
        }
    }

    /**
     * The logged-in user's profile, read from the database on first use; never null (an empty
     * profile with the uid when nothing is stored yet).
     */
    public synchronized UserInfo getCurrentUserInfo() {
        String uid = AccountManager.getInstance().getUid();
        if (currentUserInfo == null || !TextUtils.equals(uid, currentUserInfo.uid)) {
            UserInfo stored = TextUtils.isEmpty(uid) ? null : findStored(uid);
            if (stored == null) {
                stored = new UserInfo();
                stored.uid = uid;
            }
            currentUserInfo = stored;
            users.put(uid, stored);
        }
        return currentUserInfo;
    }

    public UserInfo getSelfInfo() {
        return getCurrentUserInfo();
    }

    /** Applies a get_users_info reply to the profile of uid and stores it. */
    public void updateUserInfo(String uid, JSONObject data) {
        if (TextUtils.isEmpty(uid) || data == null) {
            return;
        }
        UserInfo info = uid.equals(AccountManager.getInstance().getUid()) ? getCurrentUserInfo() : users.get(uid);
        if (info == null) {
            info = new UserInfo();
            info.uid = uid;
        }
        UserInfo.updateUserInfo(info, data);
        users.put(uid, info);
    }

    public void fetchUserInfos(String uid, UserInfoResultCallback callback) {
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        fetchUserInfos(uids, callback);
    }

    /**
     * Asks the backend for the profiles of uids, keeps and stores each one returned, and hands the
     * list to callback (false and an empty list on failure).
     */
    public void fetchUserInfos(Collection<String> uids, final UserInfoResultCallback callback) {
        try {
            JSONArray uidArray = new JSONArray();
            for (String uid : uids) {
                JSONObject item = new JSONObject();
                item.put("uid", uid);
                item.put("maskIds", new JSONArray().put(1).put(2).put(5));
                uidArray.put(item);
            }
            JSONObject request = new JSONObject();
            request.put("uids", uidArray);
            request.put("param1", new JSONObject().put("detail", 0));
            WnsRequestSender.getInstance().sendRequestBytes(CMD_GET_USERS_INFO, request.toString().getBytes("UTF-8"),
                    new WnsRequestListener<byte[]>() {
                        @Override
                        public void notifyEvent(RequestFlags requestFlags, int eventID, long timestamp, String eventMsg, Object eventObject) {
                        }

                        @Override
                        public void notifyResult(RequestFlags requestFlags, int errCode, Object bizBuffer, byte[] rsp) {
                            List<UserInfo> result = new ArrayList<>();
                            boolean success = false;
                            try {
                                if (rsp != null) {
                                    JSONArray data = new JSONObject(new String(rsp, "UTF-8")).optJSONArray("data");
                                    for (int i = 0; data != null && i < data.length(); i++) {
                                        UserInfo info = parseUser(data.optJSONObject(i));
                                        if (info != null) {
                                            users.put(info.uid, info);
                                            UserInfo.insertOrUpdateInfo(info);
                                            result.add(info);
                                        }
                                    }
                                    success = true;
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, 1, "fetchUserInfos error:" + e);
                            }
                            if (callback != null) {
                                callback.onGetUserInfo(success, result);
                            }
                        }

                        @Override
                        public int getStatus() {
                            return 0;
                        }
                    });
        } catch (Exception e) {
            Logger.error(TAG, 1, "fetchUserInfos error:" + e);
            if (callback != null) {
                callback.onGetUserInfo(false, new ArrayList<UserInfo>());
            }
        }
    }

    /**
     * Profiles of uids: those in memory or in the database at once, the rest from the backend,
     * then callback with all that are known.
     */
    public void loadUserInfos(Collection<String> uids, final UserInfoLoadCallback callback) {
        final Map<String, UserInfo> found = new HashMap<>();
        List<String> missing = new ArrayList<>();
        for (String uid : uids) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            UserInfo info = getKnownUser(uid);
            if (info != null) {
                found.put(uid, info);
            } else {
                missing.add(uid);
            }
        }
        if (missing.isEmpty()) {
            callback.onUserInfosLoaded(true, found);
            return;
        }
        fetchUserInfos(missing, new UserInfoResultCallback() {
            @Override
            public void onGetUserInfo(boolean success, List<UserInfo> userInfos) {
                for (UserInfo info : userInfos) {
                    found.put(info.uid, info);
                }
                callback.onUserInfosLoaded(success, found);
            }
        });
    }

    public boolean fillUsers(UserInfoHolder holder, Runnable done) {
        List<UserInfoHolder> list = new ArrayList<>();
        list.add(holder);
        return fillUsersList(list, done);
    }

    /**
     * Gives each holder the profiles of the users it names, then runs done: at once when all were
     * known, else once the rest are fetched. Returns false only when there is nothing to fill
     * (done is not run).
     */
    public boolean fillUsersList(final List<? extends UserInfoHolder> holders, final Runnable done) {
        if (holders == null || holders.isEmpty()) {
            return false;
        }
        Set<String> uids = new HashSet<>();
        for (UserInfoHolder holder : holders) {
            holder.collectUids(uids);
        }
        Map<String, UserInfo> known = new HashMap<>();
        List<String> missing = new ArrayList<>();
        for (String uid : uids) {
            UserInfo info = TextUtils.isEmpty(uid) ? null : getKnownUser(uid);
            if (info != null) {
                known.put(uid, info);
            } else if (!TextUtils.isEmpty(uid)) {
                missing.add(uid);
            }
        }
        if (missing.isEmpty()) {
            for (UserInfoHolder holder : holders) {
                holder.fillUserInfo(known);
            }
            if (done != null) {
                done.run();
            }
            return true;
        }
        loadUserInfos(uids, new UserInfoLoadCallback() {
            @Override
            public void onUserInfosLoaded(boolean isSuccess, Map<String, UserInfo> userInfos) {
                for (UserInfoHolder holder : holders) {
                    holder.fillUserInfo(userInfos);
                }
                if (done != null) {
                    done.run();
                }
            }
        });
        return true;
    }

    /**
     * Badge count: the user's notices newer than their last read (cmshowar_message_plat.get_recrd,
     * a read that leaves them unread) and the chat SDK's unread count go to RedPointManager;
     * callback runs afterwards.
     */
    public void queryUnreadCount(Context context, final Runnable callback) {
        RecordRequest req = RecordRequest.newBuilder().setPlatform(1)
                .addQuery(QueryBuilder.newBuilder().setType(24).setCount(99).setLastTime(0)).build();
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_message_plat.get_recrd", req,
                RecordResponse.getDefaultInstance(), new WnsRequestListener<RecordResponse>() {
                    @Override
                    public void notifyResult(RequestFlags requestFlags, int errCode, Object bizBuffer, RecordResponse rsp) {
                        int count = 0;
                        for (RecordItem item : rsp.getData().getRecordsList()) {
                            for (TabBubbleMessage msg : item.getMsgsList()) {
                                count += msg.getTime() > item.getLastReadTime() ? 1 : 0;
                            }
                        }
                        Long chat = chatUnreadCount == null ? null : chatUnreadCount.getData();
                        RedPointManager.getInstance().updateBadge(true, count, chat == null ? 0 : chat);
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public void notifyEvent(RequestFlags requestFlags, int eventID, long retCode, String eventMsg, Object eventObject) {
                        RedPointManager.getInstance().updateBadge(false, 0, 0);
                        if (callback != null) {
                            callback.run();
                        }
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                });
    }

    /** Called when the chat core is up and when the chat room is joined: the badge follows the current core's unread count. */
    public void observeUnreadCount() {
        HMSCore core = HmsManager.getInstance().getHmsCore();
        if (core == null || core == unreadCore) {
            queryUnreadCount(null, null);
            return;
        }
        unreadCore = core;
        chatUnreadCount = core.getAllSessionUnreadCount(session -> session.getType() == HMSSession.Type.C2C);
        chatUnreadCount.observe(count -> {
            queryUnreadCount(null, null);
            return Unit.INSTANCE;
        });
    }

    private UserInfo getKnownUser(String uid) {
        UserInfo info = users.get(uid);
        if (info == null) {
            info = findStored(uid);
            if (info != null) {
                users.put(uid, info);
            }
        }
        return info;
    }

    private static UserInfo findStored(String uid) {
        try {
            return (UserInfo) KapuApp.getAppRuntime().getStorage().find(UserInfo.class, uid);
        } catch (Throwable e) {
            Logger.error(TAG, 1, "find user error:" + e);
            return null;
        }
    }

    static UserInfo parseUser(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("uid"))) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.uid = json.optString("uid");
        info.nickname = json.optString("nick");
        info.figureurl = json.optString("head");
        info.sex = json.optInt("gender");
        info.roleId = json.optInt("roleid");
        info.faceUrl = json.optString("faceData");
        JSONArray dress = json.optJSONArray("dressids");
        if (dress != null) {
            info.dressArrays = dress.toString();
            info.dressIds = new int[dress.length()];
            for (int i = 0; i < dress.length(); i++) {
                info.dressIds[i] = dress.optInt(i);
            }
        }
        return info;
    }

    @Override
    public void dump(String prefix, PrintWriter pw, String[] args) {
        pw.println(prefix + TAG + " current=" + currentUserInfo + " cached=" + users.size());
    }
}
