/*
 * Produces and uploads a default avatar image for the current user through a chain of asynchronous
 * steps. start listens for the UserAvatarComplete event and asks the dress-resource checker to
 * prepare. A successful check result is stored, the observer is attached, and a UserAvatar request
 * with a save path is dispatched. When the completion event arrives, the saved file is uploaded,
 * the user is queried again, and the avatar goes to the callback. Failures at each step go to the
 * callback's onFail, so setCallback must run before start; cancelCheck detaches the observer.
 */
package com.tencent.kapu.chat;

import com.tencent.common.log.Logger;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.NativeObserver;
import com.tencent.hms.ChatManager;
import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSException;
import com.tencent.hms.profile.HMSUser;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.event.TextHolder;
import com.tencent.kapu.feeds.publish.KapuAvatarDressRscChecker;
import com.tencent.kapu.managers.UserInfoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import proto.ChatRoomProto;

public class DefaultAvatarUpdater implements NativeObserver.Listener, KapuAvatarDressRscChecker.AvatarResultCallback {
    private ChatRoomManager.IDefaultAvatarCheck callback;
    /**
     * Receives native events for this object, but only once onResult adds it to
     * FollowStateManager.
     */
    private NativeObserver avatarChecker = new NativeObserver(this);
    private KapuAvatarDressRscChecker avatarPublisher = new KapuAvatarDressRscChecker();
    /**
     * Result of the last successful resource check; it supplies the role, dress and face fields
     * used by createAvatar.
     */
    private JSONObject avatarCheckResult;

    public void setCallback(ChatRoomManager.IDefaultAvatarCheck callback) {
        this.callback = callback;
    }

    public void start() {
        this.avatarChecker.addEventName("UserAvatarComplete");
        this.avatarPublisher.prepareAvatar(this);
    }

    /**
     * Dispatches a type-1 UserAvatar request at 110 by 220 for the current uid. The role id, dress
     * ids and face data are copied only when a check result exists. Any exception while building
     * the request goes to onFail.
     */
    private void createAvatar() {
        try {
            Logger.info("ChatDefaultAvatarUpdate", 1, "ready to create avatar");
            JSONObject json = new JSONObject();
            json.put("uid", UserInfoManager.getInstance().getCurrentUserInfo().uid);
            json.put("type", 1);
            JSONObject size = new JSONObject();
            size.put("w", 110);
            size.put("h", 220);
            json.put("size", size);
            if (this.avatarCheckResult != null) {
                json.put("roleId", this.avatarCheckResult.optInt("roleId"));
                json.put("dressIds", this.avatarCheckResult.optJSONArray("dressIds"));
                json.put("faceDataUrl", this.avatarCheckResult.optString("faceDataUrl"));
            }

            JSONObject param = new JSONObject();
            String path = buildSavePath();
            param.put("savePath", path);
            json.put("param", param);
            Logger.info("ChatDefaultAvatarUpdate", 1, "chat useravatar =" + json);
            FollowStateManager.getInstance().dispatchEvent("UserAvatar", json);
        } catch (Exception e) {
            this.callback.onFail(e);
        }

    }

    /**
     * E.g. uid u1 at millisecond time 1000 gives savedResDir + "u1" + separator + "1000.png". The
     * time stamp gives each render its own file.
     */
    public static String buildSavePath() {
        return StoragePaths.savedResDir + UserInfoManager.getInstance().getCurrentUserInfo().uid + File.separator + System.currentTimeMillis() + ".png";
    }

    @Override
    public void onResult(int retCode, JSONObject data) {
        Logger.info("ChatDefaultAvatarUpdate", 1, new Object[]{"[onCheckResult], retCode:" + retCode + ",data:" + data});
        // Only retCode 0 continues. The observer is added before the request is dispatched, so it
        // is ready for the completion event.
        if (retCode == 0) {
            this.avatarCheckResult = data;
            FollowStateManager.getInstance().addObserver(this.avatarChecker);
            this.createAvatar();
        } else {
            this.callback.onFail(new Exception(retCode + " onCheckResult"));
        }

    }

    @Override
    public void onEvent(String evName, JSONObject data) {
        try {
            // Only type-1 events are handled. A missing result object makes optString throw, and
            // the catch turns that into onFail.
            int type = data.optInt("type");
            if (type == 1) {
                Logger.info("ChatDefaultAvatarUpdate", 1, new Object[]{"result:" + data});
                JSONObject result = data.optJSONObject("result");
                final String path = result.optString("path");
                ChatRoomManager.getInstance().uploadAvatar(path, new ChatManager.IUpdateUserInfoCallback() {
                    @Override
                    public void onResponse(int code, ChatRoomProto.UserInfo response) {
                        Logger.debug("ChatDefaultAvatarUpdate", 1, "uploadAvatar code:", code, ", info: ", response);
                        // A failed upload is reported through onFail.
                        if (code == 0 && response != null) {
                            // On a successful upload, the user is looked up again by the uid in
                            // the server's response.
                            DefaultAvatarUpdater.this.queryUserAvatar(response.getUid());
                        } else {
                            DefaultAvatarUpdater.this.callback.onFail(new Exception(code + " uploadAvatar"));
                        }

                    }
                });
            }
        } catch (Exception e) {
            Logger.error("ChatDefaultAvatarUpdate", 1, e, new Object[0]);
            this.callback.onFail(e);
        }

    }

    /**
     * Looks up a single user. The uid is posted on EventBus as a TextHolder before the list is
     * checked. A null or empty list calls neither onSuccess nor onFail.
     */
    public void queryUserAvatar(final String uid) {
        List<String> uids = new ArrayList();
        uids.add(uid);
        ChatRoomManager.getInstance().getHMSUserByUidList(null, false, uids, new ChatManager.IHMSUserCallback() {
            @Override
            public void onSuccess(List<HMSUser> users) {
                EventBus.getDefault().post(new TextHolder(uid));
                if (users != null && users.size() > 0) {
                    DefaultAvatarUpdater.this.callback.onSuccess((users.get(0)).getAvatar(), true);
                }

            }

            @Override
            public void onFail(HMSException e) {
                Logger.error("ChatDefaultAvatarUpdate", 1, "updateUserInfo:", e);
                DefaultAvatarUpdater.this.callback.onFail(e);
            }
        });
    }

    /**
     * Only detaches the observer added in onResult; nothing here stops the checker or an upload
     * already started.
     */
    public void cancelCheck() {
        FollowStateManager.getInstance().removeObserver(this.avatarChecker);
    }
}
