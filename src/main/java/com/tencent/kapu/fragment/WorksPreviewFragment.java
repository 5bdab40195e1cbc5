/*
 * Shows one feed work in a full page: a pager of images or a video in a collapsible header, a like
 * bar, and a paged comment list. initFeedData reads the arguments into feedDisplay and sets
 * sourceType, initViews builds the views from it, and loadFeed may later replace feedDisplay with
 * the server copy and bind everything again. Comment pages are fetched by loadComments and merged
 * into commentListRsp. Local comment, like, collect and follow changes come back through EventBus
 * into onUpdateCount and patch that same state. Read time is summed between onStart and onStop and
 * posted as a ReadEventItem in onDestroy.
 */
package com.tencent.kapu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.ijkplayer.PlayerManager;
import com.tencent.ijkplayer.builder.VideoOptionsBuilder;
import com.tencent.ijkplayer.listener.PlayerCallback;
import com.tencent.ijkplayer.listener.PlayerCallbackAdapter;
import com.tencent.ijkplayer.utils.PlayerController;
import com.tencent.ijkplayer.video.StandardVideoPlayer;
import com.tencent.util.NotchUtils;
import com.tencent.util.CountFormatter;
import com.tencent.kapu.R;
import com.tencent.kapu.adapter.CommentAdapter;
import com.tencent.kapu.adapter.FeedAdapter;
import com.tencent.kapu.activity.WorksFullWndPreviewActivity;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.adapter.FeedOperationUtils;
import com.tencent.kapu.camera.util.CameraAvailability;
import com.tencent.kapu.dialog.AssessInutDialog;
import com.tencent.kapu.dialog.CustomDialogUtils;
import com.tencent.kapu.dialog.ShareFeedsDialog;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.ssomodel.assess.CmtDisplay;
import com.tencent.kapu.ssomodel.assess.DeleteCmtReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListRsp;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedPreview;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.feeds.GetFeedDisplayReq;
import com.tencent.kapu.ssomodel.feeds.GetFeedDisplayRsp;
import com.tencent.kapu.ssomodel.feeds.ReadEventItem;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.util.net.NetworkUtil;
import com.tencent.view.ExpandableHeader;
import com.tencent.view.ExpandableLayout;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks from the toolbar buttons, the bottom bar and the comment tips text through
 * its own onClick.
 */
@QAPMInstrumented
public class WorksPreviewFragment extends BaseFragment implements View.OnClickListener {

  private static final String TAG = "WorksPreviewFragment";

  /**
   * 数据来源：1 传入 FeedDisplay，2 传入预览对象，3 只传入作品 id
   */
  protected int sourceType = 0;
  /**
   * Feed 来源
   */
  protected int feedFromType = 0;
  /**
   * 每个图片（视频）对应的头部高度
   */
  protected List<Integer> itemHeights = new ArrayList<>();
  /**
   * 评论数
   */
  protected int commentCount = 200;
  /**
   * PlayController
   */
  PlayerController playerController;
  /**
   * 视频是否准备好了
   */
  protected boolean videoPrepared;
  /**
   * 页面是否已关闭
   */
  boolean finished;
  /**
   * 页面阅览时长
   */
  private long readStartTime, readEndTime;
  /**
   * Sum of whole seconds across every onStart/onStop pair, so a page hidden and shown again keeps
   * adding to the same total.
   */
  private int readSeconds = 0;
  /**
   * 阅读事件
   */
  private ReadEventItem readEvent;
  /**
   * bottomBar 是否已显示
   */
  protected boolean bottomInfoShown;
  /**
   * 视频是否已经加载好了
   */
  private boolean videoLoaded = false;
  /**
   * 发布对话框
   */
  private AssessInutDialog assessInputDialog;
  /**
   * The dialog that the comment tips text opens, after login and after cmt_cnt is synced from the
   * latest comment total.
   */
  private AssessInutDialog commentInputDialog;

  /**
   * 点赞CheckBox
   */
  protected CheckBox likeCheckBox;
  /**
   * 评论列表
   */
  private ArrayList<CommentEntry> comments = new ArrayList<>();
  /**
   * Toolbar
   */
  protected LinearLayout toolbar;
  protected LinearLayout toolbarWhite;
  protected TextView titleLeftBtn;
  protected TextView titleName, titleNameDown;
  protected LinearLayout titleNameUpLayout;
  protected ImageView titleLeftIconWhite;
  protected TextView titleRightText;
  protected ImageView titleRightIconWhite;
  /**
   * 当前位置
   */
  protected int currentPosition;
  /**
   * Shared by nearly every method here; loadFeed can swap in a new instance, so code must read the
   * field again and not keep an old reference.
   */
  private FeedDisplay feedDisplay;
  /**
   * Running merge of every comment page loaded so far, plus comments added or removed locally;
   * null until the first page arrives or onUpdateCount creates it.
   */
  private GetFeedCmtListRsp commentListRsp;
  /**
   * Passed to CommentAdapter as its sender, so replies to requests made from the comment rows
   * (such as deletes) come back here.
   */
  private WnsRequestListener commentCallback = new WnsRequestListener() {
    @Override
    public void notifyResult(RequestFlags flags, int cmd, Object reqObj, Object rspObj) {
      if (Logger.isDebugEnabled()) {
        Logger.log(TAG, Log.VERBOSE, "onUISuccess rspObj:" + rspObj);
      }

      // Drops the reply when isBackAllowed() is true, so views and counters are not touched.
      if (isBackAllowed()) {
        return;
      }

      // Only delete replies are handled; any other request sent through this listener is only
      // logged.
      if (reqObj instanceof DeleteCmtReq) {
        DeleteCmtReq req = (DeleteCmtReq) reqObj;
        // Keeps the local total from going below zero, for example when a delete reply arrives
        // with total_cnt already 0.
        commentListRsp.total_cnt--;
        if (commentListRsp.total_cnt < 0) {
          commentListRsp.total_cnt = 0;
        }
        // 提示删除成功
        ToastHelper.makeInfoTextResource(getContext(), R.string.assess_delete_success, 0).showToast();

        // 通知作品评论数也发生变化
        FeedActionEvent eventComment = new FeedActionEvent(6, feedDisplay.id, feedDisplay.author_id, 0L,
                commentListRsp.total_cnt, req.cmt_id);
        // This fragment also receives the action-6 event in onUpdateCount, which removes the
        // comment id from the list and sets total_cnt from the event.
        EventBus.getDefault().post(eventComment);
      }

    }

    @Override
    public void notifyEvent(RequestFlags flags, int cmd, long retCode, String errMsg, Object attached) {
      if (Logger.isDebugEnabled()) {
        Logger.log(TAG, Log.VERBOSE, "onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
      }
    }

    @Override
    public int getStatus() {
      return 0;
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Begin and end markers around the whole view creation, for QAPMFragmentSession timing.
    QAPMFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.tencent.kapu.fragment.WorksPreviewFragment");

    super.onCreateView(inflater, container, savedInstanceState);

    // Inflated with no parent; the returned root is what the fragment shows.
    rootView = (ViewGroup) inflater.inflate(R.layout.activity_works_preview, null);

    // Must run before initViews, because the views and adapters are built from feedDisplay and
    // sourceType.
    initFeedData();

    initViews();

    // A full FeedDisplay (source 1) is used as is; a preview (2) or a bare id (3) is fetched again
    // from the server.
    if (sourceType != 1) {
      // reload feed
      loadFeed(feedDisplay.id);
    }

    Bundle bundle = getArguments();

    // 外部传入from_type参数优先使用外部传入的，
    if (bundle != null) {
      // Integer.MIN_VALUE marks an absent "fromFeed" key, so any real value, zero included,
      // overrides feedFromType.
      int fromType = bundle.getInt("fromFeed", Integer.MIN_VALUE);
      if (fromType != Integer.MIN_VALUE) {
        feedFromType = fromType;
      }
    }
    // commentAdapter was created in initViews, so it gets the final from-type only after the
    // override above.
    if (commentAdapter != null) {
      commentAdapter.setFromType(feedFromType);
    }
    Logger.log(TAG, 1, "mFromFeedType:" + feedFromType);
    // 加载评论
    loadComments();

    // 上报曝光
    getReadEvent().exposuer_times = 1;
    // Page view report; the exposure count is stored now and posted with the read event in
    // onDestroy.
    ReportUtils.reportCommEventWithCallback("Discover", null,
            "ContentPage", null, null, String.valueOf(reportFromType(feedFromType)), "PageView", null,
            getContentType(), feedDisplay.id, null, null,
            new ReportUtils.ExtraParams().putExtra(1, feedDisplay.author_id));
    ViewGroup root = rootView;
    QAPMFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), container, "com.tencent.kapu.fragment.WorksPreviewFragment");
    return root;
  }

