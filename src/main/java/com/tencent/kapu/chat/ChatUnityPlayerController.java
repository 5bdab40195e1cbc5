/*
 * Drives a two-avatar chat scene by turning user profiles into role and dress JSON, sending it out
 * as FollowStateManager events, and queueing preset animations that are played one at a time.
 * initAvatar uses cached or default UserInfo, hides the player and dispatches "OpenC2CEvent". When
 * an "OpenC2CEvent" reply with ret 0 and no roleData reaches the observer, message 1001 makes
 * handleMessage show the player and call playEnterAction, and uids that got defaults are fetched
 * so changeAvatar can send real data. checkPlayAction sends the head of actionTasks as
 * "C2CPlayAnimate"; a matching incoming event removes that task and plays the next. release must
 * run last to detach the observer and drop pending messages.
 */
package com.tencent.kapu.chat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.log.Logger;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.BaseObserver;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.rscdata.ContentUpdateHandler;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so the main-looper SafeHandler below delivers message 1001 to
 * handleMessage on the main thread.
 */
public class ChatUnityPlayerController implements Handler.Callback {

    /**
     * Built from PrivateChatPage.TAG so this controller's log lines share the chat page prefix.
     */
    private static final String TAG = PrivateChatPage.TAG + "_ChatUnityPlayerController";

    /**
     * Set to null by release, after which every public play and init method returns at once.
     */
    private CmShowUnityPlayer unityPlayer;
    /**
     * Pending animation queue. Index 0 is the task checkPlayAction sends. A task leaves the queue
     * when a "C2CPlayAnimate" event with its action id arrives, or when its resource is missing
     * from the cache.
     */
    private List<ActionTask> actionTasks;
    /**
     * Static, so every controller instance shares it; keyed by uid. Only fetchUserInfo writes to
     * it, and only for users whose response carries a dressids array, so each cached entry has
     * non-null dressIds. Nothing here ever evicts an entry.
     */
    private static HashMap<String, UserInfo> userInfoCache = new HashMap<>();
    /**
     * Uids that initAvatar had to fill with defaults. They are fetched once a successful
     * "OpenC2CEvent" reply arrives.
     */
    private List<String> pendingUids = new ArrayList<>();
    /**
     * Either 0 or 1. checkPlayAction sets it to 0 when it sends pageCount or sendType and to 1
     * when it sends lastIndex or cooldown. Any other action id leaves it unchanged. It starts at
     * 0.
     */
    private int actionState = 0;
    /**
     * Holds the last value given to setInputBarShow. It is used to detect changes there, and to
     * choose which preset pair playEnterAction and the observer queue.
     */
    private boolean inputBarShown;
    /**
     * The task most recently sent by checkPlayAction. Nothing clears it, so isActionPlaying
     * reports on the last sent task even after it finishes.
     */
    private ActionTask currentTask;
    /**
     * Set only by release. It stops the network callback, initAvatar's dispatch and the observer
     * from acting on a torn-down controller.
     */
    private boolean destroyed;
    /**
     * Stored by initAvatar. These uids are used by the code paths that take no uid parameters:
     * sitDownForce, setInputBarShow, the observer and handleMessage.
     */
    private String selfUin;
    private String friendUin;
    /**
     * Together with lastActionTime, this lets the observer ignore the same action id if it arrives
     * again within 1000 ms.
     */
    private int lastActionId;
    private long lastActionTime;
    /**
     * Bound to the main looper with this class as callback. release removes all its messages.
     */
    private SafeHandler handler = new SafeHandler(Looper.getMainLooper(),this);
    /**
     * Told about stand-up and sit-down actions when checkPlayAction sends them. It may be null,
     * and each call checks for that.
     */
    private ActionListener callback;

    /**
     * The eventListener field initializer runs before this constructor body, so the observer is
     * already non-null when it is registered. It then subscribes to the three event names its
     * onEvent handles.
     */
    public ChatUnityPlayerController(CmShowUnityPlayer unityPlayer,ActionListener cb) {
        this.unityPlayer = unityPlayer;
        this.actionTasks = new ArrayList<>();
        this.callback = cb;
        FollowStateManager.getInstance().addObserver(eventListener);
        eventListener.addEventName("OpenC2CEvent");
        eventListener.addEventName("C2CPChangeAvatar");
        eventListener.addEventName("C2CPlayAnimate");
    }

