/*
 * Shows a tabbed pager of template grids beneath a draggable header view, with a camera view
 * pinned above the header, all laid out by a CoordinatorLayout. Tabs come from FeedsTpltManager,
 * keeping only tab types that have templates, and each page is a two-column RecyclerView whose
 * FeedsTemplateAdapter reports picks back to this selector, which keeps one selection across all
 * pages. Three behaviors link the views: dragging the header or the pager moves the header between
 * the padding top and dragTop, and the pager and camera follow it. Views and behaviors are built
 * in onFinishInflate, and dragTop is read once, on the first pre-draw after attach, from the
 * dependent view if one was set.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.FeedsTemplateAdapter;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.rscdata.FeedsTpltInfo;
import com.tencent.rscdata.FeedsTpltManager;
import com.tencent.rscdata.FeedsTpltTabInfo;
import com.tencent.util.DisplayUtil;
import com.tencent.view.magicindicator.MagicIndicator;
import com.tencent.view.magicindicator.UIUtil;
import com.tencent.view.magicindicator.ViewPagerHelper;
import com.tencent.view.magicindicator.commonnavigator.CommonNavigator;
import com.tencent.view.magicindicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.tencent.view.magicindicator.commonnavigator.abs.IPagerIndicator;
import com.tencent.view.magicindicator.commonnavigator.abs.IPagerTitleView;
import com.tencent.view.magicindicator.commonnavigator.indicators.LinePagerIndicator;
import com.tencent.view.magicindicator.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as a one-shot pre-draw listener to read the drag anchor, and passes itself to
 * every page adapter as the selection listener.
 */
