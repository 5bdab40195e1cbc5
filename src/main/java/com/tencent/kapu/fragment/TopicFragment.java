/*
 * Shows one topic's detail page, identified by the integer "topicId" argument: a collapsing header
 * with title, description and participant count, and a pager with two feed pages under a tab
 * indicator. onCreateView wires the views and pages, then bindTopicInfo fills the header from
 * TopicManager's cache or refetches the topic table and binds again. The app-bar offset callback
 * switches the top bar between a pinned white style and a transparent one, and allows
 * pull-to-refresh in the pages only when the header is fully expanded. Paired QAPMFragmentSession
 * begin/end calls bracket each lifecycle step, and the report events record exposure, post clicks
 * and stay time.
 */
package com.tencent.kapu.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.feeds.request.TopicHotCommand;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.NotchUtils;
import com.tencent.view.magicindicator.MagicIndicator;
import com.tencent.view.magicindicator.UIUtil;
import com.tencent.view.magicindicator.ViewPagerHelper;
import com.tencent.view.magicindicator.commonnavigator.abs.CommonNavigatorAdapter;
import com.tencent.view.magicindicator.commonnavigator.abs.IPagerIndicator;
import com.tencent.view.magicindicator.commonnavigator.abs.IPagerTitleView;
import com.tencent.view.magicindicator.commonnavigator.CommonNavigator;
import com.tencent.view.magicindicator.commonnavigator.indicators.LinePagerIndicator;
import com.tencent.view.magicindicator.commonnavigator.titles.SimplePagerTitleView;

import java.util.ArrayList;
import java.util.List;

