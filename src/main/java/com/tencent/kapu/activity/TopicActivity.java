/*
 * Shows the page for one topic: a collapsing header with its title, description and participation
 * count, a pager of post lists, and a button that creates a post under the topic. onCreate reads
 * the topic id from the intent, wires up the views and the pager, then calls loadTopicInfo. That
 * method fills the header from the topic cache and asks the server for the count. The app bar
 * listener and the list's scroll listener share isCreateWorksShown, so the create button slides
 * away while content moves up and returns when it moves down. onOffsetChanged also switches the
 * header between its collapsed and expanded looks through headerState.
 */
package com.tencent.kapu.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tencent.base.log.LogUtils;
import com.tencent.util.DisplayUtil;
import com.tencent.util.StatusBarHelper;
import com.tencent.kapu.R;
import com.tencent.kapu.fragment.UGCFragment;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.ssomodel.feeds.BatchGetTopicInfoReq;
import com.tencent.kapu.ssomodel.feeds.BatchGetTopicInfoRsp;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private int topicId;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private XTabLayout tabLayout;
    private TextView titleText;
    private ImageView backButton;
    private ImageView tagLogo;
    private TextView titleTips;
    private TextView joinTips;
    private ViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;
    private Toolbar collapsedToolbar;
    private TextView descriptionView;
    private View createWorksButton;
    private WnsRequestSender wnsSender;
    /**
     * Set on the first cache miss, so the topic table is fetched at most once per activity, even
     * though loadTopicInfo calls itself after the fetch.
     */
    private boolean topicTableRequested;

    /**
     * Whether the create button is in its resting place; both listeners check it so an animation
     * only starts when this state actually flips.
     */
    protected boolean isCreateWorksShown;
    // 1：标题栏已收起，2：标题栏展开
    private int headerState;
    private int appBarOffset;

    /**
     * Starts with the button shown and headerState 2, which fits an app bar that has not yet
     * scrolled.
     */
    public TopicActivity() {
        super();
        this.wnsSender = WnsRequestSender.getInstance();
        this.isCreateWorksShown = true;
        this.headerState = 2;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(67108864);
        this.setContentView(R.layout.activity_tag_home_page);
        if (this.getIntent() == null) {
            this.finish();
        } else {
            // Integer.MIN_VALUE is the default when the extra is absent and means no topic, so the
            // screen closes without setting up any views.
            topicId = this.getIntent().getIntExtra("topicId", Integer.MIN_VALUE);
            LogUtils.info(TAG, 1, "topicId:" + this.topicId);
            if (this.topicId == Integer.MIN_VALUE) {
                this.finish();
            } else {
                this.appBar = (AppBarLayout)this.findViewById(R.id.appbar);
                // setOutlineProvider exists only from API level 21; a null provider leaves the app
                // bar without an outline, so it draws no elevation shadow.
                if (Build.VERSION.SDK_INT >= 21) {
                    this.appBar.setOutlineProvider(null);
                }

                this.appBar.addOnOffsetChangedListener(this);
                this.collapsingToolbar = (CollapsingToolbarLayout)this.findViewById(R.id.collapsing_toolbar);
                this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
                this.titleText = (TextView)this.findViewById(R.id.title);
                this.viewPager = (ViewPager)this.findViewById(R.id.viewpager);
                this.titleTips = (TextView)this.findViewById(R.id.title_tips);
                this.joinTips = (TextView)this.findViewById(R.id.join_tips);
                this.backButton = (ImageView)this.findViewById(R.id.ivTitleBtnLeft);
                this.backButton.setOnClickListener(this);
                this.tagLogo = (ImageView)this.findViewById(R.id.tag_logo);
                this.tabLayout = (XTabLayout)this.findViewById(R.id.tablayout);
                this.collapsedToolbar = (Toolbar)this.findViewById(R.id.toolbar);
                this.descriptionView = (TextView)this.findViewById(R.id.expand_text_view);
                this.createWorksButton = this.findViewById(R.id.send_create_works);
                this.createWorksButton.setOnClickListener(this);
                // In status bar mode 1, the collapsed toolbar is pushed down by the status bar
                // height less 10 pixels; for example, a 72-pixel status bar gives a 62-pixel top
                // margin.
                if (StatusBarHelper.getStatusBarMode() == 1) {
                    int statuBarSize = StatusBarHelper.getStatusBarHeight((Context)this) - 10;
                    CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams)this.collapsedToolbar.getLayoutParams();
                    layoutParams.setMargins(0, statuBarSize, 0, 0);
                    this.collapsedToolbar.setLayoutParams(layoutParams);
                }

                // Only one list fragment is added, so the adapter reports one page. The fragment
                // gets scrollListener, so scrolling the list moves the create button.
                ArrayList fragments = new ArrayList();
                UGCFragment topicFragment = new UGCFragment();
                topicFragment.setRecyclerViewScrollListener(this.scrollListener);
                fragments.add(topicFragment);
                this.pagerAdapter = new TopicActivity.TopicPagerAdapter(this.getSupportFragmentManager(), fragments);
                this.viewPager.setAdapter(this.pagerAdapter);
                this.tabLayout.setupWithViewPager(this.viewPager);
                this.viewPager.setCurrentItem(0);
                this.loadTopicInfo();
                ReportUtils.reportCommEvent("Discover", null, "HashtagPage", null, "PageView", null, null, String.valueOf(this.topicId), null, null, null, null);
            }
        }
    }

    private void loadTopicInfo() {
        // Fills the header from the cached topic info. On the first cache miss it loads the topic list and
        // calls itself again. Every call, including that retry, also sends its own count request.
        final TopicManager.Topic topicInfo = TopicManager.getInstance().getTopicById(this.topicId);
        if (topicInfo != null) {
            String topicTitle = topicInfo.mTitle;
            // The create button is shown only when the cached topic has a non-empty title.
            if (TextUtils.isEmpty(topicTitle)) {
                this.createWorksButton.setVisibility(8);
            } else {
                this.createWorksButton.setVisibility(0);
            }

            this.titleTips.setText(topicTitle);
            this.titleText.setText(topicTitle);
            this.descriptionView.setText(topicInfo.mDescription);
            // Truncation waits for a layout pass, because line counts and line ends are only known
            // once the text view has been measured.
            this.descriptionView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first, so the setText calls below, which trigger new
                    // layouts, do not run the truncation again.
                    TopicActivity.this.descriptionView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // 描述超过两行时截断，并在末尾追加"...展开"
                    if (TopicActivity.this.descriptionView.getLineCount() > 2) {
                        // getLineEnd(1) is the offset just past the second line. Example: if the
                        // first two lines hold 40 characters, the text becomes those 40 plus the
                        // suffix. If the suffix pushes it onto a third line, the loop tries 39,
                        // then 38, and so on until everything fits in two lines.
                        int end = TopicActivity.this.descriptionView.getLayout().getLineEnd(1);
                        String newText = TopicActivity.this.descriptionView.getText().subSequence(0, end) + "...展开";
                        TopicActivity.this.descriptionView.setText(newText);

                        // Each pass cuts the already shortened text. Its first end characters are
                        // still the original description, so the prefix is the same as cutting the
                        // original.
                        while (TopicActivity.this.descriptionView.getLineCount() > 2) {
                            --end;
                            newText = TopicActivity.this.descriptionView.getText().subSequence(0, end) + "...展开";
                            TopicActivity.this.descriptionView.setText(newText);
                        }
                    }

                }
            });
            this.descriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click restores the full description; the layout listener is already gone,
                    // so the text is not cut down again.
                    TopicActivity.this.descriptionView.setText(topicInfo.mDescription);
                }
            });
        } else if (!this.topicTableRequested) {
            this.topicTableRequested = true;
            // The callback runs loadTopicInfo again; if the topic is still missing,
            // topicTableRequested prevents a second fetch.
            TopicManager.getInstance().fetchTopicTable(new TopicManager.TopicCallback() {
                @Override
                public void onTopicTableLoaded(TopicManager.TopicTable topicTable) {
                    TopicActivity.this.loadTopicInfo();
                }
            });
        }

        BatchGetTopicInfoReq batchGetTopicInfoReq = new BatchGetTopicInfoReq();
        batchGetTopicInfoReq.topic_list = new ArrayList();
        batchGetTopicInfoReq.topic_list.add(Long.valueOf(topicId));
        // The count reads 0 until a response carrying a positive hot value for this topic replaces
        // it.
        this.joinTips.setText("0");
        this.wnsSender.sendRequestJce(true, false, "cmshowar_srf_proxy.HomePage_BatchGetTopicInfo", batchGetTopicInfoReq, BatchGetTopicInfoRsp.class, new WnsRequestListener() {
            @Override
            public int getStatus() {
                return 0;
            }

            @Override
            public void notifyResult(RequestFlags requestFlags, int resultCode, Object requestData, Object responseData) {
                if (LogUtils.isEnabled()) {
                    LogUtils.info(TopicActivity.this.TAG, 2, "BatchGetTopicInfoReq onUISuccess rspObj:" + responseData);
                }

                // Results that arrive once the activity is finishing are dropped, so a closing
                // screen's views are not updated.
                if (!TopicActivity.this.isFinishing()) {
                    if (requestData instanceof BatchGetTopicInfoReq && responseData instanceof BatchGetTopicInfoRsp) {
                        BatchGetTopicInfoRsp rsp = (BatchGetTopicInfoRsp)responseData;
                        if (rsp.topic_list != null) {
                            for(int i = 0; i < rsp.topic_list.size(); ++i) {
                                // Only an entry with this topic's id and a hot value above zero is
                                // shown; if several match, the last one in the list wins.
                                if (rsp.topic_list.get(i).topic_id == TopicActivity.this.topicId && rsp.topic_list.get(i).hot_value > 0L) {
                                    TopicActivity.this.joinTips.setText(String.valueOf(rsp.topic_list.get(i).hot_value));
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void notifyEvent(RequestFlags requestFlags, int resultCode, long retCode, String errMsg, Object requestData) {
                if (LogUtils.isEnabled()) {
                    LogUtils.info(TopicActivity.this.TAG, 2, "BatchGetTopicInfoReq onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
                }

            }

            public int getRequestType() {
                return 0;
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (LogUtils.isEnabled()) {
            LogUtils.info(this.TAG, 2, "onOffsetChanged verticalOffset:" + verticalOffset + " mAppBarLayoutOldVerticalOffset:" + this.appBarOffset + " isCreateWorksShow:" + this.isCreateWorksShown);
        }

        // A falling offset means the header is collapsing, so the button slides down by its own
        // height; a rising offset slides it back to 0, and an unchanged offset does nothing.
        if (verticalOffset - this.appBarOffset < 0 && this.isCreateWorksShown) {
            this.isCreateWorksShown = false;
            this.createWorksButton.animate().translationY((float)this.createWorksButton.getHeight());
        } else if (verticalOffset - this.appBarOffset > 0 && !this.isCreateWorksShown) {
            this.isCreateWorksShown = true;
            this.createWorksButton.animate().translationY(0.0F);
        }

        this.appBarOffset = verticalOffset;
        // The header counts as collapsed once it has scrolled past the gap between the collapsed
        // toolbar's bottom and cardView2's top. With the card top at 600 and the toolbar bottom at
        // 200 the limit is -400, so -450 gives state 1, while -300 or 0 gives state 2.
        if (verticalOffset < -(this.findViewById(R.id.cardView2).getTop() - this.collapsedToolbar.getBottom()) && verticalOffset != 0) {
            // The headerState checks apply each look once per change, not on every offset event.
            // The collapsed look uses white bars, shows the toolbar title and hides the title
            // tips; the expanded look reverses each of these.
            if (this.headerState != 1) {
                this.headerState = 1;
                this.immersionBar.statusBarColor(Color.parseColor("#FFFFFFFF"));
                this.collapsedToolbar.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                this.titleText.setAlpha(1.0F);
                this.titleTips.setVisibility(4);
            }
        } else if (this.headerState != 2) {
            this.headerState = 2;
            this.immersionBar.statusBarColor(ContextCompat.getColor(this, R.color.transparent));
            this.collapsedToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
            this.titleText.setAlpha(0.0F);
            this.titleTips.setVisibility(0);
        }

    }

    @Override
    protected boolean useImmersionBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back finishes the screen. The create button opens the post editor with the cached topic
        // and reports the tap with the topic id.
        if (id != R.id.ivTitleBtnLeft) {
            if (id == R.id.send_create_works) {
                Intent intent = new Intent(this, CreateWorksActivity.class);
                intent.putExtra("TopicData", TopicManager.getInstance().getTopicById(this.topicId));
                this.startActivity(intent);
                ReportUtils.reportCommEvent("Discover", null, "HashtagPage", "PostBtn", "JoinHashtag", null, null, String.valueOf(this.topicId), null, null, null, null);
            }
        } else {
            this.finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Moves the create button from the list side: dy above 0 means content moving up, which hides
     * it, and dy below 0 brings it back. Because this listener and onOffsetChanged share
     * isCreateWorksShown, the first one to see a direction acts and the other does nothing until
     * the direction reverses.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (LogUtils.isEnabled()) {
                LogUtils.info(TopicActivity.this.TAG, 2, "onScrolled dx:" + dx + " dy:" + dy);
            }

            if (dy > 0 && TopicActivity.this.isCreateWorksShown) {
                TopicActivity.this.isCreateWorksShown = false;
                TopicActivity.this.createWorksButton.animate().translationY((float)TopicActivity.this.createWorksButton.getHeight());
            } else if (dy < 0 && !TopicActivity.this.isCreateWorksShown) {
                TopicActivity.this.isCreateWorksShown = true;
                TopicActivity.this.createWorksButton.animate().translationY(0.0F);
            }

        }
    };

    @Override
    public int getStatuBarColor() {
        // A colour int of 0 is fully transparent, which suits the transparent status bar this
        // screen requests.
        return 0;
    }

    /**
     * Serves the given fragments in order, and gives each one its list type and the topic id
     * before returning it.
     */
    public class TopicPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TopicPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = this.fragments.get(position);
            Bundle bundle = new Bundle();
            // Position 0 gets list type 1 and position 1 gets list type 2, matching the titles
            // below; any other position gets only the id.
            if (position == 0) {
                bundle.putInt("listType", 1);
            } else if (position == 1) {
                bundle.putInt("listType", 2);
            }

            bundle.putInt("id", TopicActivity.this.topicId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "热门";
            } else if (position == 1) {
                return "最新";
            } else {
                return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
