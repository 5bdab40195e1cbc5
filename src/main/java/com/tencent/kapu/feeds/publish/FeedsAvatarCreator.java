/*
 * Downloads the sticker resources for a list of emoji entries one id at a time. When the task type
 * is 1, it also asks the native side to render a personal avatar image for each sticker.
 * prepareAvatars fills the shared pendingAvatarIds queue. For type 1 it first asks
 * KapuAvatarDressRscChecker for the user's role and dress data and starts the queue only in
 * onResult; other types start at once. performNextTask pops one id on a background executor and
 * downloads that sticker, then either moves on or dispatches a "UserAvatar" request. The matching
 * "UserAvatarComplete" event in onEvent triggers the next step, and onDestroy stops the chain.
 */
package com.tencent.kapu.feeds.publish;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Observable;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.NativeObserver;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.feeds.AvatarFetcher;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.rscdata.FeedsEmojiInfo;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.RscDownloader;
import com.tencent.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listeners registered through the inherited Observable hear about each avatar id reported by the
 * native side; the class itself listens for native events and for the dress check result.
 */
public class FeedsAvatarCreator extends Observable<FeedsAvatarCreator.AvatarUpdateListener> implements NativeObserver.Listener, KapuAvatarDressRscChecker.AvatarResultCallback {

    /**
     * Ids still to process, in list order; a non-empty queue means a run is in progress. The list
     * is synchronized because ids are popped on executor threads and cleared from onResult.
     */
    private List<Integer> pendingAvatarIds = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set once by onDestroy; performNextTask checks it first, so download callbacks and native
     * events that arrive afterwards end the chain.
     */
    private AtomicBoolean destroyed = new AtomicBoolean(false);
    private KapuAvatarDressRscChecker dressChecker;
    private ArrayList<FeedsEmojiInfo> avatarItems;
    /**
     * 1 means download and then render; 0 means download only. Any other value takes the
     * download-only start path, and in the download callback it falls to the branch that simply
     * moves to the next id.
     */
    private int taskType;

    /**
     * Role id, dress ids, face URL and DIY dress list from a successful dress check; merged into
     * every render request built by createAvatar.
     */
    private JSONObject checkResult;
    private NativeObserver observer;
    private SharedPreferences prefs;

    public FeedsAvatarCreator(int taskType) {
        Logger.info("FeedsAvatarCreator", 1, "[FeedsAvatarCreator], taskType:" + taskType);
        this.taskType = taskType;
        // The observer only starts receiving "UserAvatarComplete" once it is added to
        // FollowStateManager, which happens in prepareAvatars for download-only runs or in
        // onResult for render runs.
        this.observer = new NativeObserver(this);
        this.dressChecker = new KapuAvatarDressRscChecker();
        this.avatarItems = new ArrayList<>();
        observer.addEventName("UserAvatarComplete");
        prefs = BaseApplication.getContext().getSharedPreferences("common_config", Context.MODE_PRIVATE);
    }

    public void onDestroy() {
        Logger.info("FeedsAvatarCreator", 1, "[onDestroy]");
        // The flag is set before the checker and observer are dropped, so a callback already
        // queued on another thread sees it and stops.
        destroyed.set(true);

        if (dressChecker != null) {
            dressChecker.release();
            dressChecker = null;
        }

        if (observer != null) {
            observer.removeEventName("UserAvatarComplete");
            observer = null;
        }
    }

    public void prepareAvatars(List<FeedsEmojiInfo> emojiInfos) {
        Logger.info("FeedsAvatarCreator", 1, "[prepareAvatarAsync]");
        // Calls made while a run still has queued ids are ignored; the new list is not merged in.
        if (pendingAvatarIds.size() != 0) {
            Logger.info("FeedsAvatarCreator", 1, "[prepareAvatarAsync] processing");
            return;
        }

        avatarItems.clear();
        avatarItems.addAll(emojiInfos);

        // task type 1 also renders the avatar images; other types only download the stickers
        if (taskType == 1) {
            // A render run is skipped only when every non-null entry has both its rendered PNG and
            // its sticker file on disk. An empty list passes both checks and returns here.
            if (allAvatarsCached() && allAvatarFilesExist()) {
                return;
            }
        }
        // Ids are queued before the asynchronous start, so a second prepareAvatars call made
        // meanwhile already sees a run in progress.
        queueAvatarIds();

        if (taskType == 1) {
            if (dressChecker != null) {
                dressChecker.prepareAvatar(this);
            }
        } else {
            // Download-only runs need no dress data, so they register for native events and start
            // the queue immediately.
            FollowStateManager.getInstance().addObserver(observer);
            performNextTask();
        }
    }