@QAPMInstrumented
public class TopicFragment extends BaseFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TopicPagerAdapter pagerAdapter;
    private TextView title;
    private TextView titleTips;
    private TextView joinTips;
    private ImageView leftButton;
    private CommonNavigator commonNavigator;
    /**
     * Read from the arguments in onCreateView; it keys the cached topic lookup, both feed pages,
     * the hot-count request and every report event.
     */
    private int topicId;
    private MagicIndicator magicIndicator;
    private Toolbar stickyToolbar;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;
    private TextView expandTextView;
    /**
     * Only written and logged in onOffsetChanged; nothing else reads it.
     */
    private int lastVerticalOffset;
    protected boolean isCreateWorksShow = true;

    private View createWorksButton;
    /**
     * Set when the view is created; reportStayTime subtracts it from the time in onDestroy.
     */
    private long enterTimeMillis = 0L;
    // 状态 1:悬浮 2:不悬浮
    private int offsetState = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.tencent.kapu.fragment.TopicFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        enterTimeMillis = System.currentTimeMillis();
        // Inflated before the argument checks, so the early returns below still hand back a
        // layout, just with no listeners, pages or data bound.
        rootView = (ViewGroup) inflater.inflate(R.layout.activity_tag_home_page, null);

        if (getArguments() == null) {
            QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                    "com.tencent.kapu.fragment.TopicFragment");
            return rootView;
        }
        // Integer.MIN_VALUE marks a missing "topicId" key; a caller that stores that exact value
        // gets the same unbound page.
        topicId = getArguments().getInt("topicId", Integer.MIN_VALUE);
        Logger.info(tag, 1, "topicId:" + topicId);
        if (topicId == Integer.MIN_VALUE) {
            QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                    "com.tencent.kapu.fragment.TopicFragment");
            return rootView;
        }

        appBarLayout = rootView.findViewById(R.id.appbar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setOutlineProvider(null);
        }
        // Registering this fragment drives onOffsetChanged, which reads title, titleTips,
        // leftButton and stickyToolbar, so those lookups must succeed in this layout.
        appBarLayout.addOnOffsetChangedListener(this); // 添加滑动监听

        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        toolbar = rootView.findViewById(R.id.toolbar);
        title = rootView.findViewById(R.id.title);
        viewPager = rootView.findViewById(R.id.viewpager);
        titleTips = rootView.findViewById(R.id.title_tips);
        joinTips = rootView.findViewById(R.id.join_tips);

        leftButton = rootView.findViewById(R.id.ivTitleBtnLeft);
        leftButton.setOnClickListener(this);

        magicIndicator = rootView.findViewById(R.id.tab);
        // Uses the same view id as toolbar above, so both fields point at one view.
        stickyToolbar = rootView.findViewById(R.id.toolbar);
        expandTextView = rootView.findViewById(R.id.expand_text_view);

        createWorksButton = rootView.findViewById(R.id.send_create_works);
        createWorksButton.setOnClickListener(this);
        ImageView userAvatar = createWorksButton.findViewById(R.id.image_user_avatar);
        if (UserInfoManager.getInstance().getCurrentUserInfo() != null) {
            Glide.with(this)
                    .load(UserInfoManager.getInstance().getCurrentUserInfo().figureurl)
                    .apply(GlideOptions.defaultAvatarOptions())
                    .into(userAvatar);
        }
        // Both animators fade the post button over 200 ms; neither is started anywhere in this
        // class.
        hideAnimator = ObjectAnimator.ofFloat(createWorksButton, View.ALPHA, 1f, 0f);
        showAnimator = ObjectAnimator.ofFloat(createWorksButton, View.ALPHA, 0f, 1f);
        hideAnimator.setDuration(200);
        showAnimator.setDuration(200);

        int notchHeight = NotchUtils.getNotchHeight(BaseApplication.getContext(), getActivity());
        if (notchHeight > 0) {
            ImageView imageView = rootView.findViewById(R.id.backdrop);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            // Keeps 192dp of backdrop visible below the cutout, e.g. an 80px notch at density 3
            // gives 80 + 576 = 656px.
            layoutParams.height = notchHeight + DisplayUtil.dpToPx(BaseApplication.getContext(), 192.0F);
            imageView.setLayoutParams(layoutParams);
            NotchUtils.adaptNotch(BaseApplication.getContext(), getActivity(), rootView.findViewById(R.id.view_notch));
        }

        // The second constructor argument matches the tab titles in
        // TopicPagerAdapter.getPageTitle: page 0 shows "recommend", page 1 shows "newest".
        Fragment recommendFragment = new TopicFeedsFragment(topicId, 0);
        Fragment newestfragment = new TopicFeedsFragment(topicId, 1);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(recommendFragment);
        fragments.add(newestfragment);

        pagerAdapter = new TopicPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
        commonNavigator = new CommonNavigator(getContext());
        // Counts and titles come from pagerAdapter, so the tab strip always matches the pager's
        // two pages.
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return pagerAdapter.getCount();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setPadding(UIUtil.dip2px(context, 30), 0,
                        UIUtil.dip2px(context, 30), 0);
                titleView.setText(pagerAdapter.getPageTitle(index));
                titleView.setTextSize(16);
                titleView.setNormalColor(0xFF03081A);
                titleView.setSelectedColor(Color.BLACK);
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QAPMActionInstrumentation.onClickEventEnter(view, this);
                        // Tapping a tab only moves the pager; ViewPagerHelper.bind then syncs the
                        // indicator back from the pager's scroll.
                        viewPager.setCurrentItem(index);
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A 3dp by 12dp rounded line under the selected tab, accelerating at its start
                // edge and decelerating at its end edge as it slides.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 12));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setRoundRadius(UIUtil.dip2px(context, 2));
                indicator.setColors(0xFF5541E6);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Links indicator and pager both ways, so swipes and tab taps stay in step.
        ViewPagerHelper.bind(magicIndicator, viewPager);

        // Runs only after titleTips, title, expandTextView, joinTips and createWorksButton are
        // assigned, since it writes to all of them.
        bindTopicInfo();

        ReportUtils.reportCommEvent("mood", null, "huatidetailPage", null, "expose", null, null,
                String.valueOf(topicId), null, null, null, null);
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container,
                "com.tencent.kapu.fragment.TopicFragment");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(tag, 2, "onActivityCreated");
    }

    /**
     * Binds the cached topic to the header, or fetches the topic table and calls itself again once
     * the topic is present; the hot-count request runs on every call either way.
     */
    private void bindTopicInfo() {
        final TopicManager.Topic topic = TopicManager.getInstance().getTopicById(topicId);
        if (topic != null) {
            // The "#" prefix makes the string at least one character long, so the button is set
            // visible whenever a topic is found.
            final String fTitleTips = "#" + topic.mTitle;
            if (TextUtils.isEmpty(fTitleTips)) {
                createWorksButton.setVisibility(View.GONE);
            } else {
                createWorksButton.setVisibility(View.VISIBLE);
            }
            titleTips.setText(fTitleTips);
            title.setText(fTitleTips);
            expandTextView.setText(topic.mDescription);
            expandTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing itself first keeps the later setText calls from triggering this
                    // listener again.
                    expandTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // 超过两行时截断描述并追加展开提示
                    if (expandTextView.getLineCount() > 2) {
                        // getLineEnd(1) is the character offset at the end of the second line,
                        // e.g. 40 when the first two lines hold 40 characters.
                        int end = expandTextView.getLayout().getLineEnd(1);
                        final String desc = expandTextView.getText().subSequence(0, end) + "...展开";
                        expandTextView.setText(desc);
                        // Adding the suffix can push text onto a third line; each pass drops one
                        // description character before the suffix, e.g. 40, 39, 38 and so on,
                        // until two lines remain.
                        while (expandTextView.getLineCount() > 2) {
                            end--;
                            String desc2 = expandTextView.getText().subSequence(0, end) + "...展开";
                            expandTextView.setText(desc2);
                        }
                    }
                }
            });
            expandTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                    // Restores the full description from the topic object, undoing the two-line
                    // cut made in the layout listener.
                    expandTextView.setText(topic.mDescription);
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            // Topic not cached yet. Load the table and, if it holds the topic, run the whole
            // binding again from the callback.
            TopicManager.getInstance().fetchTopicTable(new TopicManager.TopicCallback() {
                @Override
                public void onTopicTableLoaded(TopicManager.TopicTable topicTable) {
                    // If the loaded table still lacks this id, the header stays unbound, which
                    // also stops the recursion.
                    if (TopicManager.getInstance().getTopicById(topicId) != null) {
                        bindTopicInfo();
                    }
                }
            });
        }
        // Every call, including the rerun after fetchTopicTable, resets the count to "0" and sends a
        // new hot-count request.
        joinTips.setText("0");
        new TopicHotCommand(topicId).send(new FollowCallbacks.Callback<SparseArray<Integer>>() {
            @Override
            public void onSuccess(SparseArray<Integer> map) {
                // A response without this topic's key shows 0; on failure the "0" set above
                // remains.
                joinTips.setText(map.get(topicId, 0).toString());
            }

            @Override
            public void onFailure(long errorCode, String errorMsg) {

            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The base class's isBackAllowed() gates all header and refresh updates: while it returns
        // true, offsets are ignored.
        if (isBackAllowed()) {
            return;
        }

        if (Logger.isDebugEnabled()) {
            Logger.info(tag, 2,
                    "onOffsetChanged verticalOffset:" + verticalOffset
                    + " mAppBarLayoutOldVerticalOffset:" + lastVerticalOffset
                    + " isCreateWorksShow:" + isCreateWorksShow);
        }
        lastVerticalOffset = verticalOffset;
        int topTriver = rootView.findViewById(R.id.backdrop).getTop();
        int bottomTriver = stickyToolbar.getBottom();
        // The pinned threshold is the backdrop's top minus the sticky bar's bottom, e.g. top 300
        // and bottom 100 give 200, so offsets below -200 such as -250 pin the bar.
        int triver = topTriver - bottomTriver;
        // The offset is 0 when the header is fully expanded and grows more negative as it
        // collapses; offset 0 always selects the transparent style.
        if (verticalOffset < -(triver) && verticalOffset != 0) {
            // offsetState ensures the colours, alpha and icons are set only on a change of state,
            // not on every scroll callback.
            if (offsetState != 1) {
                offsetState = 1;
                stickyToolbar.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
                title.setAlpha(1);
                titleTips.setVisibility(View.INVISIBLE);
                // The dark back arrow suits the white pinned bar; the transparent state below
                // swaps back to the white arrow over the backdrop image.
                leftButton.setImageResource(R.drawable.action_bar_black2_left_selector);
            }
        } else {
            if (offsetState != 2) {
                offsetState = 2;
                stickyToolbar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                title.setAlpha(0);
                titleTips.setVisibility(View.VISIBLE);
                leftButton.setImageResource(R.drawable.action_bar_white2_left_selector);
            }
        }

        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                // getItem returns the stored instances, so this changes the same page fragments
                // the pager shows.
                Fragment fragment = pagerAdapter.getItem(i);
                if (fragment instanceof UGCFragment) {
                    ((UGCFragment)fragment).setCanRefresh(verticalOffset == 0);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int i = v.getId();
        if (i == R.id.ivTitleBtnLeft) {
            // The back button hands the navigation to the base class's registerToActivity.
            registerToActivity();
        } else if (i == R.id.send_create_works) {
            // Opens the post composer tied to this topic, with "5" as its source tag, then logs
            // the post click against the same topic id.
            new FeedsPublishFragment.FeedsPublishBuilder(getContext())
                    .setSource("5")
                    .setTopicId(topicId)
                    .launch();
            ReportUtils.reportCommEvent("mood", null, "huatidetailPage", "PostBtn", "clickwriteFeed", null, null,
                    String.valueOf(topicId), null, null, null, null);
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Serves the fixed page list built in onCreateView; pages are the given instances, created up
     * front rather than on demand.
     */
    public class TopicPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public TopicPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                // Titles for positions 0 and 1 come from string resources; any other position
                // falls back to the superclass's title.
                return getContext().getString(R.string.recommend);
            } else if (position == 1) {
                return getContext().getString(R.string.newest);
            }
            return super.getPageTitle(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stay time is reported when the fragment is destroyed, not when the view goes away, so it
        // covers the whole time since onCreateView.
        reportStayTime();
    }

    private void reportStayTime() {
        // Milliseconds from view creation to destruction, e.g. 12000 after twelve seconds; it is
        // sent as a string in the report call.
        long staytime = System.currentTimeMillis() - enterTimeMillis;
        if (Logger.isDebugEnabled()) {
            Logger.info(tag, 2, "stayTime:", staytime);
        }
        ReportUtils.reportCommEvent("mood", null, "huatidetailPage", null, null, null, "staytime",
                null, null, null, null, null, String.valueOf(staytime), null);
    }

    /**
     * Opens this fragment inside CmShowActivity for the given topic; the fragment tag appends the
     * id, e.g. 12 gives "TopicFragment12".
     */
    public static void launch(Context context, int topicId) {
        Intent intent = new Intent(context, CmShowActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing CmShowActivity in the task
        // instead of stacking another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putInt("topicId", topicId);
        CmShowFragmentInfo.putFragmentInfo(intent, TopicFragment.class, false,
                bundle, "TopicFragment" + topicId);
        JumpUtils.startIntent(context, intent);
    }

    @Override
    public void onResume() {
        // Each lifecycle override brackets the superclass call with QAPM begin and end markers, so
        // the timing covers only the base-class work.
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.tencent.kapu.fragment.TopicFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.tencent.kapu.fragment.TopicFragment");
    }

    @Override
    public void onPause() {
        // Pause passes isHidden() along so the session can tell a hidden fragment's pause from a
        // visible one.
        QAPMFragmentSession.getInstance()
                .fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before the superclass onCreate so the measured span includes it.
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                        "com.tencent.kapu.fragment.TopicFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.tencent.kapu.fragment.TopicFragment");
    }

    /**
     * An empty listener that overrides no callbacks; nothing in this class attaches it to a
     * RecyclerView.
     */
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    };
}
