/*
 * Loads JSON resource configuration files from a local cache directory into in-memory lookup
 * tables, and lets callers wait until a given config is ready. The tables cover roles, dresses,
 * actions, rooms, room videos, photo templates, backgrounds, head actions, mood stickers, faces,
 * templates and gifts. Each init method reads one cached file into a fresh local map, assigns it
 * to a field, and then posts a SelectionState on EventBus carrying the config's ItemKey and a
 * success flag. The on...Updated methods schedule those init methods on TaskExecutor when new
 * content arrives. requestResource parks a ValueConsumer per ItemKey and asks ContentUpdateHandler
 * for a refresh, and onResourcesEvent delivers the matching SelectionState result to the parked
 * consumers on the main thread. Sticker, face and template tables are read under stateLock, the
 * item list under its own monitor, and the parked callbacks under their map.
 */
package com.tencent.rscdata;

import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.event.FollowStateManager;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.event.SelectionState;
import com.tencent.kapu.feeds.publish.FeedsTemplatePreloader;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.tinker.TinkerManager;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ServerTimeUtil;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.util.CompatHelper;
import com.tencent.util.DisplayUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.net.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide singleton built by getInstance. Its constructor starts the first load of every
 * table, so the first getInstance call sets all loading in motion.
 */
public class ResourceCacheManager {
    /**
     * Created lazily inside getInstance under the class monitor, and never reset afterwards.
     */
    private static ResourceCacheManager instance = null;
    /**
     * Keys that tag SelectionState events and pendingCallbacks entries. All of them share bizId
     * 100 and itemId 1, so ItemKey.equals tells them apart by the name string alone.
     */
    public static final ItemKey actionKey = new ItemKey(100, 1, "all_action3D");
    public static final ItemKey roleKey = new ItemKey(100, 1, "all_role3D");
    public static final ItemKey dressKey = new ItemKey(100, 1, "all_dress3D");
    public static final ItemKey photoBgKey = new ItemKey(100, 1, "all_photoBg3D");
    public static final ItemKey photoTplKey = new ItemKey(100, 1, "all_photoTpl3D");
    public static final ItemKey roomKey = new ItemKey(100, 1, "all_room3D");
    public static final ItemKey roomVideoKey = new ItemKey(100, 1, "all_roomVideo3D");
    public static final ItemKey headActionKey = new ItemKey(100, 1, "all_headAction3D");
    public static final ItemKey moodKey = new ItemKey(100, 1, "all_mood3D");
    public static final ItemKey allItemKey = new ItemKey(100, 1, "allItem");
    public static final ItemKey gift2DKey = new ItemKey(100, 1, "all_weliveGift");
    public static final ItemKey gift3DKey = new ItemKey(100, 1, "all_weliveGift3D");
    /**
     * Callers waiting for a config, grouped by ItemKey. An entry exists only between the first
     * requestResource for a key and the next SelectionState event for that key, which removes it.
     * All access synchronizes on this map.
     */
    private Map<ItemKey, List<ValueConsumer>> pendingCallbacks = new HashMap();
    /**
     * Sequence handed to ContentUpdateHandler, one per newly parked key. It starts at 2000 and
     * grows by one each time, so the first three distinct keys requested get 2000, 2001 and 2002.
     */
    private int pendingSeq = 2000;
    /**
     * Faces offered for comments: only enabled faces whose id appears in the fixed-category idList
     * of moodFaceTabConfig. The whole map is replaced on each feeds reload.
     */
    public HashMap<Integer, EmojiConfig> faceCommentMap;
    /**
     * Every parsed face, including disabled ones, keyed by id. It is read by getFaceInfo under
     * stateLock.
     */
    private SparseArray<EmojiConfig> faceMap;
    public SparseArray<KapuRscItem> gift2DItems;
    public SparseArray<KapuRscItem> gift3DItems;
    /**
     * Template lists keyed by the tab's categoryId. The first configured tab's list starts with a
     * default template.
     */
    public SparseArray<ArrayList<FeedsTemplateInfo>> feedsTemplates;
    public SparseArray<KapuRscItem> headActionItems;
    /**
     * Guards the sticker, face and template tables that initFeedsTemplateListJson swaps in,
     * together with the getters that read them. The SparseArray item maps are not covered by it.
     */
    private Object stateLock;
    /**
     * Filled only through addPropItem, never by a JSON loader, so getRscItem type 12 finds only
     * items added that way.
     */
    public SparseArray<KapuRscItem> propItems;
    public SparseArray<KapuRscItem> roleItems;
    public SparseArray<KapuRscItem> dressItems;
    public ArrayList<KapuBackgroundItem> backgroundInfos;
    public SparseArray<KapuRscItem> photoTplItems;
    /**
     * The reference is never replaced. Its contents are cleared and refilled under its own monitor
     * by initAllItemJson, and copied out by getItemInfos.
     */
    private ArrayList<ItemInfo> itemInfos;
    public SparseArray<KapuRscItem> roomItems;
    public SparseArray<KapuRscItem> roomVideoItems;
    public SparseArray<KapuRscItem> actionItems;
    public ArrayList<FeedsEmojiInfo> stickerCommentList;
    /**
     * Stickers whose show window contains the server time at load, keyed by id.
     */
    public SparseArray<FeedsEmojiInfo> stickerMap;
    /**
     * Visible stickers in the order of the fixed-category idList. getStickerInfo searches only
     * this list.
     */
    public ArrayList<FeedsEmojiInfo> stickerList;
    public ArrayList<FeedsTpltTabInfo> feedsTabs;
    /**
     * Unlike the other tables, this one is cleared and refilled in place rather than replaced, so
     * holders of the reference see the new contents.
     */
    public SparseArray<FeedsTemplateInfo> templateMap;

    /**
     * Returns null for unknown ids. Disabled faces are still found here, because faceMap keeps
     * every parsed face.
     */
    public EmojiConfig getFaceInfo(int faceId) {
        synchronized (this.stateLock) {
            return this.faceMap.get(faceId);
        }
    }

    public FeedsTemplateInfo getFeedsTemplate(int id) {
        synchronized (this.stateLock) {
            return this.templateMap.get(id);
        }
    }

    /**
     * Scans stickerList rather than stickerMap. A sticker that is visible but absent from the
     * fixed-category idList therefore yields null here.
     */
    public FeedsEmojiInfo getStickerInfo(int id) {
        synchronized (this.stateLock) {
            for (FeedsEmojiInfo temp : this.stickerList) {
                if (temp.typeId == id) {
                    return temp;
                }
            }
            return null;
        }
    }

