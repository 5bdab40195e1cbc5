/*
 * Shows the detail page of one published work: a pager of its images, or a video player, inside a
 * collapsible header, with the author, description, the first few comments and a two-column
 * recommendation grid below. onCreate resolves the work from intent extras in initData, builds
 * every view in initViews, then calls requestFeedDisplay (unless a full FeedDisplay was passed),
 * requestFeedPreviews and requestComments. Server callbacks and FeedActionEvents received through
 * EventBus update the shared feedDisplay and commentRsp and redraw the affected parts. Scrolling
 * the expandable header sets the toolbar alpha and the fullscreen flag, and scrolling the list
 * swaps the bottom bar and the title. Lifecycle methods add up the visible seconds for a
 * ReadEventItem posted on destroy, and they pause, resume and release the video player.
 */
package com.tencent.kapu.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qq.taf.jce.JceStruct;
import com.tencent.base.AppContext;
import com.tencent.base.log.DLog;
import com.tencent.util.DisplayUtil;
import com.tencent.util.StatusBarHelper;
import com.tencent.util.SystemInfo;
import com.tencent.util.CountFormatter;
import com.tencent.util.GlideOptions;
import com.tencent.util.DisplayUtil;
import com.tencent.util.net.NetworkUtil;
import com.tencent.ijkplayer.PlayerManager;
import com.tencent.ijkplayer.builder.VideoOptionsBuilder;
import com.tencent.ijkplayer.listener.PlayerCallbackAdapter;
import com.tencent.ijkplayer.utils.PlayerController;
import com.tencent.ijkplayer.video.StandardVideoPlayer;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.BaseRecyclerAdapter;
import com.tencent.kapu.adapter.FeedPreviewAdapter;
import com.tencent.kapu.adapter.FeedOperationUtils;
import com.tencent.kapu.camera.util.CameraAvailability;
import com.tencent.kapu.dialog.AssessDialog;
import com.tencent.kapu.dialog.AssessInutDialog;
import com.tencent.kapu.dialog.ActionSheet;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.dialog.ShareFeedsDialog;
import com.tencent.kapu.event.EmptyEvent;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.fragment.WeexPageFragment;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.ssomodel.assess.CmtDisplay;
import com.tencent.kapu.ssomodel.assess.DeleteCmtReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListRsp;
import com.tencent.kapu.ssomodel.assess.LikeCmtReq;
import com.tencent.kapu.ssomodel.assess.LikeCmtRsp;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedPreview;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.feeds.GetFeedDisplayReq;
import com.tencent.kapu.ssomodel.feeds.GetFeedDisplayRsp;
import com.tencent.kapu.ssomodel.feeds.GetFeedPreviewListReq;
import com.tencent.kapu.ssomodel.feeds.ReadEventItem;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.CommonLoadingMoreView;
import com.tencent.kapu.view.TagEditText;
import com.tencent.view.ExpandableHeader;
import com.tencent.view.ExpandableLayout;
import com.tencent.view.IndicatorView;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorksPreviewActivity extends BaseActivity implements View.OnClickListener, BaseRecyclerAdapter.OnLoadMoreListener {
    /**
     * The work being shown. Almost every method reads it, so it must be non-null once initData has
     * run. A successful requestFeedDisplay replaces the whole object, and in that case the
     * resource list is carried over unless sourceType is 3.
     */
    private FeedDisplay feedDisplay;
    // 1: opened with a FeedDisplay, 2: opened with a FeedPreview, 3: opened by work id only
    protected int sourceType = 0;
    /**
     * Copied from the "fromFeed" intent extra in onCreate when that extra is present; otherwise it
     * stays 0. onDestroy reports it as from_type on the read event.
     */
    protected int fromFeed = 0;
    private FeedPreviewAdapter feedAdapter;
    /**
     * Paging values that requestFeedPreviews copies into GetFeedPreviewListReq as index, list_type
     * and count.
     */
    private int feedIndex = 0;
    private int pageSize = 20;
    private int listType = 6;
    /**
     * Index of the pager page on screen. It comes from the "position" extra, initHeights resets it
     * to 0 when it is out of range, and onPageSelected updates it.
     */
    protected int currentPosition;
    protected StaggeredGridLayoutManager layoutManager;
    /**
     * Latest comment list. It is set by showComments and is also changed locally by the delete
     * callback and by onUpdateCount on add and delete events, so its total may move ahead of the
     * server. It is null until the first response or the first comment-added event.
     */
    private GetFeedCmtListRsp commentRsp;
    /**
     * onLoadMore compares this with the adapter's item count to choose between loading another
     * page and showing the end footer.
     */
    private int totalItemCount;
    /**
     * One header height in pixels for each entry of feedDisplay.res, in the same order.
     * initHeights builds it, and fillViews and the page-scroll listener read it. It is empty when
     * the work has no resources.
     */
    protected List<Integer> heightList = new ArrayList<>();
    /********** toolbar section **********/
    protected LinearLayout toolbar;
    protected LinearLayout titleUpLayout;
    protected TextView titleView;
    protected TextView titleDownView;
    protected TextView leftTitleButton;
    protected TextView rightTitleButton;
    protected View statusBarView;
    protected LinearLayout toolbarWhite;
    protected ImageView leftButtonWhite;
    protected ImageView rightButtonWhite;
    protected View statusBarWhite;
    protected LinearLayout authorLayout;
    protected TextView userNameView;
    protected ImageView userAvatarView;
    protected LinearLayout followLayout;
    protected TextView descriptionView;
    protected TextView createTimeView;
    protected LinearLayout commentLayout;
    protected LinearLayout commentItemsLayout;
    protected TextView watchAllCommentsView;
    protected View gapView;
    protected LinearLayout recommendLayout;
    /********** bottomBar section **********/
    protected LinearLayout bottomBar;
    protected ImageView commentAvatarView;
    protected TextView commentTipsView;
    protected CheckBox likeCheckBox;                  // like
    /**
     * Tracks whether the bottom bar is on screen, so that the scroll listener starts each slide
     * animation only once per change of direction. updateBottomBar sets it to true once full data
     * is shown.
     */
    protected boolean bottomBarShown;
    protected TextView likeCountView;
    /**
     * Number of comment rows the header shows. It starts at 3 to match requestComments, grows by
     * one for each comment-added event so the new comment does not push an older one out, and
     * shrinks on delete but never below 3.
     */
    protected int visibleCommentCount = 3;
    /**
     * Listener for comment deletion requests. On success it lowers commentRsp.total_cnt, shows a
     * toast and posts a FeedActionEvent with action 6. This activity receives that event in
     * onUpdateCount, which drops the row and redraws. Failures are only logged.
     */
    private WnsRequestListener feedCallback =new WnsRequestListener(){
        @Override
        public int getStatus() {
            return 0;
        }

        @Override
        public void notifyResult(RequestFlags requestFlags, int seq, Object reqObj, Object rspObj) {
            if ( DLog.isEnabled() )
                DLog.info(TAG,2, "onUISuccess rspObj:"+rspObj);

            // Once the activity is finishing, the response is dropped so that no view is touched.
            if ( isFinishing() ) return;

            if ( reqObj instanceof DeleteCmtReq ) {
                DeleteCmtReq req = (DeleteCmtReq) reqObj;
                // Deletion can only start from a row built by showComments, which stores
                // commentRsp first, so commentRsp is set by the time this runs.
                commentRsp.total_cnt--;
                ToastHelper.makeTextResource(WorksPreviewActivity.this, 2, R.string.assess_delete_success,
                        0).showToast();

                // notify the new comment count
                FeedActionEvent event = new FeedActionEvent(6, feedDisplay.id, feedDisplay.author_id, 0L, commentRsp.total_cnt, req.cmt_id);
                // The event carries the new total and the deleted comment id, which onUpdateCount
                // uses to remove that id from the visible rows.
                EventBus.getDefault().post(event);
            }
        }

        @Override
        public void notifyEvent(RequestFlags requestFlags, int seq, long retCode, String errMsg, Object reqObj) {
            if ( DLog.isEnabled() )
                DLog.info(TAG,2, "onUIFailed retCode:"+retCode+" errMsg:"+errMsg);
        }

        public int getThreadMode() {
            return 0;
        }
    };

    protected View headerView;

    private AssessInutDialog replyDialog;
    private AssessInutDialog commentDialog;
    /****************** player **********************/
    protected ViewPager viewPager;
    protected PreviewPagerAdapter pagerAdapter;
    protected IndicatorView indicatorView;
    /**
     * fillViews only makes the player visible when the first resource is a video. The lifecycle
     * methods still call into it in every case.
     */
    private StandardVideoPlayer videoPlayer;
    /**
     * initViews creates the controller disabled, and onPrepared enables it, so rotation and
     * gestures only respond once the video is ready.
     */
    PlayerController videoController;
    protected ExpandableHeader expandableHeader;
    protected ExpandableLayout expandableLayout;
    protected RecyclerView recyclerView;

    private ReadEventItem readEventItem;
    /**
     * Total seconds the page has been visible, added up over each onStart/onStop pair. startTime
     * and endTime are epoch seconds; for example, a start at 1000 and a stop at 1045 add 45.
     */
    private int readTime = 0;
    private long startTime;
    private long endTime;

    protected boolean videoReady; // set once the video is prepared
    /**
     * Guards fillViews, so the player is built and auto-started only once even though fillViews
     * runs again when the full record arrives.
     */
    private boolean videoInitialized = false;
    boolean backPressed;

    /**
     * Order matters here: initData must run before initViews, because building the views reads
     * feedDisplay, sourceType and heightList. A work opened with a full FeedDisplay (type 1) skips
     * the refresh, while types 2 and 3 ask the server for the complete record, and type 3 shows a
     * progress dialog until it arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_preview);

        initData();
        initViews();

        if(sourceType != 1){
            requestFeedDisplay(feedDisplay.id);
        }

        if (getIntent().hasExtra("fromFeed")) {
            fromFeed = getIntent().getIntExtra("fromFeed", 0);
        }

        requestFeedPreviews();
        requestComments();

        // Counts this page view as one exposure on the read item, which onDestroy posts later with
        // the reading time.
        getReadEventItem().exposuer_times = 1;
        ReportUtils.reportCommEvent("Discover", null, "ContentPage", null,
                "PageView", null, getMediaType(), feedDisplay.id, null, null, null, null);
    }

    /**
     * Configuration changes are passed to the player only while it is fullscreen, so it can lay
     * itself out again for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoPlayer.isFullscreen()) {
            videoPlayer.onConfigurationChanged(this, newConfig, videoController, true, true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Stored in whole seconds, so readTime adds whole seconds rather than milliseconds.
        startTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onStop() {
        super.onStop();
        endTime = System.currentTimeMillis() / 1000;
        // Each visible period adds to the total; for example, visits of 30 and 12 seconds give 42.
        readTime += (endTime - startTime);
        Log.d("read_dev", "readTime=" + readTime);
    }

    /**
     * Copies the fields that a FeedPreview shares with a FeedDisplay. Fields it does not copy,
     * such as pub_time, category_list and is_follow, keep their defaults until requestFeedDisplay
     * brings the server record. It does nothing if either argument is null.
     */
    protected void copyPreview(FeedPreview feedPreview, FeedDisplay display){
        if (display == null || feedPreview == null){
            return;
        }
        display.id = feedPreview.id;
        display.author_id = feedPreview.author_id;
        display.author_name = feedPreview.author_name;
        display.author_avatar = feedPreview.author_avatar;
        display.res = feedPreview.res;
        display.description = feedPreview.description;
        display.like_cnt = feedPreview.like_cnt;
        display.is_liked = feedPreview.is_liked;
        display.status = feedPreview.status;
    }

    /**
     * Resolves the work from the extras in this order. A "FeedDisplay" extra gives type 1.
     * Otherwise a "FeedPreview" extra gives type 2: a FeedPreview is converted through
     * copyPreview, and a FeedDisplay is used as it is. With neither extra, the "WorkId" string
     * gives type 3, with an otherwise empty record. It then clamps the start position through
     * initHeights and registers for events.
     */
    protected void initData() {
        feedDisplay = (FeedDisplay) getIntent().getSerializableExtra("FeedDisplay");

        sourceType = 1;
        if (feedDisplay == null) {
            sourceType = 2;
            JceStruct feedPreview = (JceStruct) getIntent().getSerializableExtra("FeedPreview");
            if (feedPreview != null){
                if (feedPreview instanceof FeedPreview){
                    feedDisplay = new FeedDisplay();
                    copyPreview((FeedPreview) feedPreview, feedDisplay);

                } else if (feedPreview instanceof FeedDisplay){
                    feedDisplay = (FeedDisplay) feedPreview;
                }
            }else {
                sourceType = 3;
                feedDisplay = new FeedDisplay();
                feedDisplay.id = getIntent().getStringExtra("WorkId");
            }
        }
        currentPosition = getIntent().getIntExtra("position", 0);
        initHeights();
        // Paired with the unregister call in onDestroy. onUpdateCount receives its events on the
        // main thread.
        EventBus.getDefault().register(this);
    }

    /**
     * Hides the follow button when the author is already followed or is the current user.
     * Otherwise it shows the button in the not-followed style, with activated set to false;
     * onClick checks that flag before it sends a follow request. In that case it also posts an
     * EmptyEvent on the bus.
     */
    private void updateFollowState(boolean isFollow) {
        if(isFollow || AccountManager.getInstance().getUid().equals(feedDisplay.author_id)) {
            followLayout.setVisibility(View.GONE);
        } else{
            followLayout.setVisibility(View.VISIBLE);
            ImageView followIcon = (ImageView) followLayout.findViewById(R.id.follow_iv);
            TextView followText = (TextView) followLayout.findViewById(R.id.follow_tv);
            if (isFollow) {
                followIcon.setImageResource(R.drawable.followed);
                followText.setTextColor(AppContext.get().getResources().getColor(R.color.front_color_gray1));
                followText.setText(R.string.has_followed);
                followLayout.setActivated(true);
            } else {
                followIcon.setImageResource(R.drawable.follow_add_selector);
                followText.setTextColor(getResources().getColorStateList(R.color.follow_text_color));
                followText.setText(R.string.follow);
                followLayout.setActivated(false);
            }
            EventBus.getDefault().post(new EmptyEvent());
        }
    }

    /**
     * Works out a header height for each resource from the display size. With unknown dimensions
     * the height is a third of the screen height. Otherwise the screen width is scaled by the
     * resource's aspect ratio and clamped between 40% and 75% of the screen height. Example on a
     * 1080x2160 screen: a 1000x1000 image gives 1080, which is kept; a 1000x3000 image gives 3240,
     * cut to 1620; a 2000x1000 image gives 540, raised to 864.
     */
    protected void initHeights() {
        Point point = new Point();
        CameraAvailability.getDisplaySize(this, point);

        if (feedDisplay != null && feedDisplay.res != null){
            heightList.clear();

            for (FeedRes res : feedDisplay.res) {
                int calculateHeight = point.y/3;

                if (res.height>0 && res.width>0) {
                    calculateHeight = point.x*res.height/res.width;

                    if (calculateHeight < (point.y*0.4)) {
                        calculateHeight = (int) (point.y*0.4);
                    } else if (calculateHeight > (point.y*3/4)){
                        calculateHeight = (point.y*3/4);
                    }
                }

                heightList.add(calculateHeight);
            }
            // A start position past the end is reset, so fillViews' heightList.get cannot go out
            // of range; for example, position 5 with 3 resources becomes 0.
            if (currentPosition >= feedDisplay.res.size()) {
                currentPosition = 0;
            }
        } else {
            currentPosition = 0;
        }
    }

    /**
     * Binds feedDisplay to the header: the pager page, the header height, the indicator (hidden
     * for zero or one resource), the video player when the first resource is a video, the author
     * name and avatar, the bottom bar and the follow state. It runs from initViews for types 1 and
     * 2, and again after requestFeedDisplay succeeds.
     */
    protected void fillViews() {

        if (heightList.size() > 0) {
            viewPager.setCurrentItem(currentPosition);
            expandableHeader.setHeight(heightList.get(currentPosition));
            if (heightList.size() <= 1) {
                indicatorView.setVisibility(View.GONE);
            } else {
                indicatorView.setupWithViewPager(viewPager, heightList.size());
            }
        } else {
            indicatorView.setVisibility(View.GONE);
        }

        // type 1 is a video
        if (feedDisplay.res != null && feedDisplay.res.size() > 0 && feedDisplay.res.get(0).type == 1) {
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.getBackButton().setVisibility(View.GONE);
            PlayerManager.getInstance().setMuted(false);
            String url = feedDisplay.res.get(0).url;
            DLog.info("preview_dev", 2, "mFromType : " + sourceType);

            // The player is built once, from the first resource's url and cover, starting at
            // position 0 without caching. onPrepared enables the controller and sets videoReady.
            // Entering fullscreen hides the fullscreen button, and leaving it restores the
            // orientation and swaps the buttons back.
            if (!videoInitialized) {
                new VideoOptionsBuilder()
                        .setTouchGestureEnabled(true)
                        .setRotateViewAuto(true)
                        .setLockLand(false)
                        .setAutoFullscreenBySize(true)
                        .setShowFullAnimation(false)
                        .setNeedLockFull(true)
                        .setUrl(url)
                        .setPlayPosition(0)
                        .setCacheWithPlay(false)
                        .setCoverUrl(feedDisplay.res.get(0).cover)
                        .setVideoCallback(new PlayerCallbackAdapter() {

                            @Override
                            public void onPrepared(final String id, final Object... playOption) {
                                super.onPrepared(id, playOption);
                                videoController.setEnabled(true);
                                videoReady = true;
                            }

                            @Override
                            public void onQuitFullscreen(String id, Object... playOption) {
                                super.onQuitFullscreen(id, playOption);
                                if (videoController != null) {
                                    videoController.restoreOrientation();
                                }
                                videoPlayer.getBackButton().setVisibility(View.GONE);
                                videoPlayer.getFullscreenButton().setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onEnterFullscreen(String id, Object... playOption) {
                                super.onEnterFullscreen(id, playOption);
                                videoPlayer.getFullscreenButton().setVisibility(View.GONE);
                            }
                        })
                        .build(videoPlayer);
                // Plays on its own only on Wi-Fi; on other networks the user has to start the
                // video.
                if (NetworkUtil.isWifi()) {
                    videoPlayer.startPlay();
                }
                videoInitialized = true;
            }
            // Each fillViews call sets this listener again, replacing the earlier one. The
            // controller's orientation is toggled unless getScreenType already returns 1, and then
            // the player enters fullscreen.
            videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (videoController.getScreenType() != 1) {
                        videoController.toggleOrientation();
                    }
                    videoPlayer.startFullscreen();
                }
            });
        }
        titleView.setText(feedDisplay.author_name);
        userNameView.setText(feedDisplay.author_name);
        Glide.with(this).load(feedDisplay.author_avatar)
                .apply(GlideOptions.defaultAvatarOptions())
                .into(userAvatarView);

        // Tapping the avatar does nothing on the current user's own work. For any other author it
        // starts CmShowActivity with the friendHome page route carrying the author's uid, and
        // FLAG_ACTIVITY_CLEAR_TOP.
        userAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uin = AccountManager.getInstance().getUid();
                if (!TextUtils.isEmpty(uin) && uin.equals(feedDisplay.author_id)) {
                } else {
                    String startPageRoute = "pages/friendHome/index.js" + "?friUid=" + feedDisplay.author_id;
                    Intent intent = new Intent(v.getContext(), CmShowActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CmShowFragmentInfo.addTaggedFragmentInfoWithOrientation(intent, WeexPageFragment.class, startPageRoute, false);
                    v.getContext().startActivity(intent);
                }
            }
        });

        // With false, the description is only written when sourceType is 1, since types 2 and 3 do
        // not have the full text yet. requestFeedDisplay later calls updateBottomBar(true).
        updateBottomBar(false);                                            //default false
        updateFollowState(feedDisplay.is_follow == 1);
    }

    /**
     * Finds and wires every view: the header and its scroll listener, the page-change listener,
     * the pager adapter, the bottom bar, the toolbar and the recommendation list. A type-3 work
     * has nothing to show yet, so it shows a progress dialog instead of calling fillViews;
     * requestFeedDisplay hides the dialog on success.
     */
    protected void initViews() {
        replyDialog = new AssessInutDialog(this);
        commentDialog = new AssessInutDialog(this);
        expandableHeader = (ExpandableHeader) findViewById(R.id.exp_header);
        videoPlayer = (StandardVideoPlayer) findViewById(R.id.video_view);
        videoController = new PlayerController(this, videoPlayer);
        videoController.setEnabled(false);
        expandableLayout = (ExpandableLayout) findViewById(R.id.exp_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        indicatorView = (IndicatorView) findViewById(R.id.IndicatorView);

        // Linking the layout to the header lets it collapse the header as the user scrolls, and
        // each scroll step updates the toolbar alpha.
        expandableLayout.setUpWithHeader(expandableHeader);
        expandableLayout.setOnLayoutScrollListener(new ExpandableLayout.OnLayoutScrollListener() {
            @Override
            public void onLayoutScroll(int dy) {
                updateToolbarOffset(expandableLayout.isCollapsed(), dy);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The last page has no next page to blend towards, so the header keeps its height.
                if (position == heightList.size()-1) {
                    return;
                }

                // blend the header height between the current and the next page
                int height = heightList.get(position)==0 ? heightList.get(0) : heightList.get(position);
                int height_next = heightList.get(position+1)==0 ? heightList.get(0) : heightList.get(position+1);

                // Linear blend by the scroll offset: heights 1080 and 864 at offset 0.25 give
                // 1080*0.75 + 864*0.25 = 1026.
                int calculate_height = (int) (height*(1-positionOffset) + height_next*positionOffset);
                expandableHeader.setHeight(calculate_height);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter reads feedDisplay.res on every call, so after feedDisplay is replaced a
        // notifyDataSetChanged is enough.
        pagerAdapter = new PreviewPagerAdapter(getApplicationContext());
        viewPager.setAdapter(pagerAdapter);

        bottomBar = (LinearLayout) findViewById(R.id.layout_bottom_bar);
        bottomBar.setClickable(true);
        bottomBar.setOnClickListener(this);
        commentAvatarView = (ImageView) findViewById(R.id.image_comment_user_avatar);

        likeCheckBox = (CheckBox) findViewById(R.id.checkbox_bottom_like_count);
        // updateBottomBar sets the same listener again after it changes the checked state.
        likeCheckBox.setOnCheckedChangeListener(likeListener);

        commentTipsView = (TextView) findViewById(R.id.text_comment_tips);
        commentTipsView.setClickable(true);
        commentTipsView.setOnClickListener(this);

        likeCountView = (TextView) findViewById(R.id.text_like_count);

        // The comment input avatar is filled only when the current user's info is already loaded.
        if (UserInfoManager.getInstance().getCurrentUserInfo() != null) {
            Glide.with(this).load(UserInfoManager.getInstance().getCurrentUserInfo().figureurl).apply(GlideOptions.defaultAvatarOptions()).into(commentAvatarView);
        }

        initToolbar();
        initRecyclerView();
        if(sourceType != 3) {
            fillViews();
        } else {
            showProgressDialog(null, true);
        }
    }
    /**
     * Two toolbars are stacked. The normal one fades in as the header collapses, and the white
     * back and share icons sit over the image while the header is open. In status bar mode 1, both
     * status bar spacers are given the real status bar height.
     */
    protected void initToolbar(){
        statusBarView = findViewById(R.id.status_bar);
        statusBarWhite = findViewById(R.id.status_bar_white);
        toolbar = (LinearLayout) findViewById(R.id.layout_toolbar);
        toolbarWhite = (LinearLayout) findViewById(R.id.layout_toolbar_white);

        leftTitleButton = (TextView) findViewById(R.id.ivTitleBtnLeft);
        leftButtonWhite = (ImageView) findViewById(R.id.ivTitleBtnLeftWhite);
        rightTitleButton = (TextView) findViewById(R.id.ivTitleBtnRightText);
        rightButtonWhite = (ImageView) findViewById(R.id.ivTitleBtnRightTextWhite);
        titleUpLayout = (LinearLayout) findViewById(R.id.layout_title_name_up);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        titleDownView = (TextView) findViewById(R.id.ivTitleName_down);
        if (StatusBarHelper.getStatusBarMode() == 1) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) statusBarView.getLayoutParams();
            params.height = StatusBarHelper.getStatusBarHeight(this);
            statusBarView.setLayoutParams(params);
            ((LinearLayout.LayoutParams) statusBarWhite.getLayoutParams()).height = StatusBarHelper.getStatusBarHeight(this);
            statusBarWhite.setLayoutParams(params);
        }
        // Starts fully transparent because the header starts expanded.
        setToolbarAlpha(0);

        // Posted so that the toolbar has been measured. Its height becomes the collapse threshold
        // and the minimum margin of the expandable views, and the window then goes fullscreen over
        // the image.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                expandableLayout.setMinMargin(toolbar.getHeight());
                expandableLayout.setThreshold(toolbar.getHeight());
                expandableHeader.setThreshold(toolbar.getHeight());
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
        leftTitleButton.setClickable(true);
        leftTitleButton.setOnClickListener(this);
        leftButtonWhite.setClickable(true);
        leftButtonWhite.setOnClickListener(this);
        rightTitleButton.setClickable(true);
        rightTitleButton.setOnClickListener(this);
        rightButtonWhite.setClickable(true);
        rightButtonWhite.setOnClickListener(this);
    }
    /**
     * Sets up a two-column vertical staggered grid whose adapter header is the author,
     * description, comment and recommendation view. The scroll listener compares the
     * recommendation section's top on screen with the toolbar's bottom edge to swap the bottom bar
     * and the title.
     */
    private void initRecyclerView() {

        View headerView = createHeaderView();
        feedAdapter = new FeedPreviewAdapter(this);
        layoutManager =  new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // GAP_HANDLING_NONE stops the layout manager from moving items between the two columns to
        // close gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        feedAdapter.setUiTimeStamp(mUiTimeStamp);
        feedAdapter.onAttachedToRecyclerView(recyclerView);
        feedAdapter.addHeaderView(headerView);
        feedAdapter.setLoadingView(new CommonLoadingMoreView(this));
        feedAdapter.setOnLoadMoreListener(this);
        recyclerView.setAdapter(feedAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Does nothing while the recommendation section is hidden, which is how
                // createHeaderView leaves it.
                if (recommendLayout.getVisibility() != View.VISIBLE) return;

                int[] c_location = new int[2];
                recommendLayout.getLocationOnScreen(c_location);
                int[] t_location = new int[2];
                toolbar.getLocationOnScreen(t_location);

                DLog.info(TAG, 3, "onScrolled dy:" + dy+" c1:"+ c_location[1] + " t1:" + t_location[1]);
                if (dy > 0) { // scrolling up: hide the bottom bar once the recommend section reaches the toolbar
                    // Example: with the toolbar at y=0 and 150px tall, a section top at 120 is
                    // above 150, so the bar slides out once and the lower title slides in.
                    if (c_location[1] < (t_location[1] + toolbar.getHeight()) ) {
                        DLog.info(TAG,3, "onScrolled 1mIsBottomBarShowWithAnimation:"+ bottomBarShown);
                        if (bottomBarShown) {
                            bottomBarShown = false;
                            slideOutToBottom(bottomBar);

                            titleUpLayout.setVisibility(View.INVISIBLE);
                            slideInFromBottom(titleDownView);
                        }
                    }
                } else if (dy < 0) { // scrolling down: show the bottom bar again
                    // The reverse check: once the section top is back below the toolbar's bottom
                    // edge, the bar and the upper title return, once per change.
                    if (c_location[1] > (t_location[1] + toolbar.getHeight())) {
                        DLog.info(TAG,3, "onScrolled 2mIsBottomBarShowWithAnimation:"+ bottomBarShown);
                        if (!bottomBarShown) {
                            bottomBarShown = true;
                            slideInFromBottom(bottomBar);

                            titleDownView.setVisibility(View.INVISIBLE);
                            slideInFromTop(titleUpLayout);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates the list header and stores it in the headerView field as well as returning it. The
     * comment section stays hidden until showComments fills it. The recommendation section is
     * hidden and the gap view is shown in its place.
     */
    private View createHeaderView() {
        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.activity_works_preview_recyclerview_header, null);

        this.headerView = headerView;
        authorLayout = (LinearLayout) headerView.findViewById(R.id.layout_author);
        userNameView = (TextView) headerView.findViewById(R.id.text_user_name);
        userAvatarView = (ImageView) headerView.findViewById(R.id.image_user_avatar);
        followLayout = (LinearLayout) headerView.findViewById(R.id.follow_layout);
        authorLayout.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        descriptionView = (TextView) headerView.findViewById(R.id.text_discription);
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());        // make links clickable
        createTimeView = (TextView) headerView.findViewById(R.id.text_create_time);

        commentLayout = (LinearLayout) headerView.findViewById(R.id.layout_comment);
        commentItemsLayout = (LinearLayout) headerView.findViewById(R.id.layout_comment_items);
        watchAllCommentsView = (TextView) headerView.findViewById(R.id.text_watch_all_comments);
        commentLayout.setVisibility(View.GONE);
        gapView = (View) headerView.findViewById(R.id.view_gap_when_no_recommend);
        recommendLayout = (LinearLayout) headerView.findViewById(R.id.layout_recommend);
        recommendLayout.setVisibility(View.GONE);
        gapView.setVisibility(View.VISIBLE);
        return headerView;
    }

    /**
     * Stores rsp as commentRsp and rebuilds the comment rows. It takes the first
     * visibleCommentCount ids of rsp.cmt_id and looks each one up in cmt_content; an id with no
     * content gives no row. Each row is tagged with its comment id so that onUpdateCount can find
     * it later. The "see all" label is built around the formatted total.
     */
    protected void showComments(final GetFeedCmtListRsp rsp) {
        commentRsp = rsp;
        watchAllCommentsView.setText("\u67e5\u770b\u5168\u90e8" + CountFormatter.format(rsp.total_cnt) + "\u6761\u8bc4\u8bba");
        watchAllCommentsView.setClickable(true);
        watchAllCommentsView.setOnClickListener(this);
        // Example: with 3 visible, a total of 3 hides the "see all" label and a total of 4 shows
        // it.
        if (rsp.total_cnt <= visibleCommentCount) {
            watchAllCommentsView.setVisibility(View.GONE);
        } else {
            watchAllCommentsView.setVisibility(View.VISIBLE);
        }

        commentItemsLayout.removeAllViews();
        // Bounded by both the visible count and the id list; for example, 4 visible slots with 2
        // ids give 2 rows.
        for (int i = 0; i < visibleCommentCount && i < rsp.cmt_id.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.assess_item_layout, null, false);
            view.setTag(rsp.cmt_id.get(i));

            ImageView userIconIv = (ImageView) view.findViewById(R.id.assess_user_icon);
            TextView userNickTv = (TextView) view.findViewById(R.id.assess_user_nick);
            TextView assessTimeTv = (TextView) view.findViewById(R.id.assess_time);
            TextView userAssessContentTv = (TextView) view.findViewById(R.id.user_assess_content);
            TextView refAssessContentTv = (TextView) view.findViewById(R.id.ref_assess_content);
            LinearLayout like_layout = (LinearLayout) view.findViewById(R.id.assess_like_layout);
            final String cmtId = rsp.cmt_id.get(i);
            final CmtDisplay display = rsp.cmt_content.get(cmtId);

            ImageView shenpinIcon = (ImageView) view.findViewById(R.id.shenpin_iv);
            // The badge icon is shown only when the comment has at least one badge.
            if (display != null && display.badge_list != null && display.badge_list.size() > 0) {
                shenpinIcon.setVisibility(View.VISIBLE);
            } else {
                shenpinIcon.setVisibility(View.GONE);
            }


            if (display != null) {
                userNickTv.setText(display.author_name);
                assessTimeTv.setText(display.time);
                userAssessContentTv.setText(display.content);
                Glide.with(this).load(display.avatar_url).apply(GlideOptions.defaultAvatarOptions()).into(userIconIv);

                String ref_id = display.ref_id;
                // A reply shows the referenced comment as "@name : content", read from the same
                // cmt_content map.
                if (!TextUtils.isEmpty(ref_id)) {
                    CmtDisplay ref_display = rsp.cmt_content.get(ref_id);
                    refAssessContentTv.setText("@"  + ref_display.author_name + " : " + ref_display.content);
                    refAssessContentTv.setVisibility(View.VISIBLE);
                } else {
                    refAssessContentTv.setVisibility(View.GONE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On the current user's own comment, a tap checks login and opens an
                        // action sheet whose delete button sends a DeleteCmtReq through
                        // feedCallback. On anyone else's comment it opens the reply dialog.
                        if (display.author_id.equals(AccountManager.getInstance().getUid())) {
                            if (!AccountManager.getInstance().ensureLogin()) {
                                return;
                            }
                            final ActionSheet actionSheet = ActionSheet.create(WorksPreviewActivity.this);
                            actionSheet.addCancelButton(R.string.button_cancel);
                            actionSheet.addButton(R.string.content_desc_delete);
                            actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(View v, int buttonId) {
                                    DeleteCmtReq req = new DeleteCmtReq();
                                    // The request uses the comment's own id from its CmtDisplay.
                                    req.cmt_id = display.id;
                                    WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_DeleteCmt", req, null, feedCallback);
                                    actionSheet.dismiss();
                                }
                            });
                            actionSheet.show();
                        } else {
                            showReplyDialog(display);
                        }
                    }
                });
                userIconIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String uin = AccountManager.getInstance().getUid();
                        if (!TextUtils.isEmpty(uin) && uin.equals(display.author_id)) {
                        } else {
                            String str = "pages/friendHome/index.js?friUid=" + display.author_id;
                            Intent intent = new Intent(v.getContext(), CmShowActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            CmShowFragmentInfo.addTaggedFragmentInfoWithOrientation(intent, WeexPageFragment.class, str, false);
                            v.getContext().startActivity(intent);
                        }
                    }
                });

                updateCommentLike(like_layout, display);
                final int position = i;
                // Optimistic toggle: the count and is_liked change locally and the row is redrawn
                // before the request is sent without a listener. Example: 5 likes and not liked
                // becomes 6 with like=1; a second tap gives 5 with like=0. The count never drops
                // below 0.
                like_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AccountManager.getInstance().ensureLogin()) {
                            return;
                        }
                        LikeCmtReq req = new LikeCmtReq();
                        // The row's index, captured when the row was built, picks the id from
                        // commentRsp.
                        req.cmt_id = commentRsp.cmt_id.get(position);

                        if (display.is_liked == 0) {
                            display.like_cnt++;
                        } else {
                            display.like_cnt--;
                            if (display.like_cnt < 0) {
                                display.like_cnt = 0;
                            }
                        }
                        req.like = display.is_liked == 0 ? 1 : 0;
                        display.is_liked = req.like;
                        updateCommentLike(v, display);
                        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_LikeCmt", req, LikeCmtRsp.class, null);
                    }
                });

                // Text width is the screen width minus 76dp and 81dp; at density 3 on a 1080px
                // screen that is 1080 - 228 - 243 = 609px. The nickname also gives up the width of
                // the time text.
                int maxWidth = (int) ((int) SystemInfo.getScreenWidth() - DisplayUtil.dpToPx(this, 76.0F) - DisplayUtil.dpToPx(this, 81.0F));
                userNickTv.setMaxWidth((int) (maxWidth - DisplayUtil.getTextWidth(this, assessTimeTv)));
                userAssessContentTv.setMaxWidth(maxWidth);
                refAssessContentTv.setMaxWidth(maxWidth);
                commentItemsLayout.addView(view);
            }
        }
        // The section is shown after any response, even one with no comments.
        commentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requires login. The dialog is given the work, shown, and then told which comment is being
     * replied to.
     */
    private void showReplyDialog(CmtDisplay display){
        if (!AccountManager.getInstance().ensureLogin()) {
            return;
        }

        replyDialog.setFeedDisplay(feedDisplay);
        replyDialog.show();
        replyDialog.replayAssess(display);
    }

    /**
     * Accepts any view that contains the like icon and count ids, both row layouts and rows found
     * by tag. A count of zero is made INVISIBLE, so it keeps its space, and the icon follows
     * is_liked.
     */
    protected void updateCommentLike(View layout, CmtDisplay display) {
        ImageView like_icon = (ImageView) layout.findViewById(R.id.assess_like_icon);
        TextView like_count = (TextView) layout.findViewById(R.id.assess_like_count);

        if (display.like_cnt == 0L) {
            like_count.setVisibility(View.INVISIBLE);
        } else {
            like_count.setVisibility(View.VISIBLE);
        }
        like_count.setText(CountFormatter.format(display.like_cnt));
        if (display.is_liked == 0) {
            like_icon.setImageResource(R.drawable.assess_no_like_icon);
        } else {
            like_icon.setImageResource(R.drawable.assess_like_icon);
        }
    }

    
    /**
     * Asks for the first three comments, starting at index 0, matching the initial
     * visibleCommentCount. A successful response goes to showComments unless the activity is
     * finishing; failures are only logged.
     */
    protected void requestComments() {
        GetFeedCmtListReq req = new GetFeedCmtListReq();
        req.feed_id = feedDisplay.id;
        req.index = 0;
        req.count = 3;

        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_GetFeedCmtList", req, GetFeedCmtListRsp.class, new WnsRequestListener(){
            @Override
            public int getStatus() {
                return 0;
            }

            @Override
            public void notifyResult(RequestFlags requestFlags, int seq, Object reqObj, Object rspObj) {
                if ( DLog.isEnabled() )
                    DLog.info(TAG,2, "onUISuccess rspObj:"+rspObj);

                if ( isFinishing() ) return;

                if (reqObj instanceof GetFeedCmtListReq && rspObj instanceof GetFeedCmtListRsp) {
                    GetFeedCmtListRsp newRsp = (GetFeedCmtListRsp) rspObj;
                    showComments(newRsp);
                }
            }

            @Override
            public void notifyEvent(RequestFlags requestFlags, int seq, long retCode, String errMsg, Object reqObj) {
                if ( DLog.isEnabled() )
                    DLog.info(TAG,2, "onUIFailed retCode:"+retCode+" errMsg:"+errMsg);
            }

            public int getThreadMode() {
                return 0;
            }
        });
    }

    /**
     * Sets the publish time and the like count, which is hidden at zero. The description is
     * rebuilt only when isSync is true or sourceType is 1, with each category added as "#name";
     * for example, "hi" with categories a and b becomes "hi#a#b" before buildTagText styles the
     * tags. The like checkbox is then set from is_liked.
     */
    protected void updateBottomBar(boolean isSync) {
        createTimeView.setText(feedDisplay.pub_time);

        if (feedDisplay.like_cnt > 0) {
            likeCountView.setText(CountFormatter.format(feedDisplay.like_cnt));
            likeCountView.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setText("");
            likeCountView.setVisibility(View.GONE);
        }

        if (isSync || sourceType == 1) {
            String des = feedDisplay.description;
            if (feedDisplay.category_list !=null ){
                for (int i = 0; i < feedDisplay.category_list.size(); i++) {
                    des += "#" + feedDisplay.category_list.get(i);
                }
            }

            descriptionView.setText(TagEditText.buildTagText(des, feedDisplay.category_list));
        }

        bottomBar.setVisibility(View.VISIBLE);
            // This setChecked fires likeListener, but the listener returns at once because the
            // button is not pressed, so no like request is sent.
            likeCheckBox.setChecked(feedDisplay.is_liked == 1);
            likeCheckBox.setOnCheckedChangeListener(likeListener);
        if (isSync||sourceType == 1) {
            bottomBarShown = true;
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the full record for one work id. A missing or null entry is ignored. A record
     * without resources shows a dialog whose OK button finishes the activity. Otherwise
     * feedDisplay is replaced and the heights, pager, header views and bottom bar are refreshed
     * before the progress dialog is hidden.
     */
    protected void requestFeedDisplay(final String feedId) {
        GetFeedDisplayReq req = new GetFeedDisplayReq();
        ArrayList<String> feedIdList = new ArrayList<>();
        feedIdList.add(feedId);
        req.feed_id = feedIdList;

        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_GetFeedDisplay", req, GetFeedDisplayRsp.class, new WnsRequestListener() {
            @Override
            public int getStatus() {
                return 0;
            }

            @Override
            public void notifyResult(RequestFlags requestFlags, int seq, Object reqObj, Object rspObj) {
                if (DLog.isEnabled()) {
                    DLog.info(TAG, 2, "onUISuccess rspObj:" + rspObj);
                }

                if (isFinishing()) {
                    return;
                }

                if (reqObj instanceof GetFeedDisplayReq && rspObj instanceof GetFeedDisplayRsp) {
                    GetFeedDisplayRsp rsp = (GetFeedDisplayRsp) rspObj;
                    if (rsp.feed.containsKey(feedId)) {
                        FeedDisplay newDisplay = rsp.feed.get(feedId);
                        if (newDisplay == null) {
                            return;
                        }
                        if (newDisplay.res == null || newDisplay.res.size() <= 0) {
                            CustomDialogUtils.showDialog(WorksPreviewActivity.this, "\u63d0\u793a",
                                    "\u4f5c\u54c1\u4e0d\u5b58\u5728\u6216\u5df2\u5220\u9664\uff01", null,
                                    getString(R.string.button_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null);
                            return;
                        }

                        // keep the resources already shown unless the work was opened by id only
                        ArrayList<FeedRes> res = feedDisplay.res;
                        feedDisplay = newDisplay;
                        // Types 1 and 2 keep the resource list the caller passed, so the pager and
                        // any started player stay on the same items. Type 3 had none, so it takes
                        // the server's list.
                        if (sourceType != 3) {
                            feedDisplay.res = res;
                        }
                        initHeights();
                        pagerAdapter.notifyDataSetChanged();
                        fillViews();
                        updateBottomBar(true);
                        hideProgressDailog();
                    }
                } else {
                    DLog.error(TAG, 2, "obj not correct");
                }
            }

            @Override
            public void notifyEvent(RequestFlags requestFlags, int seq, long retCode, String errMsg, Object reqObj) {
                if (DLog.isEnabled()) {
                    DLog.info(TAG, 2, "onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
                }
            }

            public int getThreadMode() {
                return 0;
            }
        });
    }


    /**
     * Reacts only to real user presses, which filters out setChecked calls from code. Without
     * login the box is unchecked again and nothing is sent. The shown like count changes only
     * through updateLikeCount, which onUpdateCount calls for actions 1 and 2.
     */
    CompoundButton.OnCheckedChangeListener likeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (!buttonView.isPressed()) {
                return;
            }

            if (!AccountManager.getInstance().ensureLogin()) {
                buttonView.setChecked(false);
                return;
            }

            switch (buttonView.getId()) {
                case R.id.checkbox_bottom_like_count:
                    onLikeChanged(isChecked);
                    break;
            }
        }
    };

    /**
     * alpha = (threshold - topMargin + minMargin) / threshold, raised to 0 if negative. Example
     * with threshold 150 and minMargin 150: topMargin 300 gives 0 (expanded), 225 gives 0.5 and
     * 150 gives 1. Near 1 it leaves fullscreen and hides the white icons; near 0 it goes
     * fullscreen and shows them. Values in between leave the flags alone.
     */
    protected void updateToolbarOffset(boolean willClosing, int t) {
        float alpha = (float) (expandableLayout.getThreshold() - expandableLayout.getTopMargin() +
                expandableLayout.getMinMargin()) / expandableLayout.getThreshold();

        if (alpha < 0) {
            alpha = 0;
        }

        if (alpha > 0.999999f) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            leftButtonWhite.setVisibility(View.INVISIBLE);
            rightButtonWhite.setVisibility(View.INVISIBLE);
        } else if (alpha < 0.000001f) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            leftButtonWhite.setVisibility(View.VISIBLE);
            rightButtonWhite.setVisibility(View.VISIBLE);

        }

        setToolbarAlpha(alpha);
    }

    /**
     * Fades only the normal toolbar and its title and buttons; the white icons are switched by
     * visibility in updateToolbarOffset instead.
     */
    public void setToolbarAlpha(float alpha) {
        toolbar.setAlpha(alpha);
        leftTitleButton.setAlpha(alpha);
        rightTitleButton.setAlpha(alpha);
        titleView.setAlpha(alpha);
    }

    /**
     * Makes one ImageView per resource and reads feedDisplay on every call, so a replaced record
     * shows after notifyDataSetChanged. A video resource shows its cover and any other resource
     * shows its url. Tapping a page opens the full-window preview at that position with a
     * shared-element transition named "shareImage" plus the position.
     */
    protected class PreviewPagerAdapter extends PagerAdapter {

        public PreviewPagerAdapter(Context context) {
        }
        @Override
        public int getCount() {
            return (feedDisplay != null && feedDisplay.res != null) ? feedDisplay.res.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL value, so images load at full size rather
            // than at the view's size.
            RequestOptions options = new RequestOptions().override(Integer.MIN_VALUE);
            if (feedDisplay.res.get(position).type == 1) {
                Glide.with(container.getContext()).load(feedDisplay.res.get(position).cover)
                        .apply(options)
                        .into(imageView);
            }else {
                Glide.with(container.getContext()).load(feedDisplay.res.get(position).url)
                        .apply(options)
                        .into(imageView);
            }
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(imageView);

            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WorksPreviewActivity.this, WorksFullWndPreviewActivity.class);
                    intent.putExtra("FeedDisplay", feedDisplay);
                    intent.putExtra("position", position);

                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(WorksPreviewActivity.this, v, "shareImage" +position);
                    ActivityCompat.startActivity(WorksPreviewActivity.this, intent, options.toBundle());

                    ReportUtils.reportCommEvent("Discover", null, "ContentPage", "ContentDetail",
                            "clkDetail", null, getMediaType(), feedDisplay.id, null, null, null, null);
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are added to the container one by one in instantiateItem, so each one is
            // removed the same way.
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    @Override
    public int getStatuBarColor() {
        return 0;
    }
    @Override
    protected boolean useImmersionBar() {
        return true;
    }
    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Dispatches by view id. The back buttons go through onBackPressed, so a fullscreen video
     * closes first. Share opens ShareFeedsDialog. Follow is sent only while the button is not
     * activated. The comment tip and "see all" require login and copy commentRsp.total_cnt into
     * cmt_cnt before the dialog opens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
            case R.id.ivTitleBtnLeftWhite: {
                onBackPressed();
                break;
            }
            case R.id.ivTitleBtnRightText:
            case R.id.ivTitleBtnRightTextWhite: {
                ShareFeedsDialog shareDialog = new ShareFeedsDialog(this);
                shareDialog.setFeedData(feedDisplay, mUiTimeStamp);
                shareDialog.show();
                break;
            }
            case R.id.follow_layout: {
                if (!followLayout.isActivated()) {
                    FeedOperationUtils.followUser(feedDisplay.author_id, followLayout, feedDisplay, mUiTimeStamp, true);
                }
                break;
            }

            case R.id.text_comment_tips: {
                if (!AccountManager.getInstance().ensureLogin()) {
                    return;
                }

                if(feedDisplay !=null) {
                    if (commentRsp != null) {
                        feedDisplay.cmt_cnt = commentRsp.total_cnt;
                    }
                    commentDialog.setFeedDisplay(feedDisplay);
                    commentDialog.show();
                }
                break;
            }
            case R.id.text_watch_all_comments: {
                if (!AccountManager.getInstance().ensureLogin()) {
                    return;
                }

                AssessDialog cmtlist = new AssessDialog(this);
                // commentRsp is non-null here, because only showComments makes this view
                // clickable, and it stores commentRsp first.
                feedDisplay.cmt_cnt = commentRsp.total_cnt;
                cmtlist.setFeedDisplay(feedDisplay);
                cmtlist.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Moves the like count by one and clamps it at 0, so cancelling at 0 stays at 0. The label is
     * hidden whenever the count is 0; for example, 1 followed by a cancel hides it.
     */
    protected void updateLikeCount(boolean adding) {
        if (adding) {
            feedDisplay.like_cnt++;
        } else {
            feedDisplay.like_cnt--;
        }
        if (feedDisplay.like_cnt < 0) {
            feedDisplay.like_cnt = 0;
        }

        if (feedDisplay.like_cnt > 0) {
            likeCountView.setText(CountFormatter.format(feedDisplay.like_cnt));
            likeCountView.setVisibility(View.VISIBLE);
        } else {
            likeCountView.setText("");
            likeCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the like or cancel to the server and reports the click with the work's media type.
     */
    protected void onLikeChanged(boolean isLiked){
        // 1 = like, 2 = cancel like
        FeedOperationUtils.interactWithFeed(WorksPreviewActivity.this, isLiked ? 1 : 2,
                feedDisplay.id, feedDisplay.author_id, mUiTimeStamp);

        ReportUtils.reportCommEvent("Discover", null, "ContentPage", "LikeBtn",
                isLiked ? "clkLike" : "cancelLike", null, getMediaType(), feedDisplay.id, null, null, null, null);
    }

    /**
     * Keeps the collect count only in memory, clamped at 0; no view shows it on this page.
     */
    protected void updateCollectCount(boolean adding) {
        if (adding) {
            feedDisplay.collect_cnt++;
        } else {
            feedDisplay.collect_cnt--;
        }
        if (feedDisplay.collect_cnt < 0) {
            feedDisplay.collect_cnt = 0;
        }
    }

    /**
     * Slides the view down from one own height above over 200ms, making it visible when the
     * animation starts. With fillAfter false it ends at its layout position.
     */
    protected void slideInFromTop(final View target) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Clearing first cancels a slide still running, so quick changes of direction do not stack
        // animations.
        target.clearAnimation();
        target.startAnimation(animation);
    }

    /**
     * Slides the view down by its own height over 200ms and makes it INVISIBLE at the end. Since
     * fillAfter is false, it would otherwise snap back into place.
     */
    protected void slideOutToBottom(final View target) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        animation.setDuration(200);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                target.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.clearAnimation();
        target.startAnimation(animation);
    }

    /**
     * Slides the view up from one own height below over 300ms, making it visible at the start.
     */
    protected void slideInFromBottom(final View target) {
        DLog.info(TAG,3, "onScrolled showViewWithUpAnimation");
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(300);
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        target.clearAnimation();
        target.startAnimation(animation);
    }

    /**
     * Restores the orientation first. When the video is fullscreen, back only leaves fullscreen
     * and the page stays open.
     */
    @Override
    public void onBackPressed() {
        backPressed = true;
        if (videoController != null) {
            videoController.restoreOrientation();
        }
        if (videoPlayer != null && videoPlayer.isFullscreen()) {
            videoPlayer.quitFullscreen();
            return;
        }
        super.onBackPressed();
    }


    /**
     * Pauses the video before the base class pause runs.
     */
    @Override
    protected void onPause() {
        if (videoPlayer != null) {
            videoPlayer.onVideoPause();
        }
        super.onPause();
    }

    /**
     * Resumes the video before the base class resume runs.
     */
    @Override
    protected void onResume() {
        if (videoPlayer != null) {
            videoPlayer.onVideoResume();
        }
        super.onResume();
    }

    /**
     * Posts the read item before unregistering. onStop has run before onDestroy, so readTime
     * already includes the last visible period. The player and its controller are released
     * afterwards.
     */
    @Override
    protected void onDestroy() {
        ReadEventItem item = getReadEventItem();
        item.read_time = readTime;
        item.from_type = fromFeed;
        EventBus.getDefault().post(item);

        EventBus.getDefault().unregister(this);
        super.onDestroy();
        DLog.info(TAG, 2, "onDestroy");

        if (videoPlayer != null) {
            videoPlayer.releaseVideo();
            if (videoController != null) {
                videoController.release();
            }
        }
    }

    /**
     * Creates the item once, with type 202 and the work id as it is at the first call, which is in
     * onCreate after initData. Later calls return the same object.
     */
    private ReadEventItem getReadEventItem() {

        if (readEventItem == null) {
            readEventItem = new ReadEventItem();
            readEventItem.type = 202;
            readEventItem.id = feedDisplay.id;
            return readEventItem;
        }
            return readEventItem;
    }

    /**
     * Fills the recommendation paging request with the work id, feedIndex, listType and pageSize.
     */
    private void requestFeedPreviews() {
        GetFeedPreviewListReq req = new GetFeedPreviewListReq();
        req.target_id = feedDisplay.id;
        req.index = feedIndex;                  //0
        req.list_type = listType;               //6
        req.count = pageSize;
    }

    /**
     * Asks for another page while the adapter holds fewer items than totalItemCount. Otherwise it
     * marks loading as finished and adds the end footer.
     */
    @Override
    public void onLoadMore() {
        if (feedAdapter.getItemCount() < totalItemCount) {
            requestFeedPreviews();
        } else { // stop loading data 
            feedAdapter.setLoadEnd(true);
            View footerView = LayoutInflater.from(this)
                    .inflate(R.layout.common_footer_layout, recyclerView, false);
            feedAdapter.addFooterView(footerView);
        }
    }

    // event types: 1 like, 2 cancel like, 3 collect, 4 cancel collect, 5 comment added,
    // 6 comment deleted, 7 comment like changed, 9 feed deleted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCount(FeedActionEvent event) {
        // Only events for this work change the page; a delete event (9) sets RESULT_OK, finishes
        // and returns. Like and unlike events for any feed also go to the recommendation adapter
        // below.
        if (feedDisplay.id.equals(event.feedId)) {
            if (event.action == 1 || event.action == 2) {
                updateLikeCount(event.action == 1);
            } else if (event.action == 3 || event.action == 4) {
                updateCollectCount(event.action == 3);
            } else if (event.action == 5) {
                    // A new comment goes in at the top and one more row is shown; for example, 3
                    // rows plus a new comment gives 4, with the new one first.
                    visibleCommentCount++;
                    // With no list loaded yet, an empty response is made so that the first comment
                    // can still be shown.
                    if (commentRsp == null) {
                        commentRsp = new GetFeedCmtListRsp();
                        commentRsp.cmt_id = new ArrayList<>();
                        commentRsp.cmt_content = new HashMap<>();
                    }
                    commentRsp.total_cnt = event.count;
                    commentRsp.cmt_id.add(0, event.comment.id);
                    commentRsp.cmt_content.put(event.comment.id, event.comment);

                    showComments(commentRsp);
            } else if (event.action == 6) {
                if (commentRsp == null) {
                    return;
                }
                // Scans the visible range backwards so that removing one index does not shift the
                // ones still to check. Example: 4 visible with ids [n,a,b,c], deleting n removes
                // index 0 and the count drops to 3.
                for (int i = visibleCommentCount - 1; i >= 0; i--) {
                    if (i < commentRsp.cmt_id.size() && commentRsp.cmt_id.get(i).equals(event.commentId)) {
                        commentRsp.cmt_id.remove(i);
                        if (visibleCommentCount > 3) {
                            visibleCommentCount--;
                        }
                    }
                }
                commentRsp.total_cnt = event.count;

                showComments(commentRsp);
            } else if (event.action == 7) {
                if (commentRsp == null) {
                    return;
                }
                // Finds the row by the comment id tag that showComments set, and redraws only its
                // like state.
                for (int i = 0; i < commentItemsLayout.getChildCount(); i++) {
                    View child = commentItemsLayout.getChildAt(i);
                    String cmtId = (String)child.getTag();
                    if (cmtId != null && event.comment != null && cmtId.equals(event.comment.id)) {
                        LinearLayout likeLayout = (LinearLayout) child.findViewById(R.id.assess_like_layout);
                        updateCommentLike(likeLayout, event.comment);
                    }
                }
            } else if (event.action == 9) {
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
        // Runs for any feed id, so cards for the same work in the grid follow like changes made
        // elsewhere.
        if (event.action == 1 || event.action == 2) {
            boolean isLike;
            isLike = event.action == 1;
            feedAdapter.updateLike(event.feedId, isLike, layoutManager);
        }
    }

    /**
     * Returns "1" when the first resource is a video, "0" for any other first resource, and null
     * when there are no resources.
     */
    private String getMediaType() {
        if (feedDisplay != null && feedDisplay.res != null && feedDisplay.res.size() > 0) {
            if (feedDisplay.res.get(0).type == 1) {
                return "1";
            } else {
                return "0";
            }
        }
        return null;
    }
}
