/*
 * Connects the app's Android screens to an embedded Unity engine through one shared player view.
 * Each request is built as JSON and passed to sendMessageToUnityWithCallback, which tags it with a
 * sequence number, page id and mode type, stores the UnityCallback under that number and sends the
 * text to Unity's "Director" object. Replies come back through handleUnityMessage. It sends
 * messages of type "CmMsg.Base_Notification" to doUnityNotification, and for any other reply it
 * finds the callback by sequence number and calls the method that matches the reply's command.
 * Static helpers read room JSON to refresh or delete photo-frame images. The view also filters
 * touches, logs that the render loop is alive, and keeps the current scene and page states.
 */
package com.tencent.kapu.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.UnityPlayerObserver;
import com.tencent.util.ArrayFormatter;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.PhotoWallWindow;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.event.StateFlag;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.ReportUtils.TimedReporter;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.PhotoFrameInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.rscdata.RscDownloader;
import com.tencent.weex.JsonConverter;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single shared UnityPlayer view, created by acquirePlayer, whose request methods all funnel
 * into sendMessageToUnityWithCallback. It implements Handler.Callback so that mainHandler can run
 * the delayed hiding of the loading view on the main looper.
 */
public class CmShowUnityPlayer extends UnityPlayer implements Handler.Callback {
    private static final String TAG = "cmshow_fragmentCmShowUnityPlayer";
    /**
     * The only instance, created lazily by acquirePlayer under the class lock and kept for the
     * life of the process.
     */
    private static CmShowUnityPlayer sInstance;
    private View loadingView;
    /**
     * Time of the last liveness log in milliseconds. The value 0 means "restart the interval on
     * the next isFinishing call", and pause and pauseFrom reset it to that value.
     */
    public long lastAliveCheckTime;
    /**
     * When true, onTouchEvent turns down every event before Unity sees it.
     */
    private boolean disableTouch;
    /**
     * Touches whose ACTION_DOWN lands above this y coordinate, in view pixels, are not passed to
     * Unity. The default of 0 lets every touch through.
     */
    private int disableAreaY;
    /**
     * Page id that sendMessageToUnityWithCallback writes into a request when the request has none
     * of its own. It is set by setPageId and by notifyPageState on "PageViewAppear".
     */
    private String pageId;
    /**
     * Written into every outgoing request as "modeType". While it is null, the put removes the key
     * instead of adding one.
     */
    private String modeType;
    /**
     * Static and volatile, so Unity is asked for its system info at most once per process after
     * one send succeeds, however many times resumeFrom runs.
     */
    private static volatile boolean sUnitySystemInfoRequested;
    /**
     * Avatar ids that Unity created successfully. setDragRotateFlag(2) sends them again to Unity's
     * rotate list, and clearEngine empties the list. Every access locks the list itself.
     */
    private List<String> dragRotateAvatarIds = new ArrayList<>();
    /**
     * Starts at 1, so the first request is sent with seq 1. getAndIncrement gives each request a
     * distinct number even when requests are sent from several threads.
     */
    private AtomicLong seqCounter = new AtomicLong(1);
    /**
     * Pending callbacks keyed by the seq that was sent. handleUnityMessage looks entries up by the
     * seq in Unity's reply, and clearEngine drops all of them.
     */
    private HashMap<Long, UnityCallback> callbacks = new HashMap<>();
    /**
     * Posts to the main looper, with this object as the Handler.Callback, so message 1 reaches
     * handleMessage on the UI thread.
     */
    private Handler mainHandler = new SafeHandler(Looper.getMainLooper(), this);
    /**
     * Wall-clock start of the last initAvatarWithDiy call. It is reset to 0 when Unity answers
     * that request, so a nonzero value means a creation is still pending.
     */
    private long initAvatarStartTime = 0;
    /**
     * Index of the last requested scene. setSceneWithGuest sets it before Unity confirms the load
     * and rolls it back if the load fails.
     */
    private int currentScene = 0;
    /**
     * Last state sent for each page id, so notifyPageState can skip sending the same state twice
     * in a row.
     */
    private HashMap<String, String> pageStates = new HashMap<>();
    // set once Unity reports EngineStartFinished
    private volatile boolean engineInit;
    /**
     * Bridges FollowStateManager events and Unity. doUnityNotification changes the event names it
     * listens for when Unity asks to add or remove them.
     */
    private UnityPlayerObserver eventListener;

    /**
     * Private so that acquirePlayer stays the only way to get an instance. The observer is
     * registered here once, for the singleton's whole life.
     */
    private CmShowUnityPlayer(Context context) {
        super(context);
        Logger.debug(TAG, 1, "[CmShowUnityPlayer] constructor");
        eventListener = new UnityPlayerObserver(this);
        FollowStateManager.getInstance().addObserver(eventListener);
    }