    /**
     * Every container starts out empty and non-null, so getters work before the first load ends;
     * until then they simply return nothing.
     */
    private ResourceCacheManager() {
        this.roleItems = new SparseArray();
        this.actionItems = new SparseArray();
        this.dressItems = new SparseArray();
        this.backgroundInfos = new ArrayList();
        this.photoTplItems = new SparseArray();
        this.itemInfos = new ArrayList();
        this.roomItems = new SparseArray();
        this.roomVideoItems = new SparseArray();
        this.propItems = new SparseArray();
        this.headActionItems = new SparseArray();
        this.feedsTemplates = new SparseArray();
        this.feedsTabs = new ArrayList();
        this.stickerList = new ArrayList();
        this.stickerCommentList = new ArrayList();
        this.stickerMap = new SparseArray();
        this.faceMap = new SparseArray();
        this.faceCommentMap = new HashMap();
        this.templateMap = new SparseArray();
        this.stateLock = new Object();
        this.gift3DItems = new SparseArray();
        this.gift2DItems = new SparseArray();
        // Dress and room loads run as separate tasks, apart from the batch below. Their order
        // relative to the batch is set by TaskExecutor, not by this code.
        onDressZipUpdated();
        onRoomZipUpdated();
        // The remaining loads run one after another in a single task. A slow or failing file
        // delays only the loads queued after it, because each init method catches its own errors.
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                long beginTime = System.currentTimeMillis();
                // isInit true makes initAllItemJson skip ContentUpdateHandler.checkItemsUpdate on
                // this first load.
                ResourceCacheManager.this.initAllItemJson(0, true);
                ResourceCacheManager.this.initRoleJson();
                ResourceCacheManager.this.initActionJson();
                ResourceCacheManager.this.initHeadActionJson();
                ResourceCacheManager.this.initPhotoTplJson();
                ResourceCacheManager.this.initBackgroundJson();
                ResourceCacheManager.this.initFeedsTemplateListJson();
                ResourceCacheManager.this.initRoomVideoJson();
                ResourceCacheManager.this.initPatchJson(true);
                ResourceCacheManager.this.initGift3DJson();
                ResourceCacheManager.this.initGift2DJson();
                Logger.log("RscContent_RscCacheManager", 1, new StringBuilder("init json config done cost: " + (System.currentTimeMillis() - beginTime)).toString());
            }
        });
        // Registration is what routes SelectionState events to onResourcesEvent. Without it,
        // parked requestResource callbacks would never be called.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads one table synchronously on the caller's thread, unlike the on...Updated methods,
     * which schedule the work. Only five scheme names are handled; any other name is just logged.
     */
    public void reloadConfig(String scheme) {
        switch (scheme) {
            case "all_role3D":
                initRoleJson();
                break;
            case "allItem":
                initAllItemJson(0, true);
                break;
            case "all_dress3D":
                initDressJson();
                break;
            case "all_room3D":
                initRoomJson();
                break;
            case "all_action3D":
                initActionJson();
                break;
            default:
                break;
        }
        Logger.log("RscContent_RscCacheManager", 1, "reloadConfig2Cache itemName: " + scheme);
    }

    /**
     * Schedules each table's reload as its own task. Room video, the patch config and the all-item
     * list are not part of this set.
     */
    public void onAllZipUpdated() {
        onRoleZipUpdated();
        onDressZipUpdated();
        onActionZipUpdated();
        onBackgroundZipUpdated();
        onPhotoTplZipUpdated();
        onRoomZipUpdated();
        onHeadActionZipUpdated();
        onFeedsTemplateZipUpdated();
        onGift3DUpdated();
        onGift2DUpdated();
    }

    /**
     * The class-level lock keeps two threads from each building an instance, and with it a second
     * set of loads and a second EventBus registration.
     */
    public static synchronized ResourceCacheManager getInstance() {
        ResourceCacheManager resourceCacheManager;
        synchronized (ResourceCacheManager.class) {
            if (instance == null) {
                instance = new ResourceCacheManager();
            }
            resourceCacheManager = instance;
        }
        return resourceCacheManager;
    }

    /**
     * Only items whose mResType is 12 are stored, keyed by mId; any other type is ignored without
     * notice. An item added again with the same id replaces the earlier one.
     */
    public void addPropItem(KapuRscItem item) {
        if (item.mResType == 12) {
            this.propItems.put(item.mId, item);
        }
    }

    /**
     * Chooses the map by itemType: 1 role, 2 dress, 3 action, 7 photo template, 8 room, 9 head
     * action, 12 prop, 14 3D gift, 15 2D gift. Any other type returns null. Each branch reads
     * whatever map the field holds at that moment, so a concurrent reload may change the result
     * between calls.
     */
    public KapuRscItem getRscItem(int itemType, int id) {
        KapuRscItem item = null;
        if (itemType == 3) {
            if (this.actionItems == null) {
                initActionJson();
            }
            item = (KapuRscItem) this.actionItems.get(id);
        } else if (itemType == 2) {
            if (this.dressItems == null) {
                initDressJson();
            }
            item = (KapuRscItem) this.dressItems.get(id);
            // Dress, role and room lookups fall back to the matching RscContentUtil map when the
            // id is missing from the cached config.
            if (item == null) {
                item = (KapuRscItem) RscContentUtil.dressItems.get(id);
            }
        } else if (itemType == 1) {
            if (this.roleItems == null) {
                initRoleJson();
            }
            item = (KapuRscItem) this.roleItems.get(id);
            if (item == null) {
                item = (KapuRscItem) RscContentUtil.roleItems.get(id);
            }
        } else if (itemType == 7) {
            if (this.photoTplItems == null) {
                initPhotoTplJson();
            }
            item = (KapuRscItem) this.photoTplItems.get(id);
        } else if (itemType == 8) {
            if (this.roomItems == null) {
                initRoomJson();
            }
            item = (KapuRscItem) this.roomItems.get(id);
            if (item == null) {
                item = (KapuRscItem) RscContentUtil.roomItems.get(id);
            }
        } else if (itemType == 9) {
            if (this.headActionItems == null) {
                initHeadActionJson();
            }
            item = (KapuRscItem) this.headActionItems.get(id);
        } else if (itemType == 12) {
            item = (KapuRscItem) this.propItems.get(id);
        } else if (itemType == 14) {
            if (this.gift3DItems == null) {
                initGift3DJson();
            }
            item = (KapuRscItem) this.gift3DItems.get(id);
        } else if (itemType == 15) {
            if (this.gift2DItems == null) {
                initGift2DJson();
            }
            item = (KapuRscItem) this.gift2DItems.get(id);
        }
        // Every miss, including an unsupported itemType, is logged and also shown as a toast
        // before null is returned. Callers that only probe for an id will trigger the toast too.
        if (item == null) {
            String str = "\u975e\u6cd5 getRscItem type:" + itemType + " id:" + id;
            Logger.log("RscContent_RscCacheManager", 1, str);
            InputMethodUtil.showToast(str);
        }
        return item;
    }

    /**
     * Scheduled with TaskExecutor.post, where most of the other update hooks use execute. The
     * event still comes from initPhotoTplJson once it runs.
     */
    public void onPhotoTplZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onPhotoTplZipUpdated");
        }
        TaskExecutor.getInstance().post(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initPhotoTplJson();
            }
        });
    }

    /**
     * Like the other hooks, this returns at once. Callers learn the outcome only from the
     * SelectionState that initRoleJson posts for roleKey.
     */
    public void onRoleZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onRoleZipUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initRoleJson();
            }
        });
    }

    public void onActionZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onActionZipUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initActionJson();
            }
        });
    }

    public void onDressZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onDressZipUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initDressJson();
            }
        });
    }

    public void onBackgroundZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onBackgroundZipUpdated");
        }
        TaskExecutor.getInstance().post(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initBackgroundJson();
            }
        });
    }

    public void onRoomZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onRoomZipUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initRoomJson();
            }
        });
    }

    public void onRoomVideoZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onRoomVideoZipUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initRoomVideoJson();
            }
        });
    }

    public void onHeadActionZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onHeadActionZipUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initHeadActionJson();
            }
        });
    }

    public void onFeedsTemplateZipUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onFeedsTemplateZipUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initFeedsTemplateListJson();
            }
        });
    }

    /**
     * The patch clean flag is reset before the patch config is parsed again, inside the same
     * background task, so the two steps keep that order.
     */
    public void onPatchJsonUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onPatchJsonUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                TinkerManager.PatchCleaner.resetFlagToCleanPatch("onPatchJsonUpdated");
                ResourceCacheManager.this.initPatchJson(true);
            }
        });
    }

    public void onGift3DUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onGift3DUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initGift3DJson();
            }
        });
    }

    public void onGift2DUpdated() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onGift2DUpdated");
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initGift2DJson();
            }
        });
    }

    /**
     * True only when the URL is non-empty and contains the fixed resource host substring. Null and
     * empty strings return false.
     */
    public static boolean isResourceHostUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("rsc.sample-host.example")) {
            return true;
        }
        return false;
    }

    /**
     * Only tab2 values 901, 902, 904, 905 and 906 qualify; 903 and every other value return false.
     * A qualifying item is still refused when no account is logged in and the prefix URL is on the
     * resource host. For example, tab2 902 while logged in gives true, and the same item while
     * logged out gives false.
     */
    private boolean needPreDownload(int tab2, String url) {
        switch (tab2) {
            case 901:
            case 902:
            case 904:
            case 905:
            case 906:
                if (!AccountManager.getInstance().isLoggedIn() && isResourceHostUrl(url)) {
                    Logger.log("RscContent_RscCacheManager", 1, "needPreDownload but in test env");
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Asks RscDownloader which items still lack local files and downloads only those. An empty
     * input, or nothing left to fetch, starts no download.
     */
    private void preDownload(final List<KapuRscItem> itemList) {
        if (itemList.size() > 0) {
            List<KapuRscItem> needDownload = RscDownloader.getNeedDownloadRscItems(itemList);
            if (needDownload != null && needDownload.size() > 0) {
                Logger.info("RscContent_RscCacheManager", 1, "preDownload start size=" + needDownload.size());
                // The empty first argument means these downloads carry no user id, unlike
                // downloadUserMaterials.
                RscDownloader.downloadApolloRes("", new RscDownloader.DownloadCallback() {
                    // Reports the outcome to FollowStateManager as a ResourceState event: type 2,
                    // flag 2 on success or 3 on failure, plus the ids of the items that did
                    // download. A null succList throws inside the try and is only logged.
                    public void onDownloadFinish(boolean isSucc, String folderFilePath, List<KapuRscItem> succList, String extraData) {
                        try {
                            JSONObject event = new JSONObject();
                            event.putOpt("type", Integer.valueOf(2));
                            event.putOpt("flag", Integer.valueOf(isSucc ? 2 : 3));
                            JSONArray arr = new JSONArray();
                            for (int i = 0; i < succList.size(); i++) {
                                arr.put(((KapuRscItem) succList.get(i)).mId);
                                if (Logger.isDebugEnabled()) {
                                    Logger.debug("RscContent_RscCacheManager", 2, "preDownload succ item=" + ((KapuRscItem) succList.get(i)).mId);
                                }
                            }
                            Logger.info("RscContent_RscCacheManager", 1, "preDownload list =" + arr.length());
                            event.putOpt("ids", arr);
                            FollowStateManager.getInstance().dispatchEvent("ResourceState", event);
                        } catch (Throwable e) {
                            Logger.log("RscContent_RscCacheManager", 1, "preDownload onDownLoadFinish err:" + e);
                        }
                    }
                }, needDownload, false, null);
            }
        }
    }

    /**
     * Rebuilds roomItems from all_room3D.json and queues up to 50 marked rooms for background
     * download. The map is built locally and assigned only at the end, so a parse error midway
     * keeps the previous map.
     */
    private void initRoomJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initRoomJson start");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_room3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_room3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initRoomJson readFileToString finished");
                JSONObject root = new JSONObject(content);
                JSONObject jsonData = root.optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    String downPrefixUrl = jsonData.optString("downloadUrl");
                    JSONObject listObj = jsonData.optJSONObject("list");
                    // A missing list object makes keys() throw. The error is caught below, isSucc
                    // stays false and roomItems keeps its old value.
                    Iterator<String> iterator = listObj.keys();
                    List<KapuRscItem> preDownloadList = new ArrayList();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        // Keys that parse to Integer.MIN_VALUE are skipped as not being ids.
                        int itemId = InputMethodUtil.parseId(key);
                        if (itemId > Integer.MIN_VALUE) {
                            JSONObject item = listObj.optJSONObject(key);
                            if (item != null) {
                                String source = item.optString("source_and");
                                int tab2 = item.optInt("tab2");
                                // Entries without an Android source name are left out of the map
                                // entirely, whatever their tab2.
                                if (!TextUtils.isEmpty(source)) {
                                    KapuRscItem rscItem = new KapuRscItem();
                                    rscItem.mCacheJsonName = "all_room3D.json";
                                    rscItem.mDownPrefixxUrl = downPrefixUrl;
                                    rscItem.mId = itemId;
                                    rscItem.mResType = 8;
                                    rscItem.mDownFileName = source;
                                    // The cap is tested before each add, so the list never exceeds
                                    // 50. Rooms past the cap still enter the map; they are just
                                    // not downloaded ahead of time.
                                    if (needPreDownload(tab2, downPrefixUrl) && preDownloadList.size() < 50) {
                                        rscItem.mDownloadParams = "tag=preload";
                                        // Tab 901 rooms go to the head of the queue, each ahead of
                                        // those found before it. Reading 901 rooms A then B, plus
                                        // a 902 room C, gives [B, A, C].
                                        if (tab2 == 901) {
                                            preDownloadList.add(0, rscItem);
                                        } else {
                                            preDownloadList.add(rscItem);
                                        }
                                    }
                                    rscMap.put(itemId, rscItem);
                                }
                            }
                        }
                    }
                    // Pre-download starts before roomItems is replaced. The rooms queued here are
                    // the same objects that enter the new map.
                    preDownload(preDownloadList);
                    this.roomItems = rscMap;
                }
                Logger.info("RscContent_RscCacheManager", 1, "initRoomJson completed");
                // A file without a data object leaves roomItems unchanged, yet still counts as
                // success.
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initRoomJson e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initRoomJson mRoomRscMap:" + this.roomItems);
            }
        } else {
            // When the file is missing, the user sees a toast as well as the log line, and the
            // event below reports failure.
            InputMethodUtil.showToast("\u5c0f\u7a9djson\u4e0d\u5b58\u5728");
            Logger.log("RscContent_RscCacheManager", 1, "initRoomJson file is no exsit path:" + jsonPath);
        }
        // Posted on every path, success or not. Waiting requestResource callbacks are therefore
        // always released.
        EventBus.getDefault().post(new SelectionState(roomKey, isSucc));
    }

    /**
     * Rebuilds roomVideoItems from all_roomVideo3D.json by walking every pageData module and every
     * entry in its idListConf. Each raw entry is kept in mData.
     */
    private void initRoomVideoJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initRoomVideoJson start");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_roomVideo3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_roomVideo3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initRoomVideoJson readFileToString finished");
                JSONObject jsonData = new JSONObject(content).optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    // The download prefix gains the fixed roomVideoTpl/ segment. With downloadUrl
                    // P, files are fetched under P plus roomVideoTpl/.
                    String downPrefixUrl = new StringBuilder(jsonData.optString("downloadUrl")).append("roomVideoTpl/").toString();
                    // A missing pageData, or a module without idListConf, throws. The whole load
                    // fails and the old map stays.
                    JSONArray moduleArray = jsonData.getJSONArray("pageData");
                    for (int i = 0; i < moduleArray.length(); i++) {
                        JSONArray itemArray = moduleArray.getJSONObject(i).getJSONArray("idListConf");
                        for (int j = 0; j < itemArray.length(); j++) {
                            JSONObject item = itemArray.optJSONObject(j);
                            // Ids come from each entry's id field, not from a map key. An entry
                            // without androidZip is still stored, with an empty file name. A
                            // repeated id keeps the last entry read.
                            int itemId = item.optInt("id");
                            String source = item.optString("androidZip");
                            KapuRscItem rscItem = new KapuRscItem();
                            rscItem.mCacheJsonName = "all_roomVideo3D.json";
                            rscItem.mDownPrefixxUrl = downPrefixUrl;
                            rscItem.mId = itemId;
                            rscItem.mResType = 13;
                            rscItem.mDownFileName = source;
                            rscItem.mData = item;
                            rscMap.put(itemId, rscItem);
                        }
                    }
                    this.roomVideoItems = rscMap;
                }
                Logger.info("RscContent_RscCacheManager", 1, "initRoomVideoJson completed");
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initRoomVideoJson e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initRoomVideoJson mRoomVideoRscMap:" + this.roomVideoItems);
            }
        } else {
            Logger.log("RscContent_RscCacheManager", 1, "initRoomVideoJson file is no exsit path:" + jsonPath);
        }
        EventBus.getDefault().post(new SelectionState(roomVideoKey, isSucc));
    }

    /**
     * Rebuilds roleItems from all_role3D.json. Each itemMap entry contributes the
     * highSourceAndroid of the first roleInfo3D element, and entries without it are dropped.
     */
    private void initRoleJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initRoleJson");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_role3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_role3D.json").toString();
        File file = new File(jsonPath);
        Logger.info("RscContent_RscCacheManager", 1, "initRoleJson exists:" + file.exists());
        boolean isSucc = false;
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initRoleJson readFileToString finished");
                JSONObject jsonData = new JSONObject(content).optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    String downPrefixUrl = jsonData.optString("downloadUrl");
                    JSONObject itemObj = jsonData.optJSONObject("itemMap");
                    Iterator<String> iterator = itemObj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        int itemId = InputMethodUtil.parseId(key);
                        if (itemId > Integer.MIN_VALUE) {
                            JSONObject item = itemObj.optJSONObject(key);
                            if (item != null) {
                                // Only element 0 is read. If it is not a JSON object,
                                // getJSONObject throws and the whole load fails, which keeps the
                                // old map.
                                JSONArray array = item.optJSONArray("roleInfo3D");
                                if (array != null && array.length() > 0) {
                                    JSONObject obj = array.getJSONObject(0);
                                    if (obj != null) {
                                        String source = obj.optString("highSourceAndroid");
                                        if (!TextUtils.isEmpty(source)) {
                                            KapuRscItem rscItem = new KapuRscItem();
                                            rscItem.mCacheJsonName = "all_role3D.json";
                                            rscItem.mDownPrefixxUrl = downPrefixUrl;
                                            rscItem.mId = itemId;
                                            rscItem.mResType = 1;
                                            rscItem.mDownFileName = source;
                                            rscMap.put(itemId, rscItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.roleItems = rscMap;
                }
                Logger.info("RscContent_RscCacheManager", 1, "initRoleJson completed.");
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initRoleJson e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initRoleJson mRoleRscMap:" + this.roleItems);
            }
        } else {
            InputMethodUtil.showToast("\u89d2\u8272json\u4e0d\u5b58\u5728");
            Logger.log("RscContent_RscCacheManager", 1, "initRoleJson file is no exsit path:" + jsonPath);
        }
        EventBus.getDefault().post(new SelectionState(roleKey, isSucc));
    }

    /**
     * Same shape as initRoleJson, but reads actionInfo3D from all_action3D.json into actionItems,
     * with resource type 3.
     */
    private void initActionJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initActionJson start");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_action3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_action3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initActionJson readFileToString finished");
                JSONObject jsonData = new JSONObject(content).optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    String downPrefixUrl = jsonData.optString("downloadUrl");
                    JSONObject itemObj = jsonData.optJSONObject("itemMap");
                    Iterator<String> iterator = itemObj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        int itemId = InputMethodUtil.parseId(key);
                        if (itemId > Integer.MIN_VALUE) {
                            JSONObject item = itemObj.optJSONObject(key);
                            if (item != null) {
                                JSONArray array = item.optJSONArray("actionInfo3D");
                                if (array != null && array.length() > 0) {
                                    JSONObject obj = array.getJSONObject(0);
                                    if (obj != null) {
                                        String source = obj.optString("highSourceAndroid");
                                        if (!TextUtils.isEmpty(source)) {
                                            KapuRscItem rscItem = new KapuRscItem();
                                            rscItem.mCacheJsonName = "all_action3D.json";
                                            rscItem.mDownPrefixxUrl = downPrefixUrl;
                                            rscItem.mId = itemId;
                                            rscItem.mResType = 3;
                                            rscItem.mDownFileName = source;
                                            rscMap.put(itemId, rscItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.actionItems = rscMap;
                }
                Logger.info("RscContent_RscCacheManager", 1, "initActionJson completed");
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initActionJson e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initActionJson mActionRscMap:" + this.actionItems);
            }
        } else {
            InputMethodUtil.showToast("\u52a8\u4f5cjson\u4e0d\u5b58\u5728");
            Logger.log("RscContent_RscCacheManager", 1, "initActionJson file is no exsit path:" + jsonPath);
        }
        EventBus.getDefault().post(new SelectionState(actionKey, isSucc));
    }

    /**
     * Rebuilds photoTplItems from the list object of all_photoTpl3D.json. Entries need a non-empty
     * source, and each keeps its raw JSON in mData for later use.
     */
    private void initPhotoTplJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initPhotoTpl start");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_photoTpl3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_photoTpl3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initPhotoTpl readFileToString finished");
                JSONObject jsonData = new JSONObject(content).optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    String downPrefixUrl = jsonData.optString("downloadUrl");
                    JSONObject listObj = jsonData.optJSONObject("list");
                    Iterator<String> iterator = listObj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        int itemId = InputMethodUtil.parseId(key);
                        if (itemId > Integer.MIN_VALUE) {
                            JSONObject item = listObj.optJSONObject(key);
                            if (item != null) {
                                String source = item.optString("source");
                                if (!TextUtils.isEmpty(source)) {
                                    KapuRscItem rscItem = new KapuRscItem();
                                    rscItem.mCacheJsonName = "all_photoTpl3D.json";
                                    rscItem.mDownPrefixxUrl = downPrefixUrl;
                                    rscItem.mId = itemId;
                                    rscItem.mResType = 7;
                                    rscItem.mDownFileName = source;
                                    rscItem.mData = item;
                                    rscMap.put(itemId, rscItem);
                                }
                            }
                        }
                    }
                    this.photoTplItems = rscMap;
                }
                Logger.info("RscContent_RscCacheManager", 1, "initPhotoTpl completed");
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initPhotoTpl e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initPhotoTpl mPhotoTplMap:" + this.photoTplItems);
            }
        } else {
            InputMethodUtil.showToast("\u5408\u7167\u6a21\u7248json\u4e0d\u5b58\u5728");
            Logger.log("RscContent_RscCacheManager", 1, "initPhotoTpl file is no exsit path:" + jsonPath);
        }
        EventBus.getDefault().post(new SelectionState(photoTplKey, isSucc));
    }

    /**
     * Same shape as initRoleJson, but reads baseInfo3D from all_dress3D.json into dressItems, with
     * resource type 2. The constructor also schedules this load on its own.
     */
    private void initDressJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initDressJson start");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_dress3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_dress3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initDressJson readFileToString finished");
                JSONObject jsonData = new JSONObject(content).optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    String downPrefixUrl = jsonData.optString("downloadUrl");
                    JSONObject itemObj = jsonData.optJSONObject("itemMap");
                    Iterator<String> iterator = itemObj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        int itemId = InputMethodUtil.parseId(key);
                        if (itemId > Integer.MIN_VALUE) {
                            JSONObject item = itemObj.optJSONObject(key);
                            if (item != null) {
                                JSONArray array = item.optJSONArray("baseInfo3D");
                                if (array != null && array.length() > 0) {
                                    JSONObject obj = array.getJSONObject(0);
                                    if (obj != null) {
                                        String source = obj.optString("highSourceAndroid");
                                        if (!TextUtils.isEmpty(source)) {
                                            KapuRscItem rscItem = new KapuRscItem();
                                            rscItem.mCacheJsonName = "all_dress3D.json";
                                            rscItem.mDownPrefixxUrl = downPrefixUrl;
                                            rscItem.mId = itemId;
                                            rscItem.mResType = 2;
                                            rscItem.mDownFileName = source;
                                            rscMap.put(itemId, rscItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.dressItems = rscMap;
                }
                Logger.info("RscContent_RscCacheManager", 1, "initDressJson completed");
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initDressJson e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initDressJson mDressRscMap:" + this.dressItems);
            }
        } else {
            InputMethodUtil.showToast("\u88c5\u626ejson\u4e0d\u5b58\u5728");
            Logger.log("RscContent_RscCacheManager", 1, "initDressJson file is no exsit path:" + jsonPath);
        }
        EventBus.getDefault().post(new SelectionState(dressKey, isSucc));
    }

    /**
     * Parsing is delegated to KapuBackgroundItem.parseBackgroundItems. If it throws,
     * backgroundInfos keeps its old list and the debug log prints null.
     */
    private void initBackgroundJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initBackgroundJson start");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_photoBg3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_photoBg3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            ArrayList<KapuBackgroundItem> backgroundMap = null;
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initBackgroundJson readFileToString finished");
                backgroundMap = KapuBackgroundItem.parseBackgroundItems(content);
                // The list is replaced, not refilled. Lists handed out earlier by
                // getBackgroundList keep the old contents.
                this.backgroundInfos = backgroundMap;
                Logger.info("RscContent_RscCacheManager", 1, "initBackgroundJson completed");
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initBackgroundJson e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initBackgroundJson mBackgroundMap:" + backgroundMap);
            }
        } else {
            InputMethodUtil.showToast("\u80cc\u666fjson\u4e0d\u5b58\u5728");
            Logger.log("RscContent_RscCacheManager", 1, "initBackgroundJson file is no exsit");
        }
        EventBus.getDefault().post(new SelectionState(photoBgKey, isSucc));
    }

    /**
     * Rebuilds headActionItems from all_headAction3D.json. Every entry keeps its raw JSON in
     * mData, and its type field decides which file is downloaded.
     */
    private void initHeadActionJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initHeadActionJson start");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_headAction3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_headAction3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initHeadActionJson readFileToString finished");
                JSONObject jsonData = new JSONObject(content).optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    String downPrefixUrl = jsonData.optString("downloadUrl");
                    JSONObject listObj = jsonData.optJSONObject("list");
                    Iterator<String> iterator = listObj.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        int itemId = InputMethodUtil.parseId(key);
                        if (itemId > Integer.MIN_VALUE) {
                            JSONObject item = listObj.optJSONObject(key);
                            if (item != null) {
                                String normalSource = item.optString("source");
                                String dynamicSource = item.optString("dynaSourceAndroid");
                                String type = item.optString("type");
                                KapuRscItem rscItem = new KapuRscItem();
                                rscItem.mCacheJsonName = "all_room3D.json";
                                rscItem.mDownPrefixxUrl = downPrefixUrl;
                                rscItem.mId = itemId;
                                rscItem.mResType = 9;
                                rscItem.mData = item;
                                // "static" with a non-empty source gets sub type 1, and "dynamic"
                                // with a non-empty dynaSourceAndroid gets sub type 2. Any other
                                // type, or a missing file name, keeps the entry out of the map.
                                if ("static".equals(type) && !TextUtils.isEmpty(normalSource)) {
                                    rscItem.mResSubType = 1;
                                    rscItem.mDownFileName = normalSource;
                                    rscMap.put(itemId, rscItem);
                                } else if ("dynamic".equals(type) && !TextUtils.isEmpty(dynamicSource)) {
                                    rscItem.mResSubType = 2;
                                    rscItem.mDownFileName = dynamicSource;
                                    rscMap.put(itemId, rscItem);
                                }
                            }
                        }
                    }
                    this.headActionItems = rscMap;
                }
                Logger.info("RscContent_RscCacheManager", 1, "initHeadActionJson completed");
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initHeadActionJson e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initHeadActionJson mHeadActionRscMap:" + this.headActionItems);
            }
        } else {
            InputMethodUtil.showToast("\u5934\u50cf\u6a21\u677fjson\u4e0d\u5b58\u5728");
            Logger.log("RscContent_RscCacheManager", 1, "initHeadActionJson file is no exsit path:" + jsonPath);
        }
        EventBus.getDefault().post(new SelectionState(headActionKey, isSucc));
    }

    /**
     * Reads all_appPatch.json, optionally hands its data to TinkerManager, and then makes sure one
     * patch archive is present and extracted in FileUtils.getUnityPatchDir. Unlike the other
     * loaders it posts no SelectionState, so requestResource callers never hear from it. Every
     * early exit simply returns.
     */
    public void initPatchJson(boolean doPatch) {
        Logger.info("RscContent_RscCacheManager", 1, "initPatchJson");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_appPatch";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_appPatch.json").toString();
        File file = new File(jsonPath);
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                // The whole file content goes to the log.
                Logger.info("RscContent_RscCacheManager", 1, "initPatchJson readFileToString finished, content=" + content);
                JSONObject jsonData = new JSONObject(content).optJSONObject("data");
                if (jsonData == null) {
                    Logger.log("RscContent_RscCacheManager", 1, "initPatchJson, empty downloadUrlPrefix");
                    return;
                }
                // When doPatch is false, only the archive check and download below run.
                if (doPatch) {
                    TinkerManager.parsePatchJson(jsonData);
                }
                String downloadUrlPrefix = jsonData.optString("downloadUrl");
                if (TextUtils.isEmpty(downloadUrlPrefix)) {
                    Logger.log("RscContent_RscCacheManager", 1, "initPatchJson, empty downloadUrlPrefix");
                    return;
                }
                JSONObject newItemMap = jsonData.optJSONObject("newItemMap");
                // Only the entry under the fixed key "3.1.3" is considered; any other key in
                // newItemMap is ignored.
                if (newItemMap == null || !newItemMap.has("3.1.3")) {
                    return;
                }
                JSONObject currentItem = newItemMap.getJSONObject("3.1.3");
                int id = currentItem.optInt("id");
                JSONArray hotUpdate = currentItem.getJSONObject("data").optJSONArray("hotUpdate");
                if (hotUpdate != null) {
                    int unitySize = hotUpdate.length();
                    for (int j = 0; j < unitySize; j++) {
                        JSONObject unityObj = hotUpdate.getJSONObject(j);
                        // Entries are matched on appType, versionCode and platform. The first full
                        // match ends the method, whether that ends in a download, an
                        // already-present archive or an early return.
                        if ("unityPatch".equals(unityObj.optString("appType"))) {
                            int ver = unityObj.optInt("versionCode");
                            int plat = unityObj.optInt("platform");
                            if (90 == ver && plat == 1) {
                                String fileName = unityObj.optString("source");
                                // An empty source ends the whole method. Later hotUpdate entries
                                // are not examined.
                                if (TextUtils.isEmpty(fileName)) {
                                    return;
                                }
                                Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
                                // With no downloader or no network, the method stops before
                                // touching any files, so an existing archive is not rechecked.
                                if (downloader == null || !NetworkUtil.isNetworkAvailable()) {
                                    return;
                                }
                                // The URL joins prefix, item id, a slash and the file name. For
                                // example, prefix P, id 7 and file a.zip give P7/a.zip.
                                String downloadUrl = new StringBuilder(downloadUrlPrefix).append(id).append("/").append(fileName).toString();
                                boolean resCheckOk = false;
                                String patchRootPath = FileUtils.getUnityPatchDir();
                                Logger.info("RscContent_RscCacheManager", 1, "initPatchJson patchRootPath=" + patchRootPath);
                                File dst = new File(patchRootPath, fileName);
                                // A source such as ../x.zip would place the archive outside the
                                // patch directory. Such names are refused before anything is
                                // written or deleted.
                                if (!isInsideDir(new File(patchRootPath), dst)) {
                                    Logger.log("RscContent_RscCacheManager", 1, "initPatchJson, invalid source:" + fileName);
                                    return;
                                }
                                // an archive downloaded earlier is re-extracted when the bin or sign file is missing
                                if (dst.exists()) {
                                    File binFile = new File(patchRootPath, "patch.bin");
                                    boolean hasBinFile;
                                    // A bin file counts only if it exists and is non-empty. The
                                    // sign file is checked the same way just below.
                                    if (!binFile.exists() || binFile.length() == 0) {
                                        hasBinFile = false;
                                    } else {
                                        hasBinFile = true;
                                    }
                                    File signFile = new File(patchRootPath, "patch.sign");
                                    boolean hasSignFile;
                                    if (!signFile.exists() || signFile.length() == 0) {
                                        hasSignFile = false;
                                    } else {
                                        hasSignFile = true;
                                    }
                                    Logger.info("RscContent_RscCacheManager", 1, "initPatchJson downloaded before:" + dst + ", hasBinFile=" + hasBinFile + ", hasSignFile=" + hasSignFile);
                                    if (hasBinFile && hasSignFile) {
                                        resCheckOk = true;
                                    } else {
                                        // Both files are deleted before re-extraction, so a
                                        // partial leftover cannot pass the check that follows.
                                        binFile.delete();
                                        signFile.delete();
                                        Logger.info("RscContent_RscCacheManager", 1, "initPatchJson file lost, unzipResult:" + DisplayUtil.unzip(dst.getAbsolutePath(), patchRootPath));
                                        boolean hasBinFileAfterUnzip;
                                        File binFileAfterUnzip = new File(patchRootPath, "patch.bin");
                                        if (!binFileAfterUnzip.exists() || binFileAfterUnzip.length() == 0) {
                                            hasBinFileAfterUnzip = false;
                                        } else {
                                            hasBinFileAfterUnzip = true;
                                        }
                                        boolean hasSignFileAfterUnzip;
                                        File signFileAfterUnzip = new File(patchRootPath, "patch.sign");
                                        if (!signFileAfterUnzip.exists() || signFileAfterUnzip.length() == 0) {
                                            hasSignFileAfterUnzip = false;
                                        } else {
                                            hasSignFileAfterUnzip = true;
                                        }
                                        Logger.info("RscContent_RscCacheManager", 1, "initPatchJson after unzip: hasNewBinFile=" + hasBinFileAfterUnzip + ", hasNewSignFile=" + hasSignFileAfterUnzip);
                                        if (hasBinFileAfterUnzip && hasSignFileAfterUnzip) {
                                            resCheckOk = true;
                                        }
                                    }
                                }
                                // A usable bin and sign pair means nothing is downloaded.
                                if (resCheckOk) {
                                    Logger.info("RscContent_RscCacheManager", 1, "initPatchJson rsc check ok");
                                    return;
                                }
                                final File dstFinal = dst;
                                final String downloadUrlFinal = downloadUrl;
                                final String str = patchRootPath;
                                // The parent of the patch directory is removed, taking the old
                                // archive and extracted files with it. The download then starts
                                // from an empty tree.
                                FileUtils.deleteRecursively(new File(str).getParent());
                                DownloadTask task = new DownloadTask(downloadUrl, dst);
                                // The task may resume, overwrite, use mobile data and run in the
                                // background.
                                task.resumable = true;
                                task.overwrite = true;
                                task.status = 1;
                                task.allowMobileData = true;
                                task.allowBackground = true;
                                task.url = downloadUrl;
                                // The listener is called on each status change. Status 3 leads to
                                // extraction into the patch directory; any other reported status
                                // deletes the parent of the patch directory again.
                                downloader.startTask(task, new DownloadListener() {
                                    public void onStatusChanged(DownloadTask task) {
                                        super.onStatusChanged(task);
                                        Logger.log("RscContent_RscCacheManager", 1, "initPatchJson task.getStatus:" + task.getStatus(), ", dst=" + String.valueOf(dstFinal), ", downloadUrl=", downloadUrlFinal);
                                        if (3 == task.getStatus()) {
                                            boolean succ = DisplayUtil.unzip(dstFinal.getAbsolutePath(), str);
                                            Logger.info("RscContent_RscCacheManager", 1, "initPatchJson download success, unzipResult:" + succ);
                                            return;
                                        }
                                        FileUtils.deleteRecursively(new File(str).getParent());
                                    }
                                }, null);
                                return;
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                Logger.log("RscContent_RscCacheManager", 1, "initPatchJson, throwable=", throwable);
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. Appending a
     * separator stops a sibling with a longer name from matching. For example, base /d/patch
     * accepts /d/patch/a.zip, but rejects /d/patch2/a.zip and /d/patch/../a.zip, which resolves to
     * /d/a.zip.
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * Builds the mood tables from all_mood3D.json: stickers and their visible order, faces and
     * comment faces, time-windowed templates, and template tabs. It then sets the entry banners
     * and preloads templates. Everything is parsed into locals first, and the swap into fields
     * happens under stateLock.
     */
    public void initFeedsTemplateListJson() {
        Logger.info("RscContent_RscCacheManager", 1, "initFeedsTemplateListJson start");
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_mood3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_mood3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                SparseArray<ArrayList<FeedsTemplateInfo>> tempFeedsTemplates = new SparseArray();
                ArrayList<FeedsTpltTabInfo> tempTabInfos = new ArrayList();
                List<FeedsEmojiInfo> stickerInfos = new ArrayList();
                SparseArray<FeedsEmojiInfo> stickerMap = new SparseArray();
                SparseArray<EmojiConfig> faceMap = new SparseArray();
                HashMap<Integer, EmojiConfig> commentFaceMap = new HashMap();
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initHeadActionJson readFileToString finished");
                JSONObject json = new JSONObject(content);
                JSONObject jsonData = json.optJSONObject("data");
                // A missing data object, or missing moodStickerItems, throws here or at keys().
                // That fails the load before any field changes.
                JSONObject stickers = jsonData.optJSONObject("moodStickerItems");
                JSONObject emojis = jsonData.optJSONObject("moodFaceItems");
                Iterator<String> iterator = stickers.keys();
                String downPrefixUrl = jsonData.optString("downloadUrl");
                String stickerUrl = jsonData.optString("moodStickerDownload");
                String emojiUrl = jsonData.optString("moodFaceDownload");
                String templateUrl = jsonData.optString("moodTplDownload");
                List<Integer> stickerIdList = new ArrayList();
                JSONArray stickerTabArray = jsonData.optJSONArray("moodStickerTabConfig");
                if (stickerTabArray != null) {
                    int i = 0;
                    while (i < stickerTabArray.length()) {
                        JSONObject tab = stickerTabArray.getJSONObject(i);
                        // Only tabs whose categoryId equals the fixed category string contribute
                        // ids. Ids from several such tabs are appended in order.
                        if ("\u5168\u90e8".equals(tab.optString("categoryId"))) {
                            JSONArray idArray = tab.optJSONArray("idList");
                            if (idArray != null) {
                                int k = 0;
                                while (k < idArray.length()) {
                                    stickerIdList.add(Integer.valueOf(idArray.optInt(k)));
                                    k++;
                                }
                            }
                        }
                        i++;
                    }
                }
                // Comment stickers come from their own tab config, but are looked up in the same
                // stickerMap as ordinary stickers.
                List<Integer> commentIdList = new ArrayList();
                JSONArray commentTabArray = jsonData.optJSONArray("moodCommentEmoticonTabConfig");
                if (commentTabArray != null) {
                    int i = 0;
                    while (i < commentTabArray.length()) {
                        JSONObject tab = commentTabArray.getJSONObject(i);
                        if ("\u5168\u90e8".equals(tab.optString("categoryId"))) {
                            JSONArray idArray = tab.optJSONArray("idList");
                            if (idArray != null) {
                                int k = 0;
                                while (k < idArray.length()) {
                                    commentIdList.add(Integer.valueOf(idArray.optInt(k)));
                                    k++;
                                }
                            }
                        }
                        i++;
                    }
                }
                while (iterator.hasNext()) {
                    FeedsEmojiInfo feedsEmojiInfo = new FeedsEmojiInfo();
                    String key = (String) iterator.next();
                    // A sticker entry without moodStickerBaseInfo throws and aborts the whole
                    // load. The fields are untouched at that point, because the swap comes later.
                    JSONObject baseInfo = stickers.optJSONObject(key).optJSONObject("moodStickerBaseInfo");
                    int id = InputMethodUtil.parseId(key);
                    feedsEmojiInfo.typeId = id;
                    feedsEmojiInfo.wording = baseInfo.optString("name");
                    // The display name is always the first alias. Each word id is then added once,
                    // skipping any already present.
                    feedsEmojiInfo.aliases.add(feedsEmojiInfo.wording);
                    feedsEmojiInfo.sortOrder = ProfileNavigator.parseColor(baseInfo.optString("textColor"));
                    feedsEmojiInfo.beginTime = baseInfo.optLong("showStartTime");
                    feedsEmojiInfo.endTime = baseInfo.optLong("showEndTime");
                    feedsEmojiInfo.thumbUrl = baseInfo.optString("appSourceAndroid");
                    // With downloadUrl P, moodStickerDownload S, key 12 and appSourceAndroid
                    // t.png, the URL is PS/12/t.png before it passes through CompatHelper.echo.
                    feedsEmojiInfo.picUrl = downPrefixUrl + stickerUrl + "/" + key + "/" + feedsEmojiInfo.thumbUrl;
                    feedsEmojiInfo.picUrl = CompatHelper.echo(feedsEmojiInfo.picUrl);
                    JSONArray wordArray = baseInfo.optJSONArray("word");
                    if (wordArray != null) {
                        for (int index = 0; index < wordArray.length(); index++) {
                            JSONObject wordItem = wordArray.optJSONObject(index);
                            if (wordItem != null) {
                                String word = wordItem.optString("id");
                                if (!feedsEmojiInfo.aliases.contains(word)) {
                                    feedsEmojiInfo.aliases.add(word);
                                }
                            }
                        }
                    }
                    // Both ends of the window are inclusive. With begin 1000 and end 2000, a
                    // server time of 2000 keeps the sticker, while 2001 drops it from stickerMap
                    // and so from both lists.
                    long current = ServerTimeUtil.getServerTimeMillis();
                    if (feedsEmojiInfo.beginTime <= current && current <= feedsEmojiInfo.endTime) {
                        stickerMap.put(id, feedsEmojiInfo);
                    } else {
                        Logger.info("RscContent_RscCacheManager", 1, "sticker NOT allowed to show, id:" + id);
                    }
                }
                // The list follows the idList order. Ids missing from stickerMap are skipped, and
                // an id listed twice appears twice.
                Iterator<Integer> idIterator = stickerIdList.iterator();
                while (idIterator.hasNext()) {
                    FeedsEmojiInfo feedsEmojiInfo2 = (FeedsEmojiInfo) stickerMap.get(((Integer) idIterator.next()).intValue());
                    if (feedsEmojiInfo2 != null) {
                        stickerInfos.add(feedsEmojiInfo2);
                    }
                }
                List<FeedsEmojiInfo> stickerCommentInfos = new ArrayList();
                idIterator = commentIdList.iterator();
                while (idIterator.hasNext()) {
                    FeedsEmojiInfo feedsEmojiInfo3 = (FeedsEmojiInfo) stickerMap.get(((Integer) idIterator.next()).intValue());
                    if (feedsEmojiInfo3 != null) {
                        stickerCommentInfos.add(feedsEmojiInfo3);
                    }
                }
                // From here on, getters wait for this block. Stickers, faces, the cleared and
                // refilled templateMap and the tabs therefore change together as far as the locked
                // getters can tell.
                synchronized (this.stateLock) {
                    this.stickerCommentList = (ArrayList) stickerCommentInfos;
                    this.stickerList = (ArrayList) stickerInfos;
                    this.stickerMap = stickerMap;
                    JSONArray emojiTabArray = jsonData.optJSONArray("moodFaceTabConfig");
                    // A set, because it is used only for membership tests; ids repeated across
                    // tabs collapse into one.
                    Set<Integer> emojiIdList = new HashSet();
                    if (emojiTabArray != null) {
                        for (int i = 0; i < emojiTabArray.length(); i++) {
                            JSONObject tab2 = emojiTabArray.getJSONObject(i);
                            if ("\u5168\u90e8".equals(tab2.optString("categoryId"))) {
                                JSONArray idArray = tab2.optJSONArray("idList");
                                if (idArray != null) {
                                    for (int index = 0; index < idArray.length(); index++) {
                                        emojiIdList.add(Integer.valueOf(idArray.optInt(index)));
                                    }
                                }
                            }
                        }
                    }
                    Iterator<String> it = emojis.keys();
                    while (it.hasNext()) {
                        String key2 = (String) it.next();
                        EmojiConfig emojiConfig = new EmojiConfig();
                        JSONObject baseInfo2 = emojis.optJSONObject(key2).optJSONObject("moodFaceBaseInfo");
                        int id2 = InputMethodUtil.parseId(key2);
                        emojiConfig.typeId = id2;
                        emojiConfig.name = baseInfo2.optString("name");
                        // A missing isShow counts as 1, so faces are enabled unless the config
                        // says otherwise.
                        emojiConfig.enabled = baseInfo2.optInt("isShow", 1) == 1;
                        // With downloadUrl P, moodFaceDownload F, id 5 and miniPic m.png, url is
                        // PF/5/m.png. description uses the source file under the same path.
                        emojiConfig.url = new StringBuilder().append(downPrefixUrl).append(emojiUrl).append("/").append(id2).append("/").append(baseInfo2.optString("miniPic")).toString();
                        emojiConfig.description = new StringBuilder().append(downPrefixUrl).append(emojiUrl).append("/").append(id2).append("/").append(baseInfo2.optString("source")).toString();
                        faceMap.put(id2, emojiConfig);
                        // Disabled faces stay in faceMap but never reach faceCommentMap.
                        if (emojiIdList.contains(Integer.valueOf(id2)) && emojiConfig.enabled) {
                            commentFaceMap.put(id2, emojiConfig);
                        }
                    }
                    this.faceCommentMap = commentFaceMap;
                    this.faceMap = faceMap;
                    JSONObject templates = jsonData.optJSONObject("moodTplItems");
                    JSONArray tpl3D = jsonData.optJSONArray("moodTplTabConfig");
                    Iterator<String> keys = templates.keys();
                    // Since templateMap is cleared here, a later throw leaves it holding only part
                    // of the new templates. Sticker and face fields are already swapped, and
                    // feedsTabs and feedsTemplates keep their old lists.
                    this.templateMap.clear();
                    while (keys.hasNext()) {
                        FeedsTemplateInfo feedsTemplateInfo = new FeedsTemplateInfo();
                        String idKey = (String) keys.next();
                        int id3 = InputMethodUtil.parseId(idKey);
                        feedsTemplateInfo.id = id3;
                        JSONObject baseInfo3 = templates.optJSONObject(idKey).optJSONObject("moodTplBaseInfo");
                        feedsTemplateInfo.title = baseInfo3.optString("title");
                        feedsTemplateInfo.word = baseInfo3.optString("word");
                        feedsTemplateInfo.miniPicName = baseInfo3.optString("miniPic");
                        feedsTemplateInfo.backgroundName = baseInfo3.optString("background");
                        StringBuilder picUrlBuilder = new StringBuilder();
                        picUrlBuilder.append(downPrefixUrl).append(templateUrl).append("/").append(idKey).append("/").append(feedsTemplateInfo.miniPicName);
                        feedsTemplateInfo.miniPicUrl = picUrlBuilder.toString();
                        picUrlBuilder = new StringBuilder();
                        picUrlBuilder.append(downPrefixUrl).append(templateUrl).append("/").append(idKey).append("/").append(feedsTemplateInfo.backgroundName);
                        feedsTemplateInfo.backgroundUrl = picUrlBuilder.toString();
                        feedsTemplateInfo.color = baseInfo3.optString("color");
                        feedsTemplateInfo.showStartTime = baseInfo3.optLong("showStartTime");
                        feedsTemplateInfo.showEndTime = baseInfo3.optLong("showEndTime");
                        feedsTemplateInfo.backgroundUrl = CompatHelper.echo(feedsTemplateInfo.backgroundUrl);
                        feedsTemplateInfo.miniPicUrl = CompatHelper.echo(feedsTemplateInfo.miniPicUrl);
                        long current = ServerTimeUtil.getServerTimeMillis();
                        // Uses the same inclusive window rule as stickers; templates outside it
                        // are left out of templateMap.
                        if (feedsTemplateInfo.showStartTime > current || current > feedsTemplateInfo.showEndTime) {
                            Logger.info("RscContent_RscCacheManager", 1, "template NOT allowed to show, id:" + id3);
                        } else {
                            this.templateMap.put(id3, feedsTemplateInfo);
                        }
                    }
                    // A missing moodTplItems or moodTplTabConfig throws inside the lock, with the
                    // partial state described above.
                    for (int j = 0; j < tpl3D.length(); j++) {
                        JSONObject tabItem = tpl3D.getJSONObject(j);
                        String tabName = tabItem.optString("name");
                        int tabType = tabItem.optInt("categoryId");
                        FeedsTpltTabInfo feedsTpltTabInfo = new FeedsTpltTabInfo();
                        feedsTpltTabInfo.mType = tabType;
                        feedsTpltTabInfo.mWording = tabName;
                        tempTabInfos.add(feedsTpltTabInfo);
                        JSONArray idList = tabItem.optJSONArray("idList");
                        ArrayList<FeedsTemplateInfo> thisTypeTplInfos = new ArrayList();
                        for (int k = 0; k < idList.length(); k++) {
                            int tplId = idList.optInt(k);
                            FeedsTemplateInfo templateInfo = (FeedsTemplateInfo) this.templateMap.get(tplId);
                            if (templateInfo != null) {
                                // The same template object can sit in several tabs. Its tabType
                                // then ends up as the category of the last tab that lists it.
                                templateInfo.tabType = tabType;
                                thisTypeTplInfos.add(templateInfo);
                            }
                        }
                        // Only the first configured tab gets a default template, at index 0, ahead
                        // of its configured ones.
                        if (j == 0) {
                            FeedsTemplateInfo circleInfo = FeedsTemplateInfo.createDefault();
                            circleInfo.tabType = tabType;
                            thisTypeTplInfos.add(0, circleInfo);
                        }
                        tempFeedsTemplates.put(tabType, thisTypeTplInfos);
                    }
                    this.feedsTabs = tempTabInfos;
                    this.feedsTemplates = tempFeedsTemplates;
                }
                // Runs outside the lock, and only when every step above succeeded.
                MoodFeedManager.setBanners(jsonData.optJSONArray("moodEntryBubble"));
                Logger.log("RscContent_RscCacheManager", 2, "tplTabInfo.size:", Integer.valueOf(this.feedsTabs.size()), ",tplInfoMap.size:", Integer.valueOf(this.feedsTemplates.size()));
                isSucc = true;
                // a failing preload is logged, the parsed config still counts as loaded
                FeedsTemplatePreloader preloader = new FeedsTemplatePreloader();
                preloader.preloadTemplates();
            } catch (Throwable e) {
                // Only the message is logged, without a stack trace, and isSucc stays false.
                Logger.log("RscContent_RscCacheManager", 1, e.getMessage());
            }
        } else {
            InputMethodUtil.showToast("Feeds\u53d1\u5e03\u6a21\u677fjson\u4e0d\u5b58\u5728");
            Logger.log("RscContent_RscCacheManager", 1, "initFeedsTemplateListJson file is no exsit path:" + jsonPath);
        }
        // Posted on every path, so moodKey waiters are released even when the file is missing.
        EventBus.getDefault().post(new SelectionState(moodKey, isSucc));
    }

    /**
     * Returns the cached 2D gift JSON path, or null when the file does not exist. The gift 3D
     * variant below works the same way.
     */
    public String getGiftJsonPath() {
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_weliveGift";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_weliveGift.json").toString();
        File file = new File(jsonPath);
        if (file.exists()) {
            return jsonPath;
        }
        return null;
    }

    public String getGift3DJsonPath() {
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_weliveGift3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_weliveGift3D.json").toString();
        File file = new File(jsonPath);
        if (file.exists()) {
            return jsonPath;
        }
        return null;
    }

    /**
     * Rebuilds gift3DItems from all_weliveGift3D.json. Each itemMap entry uses the actFile of its
     * first giftBaseInfo element, and entries without one are dropped.
     */
    public void initGift3DJson() {
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_weliveGift3D";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_weliveGift3D.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                JSONObject jsonData = new JSONObject(FileUtils.readTextFile(file)).optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    String downPrefixUrl = jsonData.optString("downloadUrl");
                    JSONObject itemObj = jsonData.optJSONObject("itemMap");
                    Iterator<String> keys = itemObj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        int itemId = InputMethodUtil.parseId(key);
                        if (itemId > Integer.MIN_VALUE) {
                            JSONObject object = itemObj.optJSONObject(key);
                            if (object != null) {
                                JSONArray array = object.optJSONArray("giftBaseInfo");
                                if (array != null && array.length() > 0) {
                                    JSONObject baseInfo = array.getJSONObject(0);
                                    if (baseInfo != null) {
                                        String source = baseInfo.optString("actFile");
                                        if (!TextUtils.isEmpty(source)) {
                                            KapuRscItem rscItem = new KapuRscItem();
                                            rscItem.mCacheJsonName = "all_weliveGift3D.json";
                                            rscItem.mDownPrefixxUrl = downPrefixUrl;
                                            rscItem.mId = itemId;
                                            rscItem.mResType = 14;
                                            rscItem.mDownFileName = source;
                                            rscMap.put(itemId, rscItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.gift3DItems = rscMap;
                    isSucc = true;
                    if (Logger.isDebugEnabled()) {
                        Logger.log("RscContent_RscCacheManager", 2, "initGift3DJson mGift3DMap\uff1a", Integer.valueOf(this.gift3DItems.size()));
                    }
                    isSucc = true;
                }
            } catch (Exception e) {
                Logger.log("RscContent_RscCacheManager", 1, e, new Object[0]);
            }
        } else {
            // A missing file reports failure without a toast, unlike most of the other loaders.
            Logger.debug("RscContent_RscCacheManager", 2, "initGift3DJson file not exit");
            isSucc = false;
        }
        EventBus.getDefault().post(new SelectionState(gift3DKey, isSucc));
    }

    /**
     * Same as initGift3DJson, but reads all_weliveGift.json into gift2DItems, with resource type
     * 15.
     */
    public void initGift2DJson() {
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        sourceInfo.bizId = 100;
        sourceInfo.itemId = 1;
        sourceInfo.name = "all_weliveGift";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_weliveGift.json").toString();
        File file = new File(jsonPath);
        boolean isSucc = false;
        if (file.exists()) {
            try {
                JSONObject jsonData = new JSONObject(FileUtils.readTextFile(file)).optJSONObject("data");
                if (jsonData != null) {
                    SparseArray<KapuRscItem> rscMap = new SparseArray();
                    String downPrefixUrl = jsonData.optString("downloadUrl");
                    JSONObject itemObj = jsonData.optJSONObject("itemMap");
                    Iterator<String> keys = itemObj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        int itemId = InputMethodUtil.parseId(key);
                        if (itemId > Integer.MIN_VALUE) {
                            JSONObject object = itemObj.optJSONObject(key);
                            if (object != null) {
                                JSONArray array = object.optJSONArray("giftBaseInfo");
                                if (array != null && array.length() > 0) {
                                    JSONObject baseInfo = array.getJSONObject(0);
                                    if (baseInfo != null) {
                                        String source = baseInfo.optString("actFile");
                                        if (!TextUtils.isEmpty(source)) {
                                            KapuRscItem rscItem = new KapuRscItem();
                                            rscItem.mCacheJsonName = "all_weliveGift.json";
                                            rscItem.mDownPrefixxUrl = downPrefixUrl;
                                            rscItem.mId = itemId;
                                            rscItem.mResType = 15;
                                            rscItem.mDownFileName = source;
                                            rscMap.put(itemId, rscItem);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    this.gift2DItems = rscMap;
                    isSucc = true;
                    if (Logger.isDebugEnabled()) {
                        Logger.log("RscContent_RscCacheManager", 2, "initGift2DJson mGift2DMap\uff1a", Integer.valueOf(this.gift2DItems.size()));
                    }
                    isSucc = true;
                }
            } catch (Exception e) {
                Logger.log("RscContent_RscCacheManager", 1, e, new Object[0]);
            }
        } else {
            Logger.debug("RscContent_RscCacheManager", 2, "initGift2DJson file not exit");
            isSucc = false;
        }
        EventBus.getDefault().post(new SelectionState(gift2DKey, isSucc));
    }

    /**
     * Returns the field itself, not a copy. A later reload assigns a new list, so holders keep the
     * old one.
     */
    public List<KapuBackgroundItem> getBackgroundList() {
        return this.backgroundInfos;
    }

    /**
     * The parameters are copied into finals so the background task can use them. isInit false
     * makes the load also run ContentUpdateHandler.checkItemsUpdate.
     */
    public void onAllItemZipUpdated(int type, boolean isInit) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("RscContent_RscCacheManager", 2, "onAllItemZipUpdated");
        }
        final int i = type;
        final boolean z = isInit;
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                ResourceCacheManager.this.initAllItemJson(i, z);
            }
        });
    }

    /**
     * Reads the item update list, keeps platform 0 or 109 entries with a non-empty name, and
     * replaces itemInfos with them. The newly added ones are logged. A missing or unreadable file
     * still replaces itemInfos, with an empty or partial list.
     */
    private void initAllItemJson(int type, boolean isInit) {
        Logger.info("RscContent_RscCacheManager", 1, "initAllItemJson start isInit: " + isInit);
        boolean isSucc = false;
        List<ItemInfo> newItemInfos = new ArrayList();
        NoahSourceInfo sourceInfo = new NoahSourceInfo();
        // This file lives under source bizId 103 and is named all_item.json, unlike the other
        // configs.
        sourceInfo.bizId = 103;
        sourceInfo.itemId = 1;
        sourceInfo.name = "allItem";
        String jsonPath = new StringBuilder(sourceInfo.getCacheDir()).append("all_item.json").toString();
        File file = new File(jsonPath);
        if (file.exists()) {
            try {
                String content = FileUtils.readTextFile(file);
                Logger.info("RscContent_RscCacheManager", 1, "initAllItemJson readFileToString finished");
                // The whole file content is logged as well.
                Logger.info("RscContent_RscCacheManager", 1, "initAllItemJson readFileToString content=" + content);
                JSONObject jsonObjectContent = new JSONObject(content);
                JSONArray arrayInfo = jsonObjectContent.optJSONArray("sourceUpdataInfo");
                if (arrayInfo != null) {
                    for (int m = 0; m < arrayInfo.length(); m++) {
                        JSONObject jsonObject = arrayInfo.getJSONObject(m);
                        int imPlat = jsonObject.optInt("imPlat");
                        if (imPlat == 0 || imPlat == 109) {
                            ItemInfo itemInfo = new ItemInfo().parse(jsonObject);
                            // Duplicates are detected with ItemKey.equals, so two entries with the
                            // same bizId, itemId and name keep only the first.
                            if (!TextUtils.isEmpty(itemInfo.name) && !newItemInfos.contains(itemInfo)) {
                                newItemInfos.add(itemInfo);
                            }
                        }
                    }
                }
                Logger.info("RscContent_RscCacheManager", 1, "initAllItemJson completed");
                isSucc = true;
            } catch (Throwable e) {
                Logger.log("RscContent_RscCacheManager", 1, "initAllItemJson e:", e);
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("RscContent_RscCacheManager", 2, "initAllItemJson newItemInfos:" + newItemInfos);
            }
        } else {
            Logger.log("RscContent_RscCacheManager", 1, "initAllItemJson file is no exsit path:" + jsonPath);
        }
        // The old list is copied and the new one installed under the list's monitor, so
        // getItemInfos never sees it half-filled.
        ArrayList<ItemInfo> oldItemInfos;
        synchronized (this.itemInfos) {
            oldItemInfos = new ArrayList(this.itemInfos);
            this.itemInfos.clear();
            this.itemInfos.addAll(newItemInfos);
        }
        // What remains are entries not present before. With old {a, b} and new {b, c}, the log
        // shows [c].
        newItemInfos.removeAll(oldItemInfos);
        Logger.log("RscContent_RscCacheManager", 1, "initAllItemJson, new items: " + newItemInfos);
        // On the first load nothing is handed to ContentUpdateHandler; later loads pass the full
        // current list along with the type.
        if (!isInit) {
            ContentUpdateHandler.getInstance().checkItemsUpdate(true, this.itemInfos, type, false);
        }
        EventBus.getDefault().post(new SelectionState(allItemKey, isSucc));
    }

    /**
     * Returns a copy taken under the lock, so callers may hold or change it freely.
     */
    public List<ItemInfo> getItemInfos() {
        List arrayList;
        synchronized (this.itemInfos) {
            arrayList = new ArrayList(this.itemInfos);
        }
        return arrayList;
    }

    /**
     * Downloads the role, dress and scene resources named by the first entry of data's data array.
     * The outcome goes to the two callbacks. Any invalid input reports false to both without
     * starting a download.
     */
    public void downloadUserMaterials(JSONObject data, final RscDownloader.DownloadCallback roleCallback, final RscDownloader.DownloadCallback sceneCallback) {
        int i = 0;
        if (data == null) {
            roleCallback.onDownloadFinish(false, null, null, null);
            sceneCallback.onDownloadFinish(false, null, null, null);
            return;
        }
        try {
            JSONArray array = data.optJSONArray("data");
            if (array == null || array.length() <= 0) {
                roleCallback.onDownloadFinish(false, null, null, null);
                sceneCallback.onDownloadFinish(false, null, null, null);
                return;
            }
            // Only element 0 of the array is used; any other users are ignored.
            data = array.optJSONObject(0);
            if (data == null) {
                roleCallback.onDownloadFinish(false, null, null, null);
                sceneCallback.onDownloadFinish(false, null, null, null);
                return;
            }
            String uid = data.optString("uid");
            int roleId = data.optInt("roleid");
            array = data.optJSONArray("dressids");
            String faceData = data.optString("faceData");
            int[] dressIds = null;
            if (array != null && array.length() > 0) {
                dressIds = new int[array.length()];
                for (int i2 = 0; i2 < array.length(); i2++) {
                    dressIds[i2] = array.optInt(i2);
                }
            }
            List<KapuRscItem> roleDressItems = new ArrayList();
            // A role or dress id unknown to every map is skipped. getRscItem still shows its toast
            // for it.
            KapuRscItem item = getRscItem(1, roleId);
            if (item != null) {
                roleDressItems.add(item);
            }
            if (dressIds != null && dressIds.length > 0) {
                int length = dressIds.length;
                while (i < length) {
                    item = getRscItem(2, dressIds[i]);
                    if (item != null) {
                        roleDressItems.add(item);
                    }
                    i++;
                }
            }
            if (roleDressItems.size() > 0) {
                // The wrapper passes on only the success flag; the folder path, item list and
                // extra data reach roleCallback as null.
                RscDownloader.downloadApolloRes(uid, new RscDownloader.DownloadCallback() {
                    public void onDownloadFinish(boolean isSucc, String folderFilePath, List<KapuRscItem> succList, String extraData) {
                        roleCallback.onDownloadFinish(isSucc, null, null, null);
                    }
                }, roleDressItems, false, faceData);
            } else {
                roleCallback.onDownloadFinish(false, null, null, null);
            }
            // A set, so an object id used in several scenes is looked up and downloaded once.
            Set<Integer> ids = new HashSet();
            array = data.optJSONArray("scenes");
            if (array != null && array.length() > 0) {
                for (int j = 0; j < array.length(); j++) {
                    JSONObject objScene = array.optJSONObject(j);
                    if (objScene != null) {
                        JSONArray objects = objScene.optJSONArray("gameObject");
                        if (objects != null && objects.length() > 0) {
                            for (i = 0; i < objects.length(); i++) {
                                JSONObject object = objects.optJSONObject(i);
                                if (object != null) {
                                    ids.add(Integer.valueOf(object.optInt("id")));
                                }
                            }
                        }
                    }
                }
            }
            List<KapuRscItem> sceneItems = new ArrayList();
            for (Integer sceneId : ids) {
                // Looks up type 8 room items through the singleton, which is this same instance.
                item = getInstance().getRscItem(8, sceneId.intValue());
                if (item != null) {
                    sceneItems.add(item);
                }
            }
            if (sceneItems.size() > 0) {
                RscDownloader.downloadApolloRes(uid, new RscDownloader.DownloadCallback() {
                    public void onDownloadFinish(boolean isSucc, String folderFilePath, List<KapuRscItem> succList, String extraData) {
                        sceneCallback.onDownloadFinish(isSucc, null, null, null);
                    }
                }, sceneItems, false, faceData);
                return;
            }
            sceneCallback.onDownloadFinish(false, null, null, null);
        } catch (Throwable e) {
            roleCallback.onDownloadFinish(false, null, null, null);
            sceneCallback.onDownloadFinish(false, null, null, null);
            Logger.debug("RscContent_RscCacheManager", 1, "downloadUserMaterials error:", e);
        }
    }

    /**
     * Runs on the main thread for every SelectionState, including events nobody requested. The
     * list is copied under the lock and the callbacks run outside it, so a callback may call
     * requestResource again without deadlock.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourcesEvent(SelectionState event) {
        ValueConsumer[] consumers = null;
        synchronized (this.pendingCallbacks) {
            List<ValueConsumer> list = (List) this.pendingCallbacks.get(event.selection);
            if (list != null) {
                consumers = (ValueConsumer[]) list.toArray(new ValueConsumer[list.size()]);
            }
            // Removing the entry on every event means a later requestResource for the same key
            // starts a new content check.
            this.pendingCallbacks.remove(event.selection);
        }
        if (consumers != null) {
            // Callbacks run in reverse order of registration, so the most recent requester is
            // served first.
            for (int i = consumers.length - 1; i >= 0; i--) {
                consumers[i].accept(Boolean.valueOf(event.selected));
            }
        }
    }

    /**
     * Parks the callback until the next SelectionState for key. Only the first requester of a
     * pending key takes a sequence number and starts a content check; later requesters just wait
     * for the same event. A callback already parked for the key is not added twice.
     */
    public void requestResource(final ItemKey key, ValueConsumer<Boolean> callback) {
        int seq = -1;
        synchronized (this.pendingCallbacks) {
            if (!this.pendingCallbacks.containsKey(key)) {
                this.pendingCallbacks.put(key, new ArrayList());
                seq = this.pendingSeq;
                this.pendingSeq++;
            }
            List<ValueConsumer> list = (List) this.pendingCallbacks.get(key);
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
        // Later requesters keep seq at -1 and start nothing new.
        if (seq > 0) {
            // A false result means no check could start, so failure is posted right away. That
            // event releases every waiter on the key.
            if (ContentUpdateHandler.getInstance().checkContentUpdate(key.bizId, key.itemId, key.name, seq, true)) {
                ContentUpdateHandler.getInstance().addCheckListener(seq, new ContentUpdateHandler.ContentCheckListener() {
                    public void onCheckResult(boolean isSucc, boolean isLatest, NoahSourceInfo info) {
                        // Only failure is posted here. On success the matching init method, run
                        // once the new content lands, posts the event that releases the waiters.
                        if (!isSucc) {
                            EventBus.getDefault().post(new SelectionState(key, false));
                        }
                    }
                });
            } else {
                EventBus.getDefault().post(new SelectionState(key, false));
            }
        }
    }

    /**
     * Identity of one cached config (business id, item id and name). It is used as a HashMap key,
     * so equals and hashCode must stay consistent.
     */
    public static class ItemKey {
        public String name = "";
        public int bizId;
        public long itemId;

        /**
         * The no-argument constructor lets ItemInfo build an empty key and fill it in parse.
         */
        protected ItemKey() {
        }

        private ItemKey(int bizId, long itemId, String name) {
            this.bizId = bizId;
            this.itemId = itemId;
            this.name = name;
        }

        /**
         * Requires the exact same class. An ItemInfo never equals a plain ItemKey with the same
         * fields, which keeps pendingCallbacks lookups to plain keys.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null && getClass() == o.getClass()) {
                ItemKey other = (ItemKey) o;
                return bizId == other.bizId && itemId == other.itemId && name.equals(other.name);
            }
            return false;
        }

        /**
         * itemId is narrowed to int. For bizId 100 and itemId 1 the first part is (100*31+1)*31 =
         * 96131, and the name's hash is added to it.
         */
        @Override
        public int hashCode() {
            return (bizId * 31 + (int) itemId) * 31 + (name == null ? 0 : name.hashCode());
        }
    }

    /**
     * Entry of the all-item list. It inherits key equality, so the extra fields play no part in
     * duplicate checks or in the removeAll diff.
     */
    public static class ItemInfo extends ItemKey {
        public String bizName = "";
        public String fileName = "";
        public String desc = "";

        /**
         * Fills the instance from one sourceUpdataInfo element and returns it for chaining.
         * Missing fields fall back to 0 or the empty string.
         */
        public ItemInfo parse(JSONObject object) {
            bizId = object.optInt("bizId", 0);
            itemId = object.optLong("itemId", 0L);
            name = object.optString("itemName", "");
            bizName = object.optString("bizName", "");
            fileName = object.optString("fileName", "");
            desc = object.optString("desc", "");
            return this;
        }

        /**
         * Shows only the identity fields; bizName, fileName and desc are left out of logs.
         */
        @Override
        public String toString() {
            return "ItemInfo{mBizId=" + bizId + ", mItemId=" + itemId + ", mItemName=" + name + "}";
        }
    }
}