    //获取用户批量数据
    public void fetchUserInfo(List<String> uids, final UserInfoManager.UserInfoResultCallback callback) {

        // Returns without calling the callback on a null or empty list. For uids ["a","b"] the
        // body is
        // {"uids":[{"uid":"a","maskIds":[1]},{"uid":"b","maskIds":[1]}],"param1":{"detail":0}},
        // sent as UTF-8 bytes. A throw while building or sending goes to the outer catch and is
        // only logged.
        try {
            if (uids == null || uids.isEmpty()) {
                return;
            }
            Logger.info(TAG, 1, "fetchUserInfo uids.size:" + uids.size());

            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            for (int i = 0; i < uids.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("uid", String.valueOf(uids.get(i)));
                item.put("maskIds", new JSONArray().put(1));
                jsonArray.put(item);
            }
            jsonObject.put("uids", jsonArray);
            JSONObject param1 = new JSONObject("{\"detail\":0}");
            jsonObject.put("param1", param1);
            byte[] userInfoByte = jsonObject.toString().getBytes("UTF-8");
            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_userinfo.get_users_info",
                    userInfoByte,
                    new WnsRequestListener<byte[]>() {
                        @Override
                        public void notifyResult(WnsRequestListener.RequestFlags flags, int requestCode, Object tag, byte[] bytes) {

                            Logger.info(TAG, 1, "getUserInfo onUISuccess");
                            try {
                                // After release the response is dropped and the callback is never
                                // called.
                                if (destroyed) {
                                    return;
                                }
                                String strJson = new String(bytes, "UTF-8");
                                JSONObject objJson = new JSONObject(strJson);
                                Logger.info(TAG, 1, "getUserInfo strJson:" + strJson);
                                // A missing or empty "data" array counts as failure and reports
                                // (false, null).
                                JSONArray dataArray = objJson.optJSONArray("data");
                                if (dataArray != null && dataArray.length() > 0) {
                                    List<UserInfo> userInfoList = new ArrayList<>();
                                    for (int j = 0; j < dataArray.length(); j++) {
                                        JSONObject userJson = dataArray.optJSONObject(j);
                                        if (userJson != null) {
                                            UserInfo userInfo = new UserInfo();
                                            // optString gives an empty string when "uid" is
                                            // absent, so such a user is keyed under "" if it gets
                                            // cached.
                                            userInfo.uid = userJson.optString("uid");
                                            userInfo.roleId = userJson.optInt("roleid");
                                            userInfo.faceUrl = userJson.optString("faceData");
                                            // Without a dressids array the user still goes into
                                            // the result list but is not cached, and dressIds
                                            // keeps whatever UserInfo starts with.
                                            JSONArray dressArray = userJson.optJSONArray("dressids");
                                            if (dressArray != null) {
                                                int count = dressArray.length();
                                                userInfo.dressIds = new int[count];
                                                for (int k = 0; k < count; k++) {
                                                    userInfo.dressIds[k] = dressArray.optInt(k);
                                                }
                                                // The object is cached before its DIY dresses are
                                                // parsed. Because the cache holds the same
                                                // reference, the mDiyDresses set below is visible
                                                // through the cache too.
                                                userInfoCache.put(userInfo.uid, userInfo);
                                            }
                                            // Each DIY entry maps JSON "id" to dressId and JSON
                                            // "url" to dressName. changeAvatar later uses
                                            // dressName as the download URL.
                                            JSONArray diys = userJson.optJSONArray("diyDressList");
                                            if (diys != null && diys.length() > 0) {
                                                int count = diys.length();
                                                userInfo.mDiyDresses = new UserInfo.DiyDress[count];
                                                for (int k = 0; k < count; k++) {
                                                    // A non-object array element makes optJSONObject
                                                    // return null, so the next line throws. The catch
                                                    // below then reports failure for the whole batch.
                                                    JSONObject dress = diys.optJSONObject(k);
                                                    UserInfo.DiyDress ddt = new UserInfo.DiyDress();
                                                    ddt.dressId = dress.optInt("id");
                                                    ddt.dressName = dress.optString("url");
                                                    userInfo.mDiyDresses[k] = ddt;
                                                }
                                            }
                                            userInfoList.add(userInfo);
                                        }
                                    }
                                    // Success is reported even if the list ends up empty because
                                    // every data element was a non-object.
                                    if (callback != null) {
                                        callback.onGetUserInfo(true, userInfoList);
                                    }
                                } else if (callback != null) {
                                    callback.onGetUserInfo(false, null);
                                }
                            } catch (Exception e) {
                                // Any parse error, including bad UTF-8 or invalid JSON, is logged
                                // and reported as (false, null).
                                Logger.exception(TAG, 1, e, new Object[0]);
                                if (callback != null) {
                                    callback.onGetUserInfo(false, null);
                                }
                            }
                        }

                        @Override
                        public int getStatus() {
                            return 0;
                        }

                        @Override
                        public void notifyEvent(WnsRequestListener.RequestFlags flags, int requestCode, long retCode, String errMsg, Object tag) {
                            // This path only logs, so callers get no onGetUserInfo call when the
                            // request fails here.
                            Logger.info(TAG, 1, "getUserInfo onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
                        }
                    });

        } catch (Throwable t) {
            Logger.exception(TAG, 1, t, new Object[0]);
        }
    }

    /**
     * Fallback profile for a uid missing from the cache: a fixed role id and eight fixed dress
     * ids, with no face URL and no DIY dresses. initAvatar uses it so the scene can open before
     * real data arrives.
     */
    public static UserInfo createDefaultUserInfo(String aUin) {
        UserInfo info = new UserInfo();
        info.roleId = 3000055;
        info.uid = aUin;
        info.dressIds = new int[] {
                3000604,
                3000605,
                3000606,
                3000607,
                3000608,
                3000420,
                3000421,
                3000536,
        };
        return info;
    }