public class FeedsTemplateSelector extends CoordinatorLayout implements ViewTreeObserver.OnPreDrawListener,
        FeedsTemplateAdapter.OnTemplateSelectedListener {
    /**
     * Tabs on screen; the same list instance is held by the pager adapter and read by the
     * navigator adapter, so it is cleared and refilled in place, never replaced.
     */
    private ArrayList<FeedsTpltTabInfo> tabInfos;
    private TemplatePagerAdapter pagerAdapter;
    /**
     * Maps tab position to the selected item position; onTemplateSelected clears it before each
     * put, so it holds at most one entry. Recreated pages read it to restore their highlight. It
     * is null after destroy.
     */
    private HashMap<Integer, Integer> selectedPositions;
    private OverScrollViewPager viewPager;
    private MagicIndicator tabIndicator;
    /**
     * Requested camera visibility; the real visibility also needs the drag to be idle and the
     * header resting at one end.
     */
    private boolean cameraShown = true;
    /**
     * The header's lowest resting top, taken from the dependent view's window y; the header slides
     * between the padding top and this value.
     */
    private int dragTop;
    private DragViewBehavior dragBehavior;
    /**
     * Set true by smoothToDragOffset and false by smoothToTop; it gates only dragging by the
     * pager, not dragging the header itself.
     */
    private boolean dragEnabled = true;
    private View dragView;
    private View cameraView;
    private View pagerView;
    private FeedsTpltInfo selTplInfo;
    private View dependentView;
    private FeedsTemplateAdapter.OnTemplateSelectedListener clickListener;
    private int touchSlop;
    public static String TAG = "FeedsTemplateSelector";
    private CommonNavigator navigator;

    public FeedsTemplateSelector(Context context) {
        super(context);
        init();
    }

    public FeedsTemplateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedsTemplateSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Releases the pager adapter and drops the map; afterwards onTemplateSelected, clearSelection
     * and instantiateItem all return early on their null checks.
     */
    public void destroy() {
        Logger.info(TAG, 1, "[onDestroy]");
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
        clickListener = null;
        viewPager = null;
        selectedPositions = null;
    }

    public FeedsTpltInfo getSelTplInfo() {
        return selTplInfo;
    }

    public void setTplClickLis(FeedsTemplateAdapter.OnTemplateSelectedListener l) {
        clickListener = l;
    }

    /**
     * Called from every constructor, so the map exists before any adapter can report a selection.
     */
    private void init() {
        selectedPositions = new HashMap<>();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onPreDraw removes this listener after its first call, so the drag anchor is read once
        // per attach.
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews looks children up by id, so it has to wait until inflation has added them.
        initViews();
    }

    /**
     * Refills the shared tab list and notifies both adapters; because getItemPosition returns
     * POSITION_NONE, every page is rebuilt with the new data.
     */
    public void updateInfo() {
        if (tabInfos != null) {
            tabInfos.clear();
        }
        Logger.debug(TAG, 1, "[updateInfo]");
        loadTabInfos();
        if (navigator != null && navigator.getAdapter() != null) {
            navigator.notifyDataSetChanged();
        }
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends to the field list, which the caller must create or clear first. For example, manager
     * tabs of types 1, 2 and 3, where only 1 and 3 have non-empty template lists, give two tabs in
     * that order. If tabs exist but the template array is null, no tab is added.
     */
    private void loadTabInfos() {
        ArrayList<FeedsTpltTabInfo> tabInfos = FeedsTpltManager.getInstance().tabInfos;
        SparseArray<ArrayList<FeedsTpltInfo>> tplInfos = FeedsTpltManager.getInstance().tplInfos;
        if (tabInfos != null && tabInfos.size() > 0) {
            if (tplInfos != null) {
                for (int i = 0; i < tabInfos.size(); i++) {
                    FeedsTpltTabInfo tabInfo = tabInfos.get(i);
                    if (tabInfo != null) {
                        ArrayList<FeedsTpltInfo> tplInfo = tplInfos.get(tabInfo.mType);
                        if (tplInfo != null && tplInfo.size() > 0) {
                            this.tabInfos.add(tabInfo);
                        }
                    }
                }
            }
        } else {
            // 如果没有分类信息，默认给一个
            FeedsTpltTabInfo tabInfo = new FeedsTpltTabInfo();
            // Type 0 is the default tab used when the manager has no tabs at all.
            tabInfo.mType = 0;
            tabInfo.mWording = "全部";
            this.tabInfos.add(tabInfo);
        }
    }

    /**
     * The tab list is built before the adapters that hold it, and the behaviors are installed last
     * because they need dragView, cameraView and viewPager.
     */
    private void initViews() {
        tabInfos = new ArrayList<>();
        loadTabInfos();
        pagerAdapter = new TemplatePagerAdapter(this, tabInfos);
        viewPager = findViewById(R.id.feeds_template_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setDetector(new OverScrollViewPager.OverScrollDetector() {
            @Override
            public void onOverScroll(OverScrollViewPager pager, View overScrollView, int direction) {
                // Only an overscroll past the touch slop in the negative direction animates the
                // header back to dragTop; with a slop of 24, -30 triggers it but -10 does not.
                if (direction < -touchSlop) {
                    smoothToDragOffset();
                }
            }
        });
        tabIndicator = findViewById(R.id.feeds_template_tab);
        dragView = findViewById(R.id.drag_view);
        cameraView = findViewById(R.id.feeds_template_camera);
        pagerView = viewPager;

        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads the shared list, so after notifyDataSetChanged the tab count follows
                // updateInfo.
                return tabInfos.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(context);
                simplePagerTitleView.setText(tabInfos.get(position).mWording);
                simplePagerTitleView.setTextSize(15);
                simplePagerTitleView.setNormalColor(Color.parseColor("#000000"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#5541E6"));
                simplePagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QAPMActionInstrumentation.onClickEventEnter(view, this);
                        // The position is fixed when the title is built;
                        // navigator.notifyDataSetChanged rebuilds the titles when the tabs change.
                        viewPager.setCurrentItem(position);
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(getContext()) {
                    @Override
                    public void onPageSelected(int position) {
                        QAPMActionInstrumentation.onPageSelectedEnter(position, this);
                        if (tabInfos != null && position < tabInfos.size()) {
                            ReportUtils.reportAsync("mood", "writeFeed", "moban", null, "tabClick", tabInfos.get(position).mWording, null, null);
                        }
                        QAPMActionInstrumentation.onPageSelectedExit();
                    }
                };
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 12));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                // Same colour as the selected title text.
                int selectedColor =  0xff5541E6;
                indicator.setColors(selectedColor);
                return indicator;
            }
        });
        tabIndicator.setNavigator(navigator);
        ViewPagerHelper.bind(tabIndicator, viewPager);
        setupBehaviors();
    }

    /**
     * Empties the selection and rebuilds every page, so the recreated adapters get -1 (nothing
     * highlighted). selTplInfo is left unchanged.
     */
    public void clearSelection() {
        if (selectedPositions == null) {
            return;
        }
        selectedPositions.clear();
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called by page adapters when a template is picked. A template with id 0, such as the one
     * from createCustomTemplate, leaves the selection map as it was. Other pages currently held by
     * the pager are cleared, and pages built later read the map instead.
     */
    @Override
    public void onTemplateSelected(FeedsTemplateAdapter src, FeedsTpltInfo info, int position, int tabPosition) {
        if (selectedPositions == null || pagerAdapter == null || info == null) {
            return;
        }
        selTplInfo = info;
        if (info.id != 0) {
            selectedPositions.clear();
            selectedPositions.put(tabPosition, position);
        }
        // The pager's children are the RecyclerViews added by instantiateItem; only the pages
        // alive at this moment are visited.
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewPager.getChildAt(i);
            if (childAt != null && childAt instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView)childAt;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof FeedsTemplateAdapter && adapter != src) {
                    ((FeedsTemplateAdapter) adapter).clearSelection();
                }
            }
        }
        // Forwarded only after local selection state is settled, so the listener sees the other
        // pages already cleared.
        if (clickListener != null) {
            clickListener.onTemplateSelected(src, info, position, tabPosition);
        }
        ReportUtils.reportAsync("mood", "writeFeed", "moban", null, "clickMoban", Integer.toString(info.id), null, null);
    }

    /**
     * Built for pages with no tab data; its id of 0 is the marker onTemplateSelected checks.
     */
    public static FeedsTpltInfo createCustomTemplate() {
        FeedsTpltInfo info = new FeedsTpltInfo();
        info.id = 0;
        info.type = 1;
        info.thumbUrl = "";
        info.bgUrl = "";
        info.resUrl = "";
        info.name = "自定义背景";
        info.textColor = "#000000";
        return info;
    }

    /**
     * Applies at once whatever the drag state; the next drag state change recomputes visibility
     * from cameraShown and isAtEdge.
     */
    public void setCameraShown(boolean shown) {
        if (shown) {
            cameraView.setVisibility(VISIBLE);
        } else {
            cameraView.setVisibility(INVISIBLE);
        }
        cameraShown = shown;
    }

    public boolean getCameraShown() {
        return cameraShown;
    }

    /**
     * Stores the window y as dragTop and passes it to DragViewBehavior as a distance from the
     * padding top. With padding top 20 and a dependent view at y 300, the offset is 280 and the
     * header can move between 20 and 300.
     */
    private void setDragOffset(int offset) {
        dragTop = offset;
        dragBehavior.setOffset(dragTop - getPaddingTop());
        requestLayout();
    }

    /**
     * Returning false cancels this frame when a new offset was set, so the first drawn frame
     * already uses the relaid-out header. Without a dependent view the frame draws and dragTop
     * stays 0.
     */
    @Override
    public boolean onPreDraw() {
        boolean draw = true;
        if (dependentView != null) {
            // The dependent view's vertical position in the window becomes the drag offset
            final int[] loc = new int[2];
            dependentView.getLocationInWindow(loc);
            setDragOffset(loc[1]);
        }
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (dependentView != null) {
            draw = false;
        }
        return draw;
    }

    public void setDependentView(View dependent) {
        dependentView = dependent;
    }

    /**
     * Settles the header back to dragTop through DragViewBehavior's helper; computeScroll drives
     * each step, and that helper's position callback updates the offset and relayouts the pager
     * and camera.
     */
    public void smoothToDragOffset() {
        if (dragBehavior.dragHelper.smoothSlideViewTo(dragView, getPaddingLeft(), dragTop)) {
            ViewCompat.postInvalidateOnAnimation(FeedsTemplateSelector.this);
        }
        dragEnabled = true;
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "[smoothToDefault] end");
        }
    }

    /**
     * Settles the header to the padding top and turns off dragging by the pager until
     * smoothToDragOffset runs again.
     */
    public void smoothToTop() {
        if (dragBehavior.dragHelper.smoothSlideViewTo(dragView, getPaddingLeft(), getPaddingTop())) {
            ViewCompat.postInvalidateOnAnimation(FeedsTemplateSelector.this);
        }
        dragEnabled = false;
        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "[smoothToDefault] end");
        }
    }

    /**
     * Drives only DragViewBehavior's helper; both release paths animate through it via smoothToTop
     * and smoothToDragOffset.
     */
    @Override
    public void computeScroll() {
        if (dragBehavior.dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(FeedsTemplateSelector.this);
        }
    }

    /**
     * The casts need these views to be direct children carrying CoordinatorLayout layout params.
     */
    private void setupBehaviors() {
        dragBehavior = new DragViewBehavior();
        ((LayoutParams) dragView.getLayoutParams()).setBehavior(dragBehavior);
        ((LayoutParams) cameraView.getLayoutParams()).setBehavior(new CameraBehavior());
        ((LayoutParams) viewPager.getLayoutParams()).setBehavior(new ViewPagerBehavior());
    }

    /**
     * Places the pager directly below the header and lets a vertical drag on the pager move the
     * header.
     */
    private class ViewPagerBehavior extends CoordinatorLayout.Behavior {
        ViewPagerBehavior() {
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return (dependency == dragView);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            // Runs when the header reports a change through dispatchDependentViewsChanged, keeping
            // the pager attached to the header's bottom.
            return onLayoutChild(parent, child, 0);
        }

        private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return (pagerView == child && dragEnabled);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                // The camera shows only when the drag is idle, it was requested, and the header
                // rests exactly at one end.
                if (state == ViewDragHelper.STATE_IDLE && cameraShown && isAtEdge()) {
                    cameraView.setVisibility(VISIBLE);
                } else {
                    cameraView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
                // The pager moves itself, and the same dy is applied directly to the header and
                // camera so all three move together.
                ViewCompat.offsetTopAndBottom(dragView, dy);
                ViewCompat.offsetTopAndBottom(cameraView, dy);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // The pager's top equals the header's top plus its height. With padding top 0,
                // dragTop 300 and header height 100, the pager top stays within 100 to 400.
                int max = dragTop + dragView.getHeight();
                int min = getPaddingTop() + dragView.getHeight();
                return Math.min(Math.max(min, top), max);
            }

            @Override
            public int getViewVerticalDragRange(View view) {
                // A non-zero range lets the helper capture vertical drags.
                return dragTop - getPaddingTop();
            }

            @Override
            public void onViewReleased(View view, float xvel, float yvel) {
                // Snap to the top on an upward fling or when released in the upper part
                boolean manualScroll = yvel < 0 || (yvel == 0.f && dragView.getTop() <= dragTop * 2 / 3);
                if (manualScroll) {
                    smoothToTop();
                } else {
                    smoothToDragOffset();
                }
            }
        };

        /**
         * The selector is the helper's parent, so captured views must be its direct children.
         */
        private ViewDragHelper dragHelper = ViewDragHelper.create(FeedsTemplateSelector.this, dragCallback);


        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
            dragHelper.processTouchEvent(ev);
            // The event counts as consumed only while a drag is in progress.
            return (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING);
        }

        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
            // The header's measured height is counted as used, so the pager measures to the height
            // left below it.
            parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed + dragView.getMeasuredHeight());
            return true;
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {
            // Aligned to the header's left edge and bottom.
            child.layout(dragView.getLeft(), dragView.getBottom(),
                    dragView.getLeft() + child.getMeasuredWidth(),
                    dragView.getBottom() + child.getMeasuredHeight());
            return true;
        }
    }

    /**
     * Keeps the camera directly above the header, with its bottom on the header's top, by relaying
     * it out on every header change.
     */
    private class CameraBehavior extends CoordinatorLayout.Behavior {
        CameraBehavior() {
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return (dependency == dragView);

        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            return onLayoutChild(parent, child, 0);
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {
            child.layout(dragView.getLeft(),
                    dragView.getTop() - child.getMeasuredHeight(),
                    dragView.getLeft() + child.getMeasuredWidth(),
                    dragView.getTop());
            return true;
        }
    }

    /**
     * Exact equality, so any position between the two ends counts as not at an edge.
     */
    private boolean isAtEdge() {
        int top = dragView.getTop();
        return top == dragTop || top == getPaddingTop();
    }

    /**
     * Moves the header itself and keeps it where it was dragged across relayouts by storing the
     * drag as an offset.
     */
    private class DragViewBehavior extends CoordinatorLayout.Behavior {
        DragViewBehavior() {
        }

        /**
         * Distance from the position the coordinator gives the header; it is measured from the
         * padding top.
         */
        private int offset = 0;

        public void setOffset(int offset) {
            this.offset = offset;
        }

        private ViewDragHelper.Callback dragCallback = new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return (dragView == child);
            }

            @Override
            public void onViewDragStateChanged(int state) {
                if (state == ViewDragHelper.STATE_IDLE && cameraShown && isAtEdge()) {
                    cameraView.setVisibility(VISIBLE);
                } else {
                    cameraView.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onViewPositionChanged(View view, int left, int top, int dx, int dy) {
                // Keeps the offset in step with the drag so a relayout does not snap the header
                // back, then relayouts the pager and camera around it.
                setOffset(top - getPaddingTop());
                dispatchDependentViewsChanged(view);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                int defaultTop = dragTop;
                int min  = getPaddingTop();
                // With padding top 20 and dragTop 300, a proposed top of 350 becomes 300 and one
                // of 5 becomes 20.
                return Math.min(Math.max(min, top), defaultTop);
            }

            @Override
            public int getViewVerticalDragRange(View view) {
                return dragTop - getPaddingTop();
            }

            @Override
            public void onViewReleased(View view, float xvel, float yvel) {
                // Snap to the top on an upward fling or when released in the upper part
                boolean manualScroll = yvel < 0 || (yvel == 0.f && dragView.getTop() <= dragTop * 2 / 3);
                if (manualScroll) {
                    smoothToTop();
                } else {
                    smoothToDragOffset();
                }
            }
        };

        private ViewDragHelper dragHelper = ViewDragHelper.create(FeedsTemplateSelector.this, dragCallback);


        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
            return dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
            dragHelper.processTouchEvent(ev);
            return (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING);
        }

        @Override
        public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View child, int layoutDirection) {
            // The coordinator places the header first, then it is shifted by the stored offset;
            // this matches the drag math when the default placement is the padding top.
            coordinatorLayout.onLayoutChild(child, layoutDirection);
            ViewCompat.offsetTopAndBottom(child, offset);
            return true;
        }
    }



    /**
     * Builds one two-column template grid per tab, sharing the tab list with the selector.
     */
    protected static class TemplatePagerAdapter extends PagerAdapter {
        FeedsTemplateSelector selector;
        List<FeedsTpltTabInfo> tabs;

        public TemplatePagerAdapter(FeedsTemplateSelector selector, List<FeedsTpltTabInfo> tabs) {
            super();
            this.selector = selector;
            this.tabs = tabs;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After release or destroy, no page is built.
            if (selector == null || selector.selectedPositions == null) {
                return null;
            }
            RecyclerView rv = new RecyclerView(container.getContext());
            rv.setLayoutManager(new GridLayoutManager(container.getContext(), 2));
            Integer selected = selector.selectedPositions.get(position);
            int selectedPos = selected != null ?  selected : -1;
            // A missing entry already gives -1; the first tab also gets -1 whenever no selection
            // is stored.
            if (position == 0 && selector.selectedPositions.size() == 0) {
                selectedPos = -1;
            }
            FeedsTemplateAdapter adapter = new FeedsTemplateAdapter(selector, selectedPos, position);
            // A position with no matching tab shows only the custom template.
            if (tabs == null || tabs.size() <= 0 || position > tabs.size() - 1) {
                ArrayList<FeedsTpltInfo> infos = new ArrayList<>();
                infos.add(createCustomTemplate());
                adapter.setData(infos);
            } else {
                FeedsTpltTabInfo info = tabs.get(position);
                SparseArray<ArrayList<FeedsTpltInfo>> tplInfos = FeedsTpltManager.getInstance().tplInfos;
                if (info != null && tplInfos != null) {
                    ArrayList<FeedsTpltInfo> infos = tplInfos.get(info.mType);
                    adapter.setData(infos);
                }
            }

            adapter.onAttachedToRecyclerView(rv);
            rv.setAdapter(adapter);
            // The grid gets 10.5dp of horizontal padding and fills the pager.
            int sidePadding = DisplayUtil.dpToPx(selector.getContext(), 10.5F);
            ViewPager.LayoutParams params = new ViewPager.LayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            rv.setPadding(sidePadding, 0, sidePadding, 0);
            container.addView(rv, params);
            return rv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page and releases its adapter; any error is logged rather than thrown,
            // so one bad page does not break the pager.
            try {
                container.removeView((View)object);
                if (object instanceof RecyclerView) {
                    FeedsTemplateAdapter adapter = (FeedsTemplateAdapter) ((RecyclerView)object).getAdapter();
                    if (adapter != null) {
                        adapter.release();
                    }
                }
            } catch (Throwable ex) {
                Logger.error(TAG, 1, ex, new Object[0]);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged destroy and rebuild all pages, so tab and selection
            // changes reach each page.
            return POSITION_NONE;
        }

        /**
         * Drops the selector and tab references, after which instantiateItem returns null.
         */
        public void release() {
            Logger.info(TAG, 1, "[onDestory]");
            selector = null;
            tabs = null;
        }
    }
}
