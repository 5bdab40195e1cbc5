/*
 * Keeps the list of discovery sub-tabs in memory and in per-user SharedPreferences.
 * fetchSubTabsFromServer requests entry type 16 through WnsRequestSender, turns the items of the
 * first returned entry into DiscoverySubTabInfo objects and passes them to saveTabs. saveTabs, on
 * a TaskExecutor thread, swaps in a new list and writes the same data as a JSON array keyed by the
 * current uid. loadTabsFromCache reads that JSON back into the list, so cached tabs can be used
 * before the server answers. hasTab10 and getTabs read whichever list was assigned last.
 */
package com.tencent.kapu.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.rscdata.DiscoverySubTabInfo;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import proto.oper.CmshowOperProto;

public class FindTabConfigManager {
    private static final String TAG = "SubTab_FindTabConfigManager";

    /**
     * Always replaced as a whole by saveTabs or loadTabsFromCache, never edited in place. It
     * starts empty, so hasTab10 returns false and getTabs returns an empty list until one of them
     * succeeds.
     */
    private List<DiscoverySubTabInfo> tabs = Collections.synchronizedList(new ArrayList<DiscoverySubTabInfo>());
    /**
     * One preferences file holds the cached tabs of every user, each stored under that user's uid
     * as the key.
     */
    private String prefsName = "find_sub_tab_config";

    private static FindTabConfigManager instance;

    /**
     * Creates the shared instance lazily; synchronized so two threads racing on the first call
     * cannot build two managers.
     */
    public static synchronized FindTabConfigManager getInstance() {
        if (null == instance) {
            instance = new FindTabConfigManager();
        }
        return instance;
    }

    protected FindTabConfigManager() {
        Logger.info(TAG, 1, "[FindTabConfigManager] constructor.");
    }

    /**
     * Linear scan for a tab whose tabId is 10; null entries are skipped, and an empty list gives
     * false without scanning.
     */
    public boolean hasTab10() {
        if (null == tabs || tabs.size() == 0) {
            return false;
        }
        boolean has10 = false;
        for (DiscoverySubTabInfo subTabInfo : tabs) {
            if (null != subTabInfo && subTabInfo.tabId == 10) {
                has10 = true;
                break;
            }
        }
        return has10;
    }

