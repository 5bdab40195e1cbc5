/*
 * Wraps chat operations for the signed-in account. Messages are sent, added and deleted through
 * the HMSCore that HmsManager returns for the current uid. Profiles are read and updated by
 * protobuf requests sent over WnsAgent, and an avatar is uploaded before its URL is saved as
 * profile data. Each asynchronous result, an HMSResult or a WNS response, is unpacked in an
 * anonymous callback and split into success and failure for one of the listener interfaces
 * declared here. The shared state is the filter given to the message list logic built here and the
 * bubble id, which is 0 until randomBubbleId runs.
 */
package com.tencent.hms;

import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.cos.PublishListener;
import com.tencent.cos.PublishRequest;
import com.tencent.cos.PublishResult;
import com.tencent.cos.PublishTaskManager;
import com.tencent.hms.message.HMSAlertExitSession;
import com.tencent.hms.message.HMSAlertJoinSession;
import com.tencent.hms.message.HMSControlElement;
import com.tencent.hms.message.HMSControlMessage;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSMessageIndex;
import com.tencent.hms.message.HMSMessageListLogic;
import com.tencent.hms.profile.HMSMemberInfo;
import com.tencent.hms.profile.HMSUser;
import com.tencent.hms.session.HMSSession;
import com.tencent.util.PermissionPrefs;
import com.tencent.kapu.chat.list.ChatMessageList;
import com.tencent.kapu.chat.list.ExtensionMessage;
import com.tencent.kapu.event.NamedId;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.wns.WnsAgent;
import com.tencent.wns.ipc.RemoteCallbacks;
import com.tencent.wns.ipc.WnsIpcProtocol;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class ChatManager {
    public static final String TAG = "ChatManager";
    /**
     * Set only by randomBubbleId, so it reads 0 before the first call on this instance.
     */
    protected int mBubbleId;

    /**
     * Receives the single outcome of a message call: the message on success (null after a delete),
     * or the HMSException on failure.
     */
    public interface IMessageCallback {
        void onSuccess(HMSMessage msg);

        void onFail(HMSException exception);
    }


    /**
     * Gets the raw WNS outcome from sendWnsReq: success is true only for response code 0, and data
     * is then the response body; on failure data is null and wnsCode holds the nonzero code.
     */
    public interface IWnsReqCallback {
        void onResponse(boolean success, byte[] data, int wnsCode);
    }

    /**
     * The response is null whenever the WNS call or the avatar upload failed, and code is then
     * that step's result code.
     */
    public interface IUpdateUserInfoCallback {
        void onResponse(int code, proto.ChatRoomProto.UserInfo response);
    }

    public interface IHeartCallback {
        void onResponse(int code, proto.HeartBeatProto.HeartBeatRsp response);
    }

    public interface IHMSUserCallback {
        void onSuccess(List<HMSUser> msg);

        void onFail(HMSException exception);
    }

    public interface ISessionCallback {
        void onSuccess(List<HMSSession> msg);

        void onFail(HMSException exception);
    }

    public interface IHMSResultCallback {
        void onSuccess(HMSResult.Success success);

        void onFail(HMSException exception);
    }

    /**
     * Filter handed to each message list logic built by createMessageListLogic. Non-control
     * messages always get true; control messages are judged by static state on ChatMessageList and
     * by the control element's type.
     */
    private Function1<HMSMessage, Boolean> mMessageFilter = new Function1<HMSMessage, Boolean>() {
        @Override
        public Boolean invoke(HMSMessage m) {
            if (m.isControlMessage()) {

                // While ChatMessageList.resetFlag is set, every control message gets false
                // whatever its kind.
                if(ChatMessageList.resetFlag){
                    Logger.debug(TAG, 2, "mMessageFilter mIsInit:", ChatMessageList.resetFlag);
                    return false;
                }

                HMSControlElement control = ((HMSControlMessage) m).getControl();

                // A join alert gets false when its only joined member is the current account, or
                // once ChatMessageList.joinMessageCount has reached 20; for example, a join of two
                // users while the count is 19 gets true.
                if (control instanceof HMSAlertJoinSession) {
                    List<HMSMemberInfo> joinUsers = ((HMSAlertJoinSession) control).getJoinUsers();
                    if (joinUsers.size() == 1 &&
                            joinUsers.get(0).getUser().getUid().equals(AccountManager.getInstance().getUid())) {
                        return false;
                    }
                    if (ChatMessageList.joinMessageCount >= 20) {
                        return false;
                    }
                }else if(control instanceof HMSAlertExitSession){
                    return false;
                }
            }

            return true;
        }
    };

    /**
     * Delegates to updateUserInfo with an empty nick and forbid -1, so the callback follows
     * updateUserInfo's rules.
     */
    public void setAvatarUserInfo(String avatar ,final IUpdateUserInfoCallback callback){
        updateUserInfo("",avatar,-1,callback);
    }

    public void setForBidUserInfo( int forbid,final IUpdateUserInfoCallback callback){
        updateUserInfo("","",forbid,callback);
    }

    /**
     * Uploads one local file through PublishTaskManager. If the upload reports code 0 the call
     * chains into setAvatarUserInfo with the returned URL, so the callback fires later from the
     * profile update; a nonzero upload code fires it at once with that code and a null response.
     */
    public void uploadAvatar(final String path, final IUpdateUserInfoCallback callback) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        PublishRequest request = new PublishRequest();
        request.fileType = 2;
        request.filePaths = paths;
        request.cmd = "cmshowar_cos_auth.apply_upload_file";
        request.needCompress = false;
        PublishTaskManager.getInstance().publishFile(BaseApplication.getContext(), request, new PublishListener() {
            @Override
            public void onPublishProgress(int requestId, String filePath, int singlePercent, long totalPercent) {
                // Progress is only logged, and only with debug logging on; it never reaches the
                // callback.
                if (Logger.isDebugEnabled()) {
                    Logger.info(TAG, 2, "onPublishProgress singlePercent : " + singlePercent);
                    Logger.info(TAG, 2, "onPublishProgress totalPercent : " + totalPercent);
                    Logger.info(TAG, 2, "onPublishProgress filePath : " + filePath);
                }
            }

            @Override
            public void onPublishComplete(int requestId, PublishResult result) {
                if (Logger.isDebugEnabled()) {
                    Logger.info(TAG, 2, "\u4e0a\u4f20\u5934\u50cf\u7ed3\u679c : " + result.code);
                    Logger.info(TAG, 2, "\u4e0a\u4f20\u5934\u50cfUrl : " + result.urls.toString());
                    Logger.info(TAG, 2, "\u4e0a\u4f20\u5934\u50cfrequestId : " + requestId);
                }
                // Unlike the lines above, this summary is logged whatever the debug setting.
                Logger.debug(TAG, 1, "[saveFace] result=", result.code + " msg:" + result.message);
                if (result.code == 0) {
                    // The uploaded URL is looked up under the same local path that was submitted
                    // in the request.
                    String avatarUrl = result.urls.get(path);
                    ChatManager.this.setAvatarUserInfo(avatarUrl, callback);
                } else {
                    callback.onResponse(result.code, null);
                }
            }
        });
    }

    /**
     * Builds a UserInfo from the three fields, wraps it in SetUserInfoReq and sends it as
     * chatroom.SetUserInfo. The reply is parsed as GetUserInfoRsp and the entry for the current
     * account's uid goes to the callback with the WNS code; if parsing throws, the error is only
     * logged and the callback is not called.
     */
    public void updateUserInfo(String nick, String avatar, int forbid, final IUpdateUserInfoCallback callback) {
        proto.ChatRoomProto.UserInfo userInfo = proto.ChatRoomProto.UserInfo.newBuilder()
                .setAvatar(avatar).setNick(nick).setForbid(forbid).build();
        proto.ChatRoomProto.SetUserInfoReq req = proto.ChatRoomProto.SetUserInfoReq.newBuilder().setUserInfo(userInfo).build();
        sendWnsReq("chatroom.SetUserInfo", req.toByteArray(), new IWnsReqCallback() {
            @Override
            public void onResponse(boolean success, byte[] data, int wnsCode) {
                if (success) {
                    Logger.info(TAG, 1, "HMS_SET_USERINFO succ");
                    try {
                        proto.ChatRoomProto.GetUserInfoRsp getUserInfoRsp = proto.ChatRoomProto.GetUserInfoRsp.parseFrom(data);
                        proto.ChatRoomProto.UserInfo userInfo = getUserInfoRsp.getUserInfoMap().get(AccountManager.getInstance().getUid());
                        callback.onResponse(wnsCode, userInfo);
                    } catch (Exception e) {
                        Logger.error(TAG, 1, "HMS_SET_USERINFO e=" + e.toString());
                    }
                } else {
                    callback.onResponse(wnsCode, null);
                }
            }
        });
    }

    /**
     * Requests the current account's own profile and answers with that uid's entry from the
     * returned map; the callback rules match updateUserInfo.
     */
    public void getUserInfo(final IUpdateUserInfoCallback callback) {
        proto.ChatRoomProto.GetUserInfoReq req = proto.ChatRoomProto.GetUserInfoReq.newBuilder()
                .setUid(AccountManager.getInstance().getUid()).build();
        sendWnsReq("chatroom.GetUserInfo", req.toByteArray(), new IWnsReqCallback() {
            @Override
            public void onResponse(boolean success, byte[] data, int wnsCode) {
                if (success) {
                    Logger.info(TAG, 1, "HMS_GET_USERINFO succ");
                    try {
                        proto.ChatRoomProto.GetUserInfoRsp getUserInfoRsp = proto.ChatRoomProto.GetUserInfoRsp.parseFrom(data);
                        proto.ChatRoomProto.UserInfo userInfo = getUserInfoRsp.getUserInfoMap().get(AccountManager.getInstance().getUid());
                        callback.onResponse(wnsCode, userInfo);
                    } catch (Exception e) {
                        Logger.error(TAG, 1, "HMS_GET_USERINFO e=" + e.toString());
                    }
                } else {
                    callback.onResponse(wnsCode, null);
                }
            }
        });
    }

    /**
     * Requests profiles for every uid in one call, but only the entry for the first uid in the
     * list reaches the callback. With an empty list, get(0) throws inside the try, so the error is
     * logged and the callback is never called.
     */
    public void getUserInfo(List<String> uids, final IUpdateUserInfoCallback callback) {
        proto.ChatRoomProto.GetUserInfoReq req = proto.ChatRoomProto.GetUserInfoReq.newBuilder()
                .addAllUids(uids).build();
        sendWnsReq("chatroom.GetUserInfo", req.toByteArray(), new IWnsReqCallback() {
            @Override
            public void onResponse(boolean success, byte[] data, int wnsCode) {
                if (success) {
                    Logger.info(TAG, 1, "HMS_GET_USERINFO succ");
                    try {
                        proto.ChatRoomProto.GetUserInfoRsp getUserInfoRsp = proto.ChatRoomProto.GetUserInfoRsp.parseFrom(data);
                        proto.ChatRoomProto.UserInfo userInfo = getUserInfoRsp.getUserInfoMap().get(uids.get(0));
                        callback.onResponse(wnsCode, userInfo);
                    } catch (Exception e) {
                        Logger.error(TAG, 1, "HMS_GET_USERINFO e=" + e.toString());
                    }
                } else {
                    callback.onResponse(wnsCode, null);
                }
            }
        });
    }

    /**
     * Every shorter overload delegates to the nine-argument sendMessage and fills what it lacks
     * with a null desc, a null element, an empty mention list, a null extension and isTransparent
     * false.
     */
    public void sendMessage(String sid, int category, String elementName, Object element, IMessageCallback callback) {
        sendMessage(sid, category, elementName, null, element, Collections.emptyList(), null, false, callback);
    }

    public void sendMessage(String sid, int category, String customStr, IMessageCallback callback) {
        sendMessage(sid, category, customStr, null, null, Collections.emptyList(), null, false, callback);
    }

    public void sendMessage(String sid, int category, String customStr, List<String> mentionedUidList, IMessageCallback callback) {
        sendMessage(sid, category, customStr, null, null, mentionedUidList, null, false, callback);
    }

    public void sendMessage(String sid, int category, String elementName, Object element, Object extension, IMessageCallback callback) {
        sendMessage(sid, category, elementName, null, element, Collections.emptyList(), extension, false, callback);
    }

    public void sendMessage(String sid, int category, String customStr, String desc, IMessageCallback callback) {
        sendMessage(sid, category, customStr, desc, null, Collections.emptyList(), null, false, callback);
    }

    public void sendMessage(String sid, int category, String customStr, String desc, Object element, IMessageCallback callback) {
        sendMessage(sid, category, customStr, desc, element, Collections.emptyList(), null, false, callback);
    }

    /**
     * Resolves the HMSCore for the current account's uid. If there is none, the method returns
     * without sending and the callback is never called. Otherwise Success passes the sent
     * HMSMessage to onSuccess, and Fail passes its HMSException to onFail and logs the code,
     * message and cause.
     */
    public void sendMessage(String sid, int category, String elementName, String desc, Object element, List<String> mentionedUidList, Object extension, boolean isTransparent, IMessageCallback callback) {
        HmsManager hmsManager = HmsManager.getInstance();
        HMSCore hms = hmsManager.getHmsCore(AccountManager.getInstance().getUid());
        if (hms != null) {
            hms.sendMessage(sid, category, elementName, desc, element, mentionedUidList, extension, isTransparent, new HMSDisposableCallback<HMSResult<HMSMessage>>(
                    new Function1<HMSResult<HMSMessage>, Unit>() {
                        @Override
                        public Unit invoke(HMSResult<HMSMessage> hmsResult) {
                            // A result that is neither Success nor Fail reaches neither callback
                            // method.
                            if (hmsResult instanceof HMSResult.Success) {
                                HMSMessage data = ((HMSResult.Success<HMSMessage>) hmsResult).getData();
                                Logger.debug(TAG, 2, "sendMessage success data:", data);
                                callback.onSuccess(data);
                            } else if (hmsResult instanceof HMSResult.Fail) {
                                HMSException error = ((HMSResult.Fail<HMSMessage>) hmsResult).getError();
                                callback.onFail(error);
                                Logger.error(TAG, 1, "sendMessage fail code:", error.getCode(), ",msg:", error.getMessage(), ",cause:", error.getCause());
                            }
                            // Returning null meets the Kotlin Function1 return type from Java.
                            return null;
                        }
                    }));
        }
    }

    /**
     * Same core lookup and result dispatch as sendMessage, but callback may be null here; each
     * branch checks it before calling, and a failure is still logged.
     */
    public void sendLocalMessage(HMSMessage msg, IMessageCallback callback) {
        HmsManager hmsManager = HmsManager.getInstance();
        HMSCore hms = hmsManager.getHmsCore(AccountManager.getInstance().getUid());
        if (hms != null) {
            hms.sendLocalMessage(msg, true, new HMSDisposableCallback<HMSResult<HMSMessage>>(
                    new Function1<HMSResult<HMSMessage>, Unit>() {
                        @Override
                        public Unit invoke(HMSResult<HMSMessage> hmsResult) {
                            if (hmsResult instanceof HMSResult.Success) {
                                HMSMessage data = ((HMSResult.Success<HMSMessage>) hmsResult).getData();
                                Logger.debug(TAG, 2, "sendLocalMessage success data:", data);
                                if (callback != null) {
                                    callback.onSuccess(data);
                                }
                            } else if (hmsResult instanceof HMSResult.Fail) {
                                HMSException error = ((HMSResult.Fail<HMSMessage>) hmsResult).getError();
                                if (callback != null) {
                                    callback.onFail(error);
                                }
                                Logger.error(TAG, 1, "sendLocalMessage fail code:", error.getCode(), ",msg:", error.getMessage(), ",cause:", error.getCause());
                            }
                            return null;
                        }
                    }));
        }
    }

    /**
     * Chooses paging by session type, then asks the core for a list logic that applies
     * mMessageFilter. A C2C session gets unreadCount 5 with pages of 50; every other type gets
     * unreadCount 0 with pages of 100.
     */
    public HMSMessageListLogic createMessageListLogic(HMSCore hms, String sid, HMSSession.Type type) {
        int unreadCount;
        int onePageSize;
        if (type == HMSSession.Type.C2C) {
            unreadCount = 5;
            onePageSize = 50;
        } else {
            unreadCount = 0;
            onePageSize = 100;
        }

        return hms.createMessageListLogic(sid, null, onePageSize, unreadCount,
                Integer.MAX_VALUE, true, mMessageFilter);
    }

    /**
     * Uses the supplied core or, when it is null, the core for the current account's uid, and
     * passes refreshFlag straight to getUsers. Success hands the user list to onSuccess and Fail
     * hands the HMSException to onFail, without logging.
     */
    public void getHMSUserByUidList(HMSCore hmsCore, boolean refreshFlag, List<String> uids, IHMSUserCallback callback) {
        HMSCore hms = hmsCore;
        if (hms == null) {
            HmsManager hmsManager = HmsManager.getInstance();
            hms = hmsManager.getHmsCore(AccountManager.getInstance().getUid());
        }
        hms.getUsers(uids, refreshFlag, new HMSDisposableCallback(new Function1<HMSResult<List<HMSUser>>, Unit>() {
            @Override
            public Unit invoke(HMSResult<List<HMSUser>> hmsResult) {
                if (hmsResult instanceof HMSResult.Success) {
                    List<HMSUser> data = ((HMSResult.Success<List<HMSUser>>) hmsResult).getData();
                    callback.onSuccess(data);
                } else if (hmsResult instanceof HMSResult.Fail) {
                    HMSException error = ((HMSResult.Fail<List<HMSUser>>) hmsResult).getError();
                    callback.onFail(error);
                }
                return null;
            }
        }));
    }

    /**
     * The supplied core is used directly with no fallback lookup, so it must not be null; both
     * boolean arguments are fixed at false.
     */
    public void getHMSSessionBySid(HMSCore hmsCore, List<String> sids, ISessionCallback callback) {
        hmsCore.getSessionListBySid(sids, false, false, new HMSDisposableCallback(new Function1<HMSResult<List<HMSSession>>, Unit>() {
            @Override
            public Unit invoke(HMSResult<List<HMSSession>> hmsResult) {
                if (hmsResult instanceof HMSResult.Success) {
                    List<HMSSession> data = ((HMSResult.Success<List<HMSSession>>) hmsResult).getData();
                    callback.onSuccess(data);
                } else if (hmsResult instanceof HMSResult.Fail) {
                    HMSException error = ((HMSResult.Fail<List<HMSSession>>) hmsResult).getError();
                    callback.onFail(error);
                }
                return null;
            }
        }));
    }

    /**
     * Sends one WNS command as the current account and reports through callback. A null or empty
     * uid makes it return at once with no callback. The uid must also parse as a long, since it
     * becomes the uin too: "10001" gives uin 10001, while a non-numeric uid throws
     * NumberFormatException to the caller before anything is sent.
     */
    public void sendWnsReq(final String cmd, final byte[] data, final IWnsReqCallback callback) {
        String uid = AccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        WnsIpcProtocol.IpcRequest requestPkg = new WnsIpcProtocol.IpcRequest();
        requestPkg.setUid(uid);
        requestPkg.setUin(Long.parseLong(uid));
        requestPkg.setData(data);
        requestPkg.setCmd(cmd);

        WnsAgent.getAgent().sendRequest(requestPkg, new RemoteCallbacks.TransferCallback() {
            @Override
            public void onTransferFinished(WnsIpcProtocol.IpcRequest req, WnsIpcProtocol.IpcResponse rsp) {
                // Only response code 0 counts as success and carries rsp.getData(); any other code
                // gives the callback a null body with that code.
                if (rsp.getCode() == 0) {
                    Logger.info(TAG, 2, "sendWnsReq suc cmd=" + cmd);
                    callback.onResponse(true, rsp.getData(), rsp.getCode());
                } else {
                    Logger.error(TAG, 2, "sendWnsReq fail cmd=" + cmd + " code=" + rsp.getCode());
                    callback.onResponse(false, null, rsp.getCode());
                }
            }
        });
    }

    /**
     * Picks a bubble id once per day of the year and keeps it in PermissionPrefs so later calls on
     * the same day reuse it. On day 45 with stored day 44, nextInt(7) + 1 yields 1 to 7, say 3,
     * and 45 and 3 are stored; another call on day 45 reads 3 back. The fallback 1 applies only
     * when the stored day matches but no index is stored.
     */
    public void randomBubbleId(){
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // The stored day defaults to 0, which DAY_OF_YEAR (1 to 366) never equals, so the first
        // call always draws a new id.
        int lastDay = (int) PermissionPrefs.get("room_bub_day", 0);
        if (day != lastDay) {
            mBubbleId = new Random().nextInt(7) + 1;
            PermissionPrefs.put("room_bub_day",day);
            PermissionPrefs.put("room_bub_index",mBubbleId);
        }else{
            mBubbleId = (int) PermissionPrefs.get("room_bub_index",1);
        }
    }
    /**
     * Returns the id chosen by randomBubbleId, or 0 if it has not run yet.
     */
    public int getBubbleId(){
        return mBubbleId;
    }

    /**
     * Adds a local message with category 0 and no desc, element or mentions, so only elementName
     * and the extension carry content.
     */
    public void addLocalMessage(String sid, String elementName, ExtensionMessage extension, IMessageCallback callback) {
        addLocalMessage(sid, 0, elementName, null, null, Collections.emptyList(), extension, callback);
    }

    /**
     * Same dispatch as sendMessage, but it calls addLocalMessage on the core, which takes no
     * isTransparent flag. With no core for the current uid nothing is added and the callback is
     * never called.
     */
    public void addLocalMessage(String sid, int category, String elementName, String desc, Object element, List<String> mentionedUidList, Object extension, IMessageCallback callback) {
        HmsManager hmsManager = HmsManager.getInstance();
        HMSCore hms = hmsManager.getHmsCore(AccountManager.getInstance().getUid());
        if (hms != null) {
            hms.addLocalMessage(sid, category, elementName, desc, element, mentionedUidList, extension, new HMSDisposableCallback<HMSResult<HMSMessage>>(
                    new Function1<HMSResult<HMSMessage>, Unit>() {
                        @Override
                        public Unit invoke(HMSResult<HMSMessage> hmsResult) {
                            if (hmsResult instanceof HMSResult.Success) {
                                HMSMessage data = ((HMSResult.Success<HMSMessage>) hmsResult).getData();
                                Logger.debug(TAG, 2, "sendMessage success data:", data);
                                callback.onSuccess(data);
                            } else if (hmsResult instanceof HMSResult.Fail) {
                                HMSException error = ((HMSResult.Fail<HMSMessage>) hmsResult).getError();
                                callback.onFail(error);
                                Logger.error(TAG, 1, "sendMessage fail code:", error.getCode(), ",msg:", error.getMessage(), ",cause:", error.getCause());
                            }
                            return null;
                        }
                    }));
        }
    }

    /**
     * Deletes the stored message at index through the current account's core; with no core nothing
     * happens and no callback fires.
     */
    public void deleteLocalMessage(HMSMessageIndex index, IMessageCallback callback) {
        HmsManager hmsManager = HmsManager.getInstance();
        HMSCore hms = hmsManager.getHmsCore(AccountManager.getInstance().getUid());
        if (hms != null) {
            hms.deleteLocalMessage(index, new HMSDisposableCallback<HMSResult<Unit>>(
                    new Function1<HMSResult<Unit>, Unit>() {
                        @Override
                        public Unit invoke(HMSResult<Unit> hmsResult) {
                            if (hmsResult instanceof HMSResult.Success) {
                                // On success a NamedId built from 1 and the message's client key
                                // is posted on the default EventBus before onSuccess, which gets
                                // null because a delete yields no message.
                                EventBus.getDefault().post(new NamedId(1, index.getClientKey()));
                                callback.onSuccess(null);
                            } else if (hmsResult instanceof HMSResult.Fail) {
                                HMSException error = ((HMSResult.Fail<Unit>) hmsResult).getError();
                                callback.onFail(error);
                                Logger.error(TAG, 1, "deleteLocalMessage fail code:",
                                        error.getCode(), ",msg:", error.getMessage(), ",cause:", error.getCause());
                            }
                            return null;
                        }
                    }));
        }
    }

    /**
     * Adds uid to the blacklist when isBlack is true and removes it otherwise, using getHmsCore()
     * with no uid rather than the uid lookup used elsewhere in this class. Both branches pass the
     * Success result itself to onSuccess and the HMSException to onFail, without logging.
     */
    public void addOrRemoveBlack(String uid, boolean isBlack, IHMSResultCallback callback) {
        if (isBlack) {
            HmsManager.getInstance().getHmsCore().addToBlackList(uid, new HMSDisposableCallback<HMSResult<Unit>>(
                    new Function1<HMSResult<Unit>, Unit>() {
                        @Override
                        public Unit invoke(HMSResult<Unit> hmsResult) {
                            if (hmsResult instanceof HMSResult.Success) {
                                callback.onSuccess((HMSResult.Success) hmsResult);
                            } else if (hmsResult instanceof HMSResult.Fail) {
                                HMSException error = ((HMSResult.Fail<Unit>) hmsResult).getError();
                                callback.onFail(error);
                            }
                            return null;
                        }
                    }));
        } else {
            HmsManager.getInstance().getHmsCore().removeFromBlackList(uid, new HMSDisposableCallback<HMSResult<Unit>>(
                    new Function1<HMSResult<Unit>, Unit>() {
                        @Override
                        public Unit invoke(HMSResult<Unit> hmsResult) {
                            if (hmsResult instanceof HMSResult.Success) {
                                callback.onSuccess((HMSResult.Success) hmsResult);
                            } else if (hmsResult instanceof HMSResult.Fail) {
                                HMSException error = ((HMSResult.Fail<Unit>) hmsResult).getError();
                                callback.onFail(error);
                            }
                            return null;
                        }
                    }));
        }
    }
}