  /**
   * 竖屏、横屏的变化
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rotation is passed to the player only while it is fullscreen; the inline layout does not
    // react.
    if (videoPlayer.isFullscreen()) {
      videoPlayer.onConfigurationChanged(getActivity(), newConfig, playerController, true, true);
    }
  }

  /**
   * Turns a feed from-type into the report code: 1003 gives 3, 1002 gives 4, 6 gives 0, 1001 gives
   * 1, 5 gives 2, and any other value gives -1.
   */
  public static int reportFromType(int fromType) {
    int type = -1;
    if (fromType == 1003) {
      type = 3;
    } else if (fromType == 1002) {
      type = 4;
    } else if (fromType == 6) {
      type = 0;
    } else if (fromType == 1001) {
      type = 1;
    } else if (fromType == 5) {
      type = 2;
    }

    Logger.log(TAG, 1, "[getReportFromType], type:" + type);
    return type;
  }

  @Override
  public void onStart() {
    QAPMFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.tencent.kapu.fragment.WorksPreviewFragment");
    super.onStart();
    // Stored in seconds since the epoch, so onStop can subtract whole seconds.
    readStartTime = System.currentTimeMillis() / 1000;
    QAPMFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.tencent.kapu.fragment.WorksPreviewFragment");
  }

  @Override
  public void onStop() {
    super.onStop();
    readEndTime = System.currentTimeMillis() / 1000;
    // Example: start at 1000 and stop at 1012 adds 12; a second visit from 2000 to 2005 brings the
    // total to 17.
    readSeconds += readEndTime - readStartTime;

    Log.d("devuser2", "readTime=" + readSeconds);
    // Sends the running total, not only this visit, each time the page stops with a positive
    // total.
    if (readSeconds > 0) {
      ReportUtils.reportCommEvent("Discover", null,
              "ContentPage", null, "readTime", null, null, null, null, null, feedDisplay.id, String.valueOf(readSeconds));
    }
  }

  @Override
  public boolean needsNetData() {
    // While the video is fullscreen, this only leaves fullscreen and returns true without asking
    // the base class.
    if (videoPlayer != null && videoPlayer.isFullscreen()) {
      videoPlayer.quitFullscreen();
      return true;
    }
    return super.needsNetData();
  }

  @Override
  public void registerToActivity() {
    super.registerToActivity();
    // Marks the page as closed before the orientation is restored and fullscreen is left.
    finished = true;
    if (playerController != null) {
      playerController.restoreOrientation();
    }
    if (videoPlayer != null && videoPlayer.isFullscreen()) {
      videoPlayer.quitFullscreen();
      return;
    }
  }

  /**
   * Created once and reused, so the exposure count from onCreateView and the read time from
   * onDestroy end up on the same object.
   */
  private ReadEventItem getReadEvent() {
    if (readEvent == null) {
      readEvent = new ReadEventItem();
      readEvent.type = 202;
      readEvent.id = feedDisplay.id;
    }
    return readEvent;
  }