    /**
     * Null entries are skipped; an entry counts as cached when its rendered PNG exists under the
     * current user's avatar directory.
     */
    private boolean allAvatarsCached() {
        ArrayList<FeedsEmojiInfo> items = avatarItems;
        for (FeedsEmojiInfo item : items) {
            if (item == null) continue;
            if (!isAvatarCreated(item.typeId)) {
                return false;
            }
        }
        return true;
    }

    private boolean allAvatarFilesExist() {
        ArrayList<FeedsEmojiInfo> items = avatarItems;
        for (FeedsEmojiInfo item : items) {
            if (item == null) continue;
            // Sticker files live at stickersDir + typeId + separator + thumbUrl; for example,
            // typeId 7 and thumbUrl "a.zip" give stickersDir + "7/a.zip". The download item in
            // performNextTask uses the same thumbUrl as its file name.
            String path = StoragePaths.stickersDir + item.typeId + File.separator + item.thumbUrl;
            if (!new File(path).exists()) {
                return false;
            }
        }
        return true;
    }

    private void queueAvatarIds() {
        for (FeedsEmojiInfo item : avatarItems) {
            if (item != null) {
                // Null entries are skipped; duplicate typeIds are queued and processed twice.
                pendingAvatarIds.add(new Integer(item.typeId));
            }
        }
    }

    private int popNextAvatarId() {
        if (pendingAvatarIds == null || pendingAvatarIds.size() == 0) {
            return -1;
        }
        // The queue head is removed, so ids are processed in the order prepareAvatars received
        // them.
        return pendingAvatarIds.remove(0);
    }

    /**
     * A linear search that returns the first entry whose typeId matches. It returns null when
     * there is no such entry or when the lookup throws.
     */
    public FeedsEmojiInfo findAvatarItem(int id) {
        if (avatarItems == null) {
            return null;
        }
        try {
            ArrayList<FeedsEmojiInfo> items = avatarItems;
            for (FeedsEmojiInfo item : items) {
                if (item != null && item.typeId == id) {
                    return item;
                }
            }
        } catch (Throwable t) {
            Logger.error("FeedsAvatarCreator", 1, t);
        }
        return null;
    }

