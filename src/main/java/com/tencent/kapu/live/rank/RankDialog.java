/*
 * Shows the live-room ranking as a dialog with two tabs over a two-page ViewPager, each page a
 * LiveRankPageView. Page position also serves as rank type: page 0 gets the config's primary items
 * as the gift ranking, page 1 the secondary items as the activity ranking. Tab taps move the pager
 * and restyle the custom tab views through TabSelectListener, and swipes select the matching tab
 * through TabLayoutOnPageChangeListener. Page callbacks pass through RankPagerAdapter to this
 * dialog, which dismisses itself or asks the LiveRoomController to show the gift or input panel.
 */
package com.tencent.kapu.live.rank;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.BaseDialog;
import com.tencent.kapu.live.LiveRoomController;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.live.info.LiveSortConfig;
import com.tencent.kapu.live.info.SortItem;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class RankDialog extends BaseDialog implements View.OnClickListener {

    public static final int RANK_MAX_PEOPLE = 100;

    private View mOutSide;
    private ImageView mCloseIv;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mRuleIv;

    private List<View> mTabViews = new ArrayList<>();
    private RankPagerAdapter mRankPagerAdapter;
    private RankRulesDialog mRankRulesDialog;
    private LiveRoomController mLiveRoom;
    private LiveRoom mCurrentLiveInfo;
    private LiveSortConfig mLiveRankData;
    private int mPanelHeight;

    /**
     * Only stores its inputs; views are built in onCreate. A height of zero or less keeps the
     * layout's own height.
     */
    public RankDialog(LiveRoomController liveRoomController, Context context, LiveSortConfig rankData, LiveRoom liveInfo, int height) {
        super(context, R.style.TransparentDialog);

        mDarkFont = true;
        fullScrren = true;
        this.mLiveRoom = liveRoomController;
        this.mLiveRankData = rankData;
        this.mCurrentLiveInfo = liveInfo;
        this.mPanelHeight = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setWindowAnimations(R.style.AssessDialog);
        setContentView(R.layout.rank_layout);

        initViews();
    }

    private void initViews() {
        RelativeLayout mainLayout = (RelativeLayout) this.findViewById(R.id.rank_main);
        // Changes the existing layout params in place, overriding the main panel's height only
        // when a positive height was given.
        if (mainLayout != null && mPanelHeight > 0) {
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            params.height = mPanelHeight;
            Logger.log(TAG, 1, "initViews height:", mPanelHeight);
        }

        mOutSide = this.findViewById(R.id.rank_outside_area);
        mCloseIv = (ImageView) this.findViewById(R.id.rank_close);
        mTabLayout = (TabLayout) this.findViewById(R.id.rank_tab_indicator);
        mViewPager = (ViewPager) this.findViewById(R.id.rank_view_pager);
        mRuleIv = (ImageView) this.findViewById(R.id.rank_rule_iv);

        mOutSide.setOnClickListener(this);
        mCloseIv.setOnClickListener(this);
        mRuleIv.setOnClickListener(this);

        // The labels read "contribution ranking" and "activity ranking"; their order must match
        // the page order in RankPagerAdapter.
        View tabOne = getTabView(mContext, "贡献榜");
        View tabTwo = getTabView(mContext, "活跃榜");

        mTabViews.add(tabOne);
        mTabViews.add(tabTwo);

        TabLayout.Tab one = mTabLayout.newTab().setCustomView(tabOne);
        mTabLayout.addTab(one);

        TabLayout.Tab two = mTabLayout.newTab().setCustomView(tabTwo);
        mTabLayout.addTab(two);

        TabSelectListener tabSelectListener = new TabSelectListener(mViewPager, this);

        mRankPagerAdapter = new RankPagerAdapter(mCurrentLiveInfo, mLiveRankData);
        mViewPager.setAdapter(mRankPagerAdapter);
        // A swipe selects the matching tab, and that selection reaches onTabSelected, which
        // restyles the tabs.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        // The first tab is styled before the listener is attached, because adding tabs does not
        // call it for the initial selection.
        tabSelectListener.updateTabStyles(0);
        mTabLayout.addOnTabSelectedListener(tabSelectListener);
    }

    public class TabSelectListener implements TabLayout.OnTabSelectedListener {

        private ViewPager viewPager;
        /**
         * Weak reference, so the listener does not by itself keep the dialog alive.
         */
        private WeakReference<RankDialog> dialogRef;

        public TabSelectListener(ViewPager viewPager, RankDialog rankDialog) {
            this.viewPager = viewPager;
            this.dialogRef = new WeakReference<>(rankDialog);
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
            updateTabStyles(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }

        /**
         * Selected tab gets the selected colour, fake bold and a visible indicator; the others are
         * unbolded with an invisible indicator that still takes space. Example: index 1 highlights
         * the activity tab and dims the contribution tab.
         */
        public void updateTabStyles(int selectedIndex) {
            RankDialog dialog = dialogRef.get();
            if (dialog != null) {
                List<View> tabViews = dialog.getTabViews();
                if (tabViews == null || tabViews.size() <= 0) return;
                for (int i = 0; i < tabViews.size(); i++) {
                    View tabView = tabViews.get(i);
                    TextView title = (TextView) tabView.findViewById(R.id.rank_tab_item_title);
                    View indicator = tabView.findViewById(R.id.rank_tab_item_indicator);
                    if (i == selectedIndex) {
                        title.setTextColor(tabView.getResources().getColor(R.color.rank_tab_selected));
                        title.getPaint().setFakeBoldText(true);
                        indicator.setVisibility(View.VISIBLE);
                    } else {
                        title.setTextColor(tabView.getResources().getColor(R.color.rank_tab_unselected));
                        title.getPaint().setFakeBoldText(false);
                        indicator.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    public View getTabView(Context context, String title) {
        View view = LayoutInflater.from(context).inflate(R.layout.rank_tab_item, null);
        TextView textView = (TextView) view.findViewById(R.id.rank_tab_item_title);
        textView.setText(title);
        return view;
    }

    public List<View> getTabViews() {
        return mTabViews;
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // Close dismisses, a tap outside the panel cancels, and the rule icon opens a new rules
        // dialog on each tap.
        switch (v.getId()) {
            case R.id.rank_close:
                dismiss();
                break;
            case R.id.rank_outside_area:
                cancel();
                break;
            case R.id.rank_rule_iv:
                mRankRulesDialog = new RankRulesDialog(mContext, mPanelHeight);
                // Cancelling the rules dialog also dismisses this ranking dialog.
                mRankRulesDialog.setRuleCancelCallback(new RankRulesDialog.RuleCancelCallback() {
                    @Override
                    public void onCancel() {
                        RankDialog.this.dismiss();
                    }
                });
                mRankRulesDialog.show();
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    public class RankPagerAdapter extends PagerAdapter implements LiveRankPageView.LiveRankPageCallback {
        private LiveRoom liveInfo;
        private LiveSortConfig rankData;

        public RankPagerAdapter(LiveRoom roomInfo, LiveSortConfig config) {
            this.liveInfo = roomInfo;
            this.rankData = config;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the ViewPager to rebuild both pages whenever the adapter's data
            // set changes.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is built fresh, filled to the container and given itself as callback, so
            // page events reach this dialog.
            LiveRankPageView pageView = new LiveRankPageView(container.getContext(), container);
            ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
            lp.width = ViewPager.LayoutParams.MATCH_PARENT;
            lp.height = ViewPager.LayoutParams.MATCH_PARENT;
            container.addView(pageView, lp);
            // Position 0, equal to TYPE_GIFT, takes the primary items; every other position takes
            // the secondary items.
            List<SortItem> list = position == LiveRankPageView.TYPE_GIFT ? rankData.primaryItems : rankData.secondaryItems;
            pageView.initData(position, this.liveInfo, list, this);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page; a later instantiateItem builds a new one.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onClose() {
            RankDialog.this.dismiss();
        }

        @Override
        public void onSendGift() {
            RankDialog.this.sendGift();
        }

        @Override
        public void onSendDanmaku() {
            RankDialog.this.sendDanmaku();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Both actions do nothing when no room controller was given; the dialog itself stays open.
     */
    public void sendGift() {
        if (mLiveRoom != null) {
            mLiveRoom.toggleGiftPanel(true);
        }
    }

    public void sendDanmaku() {
        if (mLiveRoom != null) {
            mLiveRoom.showInputPanel();
        }
    }

}
