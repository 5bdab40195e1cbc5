/*
 * Shows one user's profile page. onCreateView reads the userId and fromType arguments, binds the
 * header views and builds a one-page ViewPager holding a MoodFeedsFragment. It then registers with
 * EventBus and sends a WNS request for the user's details. The response callback fills the count
 * fields and userInfo, and refreshUserViews copies them into the header. Afterwards onUpdateCount
 * keeps the like, comment and fan counts in step with FeedActionEvent posts, including those this
 * fragment's own feed listener sends. onOffsetChanged switches the toolbar between a transparent
 * and a white style as the app bar collapses, onStop reports the time since onCreateView, and the
 * static start method opens the page with the arguments onCreateView expects.
 */
package com.tencent.kapu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.NotchUtils;
import com.tencent.util.CountFormatter;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.view.FeedReleaseLayout;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.FlowerConfigManager;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.CommonFollowLayout;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.view.magicindicator.commonnavigator.titles.SimplePagerTitleView;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Header clicks and app bar offsets come back to this fragment through the two listener
 * interfaces. Both are attached only after onCreateView finds a non-empty userId, so the view
 * fields they touch are bound by then.
 */
@QAPMInstrumented
public class UserFragment extends BaseFragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
    private WnsRequestSender wnsClient = WnsRequestSender.getInstance();

    private Toolbar toolbar;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView titleText;
    private ImageView titleLeftButton;
    private TextView roomButton;
    private CommonFollowLayout followLayout;
    private ImageView avatarImage;
    private TextView nameText;
    private ImageView rankImage;
    private TextView rankValueText;
    private TextView likeCountText;
    private TextView commentCountText;
    private TextView followCountText;
    private View notchView;
    private FeedReleaseLayout releaseLayout;
    private ViewPager viewPager;
    private FeedsPagerAdapter pagerAdapter;

    /**
     * Uid of the profile owner, read from the "userId" argument. It is compared with
     * AccountManager's current uid throughout to tell the viewer's own page from someone else's.
     */
    private String targetUserId = "";

    private UserInfo userInfo;

    /**
     * Starts at 3 and changes only when a response carries followInfo. refreshUserViews passes it
     * to followLayout on other users' pages only.
     */
    int followStatus = 3;
    /**
     * These counters are filled from the user-info response and shown by refreshUserViews.
     * fansCount, likeTotal and commentTotal are later moved by one at a time in onUpdateCount.
     */
    int fansCount = 0;
    int zanCount = 0;
    int likeTotal = 0;
    int commentTotal = 0;
    int flowerLevel = 0;
    int flowerSubLevel = 0;
    /**
     * Read only by getPageTitle for the squareTab position.
     */
    int squarePostCount = 0;

    MoodFeedsFragment moodFeedsFragment;
    /**
     * When set, onRefreshEnd replaces its text with the adapter's moodTab title.
     */
    SimplePagerTitleView tabTitleView;
    /**
     * Drives the count suffix of the moodTab title. onRefreshEnd assigns it from
     * moodFeedsFragment.getLastTimestamp().
     */
    long moodFeedCount = 0;

    /**
     * Positions that getPageTitle matches on. The fragment list built in onCreateView holds one
     * entry, at position 0.
     */
    final int moodTab = 0;
    final int squareTab = 1;

    /**
     * From the "fromType" argument. Bundle.getInt gives 0 when the argument is absent. A value of
     * 4 makes the room and avatar clicks call registerToActivity, and getFromTypeCode maps 1 and 2
     * to report codes.
     */
    protected int fromType;

    // 页面创建时间戳, 用于统计阅读时长
    long startTime;

    /**
     * Returns the inflated layout with nothing bound when there are no arguments or the userId is
     * empty. In that case no listener, feed page, EventBus registration or request is set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root element's layout params are not resolved
        // against a container. The view is stored in the inherited rootView field and shadowed
        // locally for the findViewById calls.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_user_page, null);
        ViewGroup rootView = (ViewGroup) this.rootView;

        if (getArguments() == null) {
            return rootView;
        }
        targetUserId = getArguments().getString("userId");
        fromType = getArguments().getInt("fromType");
        Logger.info(tag, 1, "userId:" + targetUserId);
        if (TextUtils.isEmpty(targetUserId)) {
            return rootView;
        }
        toolbar = rootView.findViewById(R.id.toolbar);
        appBar = rootView.findViewById(R.id.appbar);
        // Clearing the outline provider removes the outline the app bar's elevation shadow is
        // drawn from. setOutlineProvider only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.setOutlineProvider(null);
        }
        appBar.addOnOffsetChangedListener(this);

        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);

        titleText = rootView.findViewById(R.id.text_title_text);
        viewPager = rootView.findViewById(R.id.viewpager);

        titleLeftButton = rootView.findViewById(R.id.image_title_left);
        titleLeftButton.setOnClickListener(this);
        roomButton = rootView.findViewById(R.id.text_room);
        roomButton.setOnClickListener(this);
        followLayout = rootView.findViewById(R.id.layout_follow);
        // The follow control needs the target uid before toggleFollow is used in onClick.
        followLayout.setUid(targetUserId);
        followLayout.setOnClickListener(this);

        avatarImage = rootView.findViewById(R.id.image_avatar);
        avatarImage.setOnClickListener(this);
        nameText = rootView.findViewById(R.id.text_name);

        rankImage = rootView.findViewById(R.id.image_rank);
        rankValueText = rootView.findViewById(R.id.text_rank_value);

        likeCountText = rootView.findViewById(R.id.text_like_count);
        commentCountText = rootView.findViewById(R.id.text_comment_count);
        followCountText = rootView.findViewById(R.id.text_follow_count);
        notchView = rootView.findViewById(R.id.view_notch);

        releaseLayout = rootView.findViewById(R.id.mood_feeds_release);

        // The viewer cannot follow or visit themselves through these buttons. refreshUserViews
        // also skips the follow state for this case.
        if (targetUserId.equals(AccountManager.getInstance().getCurrentUid())) {
            followLayout.setVisibility(View.GONE);
            roomButton.setVisibility(View.GONE);
        }

        NotchUtils.adaptNotch(BaseApplication.getContext(), getActivity(), notchView);

        // isInvisible is true when the page belongs to someone else. Own page: "myFeedPage", tag
        // "2", release layout and create button shown. Other users: "othersFeedPage", tag "3",
        // neither shown.
        boolean isInvisible = !AccountManager.getInstance().getCurrentUid().equals(targetUserId);
        String feedSource = !isInvisible ? "myFeedPage" : "othersFeedPage";
        String feedTag = !isInvisible ? "2" : "3";

        if (!isInvisible) {
            releaseLayout.setVisibility(View.VISIBLE);
            releaseLayout.setSource(feedSource, feedTag);
        }
        // The listener hides the release layout while the user drags the list, and schedules its
        // collapse when scrolling goes idle or a refresh ends.
        moodFeedsFragment = new MoodFeedsFragment.FragmentBuilder(targetUserId).setAutoLoad(true).setShowCreateButton(!isInvisible).setFeedTag(feedTag).setFeedSource(feedSource).setExtraInfo("personal").setListener(new MoodFeedsFragment.FragmentListener() {
            @Override
            public void onScrollStateChanged(MoodFeedsFragment target, int state) {
                if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                    releaseLayout.setExpanded(false);
                } else if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    releaseLayout.scheduleCollapse();
                }
            }

            @Override
            public void onRefreshEnd(MoodFeedsFragment target) {
                moodFeedCount = moodFeedsFragment.getLastTimestamp();
                // The title change is posted to the main handler, and isBackAllowed() is checked
                // again when the runnable actually runs rather than when the refresh ended.
                TaskExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isBackAllowed()) {
                            return;
                        }
                        if (tabTitleView != null) {
                            tabTitleView.setText(pagerAdapter.getPageTitle(moodTab));
                        }
                    }
                });
                releaseLayout.scheduleCollapse();
            }

            @Override
            public void onItemClick(MoodFeedsFragment target, FeedItem feedItem) {
                // Posts action 12 with the feed's author id. onUpdateCount in this same fragment
                // receives it and adds one to likeTotal when that id equals targetUserId.
                EventBus.getDefault().post(new FeedActionEvent(12, feedItem.mFeedId, feedItem.mUserId, 0L));
            }

            @Override
            public void onItemUpdate(MoodFeedsFragment target, FeedItem feedItem) {
                // Posts action 13, which onUpdateCount turns into minus one on likeTotal for a
                // matching uid, floored at 0.
                EventBus.getDefault().post(new FeedActionEvent(13, feedItem.mFeedId, feedItem.mUserId, 0L));
            }
        }).build();
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(moodFeedsFragment);

        // Using the child fragment manager ties the page fragments to this fragment's lifecycle
        // instead of the activity's.
        pagerAdapter = new FeedsPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        // The check keeps the fragment from being registered twice. It is paired with the
        // unregister in onDestroy().
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Sent after the views are bound, because the response handler writes straight into them
        // through refreshUserViews.
        requestUserInfo();

        // PageView report. The flag after the action is "1" on the viewer's own page and "0"
        // otherwise. The source code from getFromTypeCode is empty unless fromType is 1 or 2.
        ReportUtils.reportCommEvent("ugc", null, "ugcPage", null, null, getFromTypeCode(), "PageView", targetUserId.equals(AccountManager.getInstance().getCurrentUid()) ? "1" : "0", null, AccountManager.getInstance().getCurrentUid(), null, null, null, null);

        startTime = System.currentTimeMillis();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(tag, 2, "onActivityCreated");
    }

    /**
     * Builds {"uids":[{"uid":targetUserId,"maskIds":[2,11,13,18,20]}],"param1":{"detail":0}},
     * encodes it as UTF-8 and sends it under the get_users_info command. The mask ids are sent as
     * they stand.
     */
    private void requestUserInfo() {
        try {
            JSONObject rootJsonRequest = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            JSONObject userJson = new JSONObject();
            userJson.put("uid", targetUserId);
            userJson.put("maskIds", new JSONArray("[2,11,13,18,20]"));
            jsonArray.put(userJson);
            rootJsonRequest.put("uids", jsonArray);
            String strJsonE = "{\"detail\":0}";
            rootJsonRequest.put("param1", new JSONObject(strJsonE));

            byte[] reqData = rootJsonRequest.toString().getBytes("UTF-8");
            // notifyResult receives the reply bytes. notifyEvent receives failures with a return
            // code and message.
            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_userinfo.get_users_info", reqData, new WnsRequestListener<byte[]>() {
                @Override
                public int getStatus() {
                    return 0;
                }

                @Override
                public void notifyResult(RequestFlags type, int requestVer, Object extra, byte[] data) {
                    Logger.info(tag, 1, "getUserInfo onUISuccess");
                    // Drops the response when isBackAllowed() is true, before any field or view is
                    // touched.
                    if (isBackAllowed()) {
                        return;
                    }
                    try {
                        String strJson = new String(data, "UTF-8");
                        JSONObject rootJson = new JSONObject(strJson);

                        Logger.info(tag, 1, "getUserInfo strJson:" + strJson);

                        // Only the first element of "data" is used. A missing or empty array
                        // leaves every field and view as they were.
                        JSONArray userInfoArray = rootJson.optJSONArray("data");
                        if (null != userInfoArray && userInfoArray.length() > 0) {
                            JSONObject userInfo = userInfoArray.optJSONObject(0);
                            if (null != userInfo) {
                                // A new UserInfo replaces any earlier one. optString yields "" for
                                // absent keys, which refreshUserViews treats as leaving the name
                                // and avatar unchanged.
                                UserFragment.this.userInfo = new UserInfo();
                                UserFragment.this.userInfo.uid = userInfo.optString("uid");
                                UserFragment.this.userInfo.nickname = userInfo.optString("nick");
                                UserFragment.this.userInfo.figureurl = userInfo.optString("head");
                                UserFragment.this.userInfo.sex = userInfo.optInt("gender");

                                // followStatus and fansCount change only when followInfo is
                                // present; otherwise they keep their previous values, initially 3
                                // and 0.
                                JSONObject followInfo = userInfo.optJSONObject("followInfo");
                                if (null != followInfo) {
                                    followStatus = followInfo.optInt("status");
                                    fansCount = followInfo.optInt("fansNum");
                                }

                                JSONObject flowerInfo = userInfo.optJSONObject("flowerInfo");
                                if (null != flowerInfo) {
                                    flowerLevel = flowerInfo.optInt("level");
                                    flowerSubLevel = flowerInfo.optInt("subLvl");
                                }

                                // optInt turns a missing zanNum into 0, overwriting any earlier
                                // value.
                                zanCount = userInfo.optInt("zanNum");

                                // Missing ugc_base leaves likeTotal and commentTotal as they were,
                                // including any changes already made by onUpdateCount.
                                JSONObject ugcBase = userInfo.optJSONObject("ugc_base");
                                if (null != ugcBase) {
                                    likeTotal = ugcBase.optInt("zan_total");
                                    commentTotal = ugcBase.optInt("cmt_total");
                                }
                                refreshUserViews();
                            }
                        }


                    } catch (Exception e) {
                        // A parse error is only printed. Fields assigned before the throw keep
                        // their new values, and refreshUserViews is not called.
                        e.printStackTrace();
                    }
                }

                @Override
                public void notifyEvent(RequestFlags type, int requestVer, long retCode, String desc, Object extra) {
                    // Failure is only logged. No retry is made, so the header keeps its initial
                    // values.
                    Logger.info(tag, 1, "getUserInfo onUIFailed retCode:" + retCode + " errMsg:" + desc);
                }
            });
        } catch (Throwable throwable) {
            // Failures while building or encoding the body are printed, and no request goes out.
            throwable.printStackTrace();
        }
    }

    /**
     * The name, avatar and gender icon update only when userInfo exists. The follow state, the
     * four counts and the rank image update on every call.
     */
    protected void refreshUserViews() {
        if (null != userInfo) {
            if (!TextUtils.isEmpty(userInfo.nickname)) {
                titleText.setText(userInfo.nickname);
                nameText.setText(userInfo.nickname);
            }
            if (!TextUtils.isEmpty(userInfo.figureurl)) {
                Glide.with(this).load(userInfo.figureurl).apply(GlideOptions.defaultAvatarOptions()).into(avatarImage);
            }

            // 生成nameText性别icon对象
            Drawable genderDrawable = null;
            if (userInfo.sex == 1) { // 男
                genderDrawable = getResources().getDrawable(R.drawable.feed_cell_male);
            } else if (userInfo.sex == 2) { // 女
                genderDrawable = getResources().getDrawable(R.drawable.feed_cell_female);
            }

            // 设置nameText性别icon
            if (genderDrawable != null) {
                // setCompoundDrawables, unlike the WithIntrinsicBounds variant, draws with the
                // drawable's own bounds, so they are set to a 12dp square first.
                genderDrawable.setBounds(0, 0, DisplayUtil.dpToPx(getContext(), 12.0F), DisplayUtil.dpToPx(getContext(), 12.0F));
                nameText.setCompoundDrawables(null, null, genderDrawable, null);
                nameText.setCompoundDrawablePadding(DisplayUtil.dpToPx(getContext(), 6.0F));
            } else {
                // Clearing both the icon and the padding removes a gender icon left by an earlier
                // refresh when sex is neither 1 nor 2.
                nameText.setCompoundDrawables(null, null, null, null);
                nameText.setCompoundDrawablePadding(0);
            }
        }

        if (!targetUserId.equals(AccountManager.getInstance().getCurrentUid())) {
            followLayout.setFollowState(followStatus);
        }

        rankValueText.setText("人气 " + CountFormatter.format(zanCount));
        likeCountText.setText(CountFormatter.format(likeTotal));
        commentCountText.setText(CountFormatter.format(commentTotal));
        followCountText.setText(CountFormatter.format(fansCount));

        // The level is looked up by sub-level alone. If no level or no mixed image is configured,
        // rankImage keeps whatever it showed before.
        FlowerConfigManager.FlowerLevel curFlowerLevel = FlowerConfigManager.getInstance().getLevelBySubLevel(flowerSubLevel);
        if (curFlowerLevel != null && !TextUtils.isEmpty(curFlowerLevel.mMixImg)) {
            // Loaded through glideUrlWithCookie, whereas the avatar loads its URL directly.
            Glide.with(rankImage).load(GlideOptions.glideUrlWithCookie(curFlowerLevel.mMixImg)).into(rankImage);
        }
    }

    /**
     * Last offset received. It is only logged as the old value before being overwritten.
     */
    private int verticalOffset;
    private int toolbarMode = 2; // 1:收拢; 2:展开
    /**
     * AppBarLayout passes 0 when fully expanded and increasingly negative values as it collapses.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (isBackAllowed()) {
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.info(tag, 2, "onOffsetChanged verticalOffset:" + verticalOffset + " mAppBarLayoutOldVerticalOffset:" + this.verticalOffset);
        }
        this.verticalOffset = verticalOffset;
        // offsetMinus is the negated distance from the toolbar's bottom to the background image's
        // top. Example: image top 400, toolbar bottom 150 gives -250. Offsets 0 to -250 keep the
        // expanded style, and -251 or lower switch to the white collapsed style.
        int offsetMinus = -(rootView.findViewById(R.id.image_background).getTop() - toolbar.getBottom());
        if (verticalOffset >= offsetMinus || verticalOffset == 0) {
            // toolbarMode makes the backgrounds and title alpha change only when the mode
            // switches, not on every offset callback.
            if (toolbarMode != 2) {
                toolbarMode = 2;
                toolbar.setBackgroundResource(R.color.transparent);
                notchView.setBackground(null);
                titleText.setAlpha(0);
            }
        } else {
            if (toolbarMode != 1) {
                toolbarMode = 1;
                toolbar.setBackgroundResource(R.color.white);
                notchView.setBackgroundResource(R.color.white);
                titleText.setAlpha(1);
            }
        }

        // Pull-to-refresh is allowed only at offset 0, fully expanded, for pages that are
        // UserFeedsFragment instances.
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                Fragment item = pagerAdapter.getItem(i);
                if (item instanceof UserFeedsFragment) {
                    ((UserFeedsFragment) item).setRefreshEnabled(verticalOffset == 0);
                }
            }
        }
    }

    /**
     * Every branch breaks out of the switch, so the QAPM exit call pairs with the enter call.
     */
    @Override
    public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.image_title_left:
                registerToActivity();
                break;
            case R.id.text_room:
            case R.id.image_avatar:
                // With fromType 4, the room button and avatar act like the title's left image.
                if (fromType == 4) {
                    registerToActivity();
                } else {
                    if (targetUserId.equals(AccountManager.getInstance().getCurrentUid())) {
                        // Own page opens main tab 6 with "room". Other users open their room with
                        // source "Discover", and only the room button, not the avatar, reports
                        // clickHomeBtn.
                        JumpUtils.openMainTab(6, getContext(), null, "room", null);
                    } else {
                        ProfileNavigator.openUserRoom(getContext(), targetUserId, "Discover");

                        if (view.getId() == R.id.text_room) {
                            ReportUtils.reportCommEvent("ugc", null, "ugcPage", "HomeBtn", "clickHomeBtn", null, null, AccountManager.getInstance().getCurrentUid(), null, null, null, null);
                        }
                    }
                }
                break;
            case R.id.layout_follow:
                // isFollowing is read before toggleFollow, so cancelFollow reflects the state
                // prior to the click. clkFollow is reported on every click.
                if (followLayout.isFollowing()) {
                    ReportUtils.reportCommEvent("ugc", null, "ugcPage", "FollowBtn", null, null, "cancelFollow", null, null, null, null, null, null, null);
                }
                followLayout.toggleFollow();

                ReportUtils.reportCommEvent("ugc", null, "ugcPage", "FollowBtn", null, getFromTypeCode(), "clkFollow", null, null, targetUserId, null, null, null, null);
                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onStop() {
        super.onStop();

        // startTime is set only in onCreateView, so each onStop measures from creation rather than
        // from the latest start. Spans of zero or less are not reported.
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 0) {
            ReportUtils.reportCommEvent("ugc", null, "ugcPage", null, null, getFromTypeCode(), "readTime", targetUserId.equals(AccountManager.getInstance().getCurrentUid()) ? "1" : "0", null, AccountManager.getInstance().getCurrentUid(), null, null, String.valueOf(duration), null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the guarded register in onCreateView. The check covers the case where
        // onCreateView returned before registering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 1/2、12/13: 点赞数; 5/6: 评论数; 10/11: 粉丝数
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCount(FeedActionEvent event) {
        // Events for other uids are ignored. Each matching action moves one counter by one: 1 and
        // 12 add to likeTotal, 2 and 13 subtract, 5/6 do the same for comments and 10/11 for fans.
        // Results are clamped at 0, so fansCount 0 with action 11 stays 0. MAIN thread mode lets
        // the TextViews be set directly.
        if (targetUserId.equals(event.uid)) {
            if (event.action == 1
                    || event.action == 2
                    || event.action == 12
                    || event.action == 13) {
                likeTotal += (event.action == 1 || event.action == 12) ? 1 : -1;
                if (likeTotal < 0) {
                    likeTotal = 0;
                }
                likeCountText.setText(CountFormatter.format(likeTotal));
            } else if (event.action == 5
                    || event.action == 6) {
                commentTotal += event.action == 5 ? 1 : -1;
                if (commentTotal < 0) {
                    commentTotal = 0;
                }
                commentCountText.setText(CountFormatter.format(commentTotal));
            } else if (event.action == 10
                    || event.action == 11) {
                fansCount += event.action == 10 ? 1 : -1;
                if (fansCount < 0) {
                    fansCount = 0;
                }
                followCountText.setText(CountFormatter.format(fansCount));
            }
        }
    }

    /**
     * Serves the list it was given by index, and getCount follows that list's size. getItem throws
     * for a position past the end, as List.get does.
     */
    public class FeedsPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public FeedsPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            fragments = list;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Counts above 99 show " 99+", 1 to 99 show the number, and 0 or less show nothing. For
         * example, moodFeedCount 7 gives "心情动态 7". Any other position falls back to the superclass
         * title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == squareTab) {
                String countStr = "";
                if (squarePostCount > 99) {
                    countStr = " 99+";
                } else if (squarePostCount > 0) {
                    countStr = " " + String.valueOf(squarePostCount);
                }
                return "广场帖子" + countStr;
            } else if (position == moodTab) {
                String countStr = "";
                if (moodFeedCount > 99) {
                    countStr = " 99+";
                } else if (moodFeedCount > 0) {
                    countStr = " " + String.valueOf(moodFeedCount);
                }
                return "心情动态" + countStr;
            }
            return super.getPageTitle(position);
        }
    }

    /**
     * Returns without opening anything for a null or empty userId, the same case onCreateView
     * leaves unbound. The tag joins "UserFragment", the userId and the current milliseconds, so
     * two opens of the same user get different tags.
     */
    public static void start(Context context, String userId, int fromType) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        Intent intent = new Intent(context, CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("fromType", fromType);

        long timestamp = System.currentTimeMillis();
        CmShowFragmentInfo.putFragmentInfo(intent, UserFragment.class, false, bundle, "UserFragment" + userId + "_" + timestamp);
        JumpUtils.startIntent(context, intent);
    }

    /**
     * fromType 1 maps to "0" and 2 maps to "1". Anything else, including 4 or a missing argument
     * read as 0, gives the empty string.
     */
    public String getFromTypeCode() {
        String fromTypeCode = "";
        if (fromType == 1) {
            fromTypeCode = "0";
        } else if (fromType == 2) {
            fromTypeCode = "1";
        }
        return fromTypeCode;
    }
}