    /**
     * Processes at most one id per call. The emptiness check runs on the caller's thread and the
     * pop runs on the executor. When the queue is empty, the observer is unregistered and render
     * runs post ExtraData(10).
     */
    private void performNextTask() {
        if (destroyed.get()) {
            Logger.info("FeedsAvatarCreator", 1, "exitttttt.");
            return;
        }
        if (pendingAvatarIds.size() == 0) {
            Logger.info("FeedsAvatarCreator", 1, "[performNextTask], all Tasks have been performed.");
            FollowStateManager.getInstance().removeObserver(observer);

            if (taskType == 1) {
                Logger.info("FeedsAvatarCreator", 1, "creation completed, stop rendering. ");
                EventBus.getDefault().post(new ExtraData(10));
            }
            return;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int avatarId = popNextAvatarId();
                // The queue can be emptied between the size check and this pop, for example by a
                // failed onResult; the -1 sentinel also drops any negative id.
                if (avatarId < 0) {
                    return;
                }

                final FeedsEmojiInfo avatarInfo = findAvatarItem(avatarId);
                if (avatarInfo == null) {
                    return;
                }

                final KapuRscItem item = new KapuRscItem();
                item.mId = avatarInfo.typeId;
                item.mDownPrefixxUrl = avatarInfo.picUrl;
                // Each sticker is fetched as a single-item download of resource type 11, using
                // picUrl as the URL prefix and thumbUrl as the file name.
                item.mResType = 11;
                item.mDownFileName = avatarInfo.thumbUrl;

                final ArrayList<KapuRscItem> resItemList = new ArrayList<KapuRscItem>();
                resItemList.add(item);

                // If the sticker file is missing, its old rendered PNG is deleted first.
                // isAvatarCreated then returns false after the download, and the avatar is redrawn
                // from the fresh sticker.
                deleteStaleAvatar(avatarInfo.typeId, item.getDstFilePath());

                RscDownloader.downloadApolloRes("",
                        new RscDownloader.DownloadCallback() {
                            @Override
                            public void onDownloadFinish(boolean isSuccess, String taskFlag,
                                                         List<KapuRscItem> items, String localRoot) {
                                Logger.debug("FeedsAvatarCreator", 1, "[generateAvatar] onDownLoadFinish, "
                                        + " type=" + item.mResSubType + " id=" + item.mId + " success=" + isSuccess);

                                // On failure, or for download-only runs, the chain moves straight
                                // to the next id. On a render run with no PNG yet, the next step
                                // waits for the native completion event. If the PNG already
                                // exists, the chain moves on at once.
                                if (isSuccess) {
                                    if (taskType == 0) {
                                        performNextTask();

                                    } else if (!isAvatarCreated(item.mId) && taskType == 1) {
                                        createAvatar(avatarInfo);

                                    } else {
                                        Logger.warn("FeedsAvatarCreator", 1, "avatar exist, id:", item.mId);
                                        performNextTask();
                                    }
                                } else {
                                    performNextTask();
                                }
                            }
                        }, resItemList, false, "");
            }
        });
    }

    /**
     * Only the rendered image is removed; nothing is deleted when the sticker file is present.
     */
    private void deleteStaleAvatar(int avatarId, String stickerPath) {
        if (!new File(stickerPath).exists()) {
            Logger.info("FeedsAvatarCreator", 1, "sticker zip NOT exist, id:" + avatarId + ",path:" + stickerPath);

            File staleAvatar = new File(getAvatarPath(avatarId));
            if (staleAvatar.exists()) {
                staleAvatar.delete();
            }
        }
    }

    /**
     * The directory check comes first, so nothing is considered created for a user who has no
     * avatar directory yet.
     */
    private boolean isAvatarCreated(int avatarId) {
        if (!new File(getAvatarDir()).exists()) {
            return false;
        }
        String img = getAvatarPath(avatarId);
        return new File(img).exists();
    }

    public static String getAvatarDir() {
        // The directory is per user: savedResDir + uid + separator, read from the current user at
        // call time.
        return StoragePaths.savedResDir + UserInfoManager.getInstance().getCurrentUserInfo().uid + File.separator;
    }

    public static String getAvatarPath(int avatarId) {
        // The file name is the key from AvatarFetcher.buildTimestampKey for the id, plus ".png".
        return getAvatarDir() + AvatarFetcher.buildTimestampKey(avatarId) + ".png";
    }

    public static String getCreatedFlagKey(int avatarId) {
        // The key is "feeds_is_create_new_avatar_" + uid + "_" + id; onEvent sets it to true when
        // the native side reports the id.
        return "feeds_is_create_new_avatar_" + UserInfoManager.getInstance().getCurrentUserInfo().uid + "_" + avatarId;
    }

    /**
     * Builds the JSON render request for one sticker and dispatches it as "UserAvatar"; the result
     * comes back as an event to onEvent. Exceptions are swallowed here.
     */
    private void createAvatar(FeedsEmojiInfo avatarInfo) {
        try {
            Logger.info("FeedsAvatarCreator", 1, "ready to create avatar. id:" + avatarInfo.typeId);

            JSONObject base = new JSONObject();

            File avatarDir = new File(getAvatarDir());
            // The directory is created before the request so that the savePath handed to the
            // native side exists.
            avatarDir.mkdirs();

            base.put("uid", UserInfoManager.getInstance().getCurrentUserInfo().uid);
            base.put("type", 2);

            JSONObject info = new JSONObject();
            // The same fixed 400 by 1500 size is sent with every request.
            info.put("w", 400);
            info.put("h", 1500);
            base.put("size", info);

            // The appearance fields come from the last successful dress check; without one, only
            // uid, type, size and param are sent.
            if (checkResult != null) {
                base.put("roleId", checkResult.optInt("roleId"));
                base.put("dressIds", checkResult.optJSONArray("dressIds"));
                base.put("faceDataUrl", checkResult.optString("faceDataUrl"));
            }

            JSONObject param = new JSONObject();
            param.put("savePath", avatarDir.getAbsoluteFile());
            param.put("resPath", StoragePaths.stickersDir);

            JSONArray resIds = new JSONArray();
            // Each request carries exactly one resource id, so each completion event accounts for
            // one queued sticker.
            resIds.put(avatarInfo.typeId);
            param.put("resIds", resIds);
            param.put("ts", UserInfoManager.getInstance().getCurrentUserInfo().semblance_tiemstamp);

            param.put("roleType", 1);
            base.put("param", param);

            if (checkResult.has("diyDress")) {
                base.put("diyDress", checkResult.optJSONArray("diyDress"));
            }
            Logger.info("FeedsAvatarCreator", 1, "useravatar =" + base);
            FollowStateManager.getInstance().dispatchEvent("UserAvatar", base);

        } catch (Throwable t) {

        }

    }

    /**
     * Listeners hear every event that carries result ids, before the type filter. Only type 2
     * results mark the created flag and advance the queue.
     */
    @Override
    public void onEvent(String event, JSONObject data) {
        try {
            notifyAvatarUpdated(data);

            // only results of avatar creation requests (type 2) are handled here
            if (2 != data.optInt("type")) {
                return;
            }
            Logger.info("FeedsAvatarCreator", 1, "[notifyResult], cmd:"+event + ",data:" + data);
            JSONObject result = data.optJSONObject("result");
            JSONArray resIds = result.optJSONArray("resIds");
            if (resIds != null && resIds.length() > 0) {
                // Only the first id is flagged, which matches the single id sent by createAvatar.
                String key = getCreatedFlagKey(resIds.optInt(0));
                // commit writes synchronously, so the flag is stored before the next sticker
                // starts.
                prefs.edit().putBoolean(key, true).commit();
            }

            JSONArray failIds = result.optJSONArray("failIds");
            // Failed ids are only logged; the queue still advances, so one failure does not stall
            // the run.
            if (failIds != null && failIds.length() > 0) {
                Logger.warn("FeedsAvatarCreator", 1, "fail to create avatar, id:" + failIds.optInt(0));
            }

            performNextTask();

        } catch (Throwable t) {

        }
    }

    /**
     * Passes the first id in result.resIds to every registered listener, by index over the
     * inherited mObservers list. Missing fields end the call silently through the catch.
     */
    private void notifyAvatarUpdated(JSONObject data) {
        try {
            JSONObject result = data.optJSONObject("result");
            JSONArray resIds = result.optJSONArray("resIds");
            if (resIds != null && resIds.length() > 0) {

                int avatarId = resIds.optInt(0);
                for (int i = 0; i < mObservers.size(); i++) {
                    mObservers.get(i).onAvatarUpdated(avatarId);
                }
            }

        } catch (Throwable t) {

        }
    }

    /**
     * Drops the cached DIY dress URLs and, on the executor, deletes all of savedResDir, including
     * every user's rendered avatars. Later isAvatarCreated checks then fail and avatars are
     * redrawn.
     */
    public static void refreshAvatarResources() {
        KapuAvatarDressRscChecker.clearCache();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteRecursively(StoragePaths.savedResDir);
            }
        });
    }

    @Override
    public void onResult(int retCode, JSONObject data) {
        Logger.info("FeedsAvatarCreator", 1, "[onCheckResult], retCode:" + retCode + ",data:"+data);
        // On success the dress data is kept, native events are enabled, ExtraData(11) is posted
        // and the queue starts. On any other code the queue is emptied, so the next prepareAvatars
        // call can start a new run.
        if (retCode == 0) {
            this.checkResult = data;

            FollowStateManager.getInstance().addObserver(observer);

            EventBus.getDefault().post(new ExtraData(11));

            performNextTask();
        } else {
            pendingAvatarIds.clear();
        }
    }

    /**
     * Receives the sticker id whose avatar the native side reported.
     */
    public interface AvatarUpdateListener {

        public void onAvatarUpdated(int avatarId);
    }
}