    /**
     * Only the first call builds the player, with the context it is given. Later calls return the
     * same view, and their context is used only to clear the window flags below.
     */
    public static synchronized CmShowUnityPlayer acquirePlayer(Context context) {
        Logger.info(TAG, 1, "[acquireUniquePlayer] context=", context);
        if (sInstance == null) {
            sInstance = new CmShowUnityPlayer(context);
            sInstance.setId(R.id.cmshowunityplayer);
        }
        // The lock-screen and wake flags are cleared on every Activity that acquires the player,
        // even when the player already exists. A Context that is not an Activity is skipped.
        if (context != null && (context instanceof Activity)) {
            Activity act = (Activity) context;
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        return sInstance;
    }

    public void setDisableTouch(boolean disableTouch) {
        this.disableTouch = disableTouch;
    }

    public void setDisableAreaY(int disableAreaY) {
        this.disableAreaY = disableAreaY;
    }

    /**
     * Returning false on ACTION_DOWN tells Android this view will not handle the gesture, so the
     * later move and up events of that gesture are not delivered here either.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableTouch) {
            return false;
        }
        // Example: with disableAreaY 200, a finger that goes down at y=150 is turned down and
        // Unity sees none of that gesture, while one at y=250 is forwarded.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int y = (int) event.getY();
                if (y < disableAreaY) {
                    return false;
                }
                return super.onTouchEvent(event);
            // A cancel is not passed to Unity; it is only reported as not handled.
            case MotionEvent.ACTION_CANCEL:
                return false;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * 隐藏加载view
     */
    private void hideLoadingView() {
        // The view is hidden only while it is attached to a parent. It is made INVISIBLE instead
        // of removed, so it keeps its layout space.
        if (loadingView != null && loadingView.getParent() != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Message 1 is the only code handled; it is posted 100 ms after a successful avatar creation.
     * Returning false lets Handler.handleMessage run afterwards as well.
     */
    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1:
                hideLoadingView();
                break;
        }
        return false;
    }

    public long getInitAvatarStartTime() {
        return initAvatarStartTime;
    }
    /**
     * Same as initAvatarWithDiy with no DIY item map.
     */
    public void initAvatar(String avatarId, int roleId, int[] dressIds, String diyItemUrl, String modeType,String extendString,
                           UnityCallback callback) {
        initAvatarWithDiy(avatarId, roleId, dressIds, diyItemUrl, modeType, extendString,null, callback);
    }

    /**
     * 调用unity创建一个角色
     * @param avatarId
     * @param roleId
     * @param dressIds
     * @param diyItemUrl
     * @param callback
     */
    public void initAvatarWithDiy(String avatarId, int roleId, int[] dressIds, String diyItemUrl,String modeType,String extendString,
            Map<Integer,String> diyItemMap,
            UnityCallback callback) {
        // Checks the inputs, gathers resource configs for the role, the dresses and any DIY items,
        // builds a "SkeletonAnimation_New" request, and wraps the caller's callback so that
        // success also schedules hiding the loading view and records the avatar for drag rotation.
        // Every early failure reports -10001 through onAvatarInit.
        Logger.log(TAG, 1, "[notifyInitAvatar call] avatarId: " + avatarId
                + ", roleId: " + roleId + ", dressIds=" + ArrayFormatter.format(dressIds) + ", faceDataUrl="
                + diyItemUrl + ", callback=" + callback);

        // Stamped before validation, so a call rejected below still leaves this nonzero until a
        // later creation reply resets it.
        initAvatarStartTime = System.currentTimeMillis();

        if (TextUtils.isEmpty(avatarId)) {
            Logger.error(TAG, 1, "[initAvatar] avatarId null");
            if (callback != null) {
                callback.onAvatarInit(-10001);
            }
            return;
        }
        try {
            ResourceCacheManager mRM = ResourceCacheManager.getInstance();

            List<KapuRscItem> resItemList = new ArrayList<>();

            // 添加角色
            KapuRscItem roleItem = mRM.getRscItem(1, roleId);
            // The role config (type 1 in the resource cache) is required. Dress configs below are
            // optional and are skipped one by one when missing.
            if (roleItem == null) {
                Logger.error(TAG, 1, "[initAvatar] no role config for id:", roleId);
                if (callback != null) {
                    callback.onAvatarInit(-10001);
                }
                return;
            }
            resItemList.add(roleItem);

            StringBuilder dressDebug = new StringBuilder();

            // A null or empty dress array is only logged, and the avatar is still created with the
            // role alone.
            if (dressIds != null && dressIds.length > 0) {
                for (int did : dressIds) {
                    KapuRscItem dressItem = mRM.getRscItem(2, did);
                    if (dressItem == null) {
                        Logger.error(TAG, 1, "[initAvatar] no dress config for id:",
                                did);
                        continue;
                    }
                    resItemList.add(dressItem);
                }
            } else {
                Logger.error(TAG, 1, "[initAvatar] no dressId");
            }

            // 添加diyItem
            if (diyItemMap != null && diyItemMap.size() > 0) {
                // Each map entry becomes an ad-hoc item of type 12 that carries only an id and a
                // URL. These are the items later sent as "diyDress".
                Iterator iterator = diyItemMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    int id = (Integer) entry.getKey();
                    String value = (String) entry.getValue();

                    KapuRscItem propItem = new KapuRscItem();
                    propItem.mResType = 12;
                    propItem.mId = id;
                    propItem.mDownloadUrl = value;
                    resItemList.add(propItem);
                }
            }

            if (resItemList.size() == 0) {
                if (callback != null) {
                    callback.onAvatarInit(-10001);
                }
                Logger.error(TAG, 1, "[initAvatar] resItemList empty");
                return;
            }
            JSONObject reqJson = new JSONObject();
            reqJson.put("uid", avatarId);
            reqJson.put("roleId", roleId);

            JSONArray dressIdsJson = new JSONArray();
            // Only ids that resolve to a type-2 item in resItemList reach the request. Example:
            // dressIds [101, 999] with no config for 999 sends "dressIds": [101].
            if (dressIds != null && dressIds.length > 0) {
                for (int id : dressIds) {
                    KapuRscItem dressItem = KapuRscItem.findRscItemById(resItemList, id);
                    if (dressItem == null || dressItem.mResType != 2) {
                        Logger.info(TAG, 1, "[initAvatar] not dressId, dressId=", id);
                    } else {
                        dressIdsJson.put(id);
                    }
                }
            }

            reqJson.put("dressIds", dressIdsJson);
            // Only the URL is written to the request, as "faceDataUrl".
            if (!TextUtils.isEmpty(diyItemUrl)) {
                KapuRscItem diyItemUrlItem = new KapuRscItem();
                diyItemUrlItem.mDownloadUrl = diyItemUrl;
                diyItemUrlItem.mResType = 6;
                reqJson.put("faceDataUrl", diyItemUrl);
            }
            // putDiyItemsReq
            {
                // Gathers every type-12 item into an array of {id, url} objects. The "diyDress"
                // key is left out when there are none.
                JSONArray diyItemArray = new JSONArray();

                for (KapuRscItem item : resItemList) {
                    if (item.mResType == 12) {
                        JSONObject propitem = new JSONObject();
                        propitem.put("id", item.mId);
                        propitem.put("url", item.mDownloadUrl);
                        diyItemArray.put(propitem);
                    }
                }
                if (diyItemArray.length() > 0) {
                    reqJson.put("diyDress", diyItemArray);
                }
            }

            if (!TextUtils.isEmpty(extendString)) {
                reqJson.put("extendString", extendString);
            }

            if (!TextUtils.isEmpty(modeType)){
                reqJson.put("modeType", modeType);
            }

            // Started just before the send and stopped in the wrapper callback, so it measures the
            // round trip to Unity for this request.
            TimedReporter timedReporter = new TimedReporter("unity", null, "loadSemblance", reqJson.toString());
            timedReporter.start();
            // 通知初始化角色
            sendMessageToUnityWithCallback("SkeletonAnimation_New", reqJson, new UnityCallback() {

                // Receives Unity's raw ret value, where 0 means success. Any other value is passed
                // to the caller's callback without the success side effects.
                @Override
                public void onAvatarInit(int result) {
                    timedReporter.stop();
                    Logger.info(TAG, 1, "[initAvatar] onInitAvatar, result=", result);
                    initAvatarStartTime = 0;
                    Map<String, Object> avatarChanged_result = new HashMap<>();
                    avatarChanged_result.put("result", result);
                    // Broadcasts the result on EventBus as MapPayload 6 with a single "result"
                    // entry, whether it succeeded or failed.
                    EventBus.getDefault().post(new MapPayload(6, avatarChanged_result));
                    if (result == 0) {
                        // Removing pending message 1 before posting it again means several
                        // creations that finish close together hide the loading view only once,
                        // 100 ms after the last one.
                        if (mainHandler != null) {
                            mainHandler.removeMessages(1);
                            mainHandler.sendEmptyMessageDelayed(1, 100);
                        }
                        if (callback != null) {
                            callback.onAvatarInit(result);
                        }
                        // The id is added only once, so setDragRotateFlag(2) sends each avatar to
                        // the rotate list a single time.
                        synchronized (dragRotateAvatarIds) {
                            if (!dragRotateAvatarIds.contains(avatarId)) {
                                dragRotateAvatarIds.add(avatarId);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onAvatarInit(result);
                        }
                    }
                }
            });

        } catch (Exception e) {
            // A JSON or lookup failure while the request is being built reports -10001, the same
            // code as invalid input.
            Logger.debug(TAG, 1, "[initAvatar] exception=", e);
            if (callback != null) {
                callback.onAvatarInit(-10001);
            }
        }
    }

    /**
     * Passes obj to Unity unchanged as "SweetNest_ImportRoom". Only avatarId is checked, and an
     * empty one reports -10001 through onRoomImported.
     */
    public void initRoom(String avatarId, Set<Integer> res, JSONObject obj, TimedReporter
            timedReporter, UnityCallback callback) {
        Logger.log(TAG, 1, "[notifyInitRoom call] avatarId:" + avatarId);
        if (TextUtils.isEmpty(avatarId)) {
            Logger.error(TAG, 1, "notifyInitRoom TextUtils.isEmpty(avatarId)");
            if (callback != null) {
                callback.onRoomImported(-10001);
            }
            return;
        }

        sendMessageToUnityWithCallback("SweetNest_ImportRoom", obj, callback);
    }

    /**
     * Walks roomData.scenes[].gameObject[] for entries of type 10 and builds a PhotoFrameInfo for
     * each one. It stores the list under the room's uid, then gives every frame an image path: the
     * frame's default photo when it has no thumbnail path, the thumbnail when the file exists,
     * otherwise the thumbnail once it has been downloaded. Each path is announced through a
     * "WallPhotoChange" event.
     */
    public static void checkPhotoFrame(JSONObject obj) {
        Logger.debug(TAG, 1, "[checkPhotoFrame]");
        if (obj == null) {
            return;
        }

        List<PhotoFrameInfo> picList = new ArrayList<>();
        try {
            String roomUid = obj.optString("uid");
            JSONObject roomData = obj.optJSONObject("roomData");
            if (roomData != null) {
                // The whole request object is kept as the shared config only when the room belongs
                // to the signed-in account.
                if (!TextUtils.isEmpty(roomUid) && roomUid.equals(AccountManager.getInstance().getUid())) {
                    PhotoFrameInfo.configJson = obj;
                }
                JSONArray scenes = roomData.optJSONArray("scenes");
                if (scenes != null && scenes.length() > 0) {
                    int len = scenes.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject scene = scenes.getJSONObject(i);
                        if (scene != null) {
                            JSONArray gameObjectArray = scene.optJSONArray("gameObject");
                            if (gameObjectArray != null && gameObjectArray.length() > 0) {
                                int objLen = gameObjectArray.length();
                                for (int j = 0; j < objLen; j++) {
                                    JSONObject gameObj = gameObjectArray.optJSONObject(j);
                                    if (gameObj != null) {
                                        int type = gameObj.optInt("type");
                                        // 10: photo frame
                                        if (type == 10) {
                                            int fragmentId = gameObj.optInt("id");
                                            long itemUid = gameObj.optInt("uid");
                                            JSONObject param = gameObj.optJSONObject("extInfo");
                                            String imgUrl = null;
                                            // Width and height default to 1 when "extInfo" or
                                            // "size" is missing. When "size" is present, a missing
                                            // "w" or "h" gives 0 through optInt.
                                            int w = 1;
                                            int h = 1;
                                            if (param != null) {
                                                imgUrl = param.optString("url");
                                                JSONObject sizeJson = param.optJSONObject("size");
                                                if (sizeJson != null) {
                                                    w = sizeJson.optInt("w");
                                                    h = sizeJson.optInt("h");
                                                }
                                            }
                                            PhotoFrameInfo photoFrameInfo = new PhotoFrameInfo(fragmentId, roomUid, itemUid,
                                                    imgUrl, w, h);
                                            picList.add(photoFrameInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Replaces any earlier list for this room. If parsing throws first, the map is left
            // unchanged, but the frames found before the exception are still processed below.
            PhotoFrameInfo.frameInfosByGroup.put(roomUid, picList);
        } catch (Throwable e) {
            Logger.error(TAG, 1, "[checkPhotoFrame] exception=", e);
        }

        if (picList.size() == 0) {
            Logger.info(TAG, 1, "[checkPhotoFrame] list null");
        }

        for (final PhotoFrameInfo frame : picList) {
            PhotoFrameInfo checkFrame = null;

            // While the photo wall window is open, an unsaved item with the same uid, frameId and
            // itemUid wins over the frame parsed from the room, so an edit in progress is shown
            // instead of the saved picture.
            if (PhotoWallWindow.isWindowShown()) {
                for (PhotoFrameInfo item : PhotoWallWindow.unsavedItems) {
                    if (item.uid.equals(frame.uid) && item.frameId == frame.frameId && item.itemUid == frame.itemUid) {
                        checkFrame = item;
                        break;
                    }
                }
            }

            if (checkFrame == null) {
                checkFrame = frame;
            }

            // With no thumbnail path, the frame's default photo path is sent so the wall still
            // shows something for it.
            if (TextUtils.isEmpty(checkFrame.thumbnailPath)) {
                try {
                    JSONObject data = new JSONObject();
                    data.putOpt("userID", checkFrame.uid);
                    data.putOpt("itemUID", checkFrame.itemUid);
                    data.putOpt("ID", checkFrame.frameId);
                    data.putOpt("path", checkFrame.defaultPhotoPath);
                    FollowStateManager.getInstance().dispatchEvent("WallPhotoChange", data);
                } catch (Throwable e) {
                    Logger.error(TAG, 1, "[checkPhotoFrame] err2:", e);
                }
                continue;
            }

            // check photo file
            File photoFile = new File(checkFrame.thumbnailPath);
            if (photoFile.exists()) {// just use it
                Logger.info(TAG, 1, "[checkPhotoFrame] file exist=", photoFile);
                try {
                    JSONObject data = new JSONObject();
                    data.putOpt("userID", checkFrame.uid);
                    data.putOpt("itemUID", checkFrame.itemUid);
                    data.putOpt("ID", checkFrame.frameId);
                    data.putOpt("path", checkFrame.thumbnailPath);
                    FollowStateManager.getInstance().dispatchEvent("WallPhotoChange", data);
                } catch (Throwable e) {
                    Logger.error(TAG, 1, "[checkPhotoFrame] err1:", e);
                }
                continue;
            }

            // download
            Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
            // A download starts only when the downloader is available and the frame has a
            // thumbnail URL. Otherwise the frame gets no "WallPhotoChange" event in this pass.
            if (downloader != null && !TextUtils.isEmpty(checkFrame.thumbnailUrl)) {
                Logger.info(TAG, 1, "[checkPhotoFrame] download photo, url=", checkFrame.thumbnailUrl);
                // The file is written to the same thumbnail path that was checked above, so on the
                // next check the frame takes the "file exists" branch.
                DownloadTask dt = new DownloadTask(checkFrame.thumbnailUrl, photoFile);
                dt.autoRetry = true;
                dt.overwrite = true;
                dt.businessTag = "apollo_res";
                dt.priority = 1;
                dt.allowMobileNetwork = true;
                dt.useHttpDns = true;
                dt.keepAlive = true;

                final PhotoFrameInfo downloadFrame = checkFrame;
                downloader.download(dt, new DownloadListener() {
                    @Override
                    public void onDone(DownloadTask downloadTask) {
                        super.onDone(downloadTask);
                        Logger.info(TAG, 1, "[checkPhotoFrame] download photo=", downloadFrame.thumbnailUrl, ", result=", downloadTask.getStatus());
                        // 3: download succeeded
                        if (3 == downloadTask.getStatus()) {
                            try {
                                JSONObject data = new JSONObject();
                                data.putOpt("userID", downloadFrame.uid);
                                data.putOpt("itemUID", downloadFrame.itemUid);
                                data.putOpt("ID", downloadFrame.frameId);
                                data.putOpt("path", downloadFrame.thumbnailPath);
                                FollowStateManager.getInstance().dispatchEvent("WallPhotoChange", data);
                            } catch (Throwable e) {
                                Logger.error(TAG, 1, "[checkPhotoFrame] err2:", e);
                            }
                        }

                    }
                }, null);
            }
        }
    }

    /**
     * Parses the room the same way as checkPhotoFrame, then removes the room's frame list and
     * deletes the thumbnail files that exist locally for its frames. No event is sent to Unity.
     */
    public static void delPhotoFrame(JSONObject obj) {
        Logger.debug(TAG, 1, "[delPhotoFrame]");
        if (obj == null) {
            return;
        }

        List<PhotoFrameInfo> picList = new ArrayList<>();
        try {
            String roomUid = obj.optString("uid");
            JSONObject roomData = obj.optJSONObject("roomData");
            if (roomData != null) {
                if (!TextUtils.isEmpty(roomUid) && roomUid.equals(AccountManager.getInstance().getUid())) {
                    PhotoFrameInfo.configJson = obj;
                }
                JSONArray scenes = roomData.optJSONArray("scenes");
                if (scenes != null && scenes.length() > 0) {
                    int len = scenes.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject scene = scenes.getJSONObject(i);
                        if (scene != null) {
                            JSONArray gameObjectArray = scene.optJSONArray("gameObject");
                            if (gameObjectArray != null && gameObjectArray.length() > 0) {
                                int objLen = gameObjectArray.length();
                                for (int j = 0; j < objLen; j++) {
                                    JSONObject gameObj = gameObjectArray.optJSONObject(j);
                                    if (gameObj != null) {
                                        int type = gameObj.optInt("type");
                                        // 10: photo frame
                                        if (type == 10) {
                                            int fragmentId = gameObj.optInt("id");
                                            long itemUid = gameObj.optInt("uid");
                                            JSONObject param = gameObj.optJSONObject("extInfo");
                                            String imgUrl = null;
                                            int w = 1;
                                            int h = 1;
                                            if (param != null) {
                                                imgUrl = param.optString("url");
                                                JSONObject sizeJson = param.optJSONObject("size");
                                                if (sizeJson != null) {
                                                    w = sizeJson.optInt("w");
                                                    h = sizeJson.optInt("h");
                                                }
                                            }
                                            PhotoFrameInfo photoFrameInfo = new PhotoFrameInfo(fragmentId, roomUid, itemUid,
                                                    imgUrl, w, h);
                                            picList.add(photoFrameInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Removes the whole entry for this room uid, whatever frames were parsed.
            PhotoFrameInfo.frameInfosByGroup.remove(roomUid);
        } catch (Throwable e) {
            Logger.error(TAG, 1, "[delPhotoFrame] exception=", e);
        }

        if (picList.size() == 0) {
            Logger.info(TAG, 1, "[delPhotoFrame] list null");
        }

        // Frames with no thumbnail path have no local file to delete.
        for (final PhotoFrameInfo frame : picList) {
            if (TextUtils.isEmpty(frame.thumbnailPath))
                continue;

            File photoFile = new File(frame.thumbnailPath);
            if (photoFile.exists()) {
                Logger.log(TAG, 1, "del photo " + frame.thumbnailUrl);
                photoFile.delete();
            }
        }
    }

    //切换房内家具
    public void changeRoom(String avatarId, int itemId, JSONObject data,
            final UnityCallback callback) {
        // Sends data as "SweetNest_ImportItem" only when the avatar id is set and a type-8
        // resource config exists for itemId. Both rejections report -1 through onItemImported.
        if (TextUtils.isEmpty(avatarId)) {
            Logger.error(TAG, 1, "initRoom");
            if (callback != null) {
                callback.onItemImported(-1);
            }
            return;
        }
        try {

            ResourceCacheManager mRM = ResourceCacheManager.getInstance();
            List<KapuRscItem> resItemList = new ArrayList<>();
            KapuRscItem itemRsc = mRM.getRscItem(8, itemId);
            if (itemRsc == null) {
                if (callback != null) {
                    callback.onItemImported(-1);
                }
                Logger.error(TAG, 1, "changeRoom kapuRscItem== null");
                return;
            }
            resItemList.add(itemRsc);

            // 通知初始化item
            sendMessageToUnityWithCallback("SweetNest_ImportItem", data, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, e);
        }
    }

    /**
     * Sends an empty request. The request still gets seq, pageId and modeType added before it is
     * sent.
     */
    public void roomScreenShot(final UnityCallback callback) {
        try {
            JSONObject json = new JSONObject();
            sendMessageToUnityWithCallback("SweetNest_ScreenShot", json, callback);
        } catch (Throwable e) {
            Logger.error(TAG, 1, "roomScreenShot err:" + e);
        }
    }


    /**
     * Fire-and-forget: no callback is registered, so Unity's reply to "Camera_ChangeZoomType" is
     * only logged by handleUnityMessage.
     */
    public void cameraZoomInAndOut(int zoomType) {
        try {
            JSONObject json = new JSONObject();
            json.putOpt("zoomType", zoomType);
            sendMessageToUnity("Camera_ChangeZoomType", json);
        } catch (Throwable e) {
            Logger.error(TAG, 1, "cameraZoomInAndOut err:" + e);
        }
    }

    /**
     * 调用unity更换衣服
     * @param avatarId
     * @param dressIds
     * @param callback
     */
    public void changeDress(String avatarId, int[] dressIds, Map<Integer,String> diyItemMap,final TimedReporter timedReporter, final UnityCallback
            callback) {
        Logger.info(TAG, 1, "[changeDress] avatarId=", avatarId, ", dressIds=", ArrayFormatter.format(dressIds));
        // A request with no avatar or no dress ids is rejected with onSkeletonChanged(false)
        // before anything is looked up.
        if (TextUtils.isEmpty(avatarId) || dressIds==null || dressIds.length==0) {
            if (callback != null) {
                callback.onSkeletonChanged(false);
            }
            return;
        }
        List<KapuRscItem> resItemList = new ArrayList<>();
        JSONArray dressIdsJson = new JSONArray();
        try {
            ResourceCacheManager mRM = ResourceCacheManager.getInstance();

            StringBuilder dressDebug = new StringBuilder();
            // Unknown dress ids are skipped, so the JSON array holds only resolved ids. Example:
            // [5, 7] with no config for 7 sends [5].
            for (int did : dressIds) {
                KapuRscItem dressItem = mRM.getRscItem(2, did);
                if (dressItem == null) {
                    Logger.error(TAG, 1, "[changeDress] no dress config for id:", did);
                    continue;
                }
                resItemList.add(dressItem);
                dressIdsJson.put(did);
            }

            if (diyItemMap!=null && diyItemMap.size()>0){
                Iterator iterator =  diyItemMap.entrySet().iterator();
                while(iterator.hasNext()){
                    Map.Entry entry = (Map.Entry)iterator.next();
                    int id = (Integer) entry.getKey();
                    String value = (String) entry.getValue();

                    KapuRscItem propItem = new KapuRscItem();
                    propItem.mResType = 12;
                    propItem.mId = id;
                    propItem.mDownloadUrl = value;

                    // Unlike initAvatarWithDiy, each DIY item is also registered with the resource
                    // cache before it joins the list.
                    mRM.addPropItem(propItem);
                    resItemList.add(propItem);
                }
            }
            if (resItemList.size() == 0) {
                Logger.error(TAG, 1, "[changeDress] resItemList empty");
                if (callback != null) {
                    callback.onSkeletonChanged(false);
                }
                return;
            }
            // timedReporter must not be null. A null one throws inside this try and the caller
            // gets onSkeletonChanged(false). The reporter is not stopped in this class.
            timedReporter.start();
        } catch (Exception e) {
            Logger.debug(TAG, 1, "[changeDress] exception=", e);
            if (callback != null) {
                callback.onSkeletonChanged(false);
            }
            return;
        }
        try {
            // The request is built in a second try, so a failure here is only logged and no result
            // is sent to the callback.
            JSONObject reqJson = new JSONObject();
            reqJson.put("uid", avatarId);
            reqJson.put("dressIds", dressIdsJson);

            // putDiyItemsReq
            {
                JSONArray diyItemArray = new JSONArray();

                for (KapuRscItem item : resItemList) {
                    if (item.mResType == 12) {
                        JSONObject propitem = new JSONObject();
                        propitem.put("id", item.mId);
                        propitem.put("url", item.mDownloadUrl);
                        diyItemArray.put(propitem);
                    }
                }
                if (diyItemArray.length() > 0) {
                    reqJson.put("diyDress", diyItemArray);
                }
            }

            sendMessageToUnityWithCallback("SkeletonAnimation_LoadAccessory", reqJson, callback);

        } catch (Exception e) {
            Logger.error(TAG, 1, "[changeDress] onDownLoadFinish, parse exception=", e);
        }
    }

    /**
     * 调用unity播放动作
     * @param actionId
     * @param callback
     */
    public void playActionWithData(int actionId,boolean peerAction, JSONObject data,UnityCallback callback) {

        // Checks that an action config (type 3) exists and puts "peerAction" into that item's
        // data, but sends the caller's data object as "SkeletonAnimation_Dacall". A missing config
        // or an exception reports an empty string through onActionResult.
        try {
            ResourceCacheManager mRM = ResourceCacheManager.getInstance();
            List<KapuRscItem> resItemList = new ArrayList<>();

                KapuRscItem actionItem = mRM.getRscItem(3, actionId);
                if (actionItem == null) {
                    Logger.error(TAG, 1, "[playAction] no action config for id:", actionId);
                } else {
                    if (actionItem.mData == null) {
                        actionItem.mData = new JSONObject();
                    }
                    actionItem.mData.put("peerAction", peerAction);

                    resItemList.add(actionItem);
                }


            if (resItemList.size() == 0) {
                if (callback != null) {
                    callback.onActionResult("");
                }
                Logger.error(TAG, 1, "[playAction] resItemList empty");
                return;
            }

            sendMessageToUnityWithCallback("SkeletonAnimation_Dacall", data, callback);
        } catch (Exception e) {
            Logger.debug(TAG, 1, "[playAction] exception=", e);
            if (callback != null) {
                callback.onActionResult("");
            }
        }
    }

    public void playActionForAvatar(String avatarId, int actionId, UnityCallback callback) {
        Logger.info(TAG, 1, "[playAction] avatarId=", avatarId, ", actionId=", actionId);
        // While the view, or one of its ancestors, is not visible, the call returns without
        // sending and without calling the callback.
        if (!isShown()) {
            return;
        }
        if (TextUtils.isEmpty(avatarId)) {
            if (callback != null) {
                callback.onAnimationStart(false);
            }
            return;
        }
        try {
            ResourceCacheManager mRM = ResourceCacheManager.getInstance();
            List<KapuRscItem> resItemList = new ArrayList<>();

            KapuRscItem actionItem = mRM.getRscItem(3, actionId);
            if (actionItem == null) {
                Logger.error(TAG, 1, "[playAction] no action config for id:", actionId);
            } else {
                resItemList.add(actionItem);
            }

            if (resItemList.size() == 0) {
                if (callback != null) {
                    callback.onAnimationStart(false);
                }
                Logger.error(TAG, 1, "[playAction] resItemList empty");
                return;
            }

            // The action id is sent twice, as both "action" and "actionName".
            JSONObject reqJson = new JSONObject();
            reqJson.put("uid", avatarId);
            reqJson.put("action", actionId);
            reqJson.put("actionName", actionId);

            sendMessageToUnityWithCallback("SkeletonAnimation_PlayAnimation", reqJson, callback);
        } catch (Exception e) {
            Logger.debug(TAG, 1, "[playAction] exception=", e);
            if (callback != null) {
                callback.onAnimationStart(false);
            }
        }
    }

    /**
     * 调用unity截图
     *
     * @param callback
     */
    public void screenShot(UnityCallback callback) {
        screenShotWithBackground(true, callback);
    }

    /**
     * 调用unity截图
     * @param needBackGround
     * @param callback
     */
    public void screenShotWithBackground(boolean needBackGround, UnityCallback callback) {
        // Without a callback nothing is sent, since the screenshot result can only be delivered
        // through one.
        if (callback == null) {
            return;
        }

        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("isBackgroundShow", needBackGround ? 1 : 0);
            sendMessageToUnityWithCallback("Camera_ScreenShot", reqJson, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[screenshot] exception=", e);
        }
    }

    /**
     * 截头像
     * @param uid
     * @param callback
     */
    public void screenShotHead(String uid,int w,int h,String path, UnityCallback callback) {
        // Sends the avatar uid, the icon size and the output path as "CreateIconForArk". The reply
        // reaches onIconCreated with its success flag and the "path" from Unity.
        if (callback == null) {
            return;
        }
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("uid", uid);
            reqJson.put("width", w);
            reqJson.put("height", h);
            reqJson.put("path", path);
            sendMessageToUnityWithCallback("CreateIconForArk", reqJson, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[screenshotHead] exception=", e);
        }
    }

    /**
     * 截取区域
     *
     * @param needBackGround
     * @param x
     * @param y
     * @param w
     * @param h
     * @param callback
     */
    public void screenShotRegion(boolean needBackGround, int x, int y, int w, int h, UnityCallback callback) {
        // Negative coordinates or sizes are dropped silently. Zero is allowed, so a region with w
        // or h of 0 is still sent.
        if (callback == null ||
                x < 0 ||
                y < 0 ||
                w < 0 ||
                h < 0) {
            return;
        }

        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("isBackgroundShow", needBackGround ? 1 : 0);
            reqJson.put("x", x);
            reqJson.put("y", y);
            reqJson.put("w", w);
            reqJson.put("h", h);
            sendMessageToUnityWithCallback("Camera_ScreenShot", reqJson, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[screenshotRegion] exception=", e);
        }
    }

    public void screenShotRegionDefault(int x, int y, int w, int h, UnityCallback callback) {
        screenShotRegion(true, x, y, w, h, callback);
    }

    /**
     * 停止
     */
    public void stopAnimation(String uid, UnityCallback callback) {
        // An empty uid returns without calling the callback.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("uid", uid);
            sendMessageToUnityWithCallback("SkeletonAnimation_StopAnimation", reqJson, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[stopAnimation] exception=", e);
        }
    }

    /**
     * 调用unity更换背景
     * @param backgroundImgPath
     * @param callback
     */
    public void changeBackground(String backgroundImgPath, UnityCallback callback) {
        Logger.info(TAG, 1, "[changeBackground] backgroundImgPath=", backgroundImgPath);
        // An empty path returns without sending and without calling the callback.
        if (TextUtils.isEmpty(backgroundImgPath)) {
            return;
        }
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("path", backgroundImgPath);
            sendMessageToUnityWithCallback("Camera_ChangeBackground", reqJson, callback);

        } catch (Exception e) {
            Logger.error(TAG, 1, "[changeBackground] exception=", e);
        }
    }

    /**
     * 设置是否允许缩放
     * @param flag
     */
    public void enableZoom(boolean flag) {
        // Sends the flag as a JSON boolean with no callback.
        Logger.info(TAG, 1, "[enableZoom] enable=", flag);
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("flag", flag);
            sendMessageToUnity("Camera_TurnZoomSwitch", reqJson);

        } catch (Exception e) {
            Logger.error(TAG, 1, "[enableZoom] exception=", e);
        }
    }


    /**
     * 设置是否允许旋转
     * @param flag
     */
    public void enableDrag(boolean flag) {
        // Shares the "Camera_TurnDragSwitch" command with setDragRotateFlag, but sends a boolean
        // flag where that method sends an int.
        Logger.info(TAG, 1, "[enableDrag] enable=", flag);
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("flag", flag);
            sendMessageToUnity("Camera_TurnDragSwitch", reqJson);

        } catch (Exception e) {
            Logger.error(TAG, 1, "[enableDrag] exception=", e);
        }
    }

    /**
     * 设置旋转功能选项
     * @param dragRotateFlag
     */
    public void setDragRotateFlag(int dragRotateFlag) {
        Logger.info(TAG, 1, "[setDragRotateFlag] flag=", dragRotateFlag);
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("flag", dragRotateFlag);
            sendMessageToUnity("Camera_TurnDragSwitch", reqJson);

            // Flag 2 also sends every recorded avatar id to Unity's rotate list, one
            // "Camera_AddToRotateList" message each. The list is locked so initAvatarWithDiy
            // cannot add an id during the loop.
            if (dragRotateFlag == 2) {
                synchronized (dragRotateAvatarIds) {
                    for (String uid : dragRotateAvatarIds) {
                        JSONObject reqJson2 = new JSONObject();
                        reqJson2.put("uid", uid);
                        sendMessageToUnity("Camera_AddToRotateList", reqJson2);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[setDragRotateFlag] exception=", e);
        }
    }

    /**
     * 是否允许move
     * @param flag
     */
    public void enableMove(boolean flag) {
        Logger.info(TAG, 1, "[enableMove] enable=", flag);
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("flag", flag);
            sendMessageToUnity("Camera_TurnMoveSwitch", reqJson);

        } catch (Exception e) {
            Logger.error(TAG, 1, "[enableMove] exception=", e);
        }
    }

    /**
     * move到头部
     * @param moveToHead
     */
    public void moveToHead(boolean moveToHead) {
        Logger.info(TAG, 1, "[moveToHead] enable=", moveToHead);
        // Move is switched on first, so the camera move can take effect. Both messages go to Unity
        // in that order.
        enableMove(true);
        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("flag", moveToHead ? 1 : 0);
            sendMessageToUnity("Camera_MoveCameraToHead", reqJson);

        } catch (Exception e) {
            Logger.error(TAG, 1, "[moveToHead] exception=", e);
        }
    }

    public void setDeltaHSV(String reqJsonStr, UnityCallback callback) {
        Logger.info(TAG, 1, "[SetDeltaHSV] reqJson =", reqJsonStr);
        if (TextUtils.isEmpty(reqJsonStr)) {
            return;
        }
        try {
            // reqJsonStr must be a JSON object string. A parse error reports an empty string
            // through onDeltaHsv(String), while Unity's reply arrives through onDeltaHsv(boolean).
            JSONObject reqJson = new JSONObject(reqJsonStr);
            sendMessageToUnityWithCallback("SetDeltaHSV", reqJson, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[SetDeltaHSV] exception=", e);
            if (callback != null) {
                callback.onDeltaHsv("");
            }
        }
    }

    /**
     * These overrides only add an error-level log after the normal removal, so the logs show when
     * child views of the player are removed.
     */
    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        Logger.error(TAG, 1, "myremove removeViews start:" + start + " count:" + count);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        Logger.error(TAG, 1, "myremove removeAllViews");
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        Logger.error(TAG, 1, "myremove removeView view" + view);
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        Logger.error(TAG, 1, "myremove removeViewAt index" + index);
    }

    public void getDeltaHSV(String reqJsonStr, UnityCallback callback) {
        Logger.debug(TAG, 1, "[GetDeltaHSV] reqJson = " + reqJsonStr);
        if (TextUtils.isEmpty(reqJsonStr)) {
            return;
        }

        try {
            // The reply reaches onDeltaHsv(String) with Unity's whole raw message, not a field
            // taken from it.
            JSONObject reqJson = new JSONObject(reqJsonStr);
            sendMessageToUnityWithCallback("GetDeltaHSV", reqJson, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[GetDeltaHSV] exception=", e);
        }
    }

    /**
     * An empty jsonParam becomes an empty object. Text that does not parse as JSON is logged,
     * nothing is sent, and the callback is not called.
     */
    public void sendMessageToUnityWithParam(String cmd, String jsonParam,UnityCallback callback) {
        Logger.info(TAG, 1, "[sendMessageToUnity] paramStr=", jsonParam);
        try {
            if (TextUtils.isEmpty(jsonParam)) {
                sendMessageToUnityWithCallback(cmd, new JSONObject(), callback);
            } else {
                JSONObject param=new JSONObject(jsonParam);
                sendMessageToUnityWithCallback(cmd, param, callback);
            }
        } catch (Throwable e) {
            Logger.error(TAG, 1, "[sendMessageToUnity] exception=", e);
        }
    }

    /**
     * 设置微表情
     * @param avatarId
     * @param reqJson
     * @param removeOthers
     * @param callback
     */
    public void setFaceBlendshape(String avatarId, JSONObject reqJson, boolean removeOthers, UnityCallback callback) {
        Logger.info(TAG, 1, "[setFaceBlendshape] data=", reqJson, ", avatarId=",
                avatarId, ", wrap=", removeOthers);
        // Both the avatar id and the data are required. reqJson is sent as it is, so the avatar id
        // is not added to the request.
        if (TextUtils.isEmpty(avatarId) || reqJson == null) {
            Logger.error(TAG, 1, "[setFaceBlendshape] avatarId or data null");
            if (callback != null) {
                callback.onBlendshapeSet(false);
            }
            return;
        }

        try {
            sendMessageToUnityWithCallback("Face_SetBlendshape", reqJson, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[setFaceBlendshape] exception=", e);
            if (callback != null) {
                callback.onBlendshapeSet(false);
            }
        }
    }

    /**
     * 保存捏脸数据到安卓本地
     * @param avatarId
     */
    public void saveCustomFace(String avatarId, UnityCallback callback) {
        Logger.info(TAG, 1, "[saveCustomFace] avatarId=", avatarId, ", callback=", callback);
        // With no callback there is nowhere to return the saved paths, so nothing is sent.
        // Failures before sending report null paths, while a failed reply from Unity reports empty
        // strings.
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(avatarId)) {
            Logger.error(TAG, 1, "[saveCustomFace] avatarId null");
            callback.onFaceSaved(false, null, null);
            return;
        }

        try {
            JSONObject reqJson = new JSONObject();
            reqJson.put("uid", avatarId);
            sendMessageToUnityWithCallback("Face_Save", reqJson, callback);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[saveCustomFace] exception=", e);
            callback.onFaceSaved(false, null, null);
        }
    }

    /**
     * 导入模版到unity
     * @param tplResId
     * @param uids
     * @param callback
     */
    public void importTemplate(int tplResId, final String[] uids, final UnityCallback callback) {
        if (uids == null || uids.length == 0) {
            return;
        }
        // The template is downloaded first. Only after the download succeeds with an item is
        // "Camera_PhotoTemplateImport" sent, so on a failed download the callback is never called.
        RscDownloader.downloadPhotoTpl(tplResId, new RscDownloader.PhotoTplCallback() {

            @Override
            public void onPhotoTplDownloaded(boolean success, int tplResId, KapuRscItem item) {
                Logger.info(TAG, 1, "[importTemplate] onPhotoTplDownload success=", success);
                if (!success || item == null) {
                    return;
                }
                try {
                    JSONObject reqJson = new JSONObject();
                    // Unity gets the template's root directory as "poseDir", together with the
                    // uids in the order given.
                    reqJson.put("poseDir", item.getRscRootPath());
                    JSONArray uidJson = new JSONArray();
                    for (String uid : uids) {
                        uidJson.put(uid);
                    }
                    reqJson.put("uids", uidJson);
                    sendMessageToUnityWithCallback("Camera_PhotoTemplateImport", reqJson, callback);
                } catch (Exception e) {
                    Logger.error(TAG, 1, "[importTemplate] exception=", e);
                }
            }
        });
    }

    /**
     * Starts at 0, which setSceneWithGuest treats as already loaded.
     */
    public int getCurrentScene() {
        return currentScene;
    }

    public void setScene(int index, UnityCallback callback) {
        setSceneWithGuest(index, false, callback);
    }

    public void setSceneWithGuest(int index, boolean guest, UnityCallback callback) {
        // Asking for the current scene again does not contact Unity and reports success at once.
        // Example: setScene(0) on a new player returns true right away.
        if (currentScene == index) {
            if (callback != null) {
                callback.onSceneLoaded(true);
            }
            return;
        }
        try {
            // currentScene is changed before Unity answers, so overlapping calls compare against
            // the newest request.
            final int previousScene = currentScene;
            currentScene = index;
            JSONObject reqJson = new JSONObject();
            reqJson.put("index", index);
            reqJson.put("guest", guest ? "1" : "0");
            sendMessageToUnityWithCallback("Scene_LoadScene", reqJson, new UnityCallback() {
                @Override
                public void onSceneLoaded(boolean success) {
                    // A failed load is rolled back only if no later request has changed
                    // currentScene. Example: from 0, request 2 and then 3; when 2 fails,
                    // currentScene stays 3.
                    if (!success && currentScene == index) {
                        currentScene = previousScene;
                    }
                    if (callback != null) {
                        callback.onSceneLoaded(success);
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, 1, "[setScene] exception=", e);
            if (callback != null) {
                callback.onSceneLoaded(false);
            }
        }
    }

    public void clearEngine() {
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "[clearEngine]");
        }
        // Emptying the rotate list and sending "CleanEngine" under one lock keeps
        // setDragRotateFlag from sending ids again between the two steps.
        synchronized (dragRotateAvatarIds) {
            if (dragRotateAvatarIds.size() > 0) {
                dragRotateAvatarIds.clear();
            }
            try {
                JSONObject reqJson = new JSONObject();
                sendMessageToUnity("CleanEngine", reqJson);
            } catch (Exception e) {
                Logger.error(TAG, 1, "[clearEngine] exception=", e);
            }
        }

        // Dropping all pending callbacks means any reply to a request sent before the clean finds
        // no callback and is only logged.
        callbacks.clear();
    }

    /**
     * Only the path in Unity's reply is stored, and an empty path leaves the earlier value
     * unchanged.
     */
    public void getUnitySystemInfo() {
        if (sUnitySystemInfoRequested) {
            return;
        }
        try {
            sendMessageToUnityWithCallback("Devices_GetUnitySystemInfo", new JSONObject(), new
                    UnityCallback() {
                        @Override
                        public void onSystemInfo(String systemInfoJson) {
                            Logger.info(TAG, 1, "[getUnitySystemInfo] path=", systemInfoJson);
                            if (!TextUtils.isEmpty(systemInfoJson)) {
                                ProfileNavigator.unitySystemInfoPath = systemInfoJson;
                            }
                        }
                    });
            // Set only after the send has been queued, so a send that throws lets a later resume
            // try again.
            sUnitySystemInfoRequested = true;
        } catch (Exception e) {
            Logger.error(TAG, 1, "[getUnitySystemInfo] exception=", e);
        }
    }

    /** 调用此函数，不需要回调 */
    public void sendMessageToUnity(String method, JSONObject reqJsonObj) {
        // No callback is registered, so Unity's reply is only logged.
        sendMessageToUnityWithCallback(method, reqJsonObj, null);
    }

    /**
     * 发送消息到unity
     *
     * @param method
     * @param reqJsonObj
     * @param callback
     */
    public void sendMessageToUnityWithCallback(String method, JSONObject reqJsonObj, UnityCallback
            callback) {
        // Without a method name nothing is sent, and any callback passed in is neither stored nor
        // called.
        if (TextUtils.isEmpty(method)) {
            Logger.error(TAG, 1, "[sendMessageToUnity] command MUST NOT be null");
            return;
        }
        // A null request becomes an empty object, so seq, pageId and modeType can still be added.
        if (reqJsonObj == null) {
            reqJsonObj = new JSONObject();
        }
        // Taken before the callback is stored, so the seq in the map and the seq in the request
        // are the same number.
        long seq = seqCounter.getAndIncrement();
        String pageId = reqJsonObj.optString("pageId");

        // A pageId already in the request is kept. Otherwise the player's current page id is used.
        if (TextUtils.isEmpty(pageId)) pageId = this.pageId;//默认填充

        try {
            // The callback is stored before the message is sent, so a reply that arrives quickly
            // can still find it.
            if (callback != null) {
                callbacks.put(seq, callback);
            }
            // These puts change the caller's JSONObject itself. Writing null for pageId or
            // modeType removes those keys instead of adding them.
            reqJsonObj.put("seq", seq);
            reqJsonObj.put("pageId", pageId);
            reqJsonObj.put("modeType", modeType);
        } catch (Exception e) {
            Logger.error(TAG, 1, "[sendMessageToUnity] exception, e=", e);
        }
        Logger.log(TAG, 1, "[sendMessageToUnity] cmd: " + method + ", seq: " + seq + ",pageid=" + pageId + ", reqJsonObj: " + reqJsonObj
                + ", callback: " + callback);

        // Sends the JSON text to the "Director" GameObject through Unity's UnitySendMessage,
        // naming method as the receiver.
        UnityPlayer.UnitySendMessage("Director", method, reqJsonObj.toString());
    }

    /**
     * 调用unity的回调
     *
     * @param unityMsg
     */
    public void handleUnityMessage(String unityMsg) {
        // Parses a reply from Unity and sends it on to a notification handler or to the callback
        // stored under its seq. A message without "cmd" is dropped. Any parse error is logged and
        // not passed on.
        if (TextUtils.isEmpty(unityMsg)) {
            return;
        }
        final String ARG_RET = "ret";
        final String ARG_SEQ = "seq";
        final String ARG_CMD = "cmd";

        try {
            JSONObject msg = new JSONObject(unityMsg);
            if (!msg.has(ARG_CMD)) {
                Logger.error(TAG, 1, "[handleUnityMessage] no cmd");
                return;
            }

            // A missing "seq" reads as 0. No request is sent with seq 0, because numbering starts
            // at 1.
            long seq = msg.optLong(ARG_SEQ);
            String cmd = msg.optString(ARG_CMD);
            // A missing "ret" reads as 0 and so counts as success. Example:
            // {"cmd":"CmMsg.Scene_LoadScene","seq":5} calls onSceneLoaded(true) on the callback
            // stored under 5.
            int ret = msg.optInt(ARG_RET);
            boolean success = ret == 0;
            TraceReporter.reportCmdResult(ret, cmd);
            Logger.log(TAG, 1, "[handleUnityMessage] cmd: " + cmd + ", seq: " + seq + ", detail: " + unityMsg);

            // Notifications are not tied to a request and go to doUnityNotification before any
            // callback lookup.
            if (cmd != null && "CmMsg.Base_Notification".equals(cmd)) {
                doUnityNotification(msg);
                return;
            }

            // Reply commands carry a "CmMsg." prefix and are matched against this fixed list. The
            // callback method called depends on the reply's command, not on which request method
            // stored the callback.
            UnityCallback callback = callbacks.get(seq);
            if (callback != null) {
                // handle callback

                if ("CmMsg.Screen_Shot".equals(cmd)) {
                    String path = msg.optString("path");
                    callback.onScreenShot(path);
                } else if ("CmMsg.SetDeltaHSV".equals(cmd)) {
                    callback.onDeltaHsv(success);
                } else if ("CmMsg.GetDeltaHSV".equals(cmd)) {
                    callback.onDeltaHsv(unityMsg);
                } else if ("CmMsg.Face_SetSpecular".equals(cmd)) {
                    callback.onFaceSpecular(success);
                } else if ("CmMsg.Face_SetBlendshape".equals(cmd)) {
                    callback.onBlendshapeSet(success);
                } else if ("CmMsg.Face_GetBlendshape".equals(cmd)) {
                    // On failure, or when the "blendshape" object is missing, the callback gets
                    // null instead of a JSON string.
                    JSONObject blendshape = success ? msg.optJSONObject("blendshape") : null;
                    callback.onBlendshape(blendshape != null ? blendshape.toString() : null);
                } else if ("CmMsg.Face_Save".equals(cmd)) {
                    // The paths stay empty strings unless Unity reports success and includes a
                    // "paths" object.
                    String mqqPath = "";
                    String appPath = "";
                    if (success) {
                        JSONObject paths = msg.optJSONObject("paths");
                        if (paths != null) {
                            mqqPath = paths.optString("mqq");
                            appPath = paths.optString("app");
                        }
                    }
                    callback.onFaceSaved(success, mqqPath, appPath);
                } else if ("CmMsg.Unitysystem_Info".equals(cmd)) {
                    String path = msg.optString("path");
                    callback.onSystemInfo(path);
                } else if ("CmMsg.SkeletonAnimation_New".equals(cmd)) {
                    // These three replies pass the raw ret code instead of a boolean, so callers
                    // can tell error codes apart.
                    int value = msg.optInt(ARG_RET);
                    callback.onAvatarInit(value);
                } else if ("CmMsg.SweetNest_ImportRoom".equals(cmd)) {
                    int value = msg.optInt(ARG_RET);
                    callback.onRoomImported(value);
                } else if ("CmMsg.SweetNest_ImportItem".equals(cmd)) {
                    int value = msg.optInt(ARG_RET);
                    callback.onItemImported(value);
                } else if ("CmMsg.Camera_ChangeBackground".equals(cmd)) {
                    callback.onBackgroundChanged(success);
                } else if ("CmMsg.SkeletonAnimation_Change".equals(cmd)) {
                    callback.onSkeletonChanged(success);
                } else if ("CmMsg.AnimationStart".equals(cmd)) {
                    callback.onAnimationStart(success);
                } else if ("CmMsg.AnimationComplete".equals(cmd)) {
                    callback.onAnimationComplete(success);
                } else if ("CmMsg.PhotoTemplateImport".equals(cmd)) {
                    callback.onPhotoTemplateImported(success);
                } else if ("CmMsg.PhotoTemplateExport".equals(cmd)) {
                    String tplPath = msg.optString("path");
                    callback.onPhotoTemplateExported(success, tplPath);
                } else if ("CmMsg.Scene_LoadScene".equals(cmd)) {
                    callback.onSceneLoaded(success);
                } else if ("CmMsg.PhotoBooth_Transform3Dto2D".equals(cmd)) {
                    callback.onPhotoBoothTransform(success);
                } else if ("CmMsg.CustomBodyPart_Init".equals(cmd)) {
                    callback.onBodyPartInit(unityMsg);
                } else if ("CmMsg.CustomBodyPart_DoAction".equals(cmd)) {
                    callback.onBodyPartAction(unityMsg);
                } else if ("CmMsg.SkeletonAnimation_Remove".equals(cmd) || "CmMsg.Home_Remove".equals
                        (cmd) || "CmMsg.SkeletonAnimation_Remove".equals(cmd) || ("CmMsg" +
                        ".BubbleShow").equals(cmd) || "CmMsg.BubbleHide".equals(cmd) || ("CmMsg" +
                        ".Base_FPS").equals(cmd) || "CmMsg.Avatar_Create".equals(cmd) || ("CmMsg" +
                        ".SweetNest_Export").equals(cmd)) {
                    // This group of commands goes to the generic onCommand with the command name
                    // and the raw message.
                    callback.onCommand(cmd, unityMsg);
                } else if ("CmMsg.Home_showSwitch".equals(cmd)) {
                    callback.onHomeSwitch(unityMsg);
                } else if ("CmMsg.SkeletonAnimation_Dacall".equals(cmd)) {
                    callback.onActionResult(unityMsg);
                } else if ("CmMsg.CreateIconForArk".equals(cmd)) {
                    callback.onIconCreated(ret == 0, msg.optString("path"));
                } else if ("CmMsg.SkeletonAnimation_StopAnimation".equals(cmd)) {
                    callback.onStopAnimation(success);
                } else {
                    Logger.error(TAG, 1, "[handleUnityMessage] cmd not handled, cmd=", cmd, ", seq=", seq);
                }
            } else {
                // This happens for replies to fire-and-forget messages, for replies after
                // clearEngine, and for unknown seq values.
                Logger.error(TAG, 1, "[handleUnityMessage] callback null, seq=", seq, ", cmd=",  cmd);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "[handleUnityMessage] exception=", e);
        }
    }

    /**
     * Handles Unity's unrequested notifications, keyed by the "notification" field. A first chain
     * forwards events and changes the observer's event names. A second chain turns the remaining
     * kinds into EventBus posts, report calls or state changes.
     */
    public void doUnityNotification(JSONObject jo) {
        if(Logger.isDebugEnabled()){
            Logger.log(TAG, 2, "doUnityNotification " + jo);
        }
        if (jo == null) {
            return;
        }
        // Messages without a notification name are ignored without logging.
        String notificationStr = jo.optString("notification");
        if (TextUtils.isEmpty(notificationStr)) {
            return;
        }
        // The "notify_data" object is passed on whole to observers outside Unity, under its
        // "eventName".
        if ("Event_Notify".equals(notificationStr)) {
            JSONObject notify_data = jo.optJSONObject("notify_data");
            String eventname = notify_data.optString("eventName");
            FollowStateManager.getInstance().notifyNonUnityObservers(eventname, notify_data);
        } else if ("notify_add_event".equals(notificationStr)) {
            String eventname = jo.optJSONObject("notify_data").optString("eventName");
            eventListener.addEventName(eventname);
        } else if ("notify_rm_event".equals(notificationStr)) {
            String eventname = jo.optJSONObject("notify_data").optString("eventName");
            eventListener.removeEventName(eventname);
        }

        // Where a MapPayload is posted, the whole notification object is converted to a map, not
        // just "notify_data".
        if ("CustomBodyPart".equals(notificationStr)) {
            Map<String, Object> money_data = JsonConverter.toMap(jo);
            EventBus.getDefault().post(new MapPayload(5, money_data));
        } else if ("EngineAwake".equals(notificationStr)) {
            EventBus.getDefault().post(new StateFlag(1));
        } else if ("SweetNestPlace".equals(notificationStr)) {
            Map<String, Object> money_data = JsonConverter.toMap(jo);
            EventBus.getDefault().post(new MapPayload(8, money_data));
        } else if ("SweetNestEditMode".equals(notificationStr)) {
            Map<String, Object> money_data = JsonConverter.toMap(jo);
            EventBus.getDefault().post(new MapPayload(9, money_data));
        } else if ("SweetNestPlace".equals(notificationStr)) {
            Map<String, Object> money_data = JsonConverter.toMap(jo);
            EventBus.getDefault().post(new MapPayload(8, money_data));
        } else if ("ReportData".equals(notificationStr)) {
            Map<String, Object> money_data = JsonConverter.toMap(jo);
            ReportUtils.reportObjectMap(money_data);
        } else if ("EngineStartFinished".equals(notificationStr)) {
            EventBus.getDefault().post(new StateFlag(2));
            engineInit = true;
        } else {
            Logger.error(TAG, 1, "doUnityNotification nohandle notification");
        }
    }

    public boolean isEngineInit() {
        Logger.log(TAG, 1, "[isEngineInit]:mEngineInit:" + engineInit);
        return engineInit;
    }

    /**
     * Setting lastAliveCheckTime to 0 makes isFinishing start a new 3-second interval after the
     * next resume.
     */
    @Override
    public void pause() {
        super.pause();
        lastAliveCheckTime = 0;
        Logger.log(TAG, 1, "pause");
    }

    public void resumeFrom(String tag) {
        try {
            super.resume();
            Logger.log(TAG, 1, "render-resume, from:" + tag);
            // Each resume tries to get the system info, but sUnitySystemInfoRequested limits this
            // to one successful request per process.
            getUnitySystemInfo();
        } catch (Throwable e) {
            Logger.error(TAG, 1, "resume from:" + tag + " error:" + e);
        }
    }

    /**
     * Only resets the liveness interval. Unlike pause, it does not call super.pause(), so
     * rendering is not paused here.
     */
    public void pauseFrom(String tag) {
        try {
            lastAliveCheckTime = 0;
        } catch (Throwable e) {
            Logger.error(TAG, 1, "pause from:" + tag + " error:" + e);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        Logger.debug(TAG, 1, "[setVisibility] :" + visibility);
        super.setVisibility(visibility);
    }

    /**
     * Uses the base class's periodic isFinishing check to log that the player is alive at most
     * once every 3 seconds. Example: the first call at t=10000 ms sets the mark to 10000; calls up
     * to 13000 log nothing, and a call at 13001 logs and moves the mark to 13001.
     */
    @Override
    protected boolean isFinishing() {
        boolean rv = super.isFinishing();
        long now = System.currentTimeMillis();
        if (lastAliveCheckTime == 0) {
            lastAliveCheckTime = now;
        }
        if (lastAliveCheckTime > 0 && now - lastAliveCheckTime > 3000) {
            lastAliveCheckTime = now;
            Logger.debug(TAG, 1, "Unity is alive isFinishing:" + rv);
        }
        return rv;
    }

    /**
     * The body is empty, so UnityPlayer's kill logic never runs through this override.
     */
    @Override
    protected void kill() {
    }

    /**
     * Becomes the default pageId for later requests that do not name one.
     */
    public void setPageId(String pageid) {
        this.pageId = pageid;
    }

    public void setModeType(String modeType){
        this.modeType = modeType;
    }

    /**
     * "PageViewAppear" makes the given page the default page id. A state is sent through
     * FollowStateManager only when it differs from the last state stored for that page. Example:
     * Appear, Appear, Disappear sends two events. An entry is added for each new page id and is
     * never removed.
     */
    public void notifyPageState(String state, String pageid) {
        try {
            String ostate = pageStates.get(pageid);
            if ("PageViewAppear".equals(state)) {
                this.pageId = pageid;
            }
            if (TextUtils.isEmpty(ostate) || !ostate.equals(state)) {
                Logger.log(TAG, 1, "notify unity page state =" + state + " pageid=" + pageid);
                JSONObject obj = new JSONObject();
                obj.put("page_id", pageid);
                FollowStateManager.getInstance().dispatchEvent(state, obj);
                pageStates.put(pageid, state);
            }
        } catch (Exception e) {
            Logger.error(TAG, 1, "notify state error e=" + e.toString());
        }

    }

    public String getpageId() {
        return pageId;
    }

    /**
     * Every method has an empty default, so callers override only the result they expect. A reply
     * for a method that was not overridden is dropped. onDeltaHsv is overloaded: the String form
     * gets raw data or an error string, and the boolean form gets a success flag.
     */
    public static abstract class UnityCallback {

        public void onAvatarInit(int result) {
        }

        public void onHomeSwitch(String result) {
        }

        public void onCommand(String cmd, String unityMsg) {
        }

        public void onSceneLoaded(boolean success) {
        }

        public void onPhotoTemplateExported(boolean success, String tplPath) {
        }

        public void onFaceSaved(boolean success, String mqqPath, String appPath) {
        }

        public void onRoomImported(int result) {
        }

        public void onScreenShot(String path) {
        }

        public void onBackgroundChanged(boolean success) {
        }

        public void onIconCreated(boolean success, String path) {
        }

        public void onItemImported(int result) {
        }

        public void onSystemInfo(String systemInfo) {
        }

        public void onPhotoTemplateImported(boolean success) {
        }

        public void onDeltaHsv(String result) {
        }

        public void onDeltaHsv(boolean success) {
        }

        public void onBlendshape(String blendshapeJson) {

        }

        public void onFaceSpecular(boolean success) {

        }

        public void onBodyPartInit(String unityMsg) {
        }

        public void onBlendshapeSet(boolean success) {
        }

        public void onBodyPartAction(String unityMsg) {
        }

        public void onSkeletonChanged(boolean success) {
        }

        public void onActionResult(String unityMsg) {
        }

        public void onAnimationStart(boolean success) {
        }

        public void onAnimationComplete(boolean success) {
        }

        public void onPhotoBoothTransform(boolean success) {
        }

        public void onStopAnimation(boolean success) {
        }
    }
}