    /**
     * Nothing is returned here. Tabs only change through saveTabs when a usable reply arrives;
     * failures are just logged by notifyEvent and leave the current tabs untouched.
     */
    public void fetchSubTabsFromServer() {
        Logger.info(TAG, 1, "[getSubTabFromSvr]");
        CmshowOperProto.GetOperEntryRequest getOperEntryRequest = CmshowOperProto.GetOperEntryRequest.newBuilder()
                .setEntryType(16).build();
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_oper.get_oper_entry", getOperEntryRequest, CmshowOperProto.GetOperEntryResponse.newBuilder().build(), new WnsRequestListener<CmshowOperProto.GetOperEntryResponse>() {
            @Override
            public void notifyResult(RequestFlags flags, int reqType, Object context, CmshowOperProto.GetOperEntryResponse rsp) {
                try {
                    Logger.info(TAG, 1, "get discovery subtabs succeed+++");
                    // Only the first entry is used, and only if its type is 16, matching the
                    // requested entry type; any other reply shape returns early and keeps the
                    // current tabs.
                    if (rsp == null || rsp.getEntryCount() <= 0) {
                        return;
                    }
                    CmshowOperProto.OperEntry operEntry = rsp.getEntry(0);
                    if (operEntry == null) {
                        return;
                    }
                    int operType = operEntry.getType();
                    if (operType != 16) {
                        return;
                    }
                    List<CmshowOperProto.OperEntryItem> operEntryItems = operEntry.getItemsList();
                    if (operEntryItems == null || operEntryItems.size() == 0) {
                        return;
                    }
                    ArrayList<DiscoverySubTabInfo> infos = new ArrayList<>();
                    for (CmshowOperProto.OperEntryItem operEntryItem : operEntryItems) {
                        DiscoverySubTabInfo subTabInfo = new DiscoverySubTabInfo();
                        subTabInfo.tabId = operEntryItem.getTabId();
                        subTabInfo.bkgPic = operEntryItem.getBkgPic();
                        subTabInfo.title = operEntryItem.getTitle();
                        subTabInfo.content = operEntryItem.getContent();
                        subTabInfo.jumpUrl = operEntryItem.getJumpUrl();
                        subTabInfo.subTitle = operEntryItem.getSubTitle();
                        subTabInfo.beginTime = operEntryItem.getBeginTime();
                        subTabInfo.endTime = operEntryItem.getEndTime();
                        String extraJson = operEntryItem.getExtraJson();
                        // anchorId is optional: optLong yields 0 when the key is absent, and
                        // malformed JSON is logged while the tab is still added without an anchor
                        // id.
                        if (!TextUtils.isEmpty(extraJson)) {
                            try {
                                JSONObject extraJsonObj = new JSONObject(extraJson);
                                subTabInfo.liveAnchorId = extraJsonObj.optLong("anchorId");
                            } catch (Throwable throwable) {
                                Logger.error(TAG, 1, "getSubTabFromSvr throwable:" + throwable);
                            }
                        }
                        infos.add(subTabInfo);
                        if (Logger.isColorLevel()) {
                            Logger.debug(TAG, 2, "getSubTabFromSvr tab:" + subTabInfo);
                        }
                    }
                    // An empty item list returns before this point, so a server reply can never
                    // clear tabs that were saved earlier.
                    saveTabs(infos);
                } catch (Throwable t) {
                   Logger.error(TAG, 1, t);
                }
            }

            @Override
            public void notifyEvent(RequestFlags flags, int reqId, long errorCode, String message, Object context) {
                Logger.warn(TAG, 1, "[onUIFailed], retCode:" + errorCode + ",errMsg:" + message);
            }

            @Override
            public int getStatus() {
                return 0;
            }
        });
    }

    /**
     * Runs on a TaskExecutor thread, so the in-memory list changes some time after this call
     * returns. A null or empty list is ignored, which keeps both the old tabs and the old cache.
     */
    public void saveTabs(final ArrayList<DiscoverySubTabInfo> infos) {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null == infos || infos.size() == 0) {
                        return;
                    }

                    List<DiscoverySubTabInfo> newTabs = Collections.synchronizedList(new ArrayList<DiscoverySubTabInfo>());
                    JSONArray subTabArray = new JSONArray();
                    for (DiscoverySubTabInfo subTabInfo : infos) {
                        JSONObject info = new JSONObject();
                        info.put("tabId", subTabInfo.tabId);
                        info.put("bkgPic", subTabInfo.bkgPic);
                        info.put("content", subTabInfo.content);
                        info.put("jumpUrl", subTabInfo.jumpUrl);
                        info.put("title", subTabInfo.title);
                        // subTitle is stored under the key iconUrl, and loadTabsFromCache reads
                        // iconUrl back into subTitle, so both methods must change together.
                        info.put("iconUrl", subTabInfo.subTitle);
                        info.put("anchorId", subTabInfo.liveAnchorId);
                        info.put("beginTime", subTabInfo.beginTime);
                        info.put("endTime", subTabInfo.endTime);
                        subTabArray.put(info);

                        newTabs.add(subTabInfo);
                    }

                    // Assigning a fully built list means readers never see a half-filled one; a
                    // list handed out earlier by getTabs keeps its old contents.
                    tabs = newTabs;

                    Context context = BaseApplication.getContext();
                    SharedPreferences localInfo = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                    // commit writes synchronously, which is acceptable here because this runs off
                    // the caller's thread; the key is whatever uid is current when the task runs.
                    localInfo.edit().putString(AccountManager.getInstance().getUid(), subTabArray.toString()).commit();
                } catch (Throwable t) {
                    Logger.error(TAG, 1, t);
                }
            }
        });
    }

    /**
     * Synchronous read of the JSON that saveTabs wrote for the current uid. A missing key returns
     * the empty default and leaves tabs unchanged. Any parse error is logged and also leaves tabs
     * unchanged, because the new list is assigned only after the whole loop.
     */
    public void loadTabsFromCache() {
        try {
            Logger.info(TAG, 1, "[initTabInfo]");
            Context context = BaseApplication.getContext();
            SharedPreferences localInfo = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            String configJson = localInfo.getString(AccountManager.getInstance().getUid(), "");
            if (TextUtils.isEmpty(configJson)) {
                Logger.info(TAG, 1, "configJson == null");
                return;
            }

            List<DiscoverySubTabInfo> newTabs = Collections.synchronizedList(new ArrayList<DiscoverySubTabInfo>());
            JSONArray subTabArray = new JSONArray(configJson);
            int length = subTabArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = subTabArray.getJSONObject(i);
                DiscoverySubTabInfo info = new DiscoverySubTabInfo();
                info.tabId = jsonObject.optInt("tabId");
                info.jumpUrl = jsonObject.optString("jumpUrl");
                info.bkgPic = jsonObject.optString("bkgPic");
                info.content = jsonObject.optString("content");
                info.title = jsonObject.optString("title");
                info.subTitle = jsonObject.optString("iconUrl");
                info.liveAnchorId = jsonObject.optLong("anchorId");
                info.beginTime = jsonObject.optLong("beginTime");
                info.endTime = jsonObject.optLong("endTime");
                // Tabs with id 11 are dropped when loading from cache but not in saveTabs. For
                // example, a cache holding tabs 10, 11 and 12 loads as 10 and 12.
                if (11 == info.tabId) {
                    continue;
                }

                newTabs.add(info);
            }

            tabs = newTabs;

            Logger.info(TAG, 1, "tabSize:" + tabs.size());
        } catch (Throwable t) {
            Logger.error(TAG, 1, t);
        }
    }

    /**
     * Returns the live list, not a copy; after the next save or load the caller holds a stale
     * reference.
     */
    public List<DiscoverySubTabInfo> getTabs() {
        return tabs;
    }
}
