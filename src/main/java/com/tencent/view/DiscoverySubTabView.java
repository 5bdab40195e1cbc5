/*
 * Shows the discovery page's entry tabs in a horizontal RecyclerView. On inflate, tabs come from
 * FindTabConfigManager's in-memory list; if there are none, the cache is loaded on a TaskExecutor
 * thread and the views are built afterwards on the main handler. Tabs are filtered by a
 * server-time window into a static list shared by every instance, and that list is what the
 * adapter is given. setUserVisibleHint re-filters and refreshes the list, and reportExposure sends
 * one event per recognised tab id.
 */
package com.tencent.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.DiscoveryEntryAdapter;
import com.tencent.kapu.managers.FindTabConfigManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.ServerTimeUtil;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.rscdata.DiscoverySubTabInfo;
import com.tencent.util.DisplayUtil;
import com.tencent.util.NotchUtils;
import com.tencent.util.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiscoverySubTabView extends RelativeLayout {

    private RecyclerView tabRecycler;
    private DiscoveryEntryAdapter tabAdapter;
    private List<DiscoverySubTabInfo> tabInfoList;
    /**
     * Static, so every instance shares it and sees the last filter result. It is synchronized
     * because the background load and the main thread both clear and fill it, and the same list
     * object is handed to the adapter.
     */
    private static List<DiscoverySubTabInfo> sDiscoveryTabs = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only at the end of initViews. refreshTabs does nothing before that.
     */
    private boolean initialized = false;

    public DiscoverySubTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.info("SubTab_DiscoverySubTabView", 1, "onFinishInflate ");

        //先尝试从缓存中取配置，如果有的话则直接展示；如果没有就异步加载
        tabInfoList = FindTabConfigManager.getInstance().getTabs();
        // A null or empty in-memory list triggers the asynchronous path. Otherwise the views are
        // built synchronously during inflation.
        if (tabInfoList == null || tabInfoList.size() == 0) {
            //异步加载配置
            loadTabInfos();
        } else {
            sDiscoveryTabs.clear();
            sDiscoveryTabs.addAll(filterValidTabs(tabInfoList));
            initViews();
        }
    }

    /**
     * Filling the shared list runs on the worker thread, but initViews is posted to the main
     * handler because it touches views. If the cache yields nothing, initViews still runs and
     * shows an empty list.
     */
    private void loadTabInfos() {
        TaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                //子线程加载配置
                FindTabConfigManager.getInstance().loadTabsFromCache();
                tabInfoList = FindTabConfigManager.getInstance().getTabs();
                sDiscoveryTabs.clear();
                sDiscoveryTabs.addAll(filterValidTabs(tabInfoList));
                TaskExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        initViews();
                    }
                });
            }
        });
    }

    /**
     * Returns a new list. Null or empty input gives an empty list. An entry with a time window is
     * kept only if the current server time lies within its inclusive bounds: with begin 1000 and
     * end 2000, a time of 1500 keeps it, while 2500 drops it with a toast and an error log.
     */
    private List<DiscoverySubTabInfo> filterValidTabs(List<DiscoverySubTabInfo> rawList) {
        List<DiscoverySubTabInfo> resultList = new ArrayList<>();
        if (rawList == null || rawList.isEmpty()) {
            return resultList;
        }
        long curTime = ServerTimeUtil.getServerTimeMillis();
        for (int i = 0; i < rawList.size(); i++) {
            DiscoverySubTabInfo discoverySubTabInfo = rawList.get(i);
            // Both bounds must be nonzero for the window to apply. An entry with only one bound
            // set is treated as having no window and is kept.
            if (discoverySubTabInfo.beginTime != 0 && discoverySubTabInfo.endTime != 0) {
                //存在起始时间和结束时间
                if (discoverySubTabInfo.beginTime <= curTime && discoverySubTabInfo.endTime >= curTime) {
                    //配置在有效期内 保留
                    resultList.add(discoverySubTabInfo);
                } else {
                    //配置过期
                    InputMethodUtil.showToast("发现页入口配置项过期:" + discoverySubTabInfo.title);
                    Logger.error("SubTab_DiscoverySubTabView", 1, "checkValidTabInfos invalid time discoverySubTabInfo:" + discoverySubTabInfo);
                }
            } else {
                //未配置有效起止时间，保留
                resultList.add(discoverySubTabInfo);
            }
        }
        return resultList;
    }

    private void initViews() {
        Logger.info("SubTab_DiscoverySubTabView", 1, "[init]");
        // Relies on inflation having finished, so the child with this id exists.
        tabRecycler = findViewById(R.id.rcycv_discovery_sub_tab);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecycler.setLayoutManager(linearLayoutManager);
        tabAdapter = new DiscoveryEntryAdapter();
        tabAdapter.setEntries(sDiscoveryTabs);
        // Configures the adapter before it is attached to the RecyclerView.
        applyItemWidth();
        tabRecycler.setAdapter(tabAdapter);
        reportExposure();
        initialized = true;
    }


    /**
     * The threshold is 700 dp plus the notch height. Screens at least that large get an item
     * height of 167 dp. For example, at density 3: 2100 + 80 notch = 2180 px, so a 2340 px screen
     * gets 501 px items. With a non-Activity context, null is passed for the notch lookup.
     */
    private void applyItemWidth() {
        long criterionWidth = DisplayUtil.dpToPx(BaseApplication.getContext(), 700);
        long adjustWidth = NotchUtils.getNotchHeight(BaseApplication.getContext(), (getContext() instanceof Activity) ? (Activity) getContext() : null);
        criterionWidth = criterionWidth + adjustWidth;
        if (SystemInfo.getScreenMaxSize() >= criterionWidth) {
            int dpHigh = DisplayUtil.dpToPx(BaseApplication.getContext(), 167);
            tabAdapter.setItemHeight(dpHigh);
        }
    }

    /**
     * Gives the adapter the manager's list directly, without the time filter and without updating
     * sDiscoveryTabs.
     */
    public void refreshTabs() {
        if (!initialized || FindTabConfigManager.getInstance().getTabs() == null) {
            return;
        } else {
            tabAdapter.setEntries(FindTabConfigManager.getInstance().getTabs());
            tabAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when becoming visible and after initViews has created the adapter. It re-filters
     * with the current server time, so tabs whose window has passed disappear.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.info("SubTab_DiscoverySubTabView", 1, "setUserVisibleHint isVisibleToUser:" + isVisibleToUser);
        if (isVisibleToUser) {
            if (tabAdapter != null) {
                tabInfoList = FindTabConfigManager.getInstance().getTabs();
                sDiscoveryTabs.clear();
                sDiscoveryTabs.addAll(filterValidTabs(tabInfoList));
                tabAdapter.setEntries(sDiscoveryTabs);
                tabAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ids 10, 11, 14, 17 and 18 each map to an event, and 17 and 18 share livePageView, differing
     * only in "0" versus "1". Null entries and other ids are not reported.
     */
    public void reportExposure() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("SubTab_DiscoverySubTabView", 2, "[reportOnShow]");
        }
        if (sDiscoveryTabs == null) {
            return;
        }
        for (int i = 0; i < sDiscoveryTabs.size(); i++) {
            DiscoverySubTabInfo discoverySubTabInfo = sDiscoveryTabs.get(i);
            if (discoverySubTabInfo != null) {
                //对不同的tab分别上报
                if (discoverySubTabInfo.tabId == 10) {
                    //群聊
                    ReportUtils.reportCommEvent("find", null, "findPage",
                            null, "groupchatpageview", null, null, null,
                            null, null, null, null);
                } else if (discoverySubTabInfo.tabId == 11) {
                    //圈子
                    ReportUtils.reportCommEvent("find", null, "findPage",
                            null, "communityView", null, null, null,
                            null, null, null, null);
                } else if (discoverySubTabInfo.tabId == 14) {
                    ReportUtils.reportCommEvent("find", null, "findPage",
                            null, "exphomeRecomIcon", null, null, null,
                            null, null, null, null);
                } else if (discoverySubTabInfo.tabId == 17) {
                    ReportUtils.reportCommEvent("find", null, "findPage",
                            null, "livePageView", null, "0", null,
                            null, null, null, null);
                } else if (discoverySubTabInfo.tabId == 18) {
                    ReportUtils.reportCommEvent("find", null, "findPage",
                            null, "livePageView", null, "1", null,
                            null, null, null, null);
                }
            }
        }
    }
}
