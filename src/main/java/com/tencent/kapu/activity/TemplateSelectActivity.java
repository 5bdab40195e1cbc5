/*
 * Shows feed templates grouped into tabs, lets the user pick one and hands it back to the calling
 * screen as a parcelable result. Tabs come from ResourceCacheManager: each cached tab whose type
 * has a non-empty template list is kept, and a single "all" tab of type 0 is used when no tab list
 * is cached. A ViewPager fed by TemplateTabPagerAdapter shows one two-column grid per tab, and a
 * CommonNavigator title strip bound to it switches pages. When the cache lacks tabs or templates a
 * resource request is made, and on success the shared tabs list is rebuilt in place on the main
 * thread and both adapters are notified. Picking a template finishes with RESULT_OK and an "item"
 * extra that getTemplateInfo reads back, while cancel finishes with RESULT_CANCELED.
 */
package com.tencent.kapu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.util.DisplayUtil;
import com.tencent.util.NotchUtils;
import com.tencent.kapu.adapter.FeedsTemplateAdapter;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.rscdata.FeedsTpltTabInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.view.magicindicator.MagicIndicator;
import com.tencent.view.magicindicator.UIUtil;
import com.tencent.view.magicindicator.ViewPagerHelper;
import com.tencent.view.magicindicator.commonnavigator.CommonNavigator;
import com.tencent.view.magicindicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.tencent.view.magicindicator.commonnavigator.abs.IPagerIndicator;
import com.tencent.view.magicindicator.commonnavigator.abs.IPagerTitleView;
import com.tencent.view.magicindicator.commonnavigator.titles.CommonPagerTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: [模板选择页]
 */
@QAPMInstrumented
public class TemplateSelectActivity extends BaseActivity implements FeedsTemplateAdapter.OnTemplateSelectedListener {

    /**
     * Result payload: the chosen template plus the tab index and the position inside that tab's
     * grid, so the caller knows where it came from.
     */
    public static class TemplateInfo implements Parcelable {
        public static final Creator<TemplateSelectActivity.TemplateInfo> CREATOR = new Creator<TemplateSelectActivity.TemplateInfo>() {
            @Override
            public TemplateSelectActivity.TemplateInfo createFromParcel(Parcel parcel) {
                return new TemplateSelectActivity.TemplateInfo(parcel);
            }

            @Override
            public TemplateSelectActivity.TemplateInfo[] newArray(int i) {
                return new TemplateSelectActivity.TemplateInfo[i];
            }
        };
        public final FeedsTemplateInfo info;
        public final int tabIndex;
        public final int itemPosition;

        /**
         * Private, so outside parceling only onTemplateSelected builds instances.
         */
        private TemplateInfo(FeedsTemplateInfo info, int tabIndex, int itemPosition) {
            this.info = info;
            this.tabIndex = tabIndex;
            this.itemPosition = itemPosition;
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them (info, tabIndex,
         * itemPosition); changing one order without the other misreads the ints.
         */
        protected TemplateInfo(Parcel in) {
            info = in.readParcelable(FeedsTemplateInfo.class.getClassLoader());
            tabIndex = in.readInt();
            itemPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(info, flags);
            dest.writeInt(tabIndex);
            dest.writeInt(itemPosition);
        }

        @Override
        public int describeContents() {
            return 0;
        }

    }

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    private CommonNavigator commonNavigator;
    private TemplateTabPagerAdapter pagerAdapter;

    /**
     * Single list instance shared with pagerAdapter and read by the navigator adapter; refreshTabs
     * clears and refills it rather than replacing it, so both adapters keep seeing the current
     * tabs.
     */
    private ArrayList<FeedsTpltTabInfo> tabs = new ArrayList<>();