  @Override
  public void onPause() {
    QAPMFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isHidden());
    Logger.log(TAG, 1, "onPause:" + this);
    // Pauses playback before the base class pause runs, so the video does not keep playing behind
    // another screen.
    releasePlayer();
    super.onPause();
  }

  /**
   * 暂停视频并移除播放回调
   */
  protected void releasePlayer() {
    if (videoPlayer != null) {
      videoPlayer.onVideoPause();
      // Clears the shared PlayerManager listener only when it still points at this player, so a
      // player owned by another page keeps its listener.
      if (PlayerManager.getInstance().getListener() == videoPlayer) {
        PlayerManager.getInstance().setListener((PlayerCallback) null);
      }
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    Logger.log(TAG, 1, "setUserVisibleHint:" + this + " isVisibleToUser:" + isVisibleToUser + " getUserVisibleHint:" + getUserVisibleHint());
    super.setUserVisibleHint(isVisibleToUser);
    // A page scrolled out of view in a pager pauses its video too, even if it is not yet paused.
    if (!isVisibleToUser) {
      releasePlayer();
    }
  }

  @Override
  public void onResume() {
    QAPMFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.tencent.kapu.fragment.WorksPreviewFragment");
    Logger.log(TAG, 1, "onResume:" + this);
    super.onResume();
    QAPMFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.tencent.kapu.fragment.WorksPreviewFragment");
  }

  /**
   * 销毁页面
   */
  @Override
  public void onDestroy() {

    // Fills read time and from-type on the shared read event and posts it while the subscriber
    // list still includes this fragment.
    ReadEventItem event = getReadEvent();
    event.read_time = readSeconds;
    event.from_type = feedFromType;
    EventBus.getDefault().post(event);

    // Matches the register call in initFeedData.
    EventBus.getDefault().unregister(this);
    super.onDestroy();

    Logger.log(TAG, Log.VERBOSE, "onDestroy");
    // The controller is released only when a player view exists, and after the video itself.
    if (videoPlayer != null) {
      videoPlayer.releaseVideo();
      if (playerController != null) {
        playerController.release();
      }
    }
  }

  /**
   * 把预览数据拷贝到 FeedDisplay
   */
  protected void copyPreviewToDisplay(FeedPreview preview, FeedDisplay display) {
    // Either side null makes this a no-op.
    if (display == null || preview == null) {
      return;
    }
    display.id = preview.id;
    display.author_id = preview.author_id;
    display.author_name = preview.author_name;
    display.author_avatar = preview.author_avatar;
    // Plain reference assignment, so display and preview share the same res list object.
    display.res = preview.res;
    display.description = preview.description;
    display.like_cnt = preview.like_cnt;
    display.is_liked = preview.is_liked;
    display.status = preview.status;
  }

  /**
   * Decides sourceType from the arguments: a serialized FeedDisplay or JSON "feedDetail" gives 1,
   * a "FeedPreview" object gives 2, and neither gives 3 with only the id from "WorkId".
   */
  protected void initFeedData() {
    Bundle bundle = getArguments();
    if (bundle == null) {
      return;
    }
    // May be null; the JSON string is tried only in that case.
    feedDisplay = (FeedDisplay) bundle.getSerializable("FeedDisplay");
    String feedDetail = bundle.getString("feedDetail");

    // A FeedDisplay from either the object or the JSON means source 1.
    if (feedDisplay == null && feedDetail != null) {
      feedDisplay = FeedDisplay.fromJson(feedDetail);
    }
    sourceType = 1;
    if (feedDisplay == null) {
      sourceType = 2;
      // The "FeedPreview" key can hold either a FeedPreview, which is copied field by field, or a
      // FeedDisplay, which is used directly.
      JceStruct preview = (JceStruct) bundle.getSerializable("FeedPreview");

      if (preview != null) {
        if (preview instanceof FeedPreview) {
          feedDisplay = new FeedDisplay();
          copyPreviewToDisplay((FeedPreview) preview, feedDisplay);
        } else if (preview instanceof FeedDisplay) {
          feedDisplay = (FeedDisplay) preview;
        }
      } else {
        // Only an id is known; the rest is filled by loadFeed, and initViews shows a loading
        // dialog instead of binding.
        sourceType = 3;
        feedDisplay = new FeedDisplay();
        feedDisplay.id = bundle.getString("WorkId");
      }
    }
    // The start page; computeItemHeights resets it to 0 when it is past the last resource.
    currentPosition = bundle.getInt("position", 0);
    // Needs feedDisplay set first, and runs before initViews binds the pager.
    computeItemHeights();

    // 消息事件通知
    EventBus.getDefault().register(this);
  }

  /**
   * 高度不超过屏幕高度的3/4，不小于屏幕高度的2/5
   */
  protected void computeItemHeights() {
    // Screen size in pixels, fetched before the null check because it is only needed when
    // resources exist.
    Point p = new Point();
    CameraAvailability.getDisplaySize(getActivity(), p);
    // With no resources the old itemHeights stay as they are and only the position is reset.
    if (feedDisplay == null || feedDisplay.res == null) {
      currentPosition = 0;
      return;
    }
    // 图片计算
    itemHeights.clear();
    for (FeedRes res : feedDisplay.res) {
      // Default of one third of screen height, used when width or height is missing; the clamp
      // below applies only to known sizes.
      int height = p.y / 3;
      if (res.height > 0 && res.width > 0) {
        // Scales to screen width, then clamps into [0.4, 0.75] of screen height. Example at
        // 1080x2340: a 1080x1920 image gives 1920, capped to 1755; a 1920x1080 image gives 607,
        // raised to 936.
        height = p.x * res.height / res.width;
        if (height < p.y * 0.4) {
          height = (int) (p.y * 0.4);
        } else if (height > p.y * 3 / 4) {
          height = p.y * 3 / 4;
        }
      }
      itemHeights.add(height);
    }

    // Keeps currentPosition a valid index into itemHeights for bindFeedView.
    if (currentPosition >= feedDisplay.res.size()) {
      currentPosition = 0;
    }

  }

  /**
   * Applies feedDisplay to the header, pager, indicator, video and bottom bar; it runs from
   * initViews and again after loadFeed, so each step must be safe to repeat.
   */
  protected void bindFeedView() {

    // 图片处理
    if (itemHeights.size() > 0) {
      // Opens on the saved position and sets the header to that page's height at once, without
      // waiting for a scroll.
      viewPager.setCurrentItem(currentPosition);
      header.setHeight(itemHeights.get(currentPosition));
      // The "current / total" indicator appears only when there are at least two resources.
      if (itemHeights.size() > 1) {
        indicatorLayout.setVisibility(View.VISIBLE);
        indicatorCurrent.setText(String.valueOf(currentPosition + 1));
        indicatorTotal.setText(String.valueOf(itemHeights.size()));

      } else {
        indicatorLayout.setVisibility(View.GONE);
      }
    } else {
      indicatorLayout.setVisibility(View.GONE);
    }


    // 视频处理
    if (feedDisplay.res != null && feedDisplay.res.size() > 0 &&
            (feedDisplay.res.get(0).type == 1)) {
      // The video path is taken only when the first resource has type 1; the pager page for it
      // shows the cover.
      videoPlayer.setVisibility(View.VISIBLE);
      if (videoPlayer.getBackButton() != null) {
        videoPlayer.getBackButton().setVisibility(View.GONE); //默认不显示返回键
      }
      // Forces sound on in the shared PlayerManager each time this binds a video.
      PlayerManager.getInstance().setMuted(false);
      String url = feedDisplay.res.get(0).url;
      Logger.log("devuser1", Log.VERBOSE,
          "mFromType : " + sourceType);
      // The player is built only once, so a second bindFeedView after loadFeed does not restart
      // the video.
      if (!videoLoaded) {
        new VideoOptionsBuilder().setTouchGestureEnabled(true).setRotateViewAuto(true).setLockLand(false)
            .setAutoFullscreenBySize(true).setShowFullAnimation(false).
            setNeedLockFull(true).setUrl(url).setPlayPosition(0).setCacheWithPlay(false)
            .setCoverUrl(feedDisplay.res.get(0).cover)
            .setVideoCallback(new PlayerCallbackAdapter() {    //视频的相应的监听播放状态回调
              @Override
              public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // The controller starts disabled in initViews and is enabled only once the video
                // is prepared.
                playerController.setEnabled(true);
                videoPrepared = true;
              }

              @Override
              public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (playerController != null) {
                  playerController.restoreOrientation();
                }

                if (videoPlayer.getBackButton() != null) {
                  videoPlayer.getBackButton().setVisibility(View.GONE); //默认不显示返回键
                }
                if (videoPlayer.getFullscreenButton() != null) {
                  videoPlayer.getFullscreenButton().setVisibility(View.VISIBLE);
                }
              }

              @Override
              public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                if (videoPlayer.getFullscreenButton() != null) {
                  videoPlayer.getFullscreenButton().setVisibility(View.GONE);
                }
              }
            }).build(videoPlayer);
        // Loading happens always; auto start depends on NetworkUtil.canAutoPlay().
        if (NetworkUtil.canAutoPlay()) {
          videoPlayer.startPlay();
        }
        videoLoaded = true;
      }
      // The fullscreen click listener is set again on every bind, replacing the previous one.
      if (videoPlayer.getFullscreenButton() != null) videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          QAPMActionInstrumentation.onClickEventEnter(v, this);
          // Turns the screen first unless the controller already reports screen type 1, then
          // enters fullscreen.
          if (playerController.getScreenType() != 1) {
            playerController.toggleOrientation();
          }
          videoPlayer.startFullscreen();
          QAPMActionInstrumentation.onClickEventExit();
        }
      });
    }
    titleName.setText(feedDisplay.author_name);
    // false means the bar info is marked shown only for source 1 here; loadFeed calls it again
    // with true.
    updateBottomBar(false);
  }

  /**
   * Creates the views, wires the pager, comment list and toolbar, then binds feed data or waits
   * for it when only an id is known.
   */
  protected void initViews() {
    /**
     * 评论输入框
     */
    assessInputDialog = new AssessInutDialog(getContext());
    // Both dialogs are built here; the comment tips click opens commentInputDialog.
    commentInputDialog = new AssessInutDialog(getContext());
    header = (ExpandableHeader) rootView.findViewById(R.id.exp_header);
    videoPlayer = (StandardVideoPlayer) rootView.findViewById(R.id.video_view);
    loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);

    ImageView imgLoading = (ImageView) rootView.findViewById(R.id.loading_img);
    Glide.with(getContext()).load(R.drawable.common_loading_gif).into(imgLoading);
    playerController = new PlayerController(getActivity(), videoPlayer);
    // Disabled until the video's onPrepared callback enables it.
    playerController.setEnabled(false);
    expandableLayout = (ExpandableLayout) rootView.findViewById(R.id.exp_layout);
    viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
    indicatorLayout = (LinearLayout) rootView.findViewById(R.id.layout_indicator);
    indicatorCurrent = (TextView) rootView.findViewById(R.id.text_indicator_current);
    indicatorTotal = (TextView) rootView.findViewById(R.id.text_indicator_total);

    // The header collapses as the layout scrolls, and every scroll step calls onHeaderScroll to
    // fade the toolbar.
    expandableLayout.setUpWithHeader(header);
    expandableLayout.setOnLayoutScrollListener(new ExpandableLayout.OnLayoutScrollListener() {
      @Override
      public void onLayoutScroll(int pos) {
        onHeaderScroll(expandableLayout.isCollapsed(), pos);
      }
    });

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // 最后一个和最后一个的下一个不再动画
        if (position == itemHeights.size() - 1) {
          // The last page has no next page to blend toward, so its header height is left as is.
          return;
        }

        // 高度渐变效果，高度为 0 时使用第一项的高度
        float currentPart = (itemHeights.get(position) == 0 ? itemHeights.get(0) : itemHeights.get(position))
                * (1 - positionOffset);
        // Blends two page heights by scroll offset. Example: heights 936 and 1755 at offset 0.5
        // give (int)(468 + 877.5) = 1345. A height of 0 is replaced by the first page's height.
        int height = (int) (currentPart + (itemHeights.get(position + 1) == 0 ? itemHeights.get(0)
                : itemHeights.get(position + 1)) * positionOffset);
        header.setHeight(height);
      }

      @Override
      public void onPageSelected(int position) {
        QAPMActionInstrumentation.onPageSelectedEnter(position, this);
        // Kept in step with the pager so a later bindFeedView reopens on this page.
        currentPosition = position;
        indicatorCurrent.setText(String.valueOf(position + 1));
        indicatorTotal.setText(String.valueOf(feedDisplay.res.size()));
        QAPMActionInstrumentation.onPageSelectedExit();
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    // The context argument is not stored; pages read feedDisplay from this fragment when they are
    // built.
    imagePagerAdapter = new ImagePagerAdapter(BaseApplication.getContext());
    viewPager.setAdapter(imagePagerAdapter);

    bottomBar = (LinearLayout) rootView.findViewById(R.id.layout_bottom_bar);
    bottomBar.setClickable(true);
    bottomBar.setOnClickListener(this);
    likeCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_bottom_like_count);
    // The same listener is attached again in updateBottomBar after the checked state is set.
    likeCheckBox.setOnCheckedChangeListener(likeCheckListener);

    commentTips = (TextView) rootView.findViewById(R.id.text_comment_tips);
    commentTips.setClickable(true);
    commentTips.setOnClickListener(this);

    likeCountText = (TextView) rootView.findViewById(R.id.text_like_count);

    commentRecycler = (RecyclerView) rootView.findViewById(R.id.comment_recycler);
    // A layout manager that always reports vertical scrolling as possible.
    commentRecycler.setLayoutManager(new LinearLayoutManager(getActivity()) {
      @Override
      public boolean canScrollVertically() {
        return true;
      }
    });
    commentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Runs when the list can no longer scroll down; loadComments hides the loading layout
        // again if there is nothing new to request.
        if (!commentRecycler.canScrollVertically(1)) {
          Logger.log(TAG, 1, "mRecyclerComment scrolled bottom");
          loadingLayout.setVisibility(View.VISIBLE);
          loadComments();
        }
      }
    });

    // The adapter gets the current feedDisplay now and again after loadFeed replaces it.
    commentAdapter = new CommentAdapter(getActivity());
    commentAdapter.setFeedDisplay(feedDisplay);
    commentAdapter.setSender(commentCallback);
    commentRecycler.setAdapter(commentAdapter);

    initToolbar();
    // Source 3 has only an id, so binding waits for loadFeed, which also dismisses this dialog.
    if (sourceType != 3) {
      bindFeedView();
    } else {
      // 只有作品 id 时先显示加载框，等待详情返回
      showLoadingDialog(null, true);
    }
  }

  /**
   * 初始化Toolbar
   */
  protected void initToolbar() {
    // Finds the normal toolbar, a second white set of buttons, and the title views, then wires
    // them.
    toolbar = (LinearLayout) rootView.findViewById(R.id.layout_toolbar);
    toolbarWhite = (LinearLayout) rootView.findViewById(R.id.layout_toolbar_white);

    titleLeftBtn = (TextView) rootView.findViewById(R.id.ivTitleBtnLeft);
    titleLeftIconWhite = (ImageView) rootView.findViewById(R.id.ivTitleBtnLeftWhite);

    titleRightText = (TextView) rootView.findViewById(R.id.ivTitleBtnRightText);
    titleRightIconWhite = (ImageView) rootView.findViewById(R.id.ivTitleBtnRightTextWhite);

    titleNameUpLayout = (LinearLayout) rootView.findViewById(R.id.layout_title_name_up);
    titleName = (TextView) rootView.findViewById(R.id.ivTitleName);
    titleNameDown = (TextView) rootView.findViewById(R.id.ivTitleName_down);

    // 状态栏处理
    NotchUtils.adaptNotch(BaseApplication.getContext(),
        getActivity(), rootView.findViewById(R.id.view_notch));
    NotchUtils.adaptNotch(BaseApplication.getContext(),
        getActivity(), rootView.findViewById(R.id.view_notch_white));

    // 初始状态，背景透明
    setToolbarAlpha(0);

    // 设置上滑及偏移
    toolbar.post(new Runnable() {
      @Override
      public void run() {
        // Runs after layout, when the toolbar height is known; skipped when isBackAllowed() is
        // true by then.
        if (isBackAllowed()) {
          return;
        }
        // The toolbar height becomes the collapse margin and threshold, which onHeaderScroll uses
        // to work out the fade offset.
        expandableLayout.setMinMargin(toolbar.getHeight());
        expandableLayout.setThreshold(toolbar.getHeight());
        header.setThreshold(toolbar.getHeight());
        // Starts in fullscreen while the header is expanded; onHeaderScroll clears or sets this
        // again as the header moves.
        getActivity().getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
    });

    // The normal and white buttons share handlers in onClick: left buttons close, right buttons
    // share.
    titleLeftBtn.setClickable(true);
    titleLeftBtn.setOnClickListener(this);
    titleLeftIconWhite.setClickable(true);
    titleLeftIconWhite.setOnClickListener(this);

    titleRightText.setClickable(true);
    titleRightText.setOnClickListener(this);
    titleRightIconWhite.setClickable(true);
    titleRightIconWhite.setOnClickListener(this);
  }

  /**
   * 显示评论
   */
  protected void showComments(GetFeedCmtListRsp rsp) {
    // Rebuilds the whole list each time from the ordered ids, so ids removed from cmt_id disappear
    // even if their content stays in the map.
    comments.clear();
    // Row order follows cmt_id; the content comes from the cmt_content map by id.
    for (int i = 0; i < rsp.cmt_id.size(); i++) {
      String cmtid = rsp.cmt_id.get(i);
      CmtDisplay cmt = rsp.cmt_content.get(cmtid);
      CommentEntry en = new CommentEntry();
      en.commentId = cmtid;
      en.comment = cmt;
      comments.add(en);
    }

    commentAdapter.setItems(comments);
    commentAdapter.notifyDataSetChanged();
  }

  /**
   * One comment row: its id, its content, and a reported flag.
   */
  public class CommentEntry {
    public String commentId;
    public CmtDisplay comment;
    public boolean reported;
  }

  protected RecyclerView commentRecycler;

  protected TextView commentTips;

  /**
   * Server index of the next page to ask for; 0 before the first page, then the last reply's
   * next_index, shifted by local adds and deletes.
   */
  private int commentNextIndex;
  /**
   * Index of the request in flight, or -1; commentLoadedIndex is the last index that succeeded, or
   * -1.
   */
  int commentLoadingIndex = -1;
  int commentLoadedIndex = -1;

  private CommentAdapter commentAdapter;

  /**
   * 分页加载评论
   */
  protected void loadComments() {

    // Requests when nothing has loaded yet, the next index is 0, the total is 0, or more comments
    // remain. Example: after a reply with next_index 20 and total 45, 20 < 45 allows the next
    // page; next_index 45 ends paging.
    if (commentListRsp == null || commentNextIndex == 0 || commentListRsp.total_cnt == 0
            || commentNextIndex < commentListRsp.total_cnt) {
      // Skips an index already in flight or already loaded, so repeated bottom-scroll events send
      // one request per page.
      if (commentNextIndex == commentLoadingIndex || commentNextIndex == commentLoadedIndex) {
        Logger.log(TAG, 1, "reqComments isloading or loaded mindex=" + commentNextIndex + "loading=" + commentLoadingIndex
                + " loaded=" + commentLoadedIndex);
        loadingLayout.setVisibility(View.GONE);
        return;
      }
      GetFeedCmtListReq req = new GetFeedCmtListReq();
      req.feed_id = feedDisplay.id;
      req.index = commentNextIndex;
      req.count = 20;
      // Marks the page as in flight before sending; each page asks for 20 comments.
      commentLoadingIndex = commentNextIndex;
      WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_GetFeedCmtList"
              , req, GetFeedCmtListRsp.class, new WnsRequestListener() {
                @Override
                public void notifyResult(RequestFlags flags, int cmd, Object reqObj, Object rspObj) {
                  // Bookkeeping runs before the isBackAllowed check, so the indexes stay
                  // consistent even if the reply is dropped.
                  loadingLayout.setVisibility(View.GONE);
                  commentLoadingIndex = -1;
                  // Records the index that was just requested; commentNextIndex still holds it at
                  // this point and moves on only below.
                  commentLoadedIndex = commentNextIndex;

                  if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, Log.VERBOSE, "onUISuccess rspObj:" + rspObj);
                  }

                  if (isBackAllowed()) {
                    return;
                  }
                  if (reqObj instanceof GetFeedCmtListReq && rspObj instanceof GetFeedCmtListRsp) {
                    GetFeedCmtListRsp rsp = (GetFeedCmtListRsp) rspObj;
                    // The server's next_index drives the next request.
                    commentNextIndex = rsp.next_index;

                    // The first reply creates the merged response with empty containers so pages
                    // can be appended.
                    if (commentListRsp == null)

                    {
                      commentListRsp = new GetFeedCmtListRsp();
                      commentListRsp.cmt_id = new ArrayList<>();
                      commentListRsp.cmt_content = new HashMap<>();
                    }
                    // The total is taken from the newest reply; ids are appended in page order and
                    // content maps are merged by id.
                    commentListRsp.total_cnt = rsp.total_cnt;
                    commentListRsp.cmt_id.addAll(rsp.cmt_id);
                    commentListRsp.cmt_content.putAll(rsp.cmt_content);
                    // 展示评论
                    showComments(commentListRsp);
                  }
                }

                @Override
                public void notifyEvent(RequestFlags flags, int cmd, long retCode, String errMsg, Object attached) {
                  if (Logger.isDebugEnabled()) {
                    Logger.log(TAG, Log.VERBOSE, "onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
                  }
                  // A failed page clears only the in-flight mark, so the same index can be
                  // requested again on the next scroll.
                  loadingLayout.setVisibility(View.GONE);
                  commentLoadingIndex = -1;
                }

                @Override
                public int getStatus() {
                  return 0;
                }
              });

    } else {
      // No more pages; this branch can only run with commentListRsp set, since a null value takes
      // the request branch.
      Logger.log(TAG, 1, "reqComments index max return mindex=" + commentNextIndex +
              " total=" + commentListRsp.total_cnt);
      loadingLayout.setVisibility(View.GONE);
    }
  }

  /**
   * 编辑底部信息并显示
   */
  protected void updateBottomBar(boolean forceShow) {

    // Like text and checkbox come from feedDisplay; is_liked == 1 means checked.
    likeCountText.setText(FeedAdapter.getLikeLabel(feedDisplay));
    bottomBar.setVisibility(View.VISIBLE);
    // setChecked here does not send a like, because likeCheckListener ignores changes not made by
    // a press.
    likeCheckBox.setChecked(feedDisplay.is_liked == 1);
    likeCheckBox.setOnCheckedChangeListener(likeCheckListener);
    // bottomInfoShown is set only when forced or for source 1.
    if (forceShow || sourceType == 1) {
      bottomInfoShown = true;
      bottomBar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 根据feedId加载详情
   */
  protected void loadFeed(final String feedId) {

    // Final copy of the id, used to pick this feed out of the reply map.
    final String clickId = feedId;

    GetFeedDisplayReq req = new GetFeedDisplayReq();
    ArrayList<String> feeds = new ArrayList<>();
    feeds.add(feedId);
    req.feed_id = feeds;

    WnsRequestSender.getInstance().sendRequestJce(true, false,
            "cmshowar_srf_proxy.FeedOperation_GetFeedDisplay", req, GetFeedDisplayRsp.class, new WnsRequestListener() {
              @Override
              public void notifyResult(RequestFlags flags, int cmd, Object reqObj, Object rspObj) {
                if (Logger.isDebugEnabled()) {
                  Logger.log(TAG, Log.VERBOSE, "onUISuccess rspObj:" + rspObj);
                }
                if (isBackAllowed()) {
                  return;
                }
                if (reqObj instanceof GetFeedDisplayReq && rspObj instanceof GetFeedDisplayRsp) {
                  GetFeedDisplayRsp rsp = (GetFeedDisplayRsp) rspObj;
                  // The reply is a map from feed id to FeedDisplay; an id missing or mapped to
                  // null changes nothing.
                  if (rsp.feed.containsKey(clickId)) {
                    FeedDisplay af = rsp.feed.get(clickId);
                    if (af == null) {
                      return;
                    }
                    // A work with no resources gets a dialog that cannot be cancelled; its button
                    // calls registerToActivity.
                    if (af.res == null || af.res.size() <= 0) {
                      CustomDialogUtils.showNonCancelableDialog(getContext(), "提示",
                              "作品不存在或已删除！", null, getString(R.string.button_ok),
                              new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                  registerToActivity();
                                }
                              }, null);
                      return;
                    }
                    // 补充FeedDisplay
                    ArrayList<FeedRes> backup = feedDisplay.res;
                    // The server copy replaces feedDisplay, but the resource list already shown is
                    // kept unless only an id was known (source 3).
                    feedDisplay = af;
                    if (sourceType != 3) {
                      feedDisplay.res = backup;
                    }
                    // Order matters: heights first, then the pager count, then binding, which
                    // reads both.
                    computeItemHeights();
                    imagePagerAdapter.notifyDataSetChanged();
                    bindFeedView();
                    updateBottomBar(true);
                    // Closes the loading dialog opened in initViews for source 3.
                    dismissLoadingDialog();
                    commentAdapter.setFeedDisplay(feedDisplay);
                    commentAdapter.notifyDataSetChanged();
                  }
                } else {
                  Logger.error(TAG, Log.VERBOSE, "obj not correct");
                }
              }

              @Override
              public void notifyEvent(RequestFlags flags, int cmd, long retCode, String errMsg, Object attached) {
                if (Logger.isDebugEnabled()) {
                  Logger.log(TAG, Log.VERBOSE, "onUIFailed retCode:" + retCode + " errMsg:" + errMsg);
                }
              }

              @Override
              public int getStatus() {
                return 0;
              }
            });
  }

  /**
   * 滑动代码处理
   */
  protected void onHeaderScroll(boolean isCollapsed, int index) {
    if (isBackAllowed()) {
      return;
    }
    // offset = (threshold - topMargin + minMargin) / threshold, with both values set to the
    // toolbar height. Example with 150: topMargin 300 gives 0 (fully expanded), 150 gives 1
    // (collapsed), 225 gives 0.5.
    float offset = (float) (expandableLayout.getThreshold() - expandableLayout.getTopMargin()
            + expandableLayout.getMinMargin()) / expandableLayout.getThreshold();
    if (offset < 0) {
      offset = 0;
    }
    // Near 1 the header is collapsed: the status bar comes back and the white buttons hide; near 0
    // the reverse. Values between change only the alpha.
    if (offset > 0.999999f) {
      getActivity().getWindow().clearFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
      titleLeftIconWhite.setVisibility(View.INVISIBLE);
      titleRightIconWhite.setVisibility(View.INVISIBLE);
    } else if (offset < 0.000001f) {
      getActivity().getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      titleLeftIconWhite.setVisibility(View.VISIBLE);
      titleRightIconWhite.setVisibility(View.VISIBLE);
    }
    // The dark toolbar fades in as the white overlay buttons are no longer needed.
    setToolbarAlpha(offset);
  }

  /**
   * Fades the toolbar and its own buttons and title together; the white buttons are shown or
   * hidden in onHeaderScroll.
   */
  public void setToolbarAlpha(float alpha) {
    toolbar.setAlpha(alpha);
    titleLeftBtn.setAlpha(alpha);
    titleRightText.setAlpha(alpha);
    titleName.setAlpha(alpha);
  }

  protected LinearLayout bottomBar;

  protected TextView likeCountText;
  protected ViewPager viewPager;
  protected LinearLayout indicatorLayout;
  protected TextView indicatorCurrent;
  protected TextView indicatorTotal;
  protected ExpandableHeader header;

  protected ImagePagerAdapter imagePagerAdapter;

  protected ExpandableLayout expandableLayout;
  private StandardVideoPlayer videoPlayer;
  protected RelativeLayout loadingLayout;

  /**
   * Builds one ImageView per resource; each page view is also its own key for the pager.
   */
  protected class ImagePagerAdapter extends PagerAdapter {

    public ImagePagerAdapter(Context context) {

    }

    public int getCount() {
      // Zero pages until feedDisplay and its res list exist.
      return (feedDisplay == null || feedDisplay.res == null) ? 0 : feedDisplay.res.size();
    }

    public Object instantiateItem(ViewGroup container, final int position) {
      ImageView iv = new ImageView(container.getContext());
      iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
      // Integer.MIN_VALUE is Glide's marker for loading at the original image size.
      RequestOptions options = new RequestOptions().override(Integer.MIN_VALUE);
      // Video resources show only their cover image here; playback is in videoPlayer.
      if (feedDisplay.res.get(position).type == 1) {
        Glide.with(container.getContext())
            .load(feedDisplay.res.get(position).cover)
            .apply(options)
            .into(iv);
      } else {
        RequestBuilder<Drawable> fall = null;
        // Only the first page gets a thumbnail request shown while the full image loads, and only
        // when a thumbnail URL is set.
        if (position == 0 && !TextUtils.isEmpty(feedDisplay.res.get(position).thumbnail)) {
          fall = Glide.with(container.getContext())
              .load(feedDisplay.res.get(position).thumbnail);
        }
        if (fall != null) {
          Glide.with(container.getContext())
              .load(feedDisplay.res.get(position).url)
              .thumbnail(fall)
              .apply(options)
              .into(iv);
        } else {
          Glide.with(container.getContext())
              .load(feedDisplay.res.get(position).url)
              .apply(options)
              .into(iv);
        }
      }

      // Fills the whole page; CENTER_CROP above crops to fit.
      iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      container.addView(iv);

      iv.setClickable(true);
      iv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
          QAPMActionInstrumentation.onClickEventEnter(view, this);
          // Opens the full-window viewer with the whole feed and this page index.
          Intent intent = new Intent(getActivity(), WorksFullWndPreviewActivity.class);
          intent.putExtra("FeedDisplay", feedDisplay);
          intent.putExtra("position", position);
          ActivityOptionsCompat options;
          // The shared element name is "shareImage" plus the page index, for example
          // "shareImage2".
          options =
              ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "shareImage" + position);
          ActivityCompat.startActivity(getContext(), intent, options.toBundle());
          String fromPage = "ContentDetail";
          // Reports a detail click each time a page is tapped.
          ReportUtils.reportCommEvent("Discover", null,
              "ContentPage", fromPage, "clkDetail", null, getContentType(), feedDisplay.id, null, null, null, null);
          QAPMActionInstrumentation.onClickEventExit();
        }
      });
      return iv;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    /**
     * Matches because instantiateItem returns the ImageView itself.
     */
    public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0 == arg1;
    }
  }


  /**
   * Handles taps on the bottom like checkbox.
   */
  CompoundButton.OnCheckedChangeListener likeCheckListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // Changes not made by a press, such as setChecked in updateBottomBar, are ignored so they do
      // not send a like.
      if (!buttonView.isPressed()) {
        return;
      }
      // Without login the box is unchecked again and nothing is sent.
      if (!AccountManager.getInstance().ensureLogin()) {
        buttonView.setChecked(false);
        return;
      }
      // Only the bottom like checkbox sends; the like count is changed in onUpdateCount, not here.
      int id = buttonView.getId();
      if (id == R.id.checkbox_bottom_like_count) {
          sendLike(isChecked);
      }
    }
  };

  @Override
  public void onClick(View view) {
    QAPMActionInstrumentation.onClickEventEnter(view, this);
    // The title, share and comment buttons are handled here; any other view id falls to default.
    switch (view.getId()) {
      case R.id.ivTitleBtnLeft:
      case R.id.ivTitleBtnLeftWhite: {
        // Both left buttons, normal and white, close the page the same way.
        registerToActivity();
        break;
      }
      case R.id.ivTitleBtnRightText:
      case R.id.ivTitleBtnRightTextWhite: {

        // Share uses the current feedDisplay and createTime.
        ShareFeedsDialog dialog = new ShareFeedsDialog(getActivity());
        dialog.setFeedData(feedDisplay, createTime);
        dialog.show();
        ReportUtils.reportCommEvent("Discover", null,
            "ContentPage", null, null, null, "clkaction", null, null, null, null, null, null, null);
        break;
      }
      case R.id.text_comment_tips: {
        // This path returns early, so it ends the instrumented click itself; the other paths reach
        // the exit at the end.
        if (!AccountManager.getInstance().ensureLogin()) {
          QAPMActionInstrumentation.onClickEventExit();
          return;
        }

        if (feedDisplay == null) {
          break;
        }

        // The dialog gets the latest comment total, which may have changed since the feed loaded.
        if (commentListRsp != null) {
          feedDisplay.cmt_cnt = commentListRsp.total_cnt;
        }

        commentInputDialog.setFeedDisplay(feedDisplay).setFromType(feedFromType).show();
        break;
      }

      default:
        break;
    }
    QAPMActionInstrumentation.onClickEventExit();
  }

  /**
   * 底部点赞数
   */
  protected void updateLikeCount(boolean like) {
    // Moves the count by one either way and never below 0. Example: 0 then unlike gives -1,
    // clamped to 0, and the text is hidden.
    if (like) {
      feedDisplay.like_cnt++;
    } else {
      feedDisplay.like_cnt--;
    }
    if (feedDisplay.like_cnt < 0) {
      feedDisplay.like_cnt = 0;
    }
    // A positive count is shown in the CountFormatter form; zero hides the label.
    if (feedDisplay.like_cnt > 0) {
      likeCountText.setText(CountFormatter.format(feedDisplay.like_cnt));
      likeCountText.setVisibility(View.VISIBLE);
    } else {
      likeCountText.setText("");
      likeCountText.setVisibility(View.GONE);
    }
  }

  // 点赞并上报
  protected void sendLike(boolean like) {
    // Action 1 likes and 2 unlikes.
    int action = like ? 1 : 2;
    FeedOperationUtils.interactWithFeed(getContext(), action, feedDisplay.id,
            feedDisplay.author_id, createTime);

    String fromType = "ContentPage";
    String fromAction = "LikeBtn";
    // The report event is "clkLike" or "cancelLike" to match the action, with the author id as
    // extra 1.
    ReportUtils.reportCommEventWithCallback("Discover", null,
            fromType, fromAction, null, String.valueOf(reportFromType(feedFromType)), like ? "clkLike" : "cancelLike", null,
            getContentType(),
            feedDisplay.id, null, null, new ReportUtils.ExtraParams().putExtra(
                    1, feedDisplay.author_id));
  }


  /**
   * 收藏数量
   */
  protected void updateCollectCount(boolean collect) {
    // Same step-by-one and floor-at-zero rule as likes, but with no view to update.
    if (collect) {
      feedDisplay.collect_cnt++;
    } else {
      feedDisplay.collect_cnt--;
    }
    if (feedDisplay.collect_cnt < 0) {
      feedDisplay.collect_cnt = 0;
    }
  }

  // 处理作品相关的更新事件
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onUpdateCount(final FeedActionEvent event) {
    // Actions 1 to 9 apply only when the event is for this feed; follow actions 10 and 11 are
    // checked after, for any feed.
    if (this.feedDisplay.id.equals(event.feedId)) {
      // 1 and 2 raise or lower the like count; 3 and 4 do the same for the collect count.
      if (event.action == 1
              || event.action == 2) {
        updateLikeCount(event.action == 1);
      } else if (event.action == 3
          || event.action == 4) {
        updateCollectCount(event.action == 3);
      } else if (event.action == 5) {
        // Action 5 adds a comment: it goes to the head of the id list, its content is stored, and
        // the total comes from the event.
        commentCount++;
        if (commentListRsp == null) {
          commentListRsp = new GetFeedCmtListRsp();
          commentListRsp.cmt_id = new ArrayList<>();
          commentListRsp.cmt_content = new HashMap<>();
        }

        commentListRsp.total_cnt = event.count;
        // Moves the next page offset up by one to match the comment added at the head.
        commentNextIndex++;

        commentListRsp.cmt_id.add(0, event.comment.id);
        commentListRsp.cmt_content.put(event.comment.id, event.comment);
        showComments(commentListRsp);
      } else if (event.action == 6) {
        if (commentListRsp == null) {
          return;
        }
        // Walks from the end so removing an item does not skip the next one; every id equal to the
        // event's commentId is removed.
        for (int i = commentListRsp.cmt_id.size() - 1; i >= 0; i--) {
          if (i < commentListRsp.cmt_id.size() && commentListRsp.cmt_id.get(i).equals(
                  event.commentId)) {
            commentListRsp.cmt_id.remove(i);
          }
        }
        // Lowers the feed's comment count and the next page offset by one, and takes the total
        // from the event.
        feedDisplay.cmt_cnt--;
        commentNextIndex--;
        commentListRsp.total_cnt = event.count;
        showComments(commentListRsp);
      } else if (event.action == 7) {
        // 评论的点赞状态变化
        if (commentListRsp == null) {
          return;
        }
        // Action 7 copies the like count and like state onto the first row whose id matches, then
        // stops.
        for (int i = 0; i < comments.size(); i++) {
          if (event.comment != null && comments.get(i).commentId.equals(event.comment.id)) {
            comments.get(i).comment.like_cnt = event.comment.like_cnt;
            comments.get(i).comment.is_liked = event.comment.is_liked;
            commentAdapter.notifyDataSetChanged();
            break;
          }
        }
      } else if (event.action == 9) {
        // Action 9 closes the page when its createTime matches this page's, and stops handling.
        if (this.createTime == event.createTime) {
          registerToActivity();
        }
        return;
      }
    }
    // 关注或取消关注
    if (event.action == 10
        || event.action == 11) {
      // Sets is_follow from the action (10 gives 1, 11 gives 0) when author_id contains the
      // event's uid, then refreshes the comment header.
      if (feedDisplay != null && (feedDisplay.author_id != null && feedDisplay.author_id.contains(event.uid))) {
        feedDisplay.is_follow = event.action == 10 ? 1 : 0;
        commentAdapter.refreshHeader();
      }
    }
  }

  /**
   * Returns null with no feed or no resources, "1" when the first resource has type 1, otherwise
   * "0".
   */
  private String getContentType() {
    String videoType = null;
    if (feedDisplay == null) {
      return null;
    }
    if (feedDisplay.res != null && feedDisplay.res.size() > 0) {
      videoType = "0";
      if (feedDisplay.res.get(0).type == 1) {
        videoType = "1";
      }
    }
    return videoType;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // QAPM tracing starts before the base onCreate and ends after it.
    QAPMTraceEngine.startTracingInFragment(this.getClass().getName());
    super.onCreate(savedInstanceState);
    QAPMFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
  }
}