    /**
     * Rebuilds both avatars from cached data only. It returns without a dispatch if either uid is
     * not cached. Every role (type 1) and dress (type 2) id is looked up in ResourceCacheManager,
     * and any miss sets checkRes. Face (type 6) and DIY (type 12) items are built locally and
     * never set checkRes. With all resources present it dispatches "C2CPChangeAvatar" with
     * roleData ordered self first, then friend.
     */
    private void changeAvatar(String aSelfUin, String aFriendUin) {
        Logger.info(TAG, 1, "initAvatar selfUin:" + aSelfUin + " friendUin:" + aFriendUin);
        UserInfo selfUserInfo = userInfoCache.get(aSelfUin);
        UserInfo friendUserInfo = userInfoCache.get(aFriendUin);

        if (selfUserInfo == null || friendUserInfo == null) {
            Logger.error(TAG, 1, "changeAvatar selfUserInfo == null || friendUserInfo == null");
            return;
        }

        boolean checkRes = false;
        ResourceCacheManager resourceCacheManager = ResourceCacheManager.getInstance();
        List<KapuRscItem> result = new ArrayList<>();
        KapuRscItem selfRole = resourceCacheManager.getRscItem(1, selfUserInfo.roleId);
        if (selfRole != null) {
            result.add(selfRole);
        } else {
            checkRes = true;
        }

        // There is no null check here. Cached entries always have dressIds, because fetchUserInfo
        // caches a user only after filling it.
        for (int i = 0; i < selfUserInfo.dressIds.length; i++) {
            KapuRscItem dress = resourceCacheManager.getRscItem(2, selfUserInfo.dressIds[i]);
            if (dress != null) {
                result.add(dress);
            } else {
                checkRes = true;
            }
        }

        if (!TextUtils.isEmpty(selfUserInfo.faceUrl)) {
            KapuRscItem face = new KapuRscItem();
            face.mDownloadUrl = selfUserInfo.faceUrl;
            face.mResType = 6;
            result.add(face);
        }


        KapuRscItem friendRole = resourceCacheManager.getRscItem(1, friendUserInfo.roleId);
        if (friendRole != null) {
            result.add(friendRole);
        } else {
            checkRes = true;
        }

        for (int i = 0; i < friendUserInfo.dressIds.length; i++) {
            KapuRscItem dress = resourceCacheManager.getRscItem(2, friendUserInfo.dressIds[i]);
            if (dress != null) {
                result.add(dress);
            } else {
                checkRes = true;
            }
        }

        if (!TextUtils.isEmpty(friendUserInfo.faceUrl)) {
            KapuRscItem face = new KapuRscItem();
            face.mDownloadUrl = friendUserInfo.faceUrl;
            face.mResType = 6;
            result.add(face);
        }

        if (friendUserInfo.mDiyDresses != null) {
            for (int i = 0; i < friendUserInfo.mDiyDresses.length; i++) {
                UserInfo.DiyDress dress = friendUserInfo.mDiyDresses[i];
                KapuRscItem diy = new KapuRscItem();
                diy.mResType = 12;
                diy.mId = dress.dressId;
                diy.mDownloadUrl = dress.dressName;
                result.add(diy);
            }
        }
        if (selfUserInfo.mDiyDresses != null) {
            for (int i = 0; i < selfUserInfo.mDiyDresses.length; i++) {
                UserInfo.DiyDress dress = selfUserInfo.mDiyDresses[i];
                KapuRscItem diy = new KapuRscItem();
                diy.mResType = 12;
                diy.mId = dress.dressId;
                diy.mDownloadUrl = dress.dressName;
                result.add(diy);
            }
        }

        Logger.info(TAG, 1, "changeAvatar checkRes:" + checkRes);
        if (checkRes) {
            // A missing resource stops this update completely and asks ContentUpdateHandler for a
            // base-data update, tagged with this instance's hash. Nothing in this class retries
            // changeAvatar afterwards.
            ContentUpdateHandler.getInstance().checkBaseJsonUpdate(true, this.hashCode());
        } else {
            try {
                JSONArray roleDataArray = new JSONArray();

                JSONObject selfObject = new JSONObject();
                selfObject.put("uid", aSelfUin);
                selfObject.put("roleId", selfUserInfo.roleId);
                if (!TextUtils.isEmpty(selfUserInfo.faceUrl)) {
                    KapuRscItem face = new KapuRscItem();
                    face.mDownloadUrl = selfUserInfo.faceUrl;
                    face.mResType = 6;
                    selfObject.put("faceDataUrl", selfUserInfo.faceUrl);
                }
                JSONArray selfDressArray = new JSONArray();
                if (selfUserInfo.dressIds != null) {
                    for (int i = 0; i < selfUserInfo.dressIds.length; i++) {
                        selfDressArray.put(selfUserInfo.dressIds[i]);
                    }
                }
                selfObject.put("dressIds", selfDressArray);

                JSONArray selfDIY = new JSONArray();
                if (selfUserInfo.mDiyDresses != null) {
                    if (selfUserInfo.mDiyDresses.length > 0) {
                        // Type-12 items in result come from both users. Keeping only those whose
                        // id and url both match this user's own DIY list filters out the friend's
                        // items. If both users hold the same (5,"u") pair, result has two such
                        // items and both match, so the array gets two entries.
                        for (KapuRscItem rscItem : result) {
                            if (rscItem.mResType == 12) {
                                boolean isFind = false;
                                for (int i = 0; i < selfUserInfo.mDiyDresses.length; i++) {
                                    UserInfo.DiyDress dress = selfUserInfo.mDiyDresses[i];
                                    if ((dress.dressId == rscItem.mId)
                                            && (dress.dressName != null && dress.dressName.equals(rscItem.mDownloadUrl))) {
                                        isFind = true;
                                        break;
                                    }
                                }
                                if (isFind) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("id", rscItem.mId);
                                    obj.put("url", rscItem.mDownloadUrl);
                                    selfDIY.put(obj);
                                }
                            }
                        }

                        // The diyDress key is added only when at least one item matched, so an
                        // all-unmatched list leaves the key out.
                        if (selfDIY.length() > 0) {
                            selfObject.put("diyDress", selfDIY);
                        }
                    }
                }
                JSONObject selfObject2 = new JSONObject();

                roleDataArray.put(selfObject);

                JSONObject friendObject = new JSONObject();
                friendObject.put("uid", aFriendUin);
                friendObject.put("roleId", friendUserInfo.roleId);
                if (!TextUtils.isEmpty(friendUserInfo.faceUrl)) {
                    KapuRscItem face = new KapuRscItem();
                    face.mDownloadUrl = friendUserInfo.faceUrl;
                    face.mResType = 6;
                    friendObject.put("faceDataUrl", friendUserInfo.faceUrl);
                }
                JSONArray friendDressArray = new JSONArray();
                if (friendUserInfo.dressIds != null) {
                    for (int i = 0; i < friendUserInfo.dressIds.length; i++) {
                        friendDressArray.put(friendUserInfo.dressIds[i]);
                    }
                }
                friendObject.put("dressIds", friendDressArray);

                JSONArray friendDIY = new JSONArray();
                if (friendUserInfo.mDiyDresses != null) {
                    if (friendUserInfo.mDiyDresses.length > 0) {
                        // This repeats the self filter against the friend's DIY list, again
                        // requiring id and url to match.
                        for (KapuRscItem rscItem : result) {
                            if (rscItem.mResType == 12) {
                                boolean isFind = false;
                                for (int i = 0; i < friendUserInfo.mDiyDresses.length; i++) {
                                    UserInfo.DiyDress dress = friendUserInfo.mDiyDresses[i];
                                    if ((dress.dressId == rscItem.mId)
                                            && (dress.dressName != null && dress.dressName.equals(rscItem.mDownloadUrl))) {
                                        isFind = true;
                                        break;
                                    }
                                }
                                if (isFind) {
                                    JSONObject obj = new JSONObject();
                                    obj.put("id", rscItem.mId);
                                    obj.put("url", rscItem.mDownloadUrl);
                                    friendDIY.put(obj);
                                }
                            }
                        }
                        if (friendDIY.length() > 0) {
                            friendObject.put("diyDress", friendDIY);
                        }
                    }
                }

                roleDataArray.put(friendObject);


                // The payload is {"roleData":[self, friend]}. This is the reverse of the
                // friend-first order initAvatar uses.
                selfObject2.put("roleData", roleDataArray);
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "C2CPChangeAvatar jsonObject:" + selfObject2);
                }
                FollowStateManager.getInstance().dispatchEvent("C2CPChangeAvatar", selfObject2);
            } catch (Exception e) {
                Logger.exception(TAG, 1, e, new Object[0]);
            }
        }
    }

    /**
     * Must run before the play methods, since it stores selfUin and friendUin for them. It clears
     * the engine and hides the player, which stays hidden until message 1001. Uids not yet cached
     * get default profiles and are noted for a later fetch. pendingUids is emptied first so an
     * earlier call's uids are not fetched again.
     */
    public void initAvatar(String aSelfUin, String aFriendUin) {

        if (unityPlayer == null) {
            return;
        }

        unityPlayer.clearEngine();
        unityPlayer.setVisibility(View.INVISIBLE);
        selfUin = aSelfUin;
        friendUin = aFriendUin;
        UserInfo selfUserInfo = userInfoCache.get(aSelfUin);

        boolean checkRes = false;
        List<String> fetchList = new ArrayList<>();
        pendingUids.clear();
        if (selfUserInfo == null) {
            selfUserInfo = createDefaultUserInfo(aSelfUin);
            fetchList.add(aSelfUin);
        }
        UserInfo friendUserInfo = userInfoCache.get(aFriendUin);
        if (friendUserInfo == null) {
            friendUserInfo = createDefaultUserInfo(aFriendUin);
            fetchList.add(aFriendUin);
        }
        Logger.info(TAG, 1, "initAvatar selfUin:" + aSelfUin + " friendUin:" + aFriendUin);

        ResourceCacheManager resourceCacheManager = ResourceCacheManager.getInstance();
        List<KapuRscItem> result = new ArrayList<>();
        // The resource check matches changeAvatar's: any missing role or dress resource sets
        // checkRes. With default profiles, these are the fixed ids from createDefaultUserInfo.
        KapuRscItem selfRole = resourceCacheManager.getRscItem(1, selfUserInfo.roleId);
        if (selfRole != null) {
            result.add(selfRole);
        } else {
            checkRes = true;
        }
        for (int i = 0; i < selfUserInfo.dressIds.length; i++) {
            KapuRscItem dress = resourceCacheManager.getRscItem(2, selfUserInfo.dressIds[i]);
            if (dress != null) {
                result.add(dress);
            } else {
                checkRes = true;
            }
        }
        if (!TextUtils.isEmpty(selfUserInfo.faceUrl)) {
            KapuRscItem face = new KapuRscItem();
            face.mDownloadUrl = selfUserInfo.faceUrl;
            face.mResType = 6;
            result.add(face);
        }

        KapuRscItem friendRole = resourceCacheManager.getRscItem(1, friendUserInfo.roleId);
        if (friendRole != null) {
            result.add(friendRole);
        } else {
            checkRes = true;
        }

        for (int i = 0; i < friendUserInfo.dressIds.length; i++) {
            KapuRscItem dress = resourceCacheManager.getRscItem(2, friendUserInfo.dressIds[i]);
            if (dress != null) {
                result.add(dress);
            } else {
                checkRes = true;
            }
        }

        if (!TextUtils.isEmpty(friendUserInfo.faceUrl)) {
            KapuRscItem face = new KapuRscItem();
            face.mDownloadUrl = friendUserInfo.faceUrl;
            face.mResType = 6;
            result.add(face);
        }

        if (friendUserInfo.mDiyDresses != null) {
            for (int i = 0; i < friendUserInfo.mDiyDresses.length; i++) {
                UserInfo.DiyDress dress = friendUserInfo.mDiyDresses[i];
                KapuRscItem diy = new KapuRscItem();
                diy.mResType = 12;
                diy.mId = dress.dressId;
                diy.mDownloadUrl = dress.dressName;
                result.add(diy);
            }
        }

        if (selfUserInfo.mDiyDresses != null) {
            for (int i = 0; i < selfUserInfo.mDiyDresses.length; i++) {
                UserInfo.DiyDress dress = selfUserInfo.mDiyDresses[i];
                KapuRscItem diy = new KapuRscItem();
                diy.mResType = 12;
                diy.mId = dress.dressId;
                diy.mDownloadUrl = dress.dressName;
                result.add(diy);
            }
        }
        Logger.info(TAG, 1, "initAvatar checkRes:" + checkRes);

        // A missing resource sends the update request instead of "OpenC2CEvent". In that case the
        // player stays hidden and the uids in fetchList are never added to pendingUids.
        if (checkRes) {
            ContentUpdateHandler.getInstance().checkBaseJsonUpdate(true, this.hashCode());
        } else {
            if (destroyed) {
                return;
            }
            try {
                JSONArray roleDataArray = new JSONArray();

                // An empty friend uin leaves out the friend entry, so roleData can hold one
                // element or none.
                if (!TextUtils.isEmpty(aFriendUin)) {
                    JSONObject object = new JSONObject();
                    object.put("uid", aFriendUin);
                    object.put("roleId", friendUserInfo.roleId);
                    JSONArray dressArray = new JSONArray();
                    if (friendUserInfo.dressIds != null) {
                        for (int i = 0; i < friendUserInfo.dressIds.length; i++) {
                            dressArray.put(friendUserInfo.dressIds[i]);
                        }
                    }
                    if (!TextUtils.isEmpty(friendUserInfo.faceUrl)) {
                        KapuRscItem face = new KapuRscItem();
                        face.mDownloadUrl = friendUserInfo.faceUrl;
                        face.mResType = 6;
                        object.put("faceDataUrl", friendUserInfo.faceUrl);
                    }
                    object.put("dressIds", dressArray);

                    JSONArray diyArray = new JSONArray();
                    if (friendUserInfo.mDiyDresses != null) {
                        if (friendUserInfo.mDiyDresses.length > 0) {
                            for (KapuRscItem rscItem : result) {
                                if (rscItem.mResType == 12) {
                                    boolean isFind = false;
                                    for (int i = 0; i < friendUserInfo.mDiyDresses.length; i++) {
                                        UserInfo.DiyDress dress = friendUserInfo.mDiyDresses[i];
                                        // Unlike changeAvatar, matching here uses the id alone. If
                                        // self and friend both own DIY id 7 with different URLs,
                                        // both type-12 items go into each user's array.
                                        if (dress.dressId == rscItem.mId) {
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (isFind) {
                                        JSONObject obj = new JSONObject();
                                        obj.put("id", rscItem.mId);
                                        obj.put("url", rscItem.mDownloadUrl);
                                        diyArray.put(obj);
                                    }
                                }
                            }
                            if (diyArray.length() > 0) {
                                object.put("diyDress", diyArray);
                            }
                        }
                    }

                    roleDataArray.put(object);
                }


                // The self entry is appended after the friend entry, giving roleData friend first.
                if (!TextUtils.isEmpty(aSelfUin)) {
                    JSONObject object = new JSONObject();
                    object.put("uid", aSelfUin);
                    object.put("roleId", selfUserInfo.roleId);
                    JSONArray dressArray = new JSONArray();
                    if (selfUserInfo.dressIds != null) {
                        for (int i = 0; i < selfUserInfo.dressIds.length; i++) {
                            dressArray.put(selfUserInfo.dressIds[i]);
                        }
                    }
                    if (!TextUtils.isEmpty(selfUserInfo.faceUrl)) {
                        KapuRscItem face = new KapuRscItem();
                        face.mDownloadUrl = selfUserInfo.faceUrl;
                        face.mResType = 6;
                        object.put("faceDataUrl", selfUserInfo.faceUrl);
                    }
                    object.put("dressIds", dressArray);

                    JSONArray diyArray = new JSONArray();

                    if (selfUserInfo.mDiyDresses != null) {
                        if (selfUserInfo.mDiyDresses.length > 0) {
                            for (KapuRscItem rscItem : result) {
                                if (rscItem.mResType == 12) {
                                    boolean isFind = false;
                                    for (int i = 0; i < selfUserInfo.mDiyDresses.length; i++) {
                                        UserInfo.DiyDress dress = selfUserInfo.mDiyDresses[i];
                                        if (dress.dressId == rscItem.mId) {
                                            isFind = true;
                                            break;
                                        }
                                    }
                                    if (isFind) {
                                        JSONObject obj = new JSONObject();
                                        obj.put("id", rscItem.mId);
                                        obj.put("url", rscItem.mDownloadUrl);
                                        diyArray.put(obj);
                                    }

                                }
                            }
                            if (diyArray.length() > 0) {
                                object.put("diyDress", diyArray);
                            }
                        }
                    }
                    roleDataArray.put(object);
                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("roleData", roleDataArray);
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "initAvatar jsonObject:" + jsonObject);
                }
                // The observer's "OpenC2CEvent" branch ignores payloads that carry roleData and
                // acts only on a reply without it.
                FollowStateManager.getInstance().dispatchEvent("OpenC2CEvent", jsonObject);
            } catch (Exception e) {
                Logger.exception(TAG, 1, e, new Object[0]);
            }

            // pendingUids is filled after the dispatch. The fetch for these uids happens only when
            // the observer sees a successful open reply.
            if (!fetchList.isEmpty()) {
                pendingUids.addAll(fetchList);
            }
        }
    }

    /**
     * Sends only the head task and does not remove it; removal waits for the matching
     * "C2CPlayAnimate" event in the observer. If the action's type-3 resource is missing, the head
     * is dropped and an update is requested, and the next task is not tried until some later call.
     */
    private void checkPlayAction() {
        Logger.info(TAG, 1, "checkPlayAction mActionTasks.size:" + actionTasks.size());

        if (!actionTasks.isEmpty()) {
            ActionTask actionTask = actionTasks.get(0);
            KapuRscItem rscItem = ResourceCacheManager.getInstance().getRscItem(3, actionTask.actionId);
            if (rscItem != null) {
                List<KapuRscItem> animRes = new ArrayList<>();
                animRes.add(rscItem);
                try {
                    String selfUid = actionTask.selfUid;
                    String friendUid = actionTask.friendUid;
                    currentTask = actionTask;
                    // actionState follows the preset that was sent: pageCount or sendType give 0,
                    // lastIndex or cooldown give 1. Keyword and greeting ids leave it unchanged.
                    if (currentTask.actionId == ChatPresetPool.pageCount || currentTask.actionId == ChatPresetPool.sendType) {
                        actionState = 0;
                    } else if (currentTask.actionId == ChatPresetPool.lastIndex || currentTask.actionId == ChatPresetPool.cooldown) {
                        actionState = 1;
                    }
                    // The listener is called before the event is dispatched: onStandUp for
                    // pageCount and onSitDown for lastIndex.
                    if (ChatPresetPool.pageCount == actionTask.actionId) {
                        if (callback != null) {
                            callback.onStandUp();
                        }
                    } else if (ChatPresetPool.lastIndex == actionTask.actionId) {
                        if (callback != null) {
                            callback.onSitDown();
                        }
                    }
                    JSONObject selfJson = new JSONObject();
                    selfJson.put("uid", selfUid);
                    selfJson.put("action", actionTask.actionId);
                    // A loopCount of zero or less is sent as 1.
                    selfJson.put("loopCount", actionTask.loopCount > 0 ? actionTask.loopCount : 1);
                    // isPeerAction is sent only for actionType above 1, and it is opposite on the
                    // two sides. With mineMsg true, self gets 0 and friend gets 1; with mineMsg
                    // false it is the other way round.
                    if (actionTask.actionType > 1) {
                        selfJson.put("isPeerAction", !actionTask.mineMsg ? 1 : 0);
                    }
                    JSONArray playActionArray = new JSONArray();
                    playActionArray.put(selfJson);
                    // An empty friendUid sends an actionArray with only the self entry.
                    if (!TextUtils.isEmpty(friendUid)) {
                        JSONObject friendJson = new JSONObject();
                        friendJson.put("uid", friendUid);
                        friendJson.put("action", actionTask.actionId);
                        friendJson.put("loopCount", actionTask.loopCount > 0 ? actionTask.loopCount : 1);
                        if (actionTask.actionType > 1) {
                            friendJson.put("isPeerAction", actionTask.mineMsg ? 1 : 0);
                        }
                        playActionArray.put(friendJson);
                    }

                    JSONObject object = new JSONObject();
                    object.put("actionArray", playActionArray);
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, 2, "checkPlayAction jsonObject:" + object);
                    }
                    FollowStateManager.getInstance().dispatchEvent("C2CPlayAnimate", object);
                } catch (Exception e) {

                }
            } else {
                actionTasks.remove(0);
                ContentUpdateHandler.getInstance().checkBaseJsonUpdate(true, this.hashCode());
            }
        } else {
            Logger.error(TAG, 1, "checkPlayAction mActionTasks.isEmpty");
        }
    }

    /**
     * Returns false if there is no player or no preset matches the message; otherwise it replaces
     * the whole queue. With actionState 1 the queue becomes [pageCount, entry.weight], and with
     * state 0 it is just [entry.weight]. entry.priority becomes actionType, which decides whether
     * isPeerAction is sent.
     */
    public boolean playKeywordAction(String selfUid, String friendUid, String message, boolean aIsMine) {

        if (unityPlayer == null) {
            return false;
        }
        Logger.info(TAG, 1, "playKeyWordAction ");
        ChatPresetPool.PresetEntry entry = ChatPresetPool.findByKeyword(message);

        if (entry != null) {
            boolean needStandUp = false;
            synchronized (actionTasks) {
                actionTasks.clear();
            }

            if (actionState == 1) {
                needStandUp = true;
            }

            if (needStandUp) {
                ActionTask actionStandUp = new ActionTask();
                actionStandUp.actionId = ChatPresetPool.pageCount;
                actionStandUp.actionType = 1;
                actionStandUp.selfUid = selfUid;
                actionStandUp.friendUid = friendUid;
                synchronized (actionTasks) {
                    actionTasks.add(actionStandUp);
                }
            }


            ActionTask task = new ActionTask();
            task.actionId = entry.weight;
            task.actionType = entry.priority;
            task.selfUid = selfUid;
            task.friendUid = friendUid;
            task.mineMsg = aIsMine;
            synchronized (actionTasks) {
                actionTasks.add(task);
            }

            // The report uses the friendUin field stored by initAvatar, not the friendUid
            // parameter.
            ReportUtils.reportCommEvent("chat", "", "privateChatPage", "", "chufashow", "", "", friendUin, "", "", "", "");
            checkPlayAction();
            return true;
        }
        return false;
    }

    /**
     * Plays the opening animation and is called from handleMessage once the scene is open. The
     * first visit per "selfUid_friendUid" key (for example "100_200") in "chat_sp" appends a
     * random quick-reply task. Later visits append a pair chosen by inputBarShown. This method
     * appends to the queue without clearing it.
     */
    public void playEnterAction(String selfUid,String friendUid) {

        if (unityPlayer == null) {
            return;
        }
        Logger.info(TAG, 1, "playEnterAction ");

        // A missing key defaults to true, so a pair never seen before counts as a first visit.
        boolean isFirstTime = (boolean) PermissionPrefs.get("chat_sp", selfUid+"_"+friendUid, true);

        if (isFirstTime) {
            ChatPresetPool.PresetEntry entry = ChatPresetPool.randomQuickReply();
            if (entry != null) {
                ActionTask task = new ActionTask();
                task.actionId = entry.weight;
                task.actionType = entry.priority;
                task.selfUid = selfUid;
                task.friendUid = friendUid;

                synchronized (actionTasks) {
                    actionTasks.add(task);
                }
                ReportUtils.reportCommEvent("chat","","privateChatPage","","kaichangshow","","",friendUin,"","","","");
            }
            // Runs even when no quick reply was found; with an empty queue checkPlayAction only
            // logs.
            checkPlayAction();

            // The flag is written after queueing, so every later call for the same pair takes the
            // else branch.
            PermissionPrefs.put("chat_sp", selfUid+"_"+friendUid, false);
        } else {
            if (inputBarShown) {
                // An id of 0 means the preset is not configured. The pair is skipped and an error
                // is logged.
                if (ChatPresetPool.lastIndex > 0) {
                    ActionTask actionStandUp = new ActionTask();
                    actionStandUp.actionId = ChatPresetPool.lastIndex;
                    actionStandUp.actionType = 1;
                    actionStandUp.selfUid = selfUid;
                    actionStandUp.friendUid = friendUid;
                    synchronized (actionTasks) {
                        actionTasks.add(actionStandUp);
                    }
                    ActionTask actionSitDown = new ActionTask();
                    actionSitDown.actionId = ChatPresetPool.cooldown;
                    actionSitDown.actionType = 1;
                    actionSitDown.selfUid = selfUid;
                    actionSitDown.friendUid = friendUid;
                    actionSitDown.loopCount = 3;
                    synchronized (actionTasks) {
                        actionTasks.add(actionSitDown);
                    }
                    checkPlayAction();
                } else {
                    Logger.error(TAG, 1, "ChatConfig.sChatSitDownID=0");
                }
            } else {
                if (ChatPresetPool.pageCount > 0) {
                    ActionTask actionStandUp = new ActionTask();
                    actionStandUp.actionId = ChatPresetPool.pageCount;
                    actionStandUp.actionType = 1;
                    actionStandUp.selfUid = selfUid;
                    actionStandUp.friendUid = friendUid;
                    synchronized (actionTasks) {
                        actionTasks.add(actionStandUp);
                    }
                    ActionTask actionSitDown = new ActionTask();
                    actionSitDown.actionId = ChatPresetPool.sendType;
                    actionSitDown.actionType = 1;
                    actionSitDown.selfUid = selfUid;
                    actionSitDown.friendUid = friendUid;
                    actionSitDown.loopCount = 3;
                    synchronized (actionTasks) {
                        actionTasks.add(actionSitDown);
                    }
                    checkPlayAction();
                } else {
                    Logger.error(TAG, 1, "ChatConfig.sChatStandUpID=0");
                }
            }
        }


    }

    /**
     * True when the last sent task used any of the four preset ids. Because currentTask is never
     * cleared, this stays true after such an action finishes, until a keyword or greeting task is
     * sent.
     */
    public boolean isActionPlaying() {
        if (currentTask != null
                && (currentTask.actionId == ChatPresetPool.lastIndex ||
                    currentTask.actionId == ChatPresetPool.cooldown ||
                    currentTask.actionId == ChatPresetPool.pageCount ||
                    currentTask.actionId == ChatPresetPool.sendType)) {
            return true;
        }
        return false;
    }

    public void playRandomAction(String selfUid, String friendUid) {

        if (unityPlayer == null) {
            return;
        }
        Logger.info(TAG, 1, "playRandomAction ");
        // Greetings are played only when actionState is 0. A found greeting replaces the whole
        // queue. With no greeting the queue is left as is, but checkPlayAction still re-sends its
        // head.
        if (actionState == 0) {
            ChatPresetPool.PresetEntry entry = ChatPresetPool.randomGreeting();
            if (entry != null) {
                ActionTask task = new ActionTask();
                task.actionId = entry.weight;
                task.actionType = entry.priority;
                task.selfUid = selfUid;
                task.friendUid = friendUid;

                synchronized (actionTasks) {
                    actionTasks.clear();
                    actionTasks.add(task);
                }
            }
            checkPlayAction();
        } else {
            Logger.info(TAG, 1, "playRandomAction but no actionStandUp");
        }
    }

    /**
     * With actionState not 1, replaces the queue with lastIndex then cooldown (looped 3 times),
     * using the uids stored by initAvatar. In state 1 it does nothing. The log line is written
     * only when debug logging is on, even though it uses the info level.
     */
    public void sitDownForce() {

        if (Logger.isDebugEnabled()) {
            Logger.info(TAG, 1, "sitDownForce");
        }
        if (actionState != 1) {

            synchronized (actionTasks) {
                actionTasks.clear();
            }
            ActionTask actionStandUp = new ActionTask();
            actionStandUp.actionId = ChatPresetPool.lastIndex;
            actionStandUp.actionType = 1;
            actionStandUp.selfUid = selfUin;
            actionStandUp.friendUid = friendUin;
            synchronized (actionTasks) {
                actionTasks.add(actionStandUp);
            }
            ActionTask actionSitDown = new ActionTask();
            actionSitDown.actionId = ChatPresetPool.cooldown;
            actionSitDown.actionType = 1;
            actionSitDown.selfUid = selfUin;
            actionSitDown.friendUid = friendUin;
            actionSitDown.loopCount = 3;
            synchronized (actionTasks) {
                actionTasks.add(actionSitDown);
            }
            checkPlayAction();
        }
    }

    public void setInputBarShow(boolean show, int aListViewState) {
        Logger.info(TAG, 1, "setInputBarShow show:" + show + " mListViewState:" + aListViewState);

        // List view states 1 and 2 force sitDownForce whatever show is. Other states act only when
        // show differs from the last value.
        if (aListViewState == 1 || aListViewState == 2) {
            sitDownForce();
        } else {
            if (show != inputBarShown) {
                // If a preset action is current, the queue is emptied before deciding which
                // transition to add.
                if (isActionPlaying()) {
                    synchronized (actionTasks) {
                        actionTasks.clear();
                    }
                }
                if (show) {
                    // Example: the bar goes from hidden to shown in state 0, and the queue becomes
                    // [lastIndex, cooldown x3]. In state 1 nothing is queued.
                    if (actionState == 0) {

                        synchronized (actionTasks) {
                            actionTasks.clear();
                        }
                        ActionTask actionStandUp = new ActionTask();
                        actionStandUp.actionId = ChatPresetPool.lastIndex;
                        actionStandUp.actionType = 1;
                        actionStandUp.selfUid = selfUin;
                        actionStandUp.friendUid = friendUin;
                        synchronized (actionTasks) {
                            actionTasks.add(actionStandUp);
                        }
                        ActionTask actionSitDown = new ActionTask();
                        actionSitDown.actionId = ChatPresetPool.cooldown;
                        actionSitDown.actionType = 1;
                        actionSitDown.selfUid = selfUin;
                        actionSitDown.friendUid = friendUin;
                        actionSitDown.loopCount = 3;
                        synchronized (actionTasks) {
                            actionTasks.add(actionSitDown);
                        }
                        checkPlayAction();
                    }
                } else {
                    // Hiding in state 1 appends pageCount then sendType (looped 3 times) after
                    // whatever is still queued.
                    if (actionState == 1) {
                        ActionTask actionSitUp = new ActionTask();
                        actionSitUp.actionId = ChatPresetPool.pageCount;
                        actionSitUp.actionType = 1;
                        actionSitUp.selfUid = selfUin;
                        actionSitUp.friendUid = friendUin;
                        synchronized (actionTasks) {
                            actionTasks.add(actionSitUp);
                        }
                        ActionTask actionSitDown = new ActionTask();
                        actionSitDown.actionId = ChatPresetPool.sendType;
                        actionSitDown.actionType = 1;
                        actionSitDown.selfUid = selfUin;
                        actionSitDown.friendUid = friendUin;
                        actionSitDown.loopCount = 3;
                        synchronized (actionTasks) {
                            actionTasks.add(actionSitDown);
                        }
                        checkPlayAction();
                    }
                }
            }
        }

        // Updated on every call, including the list-view branch, so the next change check compares
        // against this value.
        inputBarShown = show;
    }

    /**
     * Clears the engine and nulls the player so later play calls become no-ops. It then detaches
     * the observer, marks the controller destroyed and drops any queued 1001 message, so
     * handleMessage will not call playEnterAction afterwards.
     */
    public void release() {
        if (unityPlayer != null) {
            unityPlayer.clearEngine();
        }
        unityPlayer = null;
        if (eventListener != null) {
            FollowStateManager.getInstance().removeObserver(eventListener);
            eventListener = null;
        }
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The constructor subscribes this observer and release removes it. Every branch does nothing
     * once destroyed is set.
     */
    protected BaseObserver eventListener = new BaseObserver() {

        @Override
        public void onEvent(String name, JSONObject param) {

            if (destroyed) {
                return;
            }
            Logger.info(TAG, 1, "event:" + name + " data:" + param);
            try {
                if ("C2CPlayAnimate".equals(name)) {
                    if (param != null) {
                        int actionId = param.optInt("action");
                        // Events with no positive "action" value are ignored.
                        if (actionId > 0) {

                            // The same id within 1000 ms is ignored. For id 12 at t=5000, a second
                            // 12 at 5600 is dropped and one at 6100 is handled. A dropped event
                            // does not refresh lastActionTime.
                            if (lastActionId == actionId
                                    && System.currentTimeMillis() - lastActionTime < 1000) {
                                Logger.error(TAG, 1, "duplication action!");
                                return;
                            }

                            lastActionId = actionId;
                            lastActionTime = System.currentTimeMillis();
                            ActionTask actionTask = null;
                            synchronized (actionTasks) {
                                // Removes the first queued task with this id, wherever it sits. If
                                // none matches, nothing is removed, and the queue is still
                                // advanced below.
                                for (int i = 0; i < actionTasks.size(); i++) {
                                    ActionTask task = actionTasks.get(i);
                                    if (task.actionId == actionId) {
                                        actionTask = task;
                                        break;
                                    }
                                }

                                if (actionTask != null) {
                                    actionTasks.remove(actionTask);
                                }
                            }


                            // When the queue empties while the bar is shown and actionState is 0,
                            // [lastIndex, cooldown x3] is queued. In any other empty case the
                            // scene stays idle.
                            if (actionTasks.isEmpty()) {
                                if (inputBarShown && actionState == 0) {
                                    ActionTask actionSitUp = new ActionTask();
                                    actionSitUp.actionId = ChatPresetPool.lastIndex;
                                    actionSitUp.actionType = 1;
                                    actionSitUp.selfUid = selfUin;
                                    actionSitUp.friendUid = friendUin;
                                    synchronized (actionTasks) {
                                        actionTasks.add(actionSitUp);
                                    }
                                    ActionTask actionSitDown = new ActionTask();
                                    actionSitDown.actionId = ChatPresetPool.cooldown;
                                    actionSitDown.actionType = 1;
                                    actionSitDown.selfUid = selfUin;
                                    actionSitDown.friendUid = friendUin;
                                    actionSitDown.loopCount = 3;
                                    synchronized (actionTasks) {
                                        actionTasks.add(actionSitDown);
                                    }
                                    checkPlayAction();
                                }
                            } else {
                                // Tasks remain, so the new head is sent.
                                checkPlayAction();
                            }
                        }
                    }
                } else if ("OpenC2CEvent".equals(name)) {
                    // Only a reply without roleData is handled. A null param throws here, and the
                    // catch below logs it.
                    JSONArray orginArray = param.optJSONArray("roleData");
                    Logger.info(TAG, 1, "open callback data=" + param);
                    if (orginArray == null) {
                        int ret = param.optInt("ret");
                        if (ret == 0) {
                            // Success posts 1001 so the player is shown and the enter action plays
                            // on the main thread.
                            handler.sendEmptyMessage(1001);
                            if (!pendingUids.isEmpty()) {
                                // Fetches the uids that got default profiles. On success,
                                // changeAvatar rebuilds both avatars from the now-filled cache
                                // using the uids stored by initAvatar.
                                fetchUserInfo(pendingUids, new UserInfoManager.UserInfoResultCallback() {
                                    @Override
                                    public void onGetUserInfo(boolean success, List<UserInfo> userInfos) {
                                        Logger.info(TAG, 1, "initAvatar onGetUserInfo result:" + success);
                                        if (success) {
                                            changeAvatar(selfUin, friendUin);
                                        }
                                    }
                                });
                            }
                        } else {
                            // A non-zero ret shows a toast and logs an error. The player stays
                            // hidden because 1001 is never posted.
                            InputMethodUtil.showToast("打开aio初始化小人失败");
                            Logger.error(TAG, 1, "OpenC2CEvent error");
                        }
                    }
                }
            } catch (Exception e) {
                Logger.exception(TAG, 1, e, new Object[0]);
            }
        }
    };


    /**
     * Handles only message 1001: it shows the player and runs playEnterAction with the stored
     * uids. It returns false for every message.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (msg.what == 1001) {
            if (unityPlayer != null) {
                unityPlayer.setVisibility(View.VISIBLE);
                playEnterAction(selfUin, friendUin);
            }
        }
        return false;
    }

    /**
     * One queued animation. actionId is both the resource id looked up as type 3 and the id
     * matched against incoming "C2CPlayAnimate" events. An actionType above 1 enables
     * isPeerAction. loopCount defaults to 1 and mineMsg to true.
     */
    private static class ActionTask {

        public int actionId;
        public int actionType;
        public String selfUid;
        public String friendUid;
        public int loopCount = 1;
        public boolean mineMsg = true;

        @Override
        public String toString() {
            // Used only for readable log output of a task's fields.
            final StringBuffer sb = new StringBuffer("ActionTask{");
            sb.append("mActionId=").append(actionId);
            sb.append(", mActionType=").append(actionType);
            sb.append(", mSelfUid='").append(selfUid).append('\'');
            sb.append(", mFriendUid='").append(friendUid).append('\'');
            sb.append(", mLoopCount=").append(loopCount);
            sb.append(", mMineMsg=").append(mineMsg);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Called synchronously from checkPlayAction: onStandUp when a pageCount task is sent and
     * onSitDown when a lastIndex task is sent.
     */
    public interface ActionListener {
        void onStandUp();
        void onSitDown();
    }
}