    /**
     * Runs when the resource request started by requestTabData completes; only a true result
     * triggers a rebuild.
     */
    private ValueConsumer<Boolean> resultCallback = new ValueConsumer<Boolean>() {
        @Override
        public void accept(Boolean result) {
            Logger.info("TemplateSelectActivity", 1, "[ResultCallback], result:" + result);
            if (result) {
                // refreshTabs touches views and adapters, so it is posted to the main handler
                // rather than run on the thread that delivers the result.
                TaskExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTabs();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(TemplateSelectActivity.this.getClass().getName());
        // Both flags are set before super.onCreate so they are already in place when the base
        // class runs its own setup.
        drawUnderStatusBar = true;
        fitsSystemWindows = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_select);
        // Views are built from whatever is cached now; requestTabData then fetches only if that
        // cache was incomplete, and a later success rebuilds the tabs.
        initViews();
        requestTabData();
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(TemplateSelectActivity.this.getClass().getName());
        super.onResume();
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    private void initViews() {
        NotchUtils.adaptNotch(TemplateSelectActivity.this, this, findViewById(R.id.view_notch));
        // tabs must be filled before the pager adapter and navigator are created, since both size
        // themselves from it.
        loadTabs();
        pagerAdapter = new TemplateTabPagerAdapter(this, tabs);
        viewPager = findViewById(R.id.feeds_template_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        magicIndicator = findViewById(R.id.feeds_template_tab);
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {

                FrameLayout layout = new FrameLayout(context);
                final TextView textView = new TextView(context);
                textView.setText(tabs.get(index).mWording);
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundResource(R.drawable.template_title_bg);
                textView.setPadding(UIUtil.dip2px(context, 12), 0, UIUtil.dip2px(context, 12), 0);

                FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtil.dip2px(context, 30));
                childParams.gravity = Gravity.CENTER;

                layout.addView(textView, childParams);

                CommonPagerTitleView titleView = new CommonPagerTitleView(context) {
                    @Override
                    public void onSelected(int index, int totalCount) {
                        super.onSelected(index, totalCount);
                        // Selected titles get white text and deselected ones dark text, and the
                        // view's selected state is toggled alongside the colour.
                        textView.setTextColor(Color.parseColor("#FFFFFF"));
                        textView.setSelected(true);
                    }

                    @Override
                    public void onDeselected(int index, int totalCount) {
                        super.onDeselected(index, totalCount);
                        textView.setTextColor(Color.parseColor("#030316"));
                        textView.setSelected(false);
                    }
                };
                titleView.setContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                titleView.setPadding(UIUtil.dip2px(context, 3), 0, UIUtil.dip2px(context, 3), 0);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        viewPager.setCurrentItem(index);
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator view is supplied; selection is shown only through the title
                // colours.
                return null;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // Binding keeps the title strip in step with swipes, while the click listeners above drive
        // the pager from title taps.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Cancel returns no data, so getTemplateInfo on this result yields null.
                setResult(RESULT_CANCELED);
                finish();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Appends to tabs without clearing it; callers that reload must clear first, as refreshTabs
     * does.
     */
    private void loadTabs() {
        ArrayList<FeedsTpltTabInfo> infos = ResourceCacheManager.getInstance().feedsTabs;
        SparseArray<ArrayList<FeedsTemplateInfo>> templatesList = ResourceCacheManager.getInstance().feedsTemplates;
        // Example: no cached tabs gives one default tab of type 0 titled with the "all" string;
        // three cached tabs where only type 2 has templates gives just that one tab.
        if (infos == null || infos.size() <= 0) {
            FeedsTpltTabInfo defaultTabInfo = new FeedsTpltTabInfo();
            defaultTabInfo.mType = 0;
            defaultTabInfo.mWording = getResources().getString(R.string.all);
            tabs.add(defaultTabInfo);
        } else {
            // If tab info exists but the template map is null, no tab is added at all and the
            // pager shows no pages.
            if (templatesList != null) {
                for (int i = 0; i < infos.size(); i++) {
                    FeedsTpltTabInfo tabInfo = infos.get(i);
                    if (tabInfo != null) {
                        ArrayList<FeedsTemplateInfo> templates1 = templatesList.get(tabInfo.mType);
                        if (templates1 != null && templates1.size() > 0) {
                            tabs.add(tabInfo);
                        }
                    }
                }
            }
        }
    }

    private void requestTabData() {
        ArrayList<FeedsTpltTabInfo> infos = ResourceCacheManager.getInstance().feedsTabs;
        SparseArray<ArrayList<FeedsTemplateInfo>> templatesList = ResourceCacheManager.getInstance().feedsTemplates;

        // Requests when either half of the cache is missing or empty, even if the other half is
        // present.
        if (infos == null || infos.size() == 0 || templatesList == null || templatesList.size() == 0) {
            ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.moodKey, resultCallback);
        }
    }

    private void refreshTabs() {
        // Reuses the same list so the adapters that already hold it see the new contents.
        if (tabs != null) {
            tabs.clear();
        }
        Logger.info("TemplateSelectActivity", 1, "[updateInfo]");
        loadTabs();
        // Navigator is refreshed only once it has an adapter, i.e. after initViews has run.
        if (commonNavigator != null && commonNavigator.getAdapter() != null) {
            commonNavigator.notifyDataSetChanged();
        }
        if (pagerAdapter != null) {
            // Because getItemPosition returns POSITION_NONE, this destroys and rebuilds every
            // page, so each grid reloads its templates.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTemplateSelected(FeedsTemplateAdapter adapter, FeedsTemplateInfo info, int tabIndex, int templateIndex) {
        // A null template is ignored and the screen stays open.
        if (info == null) {
            return;
        }
        Intent intent = new Intent();
        // The "item" key must match the one getTemplateInfo reads.
        intent.putExtra("item", new TemplateInfo(info, tabIndex, templateIndex));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Helper for the caller's result handling; returns null for a null intent or one without the
     * extra.
     */
    public static TemplateInfo getTemplateInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        return (TemplateInfo) intent.getParcelableExtra("item");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports the key press to the performance monitor, then keeps the default handling.
        QAPMActionInstrumentation.onKeyDownAction(keyCode, TemplateSelectActivity.this.getClass().getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // Restart, start and stop are bracketed with monitor calls around the super call, like
        // onCreate and onResume.
        QAPMAppInstrumentation.activityRestartBeginIns(TemplateSelectActivity.this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(TemplateSelectActivity.this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(TemplateSelectActivity.this.getClass().getName());
        super.onStop();
    }

    /**
     * Static nested class holding the activity explicitly, so it receives template picks as the
     * FeedsTemplateAdapter listener.
     */
    private static class TemplateTabPagerAdapter extends PagerAdapter {

        private TemplateSelectActivity activity;
        private List<FeedsTpltTabInfo> tabs;

        public TemplateTabPagerAdapter(TemplateSelectActivity activity, List<FeedsTpltTabInfo> tabs) {
            this.activity = activity;
            this.tabs = tabs;
        }

        @Override
        public int getCount() {
            // Sized from the shared tabs list, so changes made by refreshTabs show up after
            // notifyDataSetChanged.
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int tabIndex) {
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 2));
            // tabIndex is passed through so onTemplateSelected can report which tab a pick came
            // from.
            FeedsTemplateAdapter adapter = new FeedsTemplateAdapter(this.activity, -1, tabIndex);
            // The templates shown are looked up by the tab's mType in the shared template map; a
            // null tab or map leaves the adapter without templates.
            if (tabs != null && tabs.size() > 0 && tabIndex <= (tabs.size() - 1)) {
                FeedsTpltTabInfo tabInfo = tabs.get(tabIndex);
                SparseArray<ArrayList<FeedsTemplateInfo>> feedsTemplates = ResourceCacheManager.getInstance().feedsTemplates;
                if (tabInfo != null && feedsTemplates != null) {
                    adapter.setTemplates(feedsTemplates.get(tabInfo.mType));
                }
            } else {
                // No tab data: show a single placeholder template
                ArrayList<FeedsTemplateInfo> templates = new ArrayList<>();
                templates.add(FeedsTemplateInfo.createDefault());
                adapter.setTemplates(templates);
            }
            adapter.onAttachedToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
            // 10.5 dp of horizontal padding on both sides of each grid; no vertical padding.
            int padding = DisplayUtil.dpToPx(activity, 10.5f);
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            recyclerView.setPadding(padding, 0, padding, 0);
            // The grid fills the page and itself serves as the page key returned to the ViewPager.
            container.addView(recyclerView, layoutParams);
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal and adapter release are wrapped so any failure is logged instead of crashing
            // page teardown.
            try {
                container.removeView((View) object);
                if (object instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) object;
                    FeedsTemplateAdapter feedsTemplateAdapter = (FeedsTemplateAdapter) recyclerView.getAdapter();
                    if (feedsTemplateAdapter != null) {
                        // Each destroyed page releases its own adapter, so a rebuilt page always
                        // gets a fresh adapter.
                        feedsTemplateAdapter.release();
                    }
                }
            } catch (Throwable e) {
                Logger.error("TemplateSelectActivity", 1, e, new Object[0]);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces a full rebuild on each notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page view itself as its key.
            return view == object;
        }
    }
}
