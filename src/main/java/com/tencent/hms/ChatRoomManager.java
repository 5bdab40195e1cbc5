/*
 * Keeps the user in a single chat room over WNS requests. checkChatRoom throttles joins,
 * joinChatRoom stores the session id and admin flag, and a self-rescheduling heartbeat task then
 * reports that session. Results go out as EventBus CodeMessage posts, not return values: 0 or 6 on
 * a fresh join, 7 when already joined, 2 on a join failure and 3 on a session-change failure. The
 * class also caches the user's avatar URL for concurrent callers and holds a blocked-uid list
 * fetched from the HMS core. A dress-change event drops the cached URL. HmsManager calls
 * initHmsCore once a core is ready and onDestroy on logout, which clears the join flags.
 */
package com.tencent.hms;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.hms.profile.HMSUser;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.chat.DefaultAvatarUpdater;
import com.tencent.kapu.event.CodeMessage;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ServerTimeUtil;

import proto.ChatProto;
import proto.ChatRoomProto;
import proto.HeartBeatProto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRoomManager extends ChatManager {
    public static final String TAG = "ChatRoomManager";
    /**
     * Values returned by getInitStatus: DOING while no session id is stored, DONE once one is,
     * FAIL whenever the error flag is set.
     */
    public static final int ROOM_INIT_STATUS_DOING = 0;
    public static final int ROOM_INIT_STATUS_DONE = 1;
    public static final int ROOM_INIT_STATUS_FAIL = 2;
    protected DefaultAvatarUpdater mChatDefaultAvatarUpdate;
    /**
     * True only when the last successful join response carried an admin flag of 1. onDestroy
     * clears it.
     */
    private boolean mIsAdmin;

    /**
     * Holder idiom: the JVM creates the instance on the first getInstance call and makes that
     * creation thread-safe through class initialization.
     */
    private static class ChatRoomInstance {
        private static ChatRoomManager instance = new ChatRoomManager();
    }

    public static ChatRoomManager getInstance() {
        return ChatRoomInstance.instance;
    }

    /**
     * Field initializers run before this body, so the later "= 0" initializer does not overwrite
     * this timestamp. The timestamp is sent with every join request. Registering with EventBus is
     * what lets onUpdate receive MapPayload events.
     */
    public ChatRoomManager() {
        mStartTimestamp = ServerTimeUtil.getServerTimeMillis();
        randomBubbleId();
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing until a join has stored a session id. Each request carries the current sequence
     * number.
     */
    public void roomHeartBeat() {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "roomHeartBeat");
        }
        if (TextUtils.isEmpty(mSessionId)) {
            return;
        }
        byte[] req = HeartBeatProto.HeartBeatReq.newBuilder().setSessionId(mSessionId).setSeq(mHeartBeatSeq).build().toByteArray();
        sendWnsReq("chatroom.UserChatRoomHeartBeatReport", req, new IWnsReqCallback() {
            @Override
            public void onResponse(boolean isSuccess, byte[] resData, int resultCode) {
                if (isSuccess) {
                    try {
                        HeartBeatProto.HeartBeatRsp rsp = HeartBeatProto.HeartBeatRsp.parseFrom(resData);
                        // The interval is in seconds (startHeartBeat multiplies it by 1000). A
                        // zero or negative reply keeps the previous value.
                        if (rsp.getInterval() > 0) {
                            mHeartBeatInterval = rsp.getInterval();
                        }
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2, "roomHeartBeat mHeartBeatInterval=" + mHeartBeatInterval);
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, 1, "HMS_HEART_BEAT res error=" + e.toString());
                    }
                }

                // The sequence advances after every response, including failed or unparsable ones,
                // so the next beat never repeats a number.
                mHeartBeatSeq++;
            }
        });
    }

    /**
     * Without a uid it only sets the error flag and posts no event, so listeners learn of the
     * failure only through getInitStatus or getSessionInitError. isReset picks code 6 instead of 0
     * for a fresh join.
     */
    public void joinChatRoom(final boolean isReset) {
        if (TextUtils.isEmpty(AccountManager.getInstance().getUid())) {
            mGetSessionError = true;
            Logger.error(TAG, 1, "joinChatRoom but userInfo not done");
            return;
        }
        byte[] req = ChatRoomProto.JoinChatRoomReq.newBuilder().setStartTimestamp(mStartTimestamp).build().toByteArray();
        sendWnsReq("chatroom.JoinChatRoom", req, new IWnsReqCallback() {
            @Override
            public void onResponse(boolean isSuccess, byte[] resData, int resultCode) {
                // Any non-negative result code is accepted here, unlike changeSession, which
                // requires exactly 0.
                if (isSuccess && resultCode >= 0) {
                    try {
                        ChatRoomProto.JoinChatRoomRsp res = ChatRoomProto.JoinChatRoomRsp.parseFrom(resData);
                        int joinRet = res.getRet();
                        // This local shadows the field, which is why the field is written
                        // explicitly through ChatRoomManager.this below.
                        String mSessionId = res.getSessionId();
                        mIsAdmin = res.getAdminFlag() == 1;
                        Logger.info(TAG, 1, "joinChatRoom =" + mSessionId + ",ret:" + joinRet);
                        // An empty id posts code 2 but leaves the error flag and any earlier
                        // stored session untouched.
                        if (TextUtils.isEmpty(mSessionId)) {
                            EventBus.getDefault().post(new CodeMessage(2, mSessionId));
                            return;
                        } else {
                            ChatRoomManager.this.mSessionId = mSessionId;
                            // A server ret of 1, or the first join since construction or
                            // onDestroy, counts as fresh: it posts 0/6 and sends a beat
                            // immediately. Example: a second join returning ret 0 only posts 7 and
                            // keeps the running heartbeat.
                            if (joinRet == 1 || !mIsJoinRoom) {
                                EventBus.getDefault().post(new CodeMessage(isReset ? 6 : 0, mSessionId));
                                startHeartBeat(true);
                            } else {
                                EventBus.getDefault().post(new CodeMessage(7, ChatRoomManager.this.mSessionId));
                            }
                            mIsJoinRoom = true;
                        }
                    } catch (Exception e) {
                        Logger.error(TAG, 1, "joinChatRoom err =" + e.toString());
                        ChatRoomManager.this.mGetSessionError = true;
                        EventBus.getDefault().post(new CodeMessage(2, ChatRoomManager.this.mSessionId, resultCode));
                        return;
                    }
                } else {
                    Logger.error(TAG, 1, "joinChatRoom err code=" + resultCode);
                    ChatRoomManager.this.mGetSessionError = true;
                    EventBus.getDefault().post(new CodeMessage(2, ChatRoomManager.this.mSessionId, resultCode));
                }
            }
        });
    }

    /**
     * Needs an existing session. On result code 0 it rejoins with isReset true, so listeners see
     * code 6, or 7 if the server reports ret other than 1. The session id in this reply is only
     * logged, and the stored one comes from the rejoin. A parse failure only logs. A non-zero code
     * posts 3.
     */
    public void changeSession() {
        if (TextUtils.isEmpty(mSessionId)) {
            Logger.error(TAG, 1, "chageSeesion but msession is null");
            return;
        }
        byte[] req = ChatRoomProto.ChangeSessionIdReq.newBuilder().setSessionId(mSessionId).build().toByteArray();
        sendWnsReq("chatroom.ChangeChatRoomSessionId", req, new IWnsReqCallback() {
            @Override
            public void onResponse(boolean isSuccess, byte[] resData, int resultCode) {
                if (isSuccess && resultCode == 0) {
                    try {
                        ChatRoomProto.ChangeSessionIdRsp res = ChatRoomProto.ChangeSessionIdRsp.parseFrom(resData);
                        String mSessionId = res.getSessionId();
                        joinChatRoom(true);
                        Logger.info(TAG, 1, "changeSession =" + mSessionId);
                    } catch (Exception e) {
                        Logger.error(TAG, 1, "GetChatRoomSessionIdRsp err =" + e.toString());
                    }
                } else {
                    EventBus.getDefault().post(new CodeMessage(3, mSessionId, resultCode));
                }
            }
        });
    }

    /**
     * Built once and reused, so that stopHeartBeat removes the same Runnable that was posted.
     */
    public Runnable mHeartBeatTask;

    public void startHeartBeat(boolean isSyncSend) {
        if (mHeartBeatTask == null) {
            mHeartBeatTask = new Runnable() {
                @Override
                public void run() {
                    roomHeartBeat();
                    // Removes any other pending post of this task, for example one made by
                    // checkChatRoom, before scheduling the next, so a single chain of beats
                    // continues.
                    stopHeartBeat();
                    startHeartBeat(false);
                }
            };
        }
        // A zero interval sends the first beat right away, later beats use the default
        if (isSyncSend) {
            mHeartBeatInterval = 0;
        }
        // The interval is in seconds, and the 1000L keeps the multiplication in long arithmetic.
        TaskExecutor.getInstance().postDelayed(mHeartBeatTask, mHeartBeatInterval * 1000L);
        // Example: startHeartBeat(true) posts with a 0 ms delay, then the interval becomes 30, so
        // the next run waits 30000 ms unless a heartbeat reply has set another interval by then.
        if (mHeartBeatInterval == 0) {
            mHeartBeatInterval = 30;
        }
    }

    /**
     * Only cancels the pending run. The task object is kept for later restarts.
     */
    public void stopHeartBeat() {
        if (mHeartBeatTask != null) {
            TaskExecutor.getInstance().remove(mHeartBeatTask);
        }
    }

    /**
     * Heartbeat delay in seconds. Server replies can replace it, and an immediate send resets it
     * to 30.
     */
    private long mHeartBeatInterval = 30;
    private int mHeartBeatSeq = 0;
    private boolean mIsInitRoom = false;
    private boolean mIsJoinRoom = false;
    private long mStartTimestamp = 0;
    /**
     * Wall-clock time of the last join request. Zero makes the next checkChatRoom join at once.
     */
    private long mLastJoinRoom = 0;
    private String mSessionId;
    private boolean mGetSessionError;
    private List<String> mBlackList = new ArrayList<>();
    /**
     * Minimum gap between join requests in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private int mJoinInterval = 5 * 60 * 1000;

    public boolean getJoinRoomStatus() {
        return mIsJoinRoom;
    }

    public String getCurrentSession() {
        return mSessionId;
    }

    public boolean getSessionInitError() {
        return mGetSessionError;
    }

    /**
     * The error flag wins over a stored session. Example: error set and session "s1" gives FAIL,
     * no error and an empty session gives DOING.
     */
    public int getInitStatus() {
        return mGetSessionError ? ROOM_INIT_STATUS_FAIL
                : (TextUtils.isEmpty(mSessionId) ? ROOM_INIT_STATUS_DOING : ROOM_INIT_STATUS_DONE);
    }

    /**
     * isCheckHms is false when the avatar already existed in HMS and was reported directly.
     */
    public interface IDefaultAvatarCheck {
        void onSuccess(String url, boolean isCheckHms);

        void onFail(Exception e);
    }

    /**
     * Fetches the current user's HMS profile by uid. An empty avatar starts a DefaultAvatarUpdater
     * with the caller's callback, and a present avatar is passed to onSuccess at once. An empty
     * uid, no core for that uid, or a result other than exactly one user ends in onFail.
     */
    public void checkAvatarUpload(final IDefaultAvatarCheck callback, boolean addHMSUser) {
        String hUid = AccountManager.getInstance().getUid();
        HMSCore core = HmsManager.getInstance().getHmsCore(AccountManager.getInstance().getUid());
        if (!TextUtils.isEmpty(hUid) && core != null) {
            List<String> uids = new ArrayList<>();
            uids.add(hUid);
            getHMSUserByUidList(core, true, uids, new IHMSUserCallback() {
                @Override
                public void onSuccess(List<HMSUser> users) {
                    if (users != null && users.size() == 1) {
                        HMSUser user = users.get(0);
                        if (Logger.isDebugEnabled()) {
                            Logger.warn(TAG, 2, "checkAvatarUpload url:", user.getAvatar());
                        }
                        if (TextUtils.isEmpty(user.getAvatar())) {
                            // Kept in a field so onDestroy can cancel it. A second call replaces
                            // the reference to the earlier updater.
                            mChatDefaultAvatarUpdate = new DefaultAvatarUpdater();
                            mChatDefaultAvatarUpdate.setCallback(callback);
                            mChatDefaultAvatarUpdate.start();
                        } else {
                            callback.onSuccess(user.getAvatar(), false);
                        }
                    } else {
                        callback.onFail(new Exception("no user in hms"));
                    }
                }

                @Override
                public void onFail(HMSException error) {
                    Logger.error(TAG, 1, "checkAvatarUpload:", error);
                    callback.onFail(error);
                }
            });
        } else {
            callback.onFail(new Exception("uid or core is null"));
        }
    }

    /**
     * Clearing these lets the next checkChatRoom join right away and treat the join as fresh. The
     * session id, the heartbeat and the error flag are left as they are.
     */
    public void onDestroy() {
        if (mChatDefaultAvatarUpdate != null) {
            mChatDefaultAvatarUpdate.cancelCheck();
        }
        mLastJoinRoom = 0;
        mIsJoinRoom = false;
        mIsInitRoom = false;
        mIsAdmin = false;
    }

    /**
     * Joins at most once per mJoinInterval. Inside that window it only reschedules the heartbeat.
     * Example: a call 120000 ms after the last join is below 300000, so it calls
     * startHeartBeat(false).
     */
    public void checkChatRoom() {
        if (!ChatUtils.isEnabled()) {
            Logger.error(TAG, 1, "clickChatRoom err not show world");
            return;
        }

        long now = System.currentTimeMillis();
        if (now - mLastJoinRoom > mJoinInterval) {
            getInstance().joinChatRoom(false);
            // The time is stamped when the request is sent, not when it succeeds, so a failed join
            // also blocks the next attempt for five minutes.
            mLastJoinRoom = now;
            // The first join since construction or onDestroy marks the room initialized, which
            // initHmsCore checks before joining.
            if (!mIsInitRoom) {
                UserInfoManager.getInstance().observeUnreadCount();
                mIsInitRoom = true;
            }
        } else {
            Logger.info(TAG, 1, "joinChatRoom not ready 5 minutes");
            getInstance().startHeartBeat(false);
        }
    }

    /**
     * Called by HmsManager after a core initializes. Before any checkChatRoom it stops after the
     * refresh. After one, it joins if not yet joined, or repeats code 0 with the current session.
     */
    public void initHmsCore() {
        updateBlackList();
        // The core is up: the badge follows its unread count (checkChatRoom may have asked before).
        UserInfoManager.getInstance().observeUnreadCount();
        if (!mIsInitRoom) {
            return;
        }

        if (!mIsJoinRoom) {
            joinChatRoom(false);
        } else {
            Logger.debug(TAG, 2, "hmsCoreEvent hmscore init");
            EventBus.getDefault().post(new CodeMessage(0, mSessionId));
        }
    }

    /**
     * Volatile because it is read without the lock in fetchUrl and cleared on the main thread by
     * onUpdate.
     */
    private volatile String mUrl;
    /**
     * Consumers waiting for the pending request. The list doubles as the lock for that request.
     */
    private List<ValueConsumer<String>> mReplys = new ArrayList<>();

    /**
     * Answers at once from the cached URL, or queues the consumer. A consumer already queued is
     * not added twice. A null consumer can start a request without being queued.
     */
    public void fetchUrl(final ValueConsumer<String> consumer) {
        if (TextUtils.isEmpty(mUrl)) {
            synchronized (mReplys) {
                // Only the first waiting caller triggers a request, the others are answered with it
                boolean needRequest = false;
                if (mReplys.size() == 0) {
                    needRequest = true;
                }
                if (consumer != null && !mReplys.contains(consumer)) {
                    mReplys.add(consumer);
                }
                if (needRequest) {
                    ChatRoomManager.getInstance().getUserInfo(new ChatManager.IUpdateUserInfoCallback() {
                        @Override
                        public void onResponse(int resultCode, ChatRoomProto.UserInfo userInfo) {
                            // With no user info every waiter gets null and null is stored, so the
                            // next call starts a new request.
                            String url = null;
                            if (userInfo != null) {
                                url = userInfo.getAvatar();
                                Logger.warn(TAG, 1, "fetchUrl, chatUrl=", url, ", uid=", AccountManager.getInstance().getUid());
                            }
                            ValueConsumer<String>[] replies;
                            // The waiters are swapped out under the lock and answered outside it,
                            // so a caller arriving after the clear starts a fresh request instead
                            // of joining a finished one.
                            synchronized (mReplys) {
                                mUrl = url;
                                replies = mReplys.toArray(new ValueConsumer[mReplys.size()]);
                                mReplys.clear();
                            }

                            if (replies != null) {
                                for (ValueConsumer<String> cons : replies) {
                                    cons.accept(url);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            if (consumer != null) {
                consumer.accept(mUrl);
            }
        }
    }

    /**
     * Runs on the main thread. Only a status of 1 with eventName WEEX_DRESS_CHANGE clears the
     * cache, so the next fetchUrl asks the server again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdate(MapPayload map) {
        if (map.status == 1) {
            String eventName = (String) map.data.get("eventName");
            if ("WEEX_DRESS_CHANGE".equals(eventName)) {
                mUrl = null;
            }
        }
    }

    /**
     * Uses the core registered under the WNS user id. The fetch starts from a TaskExecutor worker.
     * A non-success result keeps the previous list.
     */
    public void updateBlackList() {
        final HMSCore core = HmsManager.getInstance().getHmsCore();
        if (core != null) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    core.getBlackList(new HMSDisposableCallback<>(new Function1<HMSResult<List<String>>, Unit>() {
                        @Override
                        public Unit invoke(HMSResult<List<String>> listHMSResult) {
                            if (listHMSResult instanceof HMSResult.Success) {
                                // The whole list is replaced, not merged.
                                mBlackList = ((HMSResult.Success<List<String>>) listHMSResult).getData();
                            }
                            return null;
                        }
                    }));
                }
            });
        }
    }

    /**
     * Linear scan with equals. A null or empty list always gives false.
     */
    public boolean isInBlackList(final String senderUid) {
        if (mBlackList == null || mBlackList.size() == 0) {
            return false;
        }

        for (String item : mBlackList) {
            if (item.equals(senderUid)) {
                return true;
            }
        }

        return false;
    }

    public boolean isAdmin(){
        return mIsAdmin;
    }
}
