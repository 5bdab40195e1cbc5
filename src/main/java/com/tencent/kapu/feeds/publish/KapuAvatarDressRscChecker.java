/*
 * Collects the current user's avatar appearance (role, dress ids, face data URL and DIY dress
 * items) and hands it as one JSON object to an AvatarResultCallback. prepareAvatar first gets the
 * DIY dress map of id to URL through fetchDressUrls, which serves a process-wide static cache or
 * fills it from a WNS request. buildAvatarParams then checks the role and dress ids against
 * ResourceCacheManager. It reports 0 with the JSON on success, or -10001 with null on failure. The
 * cache is shared by all instances under the class lock until clearCache drops it.
 */
package com.tencent.kapu.feeds.publish;

import android.text.TextUtils;

import com.tencent.common.log.Logger;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KapuAvatarDressRscChecker {

    /**
     * Null means not loaded yet; an empty map means loaded but the user has none. It is guarded by
     * the class lock and handed out only as copies.
     */
    private static Map<Integer, String> cachedDressUrls;

    private AvatarResultCallback callback;
    private UserInfo userInfo;

    /**
     * The user is read once here, so later changes to the current user are not seen by this
     * instance.
     */
    public KapuAvatarDressRscChecker() {
        this.userInfo = UserInfoManager.getInstance().getCurrentUserInfo();
        Logger.info("KapuAvatarDressRscChecker", 1, "ts:" + userInfo.semblance_tiemstamp);
    }

    public void release() {
        Logger.info("KapuAvatarDressRscChecker", 1, "[onDestroy]");
        // Clearing the callback means a fetch that finishes after release reaches no callback,
        // since every report checks callback for null.
        this.userInfo = null;
        this.callback = null;
    }

    public void prepareAvatar(AvatarResultCallback callback) {
        // The callback is stored before the checks; a null user or empty uid returns without
        // calling it.
        this.callback = callback;
        if ((userInfo == null)) {
            return;
        }
        Logger.info("KapuAvatarDressRscChecker", 1, "[initAvatar call] avatarId: " + userInfo.uid + ", roleId: " + userInfo.roleId + ", dressIds=" + userInfo.dressArrays + ", faceDataUrl=" + userInfo.faceUrl);

        final String avatarId = userInfo.uid;
        if (TextUtils.isEmpty(avatarId)) {
            Logger.error("KapuAvatarDressRscChecker", 1, "[initAvatar] avatarId null");
            return;
        }

        // The consumer runs synchronously when the cache is filled; otherwise it runs from the WNS
        // listener.
        fetchDressUrls(userInfo.uid, new ValueConsumer<Map<Integer, String>>() {
            @Override
            public void accept(Map<Integer, String> dressUrls) {
                buildAvatarParams(dressUrls);
            }
        });
    }

    /**
     * The role item comes first, then each cached dress item, then one type 12 item per DIY entry.
     * The combined list is used to build the JSON passed to the callback.
     */
    private void buildAvatarParams(Map<Integer, String> dressUrls) {
        try {
            ResourceCacheManager cacheManager = ResourceCacheManager.getInstance();
            List<KapuRscItem> resItemList = new ArrayList<KapuRscItem>();

            // A role missing from the resource cache is fatal: a toast is shown and the callback
            // gets -10001.
            KapuRscItem resItem = cacheManager.getRscItem(1, userInfo.roleId);
            if (resItem == null) {
                Logger.error("KapuAvatarDressRscChecker", 1, "[initAvatar] no role config for id:", userInfo.roleId);

                InputMethodUtil.showToast("初始化小人找不到roleId配置:" + userInfo.roleId);

                if (callback != null) {
                    callback.onResult(-10001, null);
                }

                return;

            } else {
                resItemList.add(resItem);
            }

            // 解析dress，装饰物
            JSONArray ids = new JSONArray(userInfo.dressArrays);

            int id;
            StringBuilder s;
            s = new StringBuilder();
            // dressArrays is parsed as a JSON array of ids. Ids with no dress config are logged
            // and skipped, and a malformed string throws into the outer catch, which reports
            // -10001.
            for (int i = 0; i < ids.length(); i++) {
                id = ids.optInt(i);
                resItem = cacheManager.getRscItem(2, id);
                if (resItem == null) {
                    Logger.error("KapuAvatarDressRscChecker", 1, "[initAvatar] no dress config for id:", id);
                } else {
                    resItemList.add(resItem);
                }
            }

            // 解析diyDress，DIY装饰物
            if (dressUrls != null && dressUrls.size() > 0) {
                // Each DIY entry becomes a type 12 item whose download URL comes straight from the
                // map.
                for (Map.Entry<Integer, String> entry : dressUrls.entrySet()) {
                    int itemId = entry.getKey();
                    String itemUrl = entry.getValue();

                    resItem = new KapuRscItem();
                    resItem.mResType = 12;
                    resItem.mId = itemId;
                    resItem.mDownloadUrl = itemUrl;
                    resItemList.add(resItem);
                }
            }

            if (resItemList.size() == 0) {
                if (callback != null) {
                    callback.onResult(-10001, null);
                }
                Logger.error("KapuAvatarDressRscChecker", 1, "[initAvatar] resItemList empty");
                return;
            }

            try {
                JSONObject info = new JSONObject();

                info.put("uid", userInfo.uid);
                info.put("roleId", userInfo.roleId);

                JSONArray dressIds = new JSONArray();
                // The dress ids are parsed again. An id is kept only when findRscItemById returns
                // a type 2 item from resItemList; for example, an id with no dress config is
                // logged and left out.
                JSONArray tmpIds = new JSONArray(userInfo.dressArrays);
                for (int i = 0; i < tmpIds.length(); i++) {
                    id = tmpIds.optInt(i);
                    KapuRscItem item = KapuRscItem.findRscItemById(resItemList, id);
                    if (item != null && item.mResType == 2) {
                        dressIds.put(id);
                    } else {
                        Logger.warn("KapuAvatarDressRscChecker", 1, "[initAvatar] not dressId, dressId=", id);
                    }
                }
                info.put("dressIds", dressIds);

                // The face URL is sent only when non-empty; a failed put is logged and the rest of
                // the data is still reported.
                if (!TextUtils.isEmpty(userInfo.faceUrl)) {
                    try {
                        info.put("faceDataUrl", userInfo.faceUrl);
                    } catch (Throwable t) {
                        Logger.info("KapuAvatarDressRscChecker", 1, "[initAvatar] faceData error:"+t);
                    }
                }

                JSONArray diyDress;
                // The DIY list is rebuilt from the type 12 items and added only when non-empty, so
                // createAvatar finds "diyDress" only if there are entries.
                if (dressUrls != null && dressUrls.size() > 0) {
                    diyDress = new JSONArray();
                    for (KapuRscItem item : resItemList) {
                        if (item.mResType == 12) {
                            JSONObject diyItem = new JSONObject();
                            diyItem.put("id", item.mId);
                            diyItem.put("url", item.mDownloadUrl);
                            diyDress.put(diyItem);
                        }
                    }
                    if (diyDress.length() > 0) {
                        info.put("diyDress", diyDress);
                    }
                }

                // Success path: retCode 0 with the assembled object.
                if (callback != null) {
                    callback.onResult(0, info);
                }

                return;

            } catch (Exception e) {
                Logger.debug("KapuAvatarDressRscChecker", 1, "[initAvatar] onDownLoadFinish, some exception=", e);
                if (callback != null) {
                    callback.onResult(-10001, null);
                }
            }

        } catch (Exception e) {
            Logger.debug("KapuAvatarDressRscChecker", 1, "[initAvatar] exception=", e);
            if (callback != null) {
                callback.onResult(-10001, null);
            }

        }
    }

    /**
     * Takes the class lock so that a fetch running concurrently cannot interleave with the reset;
     * the next fetchDressUrls then goes to the network.
     */
    public static void clearCache() {
        synchronized (KapuAvatarDressRscChecker.class) {
            cachedDressUrls = null;
        }
    }

    /**
     * A cache hit calls the consumer at once. Otherwise a WNS request is sent, and both
     * notifyResult and notifyEvent pass whatever the cache then holds, which can be null.
     */
    private static void fetchDressUrls(String userId, ValueConsumer<Map<Integer, String>> callback) {
        Map<Integer, String> cache = getCachedDressUrls();
        if (cache != null) {
            callback.accept(cache);
            return;
        }
        try {
            // The request asks for a single uid, the current user.
            String reqStr = "{\"uids\":[{\"uid\":\"" + userId + "\",\"maskIds\":[1,2,5]}],\"param1\":{\"detail\":0}}";
            byte[] data = reqStr.getBytes("UTF-8");
            String cmd = "cmshowar_userinfo.get_users_info";
            WnsRequestSender.getInstance().sendRequestBytes(cmd, data, new WnsRequestListener<byte[]>() {
                @Override
                public void notifyResult(WnsRequestListener.RequestFlags flags, int retCode, Object cookie, byte[] data) {
                    try {
                        String strJson = new String(data, "UTF-8");
                        JSONObject json = new JSONObject(strJson);
                        Logger.info("KapuAvatarDressRscChecker", 1, "getUserInfo strJson:" + strJson);
                        JSONArray users = json.optJSONArray("data");
                        // Only the first user in "data" is read. The cache is replaced by a new
                        // map even when "diyDressList" is absent, which leaves it empty rather
                        // than null.
                        if (users != null && users.length() > 0) {
                            JSONObject user = users.optJSONObject(0);
                            if (user != null) {
                                synchronized (KapuAvatarDressRscChecker.class) {
                                    cachedDressUrls = new HashMap<>();
                                    JSONArray diyDress = user.optJSONArray("diyDressList");
                                    if (diyDress != null) {
                                        for (int i = 0; i < diyDress.length(); i++) {
                                            JSONObject jsonObject = diyDress.getJSONObject(i);
                                            // String ids are parsed into Integer keys. A bad entry
                                            // throws and ends the loop, but the entries put before
                                            // it stay in the cache.
                                            cachedDressUrls.put(Integer.valueOf(jsonObject.getString("id")), jsonObject.getString("url"));
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The consumer gets a copy, or null when the response held no user.
                    callback.accept(getCachedDressUrls());
                }

                @Override
                public void notifyEvent(WnsRequestListener.RequestFlags flags, int eventCode, long eventId, String cmd, Object cookie) {
                    callback.accept(getCachedDressUrls());
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The copy is made under the lock, so callers can iterate it without holding the lock while
     * the cache is replaced.
     */
    public static Map<Integer, String> getCachedDressUrls() {
        synchronized (KapuAvatarDressRscChecker.class) {
            return cachedDressUrls != null ? new HashMap<>(cachedDressUrls) : null;
        }
    }

    /**
     * In this class, retCode is 0 with the appearance JSON on success, or -10001 with null data.
     */
    public interface AvatarResultCallback {

        public void onResult(int retCode, JSONObject data);
    }
}
