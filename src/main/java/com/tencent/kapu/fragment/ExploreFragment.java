/*
 * Runs a screen that shows recommended strangers one at a time. reqRecommendUserList pages through
 * the recommendation list with a cursor and queues users in recmdUserList, and fetchUserInfos
 * stores each user's profile JSON in userInfoMap. A 500 ms msgTimer chain on uiHandler waits until
 * the head of the queue has a profile, makes it recmdUser, binds it to the header and
 * UserInfoView, and resolves its role, dress and room resources through downloadData. When
 * onDownloadFinished has both the avatar and room results, it dispatches
 * "RecommendStrangerShowHome" through FollowStateManager; the "RecommendStrangerComplete" event
 * that comes back hides the loader, acks the user and resolves the next queued one ahead of time.
 * The shared per-user state is recmdUser with the avatarDownloaded and roomDownloaded flags, which
 * startExplore, onNoRecmdFound and the timer reset. initViews must run before onEnterExplore, and
 * exitExplore undoes what onEnterExplore registers.
 */
package com.tencent.kapu.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.event.FollowStateManager;
import com.tencent.event.handler.BaseObserver;
import com.tencent.util.net.NetworkUtil;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.TakePhotoActivity;
import com.tencent.kapu.adapter.FeedOperationUtils;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.feeds.view.CircleImageView;
import com.tencent.kapu.music.KapuMusicPlayer;
import com.tencent.kapu.music.MusicInfo;
import com.tencent.kapu.presenter.viewImp.UserExpandHeader;
import com.tencent.kapu.presenter.viewImp.UserExpandLayout;
import com.tencent.kapu.presenter.viewImp.UserInfoView;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.NotchUtils;
import com.tencent.view.ExpandableLayout;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import proto.cmshow.recmd.model.AckRequest;
import proto.cmshow.recmd.model.AckResponse;
import proto.cmshow.recmd.model.RecmdListRequest;
import proto.cmshow.recmd.model.RecmdListResponse;
import proto.cmshow.recmd.model.RecommendTag;
import proto.cmshow.recmd.model.RecommendUser;
import proto.cmshow.recmd.model.SayHelloRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@QAPMInstrumented
public class ExploreFragment extends BaseUnityFragment implements
        View.OnClickListener {
    /**
     * onDownloadFinished picks an index with Random.nextInt(5), which yields 0 to 4, and sends the
     * entry at that index as the "actionId" of each show-home event.
     */
    private static final int[] ACTION_IDS = { 3000142,
            3000141, 3000140, 3000135, 3000136, 3000137, };
    /**
     * Message codes handled by uiHandler: msgTimer drives the wait for a stranger, msgResultsReady
     * follows the completion event, and the two cover codes show or fade out unityCover.
     */
    protected final int msgTimer = 1;
    protected final int msgResultsReady = 2;
    protected final int msgShowCover = 3;
    protected final int msgHideCover = 4;
    // 体验探索模式定时器
    protected int timerCount = 0;
    /**
     * Ticks up to this count only re-arm the timer, so at 500 ms per tick the first attempt to
     * pick a stranger happens on tick 3, about 1.5 s after startExplore.
     */
    protected final int minWaitTicks = 2;
    /**
     * The tick that exceeds this count, tick 21 at about 10.5 s after startExplore, ends the wait
     * through onNoRecmdFound.
     */
    protected final int maxWaitTicks = 20;
    protected static final String TAG = "ExploreFragment";
    /**
     * Stranger currently being shown; it is null from startExplore until the timer picks the head
     * of the queue, and onDownloadFinished ignores results for any other uid.
     */
    protected RecommendUser recmdUser;
    private static final String RECOMMEND_USER_APPEAR = "appear";
    private static final String RECOMMEND_USER_DISAPPEAR = "disappear";
    private static final String RECOMMEND_USER_RESUME = "resume";
    protected View unityCover;
    protected RelativeLayout centerLayout;
    protected RelativeLayout iconsLayout;
    protected LinearLayout tipsLayout;
    protected FrameLayout unityContainer;
    private UserExpandHeader expandHeader;
    private UserExpandLayout expandLayout;
    private UserInfoView userInfoView;
    private RelativeLayout headerMask;
    private CircleImageView headerAvatar;
    private TextView headerNick;
    private TextView headerFollow;
    private RelativeLayout actionBar;
    private RelativeLayout nextLayout;
    private RelativeLayout refreshLayout;
    private RelativeLayout refreshLoadLayout;
    protected JSONArray dressArray;
    protected String faceDataUrl;
    protected List<KapuRscItem> roomResItems;
    protected ObjectAnimator alphaAnimator;
    protected ObjectAnimator floatAnimator;
    /**
     * Profile JSON per uid, filled by the fetchUserInfos responses; the timer only picks a queued
     * user once its uid is a key here.
     */
    protected HashMap<String, JSONObject> userInfoMap = new HashMap<>();
    /**
     * Queue of strangers still to show; the timer removes index 0 when it shows it, and
     * msgResultsReady resolves the resources of index 0 ahead of time.
     */
    protected ArrayList<RecommendUser> recmdUserList = new ArrayList<>();
    /**
     * Seq of the last user in the most recent list response, sent as the cursor of the next page
     * request; it is 0 for the first request.
     */
    private long recmdCursor = 0L;
    /**
     * Collapsed header height, set in initViews to screenWidth * 13 / 28; with a 1080 px wide
     * screen that is 14040 / 28, which integer division makes 501 px.
     */
    private int headerHeight;
    private static final int USERINFO_STATE_CLOSE = 1;
    private static final int USERINFO_STATE_OPEN = 2;
    /**
     * Becomes OPEN only when the layout scroll listener sees the header scrolled within 69 dp of
     * headerHeight; onHeaderPinned dims and pauses only in that state.
     */
    private int userInfoState = USERINFO_STATE_CLOSE;
    /**
     * Set by onDownloadFinished for type 1 and type 2 results of recmdUser; when both are true,
     * polling stops and the show-home event is sent.
     */
    protected boolean avatarDownloaded = false;
    protected boolean roomDownloaded = false;
    protected boolean dataPending = false;
    /**
     * Set in onActivityCreated so onUserVisibleChanged does nothing until the views it uses exist.
     */
    protected boolean activityCreated = false;

    protected KapuMusicPlayer musicPlayer = new KapuMusicPlayer();
    /**
     * False only while this fragment has paused the host player from onHeaderPinned; resumeUnity
     * resumes the player only in that case.
     */
    private boolean unityRunning = true;
    /**
     * Set in onDestroy and read by the runnable that onEnterExplore posts, so startExplore does
     * not run for a destroyed fragment.
     */
    private boolean viewDestroyed;
    /**
     * Makes the "clickStart" report happen once per fragment instance, on the first startExplore.
     */
    private boolean firstExplore;
    /**
     * Latest volume fade from animateVolume; loadMusicBox cancels it before stopping the player
     * and setting the volume to 1.0, so an old fade cannot change the new stranger's volume.
     */
    protected ValueAnimator volumeAnimator;
    private ImageView loadingView;
    private Animation loadingAnimation;
    private String currentUid;
    /**
     * Time of the last completion event; the next startExplore reports the elapsed time as
     * "timestrangerPage" and sets it back to zero.
     */
    private long recmdCompleteTime;
    /**
     * Built in initViews and attached to userInfoView by bindUserInfo; the next and refresh clicks
     * detach it by passing null.
     */
    private UserInfoView.HeaderListener headerCallback;
    /**
     * Touch state of headerTouchListener: the Y of the last handled event and whether a pull-down
     * drag is in progress.
     */
    private float touchStartY;
    private boolean dragging;
    /**
     * Start of the current stay-time measurement; each "stayTime" report sets it to zero, and
     * onPause reports only when it is nonzero, so exitExplore followed by onPause reports once.
     */
    private long resumeTime;

    /**
     * Bound to the main looper, so every message, including the timer ticks, is handled on the UI
     * thread; the callback returns false in each case, so the Handler's own handleMessage runs as
     * well.
     */
    protected Handler uiHandler = new Handler(Looper.getMainLooper(),
            new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    // Returning here drops the message without re-arming, so a pending timer chain
                    // ends.
                    if (isBackAllowed()) {
                        return false;
                    }
                    switch (msg.what) {
                    // Asks the host player to hide the bubble for currentUid; the result of the
                    // "CmMsg.BubbleHide" callback is only logged.
                    case 256:
                        try {
                            JSONObject object = new JSONObject();
                            object.put("uid", currentUid);
                            CmShowUnityPlayer player2 = getHostUnityPlayer();
                            if (null != player2) {
                                player2.sendMessageToUnityWithCallback(
                                        "Bubble_Hide", object,
                                        new CmShowUnityPlayer.UnityCallback() {
                                            @Override
                                            public void onCommand(String id,
                                                    String msg) {
                                                if ("CmMsg.BubbleHide"
                                                        .equals(id)) {
                                                    Logger.warn(TAG, 1,
                                                            "[bubbleHide] result=",
                                                            msg);
                                                }
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, 1, e);
                        }
                        break;
                    case msgTimer:
                        // Ticks 1 and 2 only re-arm; from tick 3 each tick tries to pick a
                        // stranger and re-arms until both download flags are set; tick 21 gives
                        // up.
                        timerCount++;
                        if (timerCount > maxWaitTicks) {
                            onNoRecmdFound();
                        } else if (timerCount <= minWaitTicks) {
                            uiHandler.sendEmptyMessageDelayed(msgTimer, 500);
                        } else {
                            Logger.info(TAG, 1, "handleMessage mTimerCount:"
                                    + timerCount
                                    + " mIsCurUserAvatarDownloadFinished:"
                                    + avatarDownloaded
                                    + " mIsCurUserRoomDownloadFinished:"
                                    + roomDownloaded
                                    + " mIsCurUserRoomDownloadFinished:"
                                    + roomDownloaded);
                            // A queued user is picked only when no stranger is shown and the
                            // head's profile has arrived; otherwise the tick re-arms and checks
                            // again 500 ms later.
                            if (recmdUser == null && recmdUserList.size() > 0
                                    && userInfoMap.containsKey(recmdUserList.get(0).getUid())) {
                                recmdUser = recmdUserList.get(0);
                                // The previous stranger's results are cleared before downloadData
                                // so they cannot satisfy the both-flags check for the new one.
                                resetState();
                                dressArray = null;
                                roomResItems = null;
                                faceDataUrl = null;
                                dataPending = false;
                                avatarDownloaded = false;
                                roomDownloaded = false;
                                bindUserInfo(userInfoMap.get(recmdUser.getUid()));
                                // downloadData calls onDownloadFinished synchronously, so both
                                // flags may already be true when it returns; then msgTimer has
                                // been removed and the check below does not re-arm. If
                                // downloadData returns false, the flags stay false and the chain
                                // runs until tick 21.
                                downloadData(recmdUser.getUid(),
                                        userInfoMap.get(recmdUser.getUid()), false);
                                // Removed only after the download started, so index 0 now refers
                                // to the next stranger, which msgResultsReady resolves ahead of
                                // time.
                                recmdUserList.remove(0);
                                // Refills the queue when three or fewer remain; for example, after
                                // 7 of a page of 10 have been shown, 3 remain and the next page is
                                // requested from recmdCursor.
                                if(recmdUserList.size()<=3){
                                    reqRecommendUserList(recmdCursor);
                                }
                            }

                            // Re-arms while no stranger is picked or either result is missing;
                            // once both flags are set the chain stops here.
                            if (recmdUser == null || !avatarDownloaded
                                    || !roomDownloaded) {
                                uiHandler.sendEmptyMessageDelayed(msgTimer,
                                        500);
                            }
                        }
                        break;
                    // Follows the completion event: the float animator stops, the loader hides,
                    // the shown user is acked and the next queued user's resources are resolved
                    // with isPreDownload true. When that uid differs from recmdUser's, the
                    // onDownloadFinished calls it makes return at the uid check, so the shown
                    // stranger's flags are untouched.
                    case msgResultsReady:
                        if (floatAnimator != null && floatAnimator.isRunning()) {
                            floatAnimator.cancel();
                        }
                        hideLoading();
                        ackRecommendUser(recmdUser);
                        if(recmdUserList.size()>0){
                            RecommendUser userInfo = recmdUserList.get(0);
                            if (userInfo != null) {
                                downloadData(userInfo.getUid(), userInfoMap.get(userInfo.getUid()), true);
                            }
                        }
                        break;
                    case msgShowCover:
                        // The cover is shown at once; onUserVisibleChanged delays this message by
                        // 300 ms.
                        unityCover.setVisibility(View.VISIBLE);
                        break;
                    case msgHideCover:
                        // Fades the cover out over 300 ms; the end listener hides it and sets
                        // alpha back to 1 so the next msgShowCover shows it fully opaque.
                        ObjectAnimator anim = ObjectAnimator.ofFloat(unityCover, "alpha", 1.0f, 0f);
                        anim.setDuration(300);
                        anim.start();
                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(isBackAllowed()){
                                    return;
                                }
                                unityCover.setVisibility(View.GONE);
                                unityCover.setAlpha(1.0f);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        break;
                    default:
                        break;
                    }
                    return false;
                }
            });

    /**
     * Added to FollowStateManager in onEnterExplore and removed in exitExplore; the event names it
     * handles are added by registerEvents. Each event is ignored when isBackAllowed() is true.
     */
    protected BaseObserver messageObserver = new BaseObserver() {

        @Override
        public void onEvent(
                String event, JSONObject data) {
            if (isBackAllowed()) {
                return;
            }
            Logger.info(TAG, 1, "mMsgObserver doNotifyEvent event:" + event + " data:" + data);
            // A room item click on the "Home_Stranger" page opens the shown stranger's profile,
            // except for "MoodBoard" items; without a recmdUser nothing happens.
            if ("RoomItemClick".equals(event)) {
                if (data != null) {
                    String type = data.optString("Page");
                    if ("Home_Stranger".equals(type)) {
                        String action = data.optString("ItemType");
                        if (!"MoodBoard".equals(action)) {
                            if (recmdUser != null) {
                                ProfileNavigator.openUserProfile(getContext(),
                                        recmdUser.getUid(), "Discover");
                                ReportUtils.reportCommEventWithCallback("findStranger", null,
                                        "findStrangerPage", null, null, null,
                                        "clickHome", null, null,
                                        recmdUser.getUid(), null, null, null);
                            }
                        }
                    }
                }
            } else if ("RecommendStrangerComplete".equals(event)) {

                // The results work is posted as msgResultsReady instead of running inline; pending
                // message 255 is removed and the time is kept for startExplore's
                // "timestrangerPage" report.
                uiHandler.sendEmptyMessage(msgResultsReady);
                uiHandler.removeMessages(255);
                recmdCompleteTime = System.currentTimeMillis();
                JSONObject jsonObject;
                // Photo frames are loaded from the scenes in the profile of the user bound to
                // userInfoView.
                if (userInfoView != null && userInfoView.getUserInfo() != null) {
                    jsonObject = userInfoMap.get(userInfoView.getUserInfo().uid);
                    loadPhoto(jsonObject.optJSONArray("scenes"));
                }
                ReportUtils.reportCommEventWithCallback("findStranger",
                        null,
                        "newFindStrangerPage",
                        null, null, null,
                        "strangerPageView",
                        null, null, recmdUser != null ? recmdUser.getUid() : "", null,
                        null, null);
            } else if ("ControlClientMusicPlay".equals(event) && getUserVisibleHint()) {
                if (data == null) {
                    Logger.debug(TAG, 2, "ControlClientMusicPlay, data == null");
                    return;
                }
                int status = data.optInt("action");
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "ControlClientMusicPlay, status:"
                            + status);
                }
                if (!musicPlayer.isPlayable()) {
                    Logger.info(TAG, 2,
                            "ControlClientMusicPlay NOT allow to play music.");
                    return;
                }
                if (status == 1) {// 播放
                    musicPlayer.playMusic();
                } else if (status == 2) {// 暂停
                    musicPlayer.pauseMusic();
                } else if (status == 3) {// 停止
                    musicPlayer.stopMusic();
                }
            } else if ("ControlClientMusicVolume".equals(event)) {
                if (data == null) {
                    Logger.debug(TAG, 2, "ControlClientMusicVolume, data == null");
                    return;
                }
                int type = data.optInt("type");
                int duration = data.optInt("duration");
                int from = data.optInt("from");
                int to = data.optInt("to");
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "ControlClientMusicVolume, type:"
                            + type + " duration:" + duration + " from:" + from
                            + " to:" + to);
                }
                if (type == 0) {
                    if (to >= 0 && to <= 100) {
                        musicPlayer.setVolume(to/100.0f);
                    }
                } else if (type == 1) {
                    if (duration > 0 && to >= 0 && to <= 100 && from >= 0 && from <= 100) {
                        animateVolume(duration, from, to);
                    }
                }
            }
        }
    };
    /**
     * Header height that a pull-down drag grows from; it starts at 69 dp and ACTION_UP sets it
     * back to 69 dp for the next gesture.
     */
    private int dragStartHeight = ProfileNavigator.dpToPx(69.0F);
    /**
     * Attached to headerMask in initViews; a downward drag on the dimmed header shrinks the view
     * back toward headerHeight and closes the user info.
     */
    View.OnTouchListener headerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchStartY = event.getY();
            }

            // A drag starts once a move is more than 100 px below touchStartY and then continues
            // on every move. Because touchStartY is updated each time, deltaY is the step since
            // the last move: at density 3, 69 dp is 207 px, a first move of 120 px gives 327, and
            // a next move of 30 px gives 357, as long as each stays below headerHeight.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float y = event.getY();
                float deltaY = y - touchStartY;
                if (deltaY > 100 || dragging) {

                    headerMask.setVisibility(View.GONE);
                    userInfoView.scrollToTop();
                    userInfoView.setHeaderViewState(false);
                    dragging = true;
                    float nextHeight = dragStartHeight + deltaY;
                    if(nextHeight<headerHeight) {
                        expandHeader.setHeight((int) nextHeight);
                        expandLayout.updateExpandState((int) nextHeight);
                        dragStartHeight = (int) nextHeight;
                    }
                    touchStartY = y;
                    // During a drag the listener returns false, so the move also goes on to the
                    // view's own touch handling.
                    return false;
                }
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Releasing after a drag animates the header from the dragged height back to
                // headerHeight, resumes the host player and marks the user info closed.
                if (dragging) {
                    animateHeaderBack(dragStartHeight);
                    resumeUnity();
                    userInfoView.collapse();
                    userInfoState = USERINFO_STATE_CLOSE;
                }
                dragStartHeight = ProfileNavigator.dpToPx(69.0F);
                dragging = false;
            }
            // Returning true consumes ACTION_DOWN, which keeps the rest of the gesture coming to
            // this listener.
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The QAPM calls bracket the base lifecycle call to time it; they do not change the
        // fragment's behavior.
        QAPMTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        QAPMFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.tencent.kapu.fragment.ExploreFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_explore,
                null);
        // pageId is set here and again in onActivityCreated, before onEnterExplore passes
        // getPageKey() to the host player.
        pageId = TAG;
        QAPMFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), container, "com.tencent.kapu.fragment.ExploreFragment");
        return rootView;
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.tencent.kapu.fragment.ExploreFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.tencent.kapu.fragment.ExploreFragment");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.debug(TAG, 2, "onActivityCreated");
        // initViews must come before onEnterExplore, which uses unityContainer, loadingView and
        // the header views that initViews binds.
        activityCreated = true;
        pageId = TAG;
        registerEvents();
        initViews();
        // onEnterExplore starts the explore, which asks for the list while the queue is empty: a second
        // request here would queue each stranger twice (a lone stranger then shows again and again).
        onEnterExplore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Read by the runnable that onEnterExplore posts through the host player, which may run
        // after the fragment is destroyed.
        viewDestroyed = true;
    }

    /**
     * Only names the events; delivery starts when onEnterExplore adds messageObserver to
     * FollowStateManager.
     */
    private void registerEvents() {
        messageObserver.addEventName("RecommendStrangerComplete");
        messageObserver.addEventName("ControlClientMusicPlay");
        messageObserver.addEventName("ControlClientMusicVolume");
        messageObserver.addEventName("RoomItemClick");
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.tencent.kapu.fragment.ExploreFragment");
        super.onResume();
        Logger.info(TAG, 2, "ExploreFragment onResume + getUserVisibleHint:" + getUserVisibleHint());
        // Music resumes only when the page is visible and a stranger is shown, since the playlist
        // belongs to recmdUser.
        if (getUserVisibleHint() && recmdUser != null) {
            musicPlayer.playMusic();
        }
        resumeTime = System.currentTimeMillis();
        QAPMFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.tencent.kapu.fragment.ExploreFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), isHidden());
        super.onPause();
        // When isBackAllowed() is true the whole explore session is torn down, which also sends
        // its own "stayTime" report and sets resumeTime to zero.
        if (isBackAllowed()) {
            exitExplore();
        }
        // The extra 2 holds the milliseconds since resumeTime; a pause 30 500 ms after the resume
        // sends "30500".
        if (resumeTime != 0) {
            ReportUtils.reportCommEventWithCallback("findStranger", null, "newFindStrangerPage", null, null, null,
                    "stayTime", null, null,
                    recmdUser != null ? recmdUser.getUid() : "", null, null, new ReportUtils.ExtraParams()
                            .putExtra(2, String.valueOf(System.currentTimeMillis() - resumeTime)));
            resumeTime = 0;
        }
        if (recmdUser != null) {
            musicPlayer.pauseMusic();
        }
    }

    /**
     * Each branch runs only when getUserVisibleHint() and isVisibleToUser differ, and super is
     * called only after both branches.
     */
    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        if (!activityCreated) {
            return;
        }
        Logger.info(TAG, 1, "setUserVisibleHint:" + this
                + " isVisibleToUser:" + isVisibleToUser
                + " getUserVisibleHint:" + getUserVisibleHint());
        if (getUserVisibleHint() && !isVisibleToUser) {
            // Both cover messages are removed first so a show or fade queued by a quick earlier
            // toggle cannot act after this one; the cover then shows after 300 ms.
            uiHandler.removeMessages(msgShowCover);
            uiHandler.removeMessages(msgHideCover);
            uiHandler.sendEmptyMessageDelayed(msgShowCover, 300);
            sendRecmdDisappear();
            if (recmdUser != null) {
                musicPlayer.pauseMusic();
            }
        } else if (!getUserVisibleHint() && isVisibleToUser) {
            uiHandler.removeMessages(msgShowCover);
            uiHandler.removeMessages(msgHideCover);
            // The fade is queued only when the cover is showing, 500 ms after the page becomes
            // visible again.
            if (unityCover.getVisibility() == View.VISIBLE) {
                uiHandler.sendEmptyMessageDelayed(msgHideCover, 500);
            }
            sendRecmdResume();
        }
        super.onUserVisibleChanged(isVisibleToUser);
    }

    /**
     * Tells listeners of "RecommendStranger" that the explore page appeared; it runs only with an
     * activity and a host player, and errors are logged. sendRecmdDisappear and sendRecmdResume
     * send the same event with the other two types.
     */
    protected void sendRecmdAppear() {
        if (activity == null) {
            return;
        }
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("eventName", "RecommendStranger");
                object.put("type", RECOMMEND_USER_APPEAR);
                FollowStateManager.getInstance().dispatchEvent(
                        "RecommendStranger", object);
            } catch (Throwable e) {
                Logger.error(TAG, 1, "switchExploreMode" + e);
            }
        }
    }

    protected void sendRecmdDisappear() {
        if (activity == null) {
            return;
        }
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("eventName", "RecommendStranger");
                object.put("type", RECOMMEND_USER_DISAPPEAR);
                FollowStateManager.getInstance().dispatchEvent(
                        "RecommendStranger", object);
            } catch (Throwable e) {
                Logger.error(TAG, 1, "clearExploreMode" + e);
            }
        }
    }

    protected void sendRecmdResume() {
        if (activity == null) {
            return;
        }
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("eventName", "RecommendStranger");
                object.put("type", RECOMMEND_USER_RESUME);
                FollowStateManager.getInstance().dispatchEvent(
                        "RecommendStranger", object);
            } catch (Throwable e) {
                Logger.error(TAG, 1, "resumeExploreMode" + e);
            }
        }
    }

    /**
     * Collects the two results for a stranger: type 1 carries the face URL and dress ids, type 2
     * the room resources. downloadData calls it directly, once per type.
     */
    protected void onDownloadFinished(final String uid, final JSONObject object,
            int downloadType, boolean isSuccess, String url,
            JSONArray dressArray, List<KapuRscItem> roomResItemList) {
        Logger.info(TAG, 1, "onDownloadFinished uid:" + uid
                + " downloadType:" + downloadType + " isSuccess:" + isSuccess
                + " dressArray:" + dressArray + " mCurRecmdUserInfo:"
                + recmdUser + " roomResItemList:" + roomResItemList);

        // Results for any uid but the shown stranger's are dropped, which is where calls for the
        // ahead-of-time download end.
        if (isBackAllowed() || recmdUser == null
                || recmdUser.getUid() == null
                || !recmdUser.getUid().equals(uid)) {
            return;
        }

        if (downloadType == 1) {
            this.faceDataUrl = url;
            this.dressArray = dressArray;
            avatarDownloaded = true;
        } else if (downloadType == 2) {
            this.roomResItems = roomResItemList;
            roomDownloaded = true;
        }

        // A failed avatar result stops the timer and posts the no-stranger state; the room flag is
        // not needed then.
        if (downloadType == 1 && !isSuccess) {
            uiHandler.removeMessages(msgTimer);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isBackAllowed()) {
                        return;
                    }
                    onNoRecmdFound();
                }
            });

            return;
        }

        // Both results present: the timer stops and the show-home event is built in a posted
        // runnable, which checks isBackAllowed() again because the fragment may have changed by
        // the time it runs.
        if (this.avatarDownloaded && this.roomDownloaded) {
            uiHandler.removeMessages(msgTimer);
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (isBackAllowed()) {
                        return;
                    }
                    if (alphaAnimator != null && alphaAnimator.isRunning()) {
                        alphaAnimator.cancel();
                    }

                    uiHandler.sendEmptyMessage(255);
                    CmShowUnityPlayer player = getHostUnityPlayer();
                    if (player != null) {
                        try {
                            // The playlist is loaded before the show-home event, so it belongs to
                            // this stranger when playback is asked for.
                            loadMusicBox();
                            Logger.info(TAG, 1,
                                    "RecommendStrangerShowHome start");
                            Random random = new Random();
                            int index = random.nextInt(5);
                            JSONObject roomData = new JSONObject();
                            // The room data sent to the host carries only the "scenes" array of
                            // the profile.
                            roomData.put("scenes", object.opt("scenes"));

                            JSONObject eventData = new JSONObject();
                            eventData.put("eventName",
                                    "RecommendStrangerShowHome");
                            eventData.put("uid", uid);
                            eventData.put("roleId", object.opt("roleid"));
                            // 如果没有获取到dressId, 就传空JSONArray对象
                            eventData.put("dressIds", ExploreFragment.this.dressArray);
                            eventData.put("faceDataUrl", faceDataUrl);
                            eventData.put("roomData", roomData);
                            /*** 每次随机播放动作 **/
                            eventData.put("actionId", ACTION_IDS[index]);

                            // Each DIY dress entry is sent as an {id, url} pair under "diyDress",
                            // and the key is added only when at least one entry exists.
                            JSONArray diyDressList = object.optJSONArray("diyDressList");
                            JSONArray jsonArray = new JSONArray();
                            if (diyDressList != null
                                    && diyDressList.length() > 0) {
                                for (int i = 0; i < diyDressList.length(); i++) {
                                    JSONObject jsonObject = diyDressList.getJSONObject(i);
                                    int id = jsonObject.optInt("id");
                                    String url = jsonObject.optString("url");
                                    KapuRscItem item = new KapuRscItem();
                                    item.mResType = 12;
                                    item.mId = id;
                                    item.mDownloadUrl = url;

                                    JSONObject resultJson = new JSONObject();
                                    resultJson.put("id", item.mId);
                                    resultJson.put("url", item.mDownloadUrl);
                                    jsonArray.put(resultJson);
                                }
                            }
                            if (jsonArray.length() > 0) {
                                eventData.put("diyDress", jsonArray);
                            }
                            // currentUid changes only when a show-home event is built, so the
                            // bubble hide, avatar click and photo-frame calls use the last
                            // stranger actually sent to the host.
                            currentUid = uid;
                            Logger.info(TAG, 1,
                                    "unity Runnig =" + unityRunning);
                            FollowStateManager.getInstance().dispatchEvent(
                                    "RecommendStrangerShowHome", eventData);
                        } catch (Throwable e) {
                            Logger.error(TAG, 1, "onDownloadFinished" + e);
                        }
                    }
                }
            });
        }
    }

    /**
     * Resolves the stranger's role, dress, DIY dress and room items through ResourceCacheManager
     * and reports them synchronously through onDownloadFinished. It returns false when there is no
     * activity, the uid is empty, the profile is null, "roleid" is missing, "scenes" is empty, the
     * role item is missing or anything throws.
     */
    protected boolean downloadData(String uid, JSONObject object, boolean isPreDownload) {
        Logger.info(TAG, 1, "downloadData uid:" + uid +" isPreDownload:" + isPreDownload +" userInfo:" + object);
        if (activity == null || TextUtils.isEmpty(uid) || object == null) {
            return false;
        }
        try {
            String faceUrl = object.optString("faceData");
            JSONArray dressIdJson = object.optJSONArray("dressids");
            // Integer.MIN_VALUE marks a missing "roleid", so any value stored under the key,
            // including 0, passes.
            int roleId = object.optInt("roleid", Integer.MIN_VALUE);
            if (roleId == Integer.MIN_VALUE) {
                return false;
            }
            JSONArray array = object.optJSONArray("scenes");
            if (array == null || array.length() <= 0) {
                return false;
            }

            int[] dressIds = null;
            // A non-numeric dress id makes getInt throw, which the outer catch turns into a false
            // return.
            if (dressIdJson != null && dressIdJson.length() > 0) {
                dressIds = new int[dressIdJson.length()];
                for (int i = 0; i < dressIdJson.length(); i++) {
                    dressIds[i] = dressIdJson.getInt(i);
                }
            }

            ResourceCacheManager manager = ResourceCacheManager.getInstance();
            List<KapuRscItem> resItemList = new ArrayList<>();

            KapuRscItem item = manager.getRscItem(1, roleId);
            if (item == null) {
                Logger.error(TAG, 1, "showUserHome no role config for id:",
                        roleId);
                return false;
            }
            resItemList.add(item);
            StringBuilder sb = new StringBuilder();
            // Dress ids without a cached item are logged and skipped, so the remaining ones still
            // load.
            if (dressIds != null && dressIds.length > 0) {
                for (int dressId : dressIds) {
                    item = manager.getRscItem(2, dressId);
                    if (item == null) {
                        Logger.error(TAG, 1,
                                "[showUserHome] no dress config for id:",
                                dressId);
                        continue;
                    }
                    resItemList.add(item);
                }
            }else {
                Logger.error(TAG, 1, "[showUserHome] no dressId");
            }

            JSONArray diyDressList = object.optJSONArray("diyDressList");
            if (diyDressList != null && diyDressList.length() > 0) {
                for (int i = 0; i < diyDressList.length(); i++) {
                    JSONObject jsonObject = diyDressList.getJSONObject(i);
                    int id = jsonObject.optInt("id");
                    String url = jsonObject.optString("url");
                    KapuRscItem resItem = new KapuRscItem();
                    resItem.mResType = 12;
                    resItem.mId = id;
                    resItem.mDownloadUrl = url;
                    resItemList.add(resItem);

                }
            }
            // The role item was added above, so the list holds at least one item here.
            if (resItemList.size() <= 0) {
                Logger.error(TAG, 1, "[showUserHome] resItemList empty");
                return false;
            }
            // Keeps only the dress ids whose item found in resItemList has mResType 2; for dress
            // ids [5, 7] where only 5 resolved, the host gets [5].
            JSONArray filteredDressIds = new JSONArray();
            try {
                if (dressIds != null && dressIds.length > 0) {
                    for (int d : dressIds) {
                        item = KapuRscItem.findRscItemById(resItemList, d);
                        if (null == item
                                || item.mResType != 2) {
                            Logger.warn(TAG, 1, "[downloadData] not dressId, dressId=", d);
                        } else {
                            filteredDressIds.put(d);
                        }
                    }
                }
            } catch (Exception e) {
                Logger.debug(TAG, 1, "[initAvatar] onDownLoadFinish, some exception=", e);
            }
            // The avatar result is reported with isSuccess true on every path that reaches here,
            // for the shown stranger and for the ahead-of-time call alike.
            onDownloadFinished(uid, object, 1, true, faceUrl,
                    filteredDressIds, null);
            // Object ids from every scene's "gameObject" array go into a set, so an id used in two
            // scenes is looked up once.
            Set<Integer> ids = new HashSet<>();
            for(int i=0;i<array.length();i++){
                JSONObject json = array.getJSONObject(i);
                if(json!=null){
                    JSONArray gameObject = json.optJSONArray("gameObject");
                    if(gameObject!=null && gameObject.length()>0){
                        for(int j=0;j<gameObject.length();j++){
                            JSONObject object2 = gameObject.optJSONObject(j);
                            if(object2!=null){
                                ids.add(object2.optInt("id"));
                            }
                        }
                    }
                }
            }

            List<KapuRscItem> resourceList = new ArrayList<>();
            for(Integer id : ids){
                // Room items missing from the cache are skipped without logging.
                KapuRscItem item2 = ResourceCacheManager.getInstance().getRscItem(8, id);
                if(item2!=null){
                    resourceList.add(item2);
                }
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "roomResItemList:" + resourceList);
            }

            // With no room items, a shown stranger still gets an empty type 2 result so
            // roomDownloaded becomes true; the ahead-of-time call skips it.
            if (resourceList.isEmpty()) {
                if (!isPreDownload) {
                    onDownloadFinished(uid, object, 2, true, null, null,
                            resourceList);
                }

                return true;
            }
            onDownloadFinished(uid, object, 2, true, null, null, resourceList);
        } catch (Throwable e) {
            Logger.error(TAG, 1, "showUserHome error:", e);
            return false;
        }

        return true;
    }

    /**
     * Dispatches the start-animation event when there is an activity and a host player;
     * sendStopAnimation sends the matching stop event the same way.
     */
    protected void sendStartAnimation() {
        if (activity == null) {
            return;
        }
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            try {
                JSONObject object = new JSONObject();
                object.put("eventName", "RecommendStrangerStartAnimtion");
                FollowStateManager.getInstance().dispatchEvent(
                        "RecommendStrangerStartAnimtion", object);
            } catch (Throwable e) {
                Logger.error(TAG, 1, "startUnityAnimation" + e);
            }
        }
    }

    protected void sendStopAnimation() {
        if (activity == null) {
            return;
        }
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            try {

                JSONObject object = new JSONObject();
                object.put("eventName", "RecommendStrangerStopAnimtion");
                FollowStateManager.getInstance().dispatchEvent(
                        "RecommendStrangerStopAnimtion", object);
            } catch (Throwable e) {
                Logger.error(TAG, 1, "stopUnityAnimation" + e);
            }
        }
    }

    /**
     * Binds the views and their listeners; the static TakePhotoActivity.backgroundBitmap is
     * cleared first, even when the method then returns early.
     */
    protected void initViews() {
        TakePhotoActivity.backgroundBitmap = null;
        if (activity == null || rootView == null) {
            return;
        }
        NotchUtils.adaptNotch(BaseApplication.getContext(),getActivity(), rootView.findViewById(R.id.view_notch));
        unityCover = rootView.findViewById(R.id.view_unity_cover);
        centerLayout = (RelativeLayout) rootView
                .findViewById(R.id.layout_center);
        iconsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_icons);
        tipsLayout = (LinearLayout) rootView
                .findViewById(R.id.layout_exlore_tips);
        unityContainer = (FrameLayout) rootView
                .findViewById(R.id.layout_unity_container);
        expandHeader = (UserExpandHeader) rootView.findViewById(R.id.exp_header);
        expandLayout = (UserExpandLayout) rootView.findViewById(R.id.exp_layout);
        expandLayout.setUpWithHeader(expandHeader);
        userInfoView = (UserInfoView) rootView.findViewById(R.id.userinfo_flow);
        headerMask = (RelativeLayout) rootView.findViewById(R.id.header_mask);
        headerMask.setOnTouchListener(headerTouchListener);
        headerAvatar = (CircleImageView) rootView
                .findViewById(R.id.header_avatar);
        headerAvatar.setRadius(50);
        headerAvatar.setOnClickListener(this);
        headerNick = (TextView) rootView
                .findViewById(R.id.header_nick);
        loadingView = (ImageView) rootView.findViewById(R.id.loading_view);
        loadingAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.loading_rotate);
        loadingAnimation.setInterpolator(new LinearInterpolator());
        loadingView.setAnimation(loadingAnimation);


        // Pinning the header in the OPEN state dims it with black at alpha 0x80 and pauses the
        // host player; in any other state the header view is only set back to unpinned.
        headerCallback = new UserInfoView.HeaderListener() {

            @Override
            public void onHeaderPinned() {
                if(userInfoState != USERINFO_STATE_OPEN){
                    Logger.info(TAG, 1,"mUserInfoState != USERINFO_STATE_OPEN");
                    userInfoView.setHeaderViewState(false);
                    return;
                }
                headerMask.setVisibility(View.VISIBLE);
                headerMask.setBackgroundColor(0x80000000);
                Logger.info(TAG, 1,"mHeaderCallback onShowHeader call");
                if (getHostUnityPlayer()!=null) {
                    getHostUnityPlayer().pause();
                }
                unityRunning = false;
            }

            // Releasing the header clears the dim and resumes the host player whatever its state.
            @Override
            public void onHeaderReleased() {
                headerMask.setVisibility(View.GONE);
                headerMask.setBackgroundColor(0);
                if (getHostUnityPlayer()!=null) {
                    getHostUnityPlayer().resumeFrom("ExploreFragment.onHideHeader");
                }
                unityRunning = true;
                Logger.info(TAG, 1,"mHeaderCallback onHideHeader call");
            }
        };

        headerFollow = (TextView) rootView.findViewById(R.id.header_follow);
        headerFollow.setOnClickListener(this);
        actionBar = (RelativeLayout) rootView.findViewById(R.id.action_bar);
        // Thresholds are set in a post, so they are applied after the view is attached and only
        // when getContext() is non-null.
        actionBar.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null) {
                    expandLayout.setMinMargin((int) (69 * getContext().getResources()
                            .getDisplayMetrics().density));
                    expandLayout.setThreshold((int) (69 * getContext().getResources()
                            .getDisplayMetrics().density));
                    expandHeader.setThreshold((int) (69 * getContext().getResources()
                            .getDisplayMetrics().density));
                }
            }
        });

        // Collapsed header height used by the drag limit, animateHeader, animateHeaderBack and
        // exitExplore.
        headerHeight = ProfileNavigator.getScreenWidth() * 13 / 28;
        expandHeader.setHeight(headerHeight);

        // The user info opens once the scroll reaches headerHeight minus 69 dp: with a 501 px
        // header at density 3, scroll 294 or more opens and expands it, reporting "pullUp" only
        // when it was not already scrollable. A scroll of 0 or less collapses it, and values in
        // between only mark it closed.
        expandLayout.setOnLayoutScrollListener(new ExpandableLayout.OnLayoutScrollListener() {
            @Override
            public void onLayoutScroll(int scroll) {
                if (userInfoView == null) {
                    return;
                }
                if (scroll >= headerHeight - ((int) (69 * getContext().getResources()
                        .getDisplayMetrics().density))) {
                    userInfoState = USERINFO_STATE_OPEN;
                    if (!userInfoView.canScroll()) {
                        userInfoView.expand();
                        Logger.info(TAG, 1,"call mUserInfo.allowScroll");
                        ReportUtils.reportCommEventWithCallback("findStranger",
                                null, "newFindStrangerPage", null, null, null, "pullUp", null, null, currentUid, null, null, null);
                    }
                    return;
                }
                if(scroll <= 0) {
                    userInfoState = USERINFO_STATE_CLOSE;
                    if (userInfoView.canScroll()) {
                        userInfoView.collapse();
                        Logger.info(TAG, 1,"call mUserInfo.disallowScroll");
                    }
                    return;
                }
                userInfoState = USERINFO_STATE_CLOSE;
            }
        });
        nextLayout = (RelativeLayout) rootView.findViewById(R.id.next_layout);
        // Next, refresh and hi all go through onClick, which also handles the header avatar and
        // follow views.
        nextLayout.setOnClickListener(this);
        rootView.findViewById(R.id.hi_layout).setOnClickListener(this);
        refreshLayout = (RelativeLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLoadLayout = (RelativeLayout) rootView.findViewById(R.id.refresh_load_layout);
        refreshLoadLayout.setOnClickListener(this);
    }

    /**
     * Undoes a pause made by onHeaderPinned; when unityRunning is already true it does nothing.
     */
    public void resumeUnity() {
        if (!unityRunning) {
            if (getHostUnityPlayer() != null) {
                getHostUnityPlayer().resumeFrom("ExploreFragment.onExplore");
            }
            Logger.info(TAG,1,"onexplore resume unity");
            unityRunning = true;
        }
    }


    /**
     * Starts an explore session: it starts the stay timer, registers for events, creates the host
     * player in unityContainer and resets its engine, then starts exploring in a runnable posted
     * through the player.
     */
    public void onEnterExplore() {
        /** 启动计时 **/
        resumeTime = System.currentTimeMillis();
        // The observer is added before the player is set up, so the completion event for the first
        // stranger is not missed.
        FollowStateManager.getInstance().addObserver(messageObserver);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (activity instanceof UnityHost) {
            ((UnityHost) activity).createUnityPlayer(unityContainer);
        }
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            player.setPageId(getPageKey());
            player.notifyPageState("PageViewAppear",
                    getPageKey());
            player.clearEngine();
            player.post(new Runnable() {
                @Override
                public void run() {
                    // The posted runnable can run after the fragment is destroyed, so it returns
                    // without touching the views.
                    if (viewDestroyed || isBackAllowed()) {
                        return;
                    }
                    sendRecmdAppear();
                    startExplore();
                }
            });
        }

        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.VISIBLE);
        }
        if (userInfoView != null) {
            userInfoView.setVisibility(View.VISIBLE);
        }

        ReportUtils.reportCommEventWithCallback("findStranger", null,
                "newFindStrangerPage", null, null, null,
                "pageView", null, null, null,
                null, null, null);

    }

    public void exitExplore() {
        // Clears every pending uiHandler message and runnable, which ends the timer chain and any
        // queued cover change or show-home runnable.
        uiHandler.removeCallbacksAndMessages(null);
        FollowStateManager.getInstance().removeObserver(messageObserver);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Resuming first lifts a pause from the pinned header and sets unityRunning to true before
        // pauseFrom pauses the player for leaving the page.
        resumeUnity();
        sendRecmdDisappear();
        musicPlayer.stopMusic();
        CmShowUnityPlayer player = getHostUnityPlayer();
        if (player != null) {
            player.pauseFrom("ExploreFragment.exitExplore");
            player.notifyPageState("PageViewDisappear",
                    getPageKey());
        }

        // The header goes back to its collapsed height and the dim is removed, so the next
        // onEnterExplore starts from the resting layout.
        expandHeader.setHeight(headerHeight);
        if (headerMask != null) {
            headerMask.setVisibility(View.GONE);
            userInfoView.setHeaderViewState(false);
        }
        if (refreshLayout != null) {
            refreshLayout.setVisibility(View.GONE);
        }
        if (userInfoView != null) {
            userInfoView.setVisibility(View.GONE);
        }
        if (refreshLoadLayout != null) {
            refreshLoadLayout.setVisibility(View.GONE);
        }
        // The reports carry an empty uid when no stranger is shown.
        String uid = "";
        if(recmdUser!=null){
            uid = recmdUser.getUid();
        }

        // Photo frames are removed while recmdUser still refers to the shown stranger.
        delPhoto();

        // Reports the time since resumeTime and sets it to zero, so the onPause that may follow
        // does not send a second "stayTime".
        ReportUtils.reportCommEventWithCallback("findStranger", null,
                "newFindStrangerPage", null, null, null,
                "stayTime", null, null,
                uid, null, null, new ReportUtils.ExtraParams()
                        .putExtra(2, String.valueOf(System.currentTimeMillis() - resumeTime)));
        resumeTime = 0;

        ReportUtils.reportCommEventWithCallback("findStranger", null,
                "newFindStrangerPage", null, null, null,
                "clickBack", null, null,
                uid, null, null, null);

    }

    public void startExplore() {
        // Without a network only a toast is shown; no timer starts and the current stranger stays.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.explore_net_invalid,0).showToast();
            return;
        }

        if (!firstExplore){
            firstExplore = true;
            ReportUtils.reportCommEventWithCallback("findStranger", null,
                    "findPage", null, null, null,
                    "clickStart", null, null,
                    null, null, null, null);
        }

        // Reports how long the previous stranger was shown, from its completion event to this
        // call, when one was shown.
        if (recmdCompleteTime != 0) {
            if (recmdUser != null) {
                ReportUtils.reportCommEventWithCallback("findStranger", null,
                                "newFindStrangerPage", null, null, null,
                                "timestrangerPage", null,
                                null, recmdUser.getUid(), null,
                                null, new ReportUtils.ExtraParams()
                                .putExtra(2, String.valueOf(System.currentTimeMillis() - recmdCompleteTime)));
            }
            recmdCompleteTime = 0;
        }

        // Resets the session: the host is resumed and animated, recmdUser is cleared and the first
        // tick is armed 500 ms later, so the next stranger is always picked by the timer.
        resumeUnity();
        sendStartAnimation();
        timerCount = 0;
        recmdUser = null;
        uiHandler.sendEmptyMessageDelayed(msgTimer, 500);

        loadingView.setVisibility(View.VISIBLE);
        // The animation is set again before starting because hideLoading clears it from the view.
        loadingView.setAnimation(loadingAnimation);
        loadingView.startAnimation(loadingAnimation);


        if (headerMask != null) {
            headerMask.setVisibility(View.GONE);
            userInfoView.setHeaderViewState(false);
        }

        if(userInfoView!=null){
            userInfoView.clear();
            userInfoView.collapse();
            userInfoState = USERINFO_STATE_CLOSE;
            Logger.info(TAG, 1,"disallow scroll by onExplore");
        }
        // The header expands to full size while loading; bindUserInfo collapses it when a stranger
        // is bound.
        animateHeader(true);
        // With an empty queue a page is requested and the timer waits for it. If the head's
        // profile is already present, the timer will pick it; otherwise profiles are fetched for
        // each queued user without one, for example queue [A, B, C] with only B known fetches A
        // and C.
        if(recmdUserList.size()<=0){
            reqRecommendUserList(recmdCursor);
        }else{
            if(userInfoMap.size()> 0 && userInfoMap.containsKey(recmdUserList.get(0).getUid())){
                return;
            }
            List<String> uidList = new ArrayList<>();
            for(int i=0;i<recmdUserList.size();i++){
                RecommendUser user = recmdUserList.get(i);
                if(user!=null && !TextUtils.isEmpty(user.getUid()) && !userInfoMap.containsKey(user.getUid())){
                    uidList.add(user.getUid());
                }
            }
            fetchUserInfos(uidList);
        }
    }

    /**
     * Expanding animates from headerHeight to screen width plus notch height plus 20 dp;
     * collapsing goes from screen width plus notch height, without the 20 dp, down to
     * headerHeight. With width 1080, notch 80 and density 3, that is 501 to 1220 and 1160 to 501.
     */
    private void animateHeader(boolean exp) {
        int from = headerHeight;
        int to = ProfileNavigator.getScreenWidth() + NotchUtils.getNotchHeight(BaseApplication.getContext(),getActivity()) + ProfileNavigator.dpToPx(20.0F);
        if (!exp) {
            from = ProfileNavigator.getScreenWidth() + NotchUtils.getNotchHeight(BaseApplication.getContext(),getActivity());
            to = headerHeight;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (expandHeader != null) {
                    expandHeader.setHeight((int) animation.getAnimatedValue());
                }

                if(expandLayout!=null){
                    expandLayout.updateExpandState(((int)animation.getAnimatedValue()));
                }
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();
        // The refresh row is hidden while the header is expanded and shown again once it collapses
        // around a bound stranger.
        if (exp) {
            refreshLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the header from the height reached by a pull-down drag to headerHeight over 300 ms,
     * updating the layout's expand state on each frame.
     */
    private void animateHeaderBack(int dragHeight) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(dragHeight, headerHeight);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (expandHeader != null) {
                    expandHeader.setHeight((int) animation.getAnimatedValue());
                }

                if(expandLayout!=null){
                    expandLayout.updateExpandState(((int)animation.getAnimatedValue()));
                }
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setRepeatCount(0);
        valueAnimator.start();

    }

    /**
     * Ends a search with no stranger: recmdUser becomes null, so later download results for the
     * old uid are dropped, and the refresh-load row is shown for another try.
     */
    protected void onNoRecmdFound() {
        timerCount = 0;
        recmdUser = null;
        resetState();
        avatarDownloaded = false;
        roomDownloaded = false;
        sendStopAnimation();
        hideLoading();
        if (refreshLoadLayout!=null){
            refreshLoadLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {
        // The QAPM enter and exit calls wrap the whole switch, so every path, including the caught
        // exceptions, reaches onClickEventExit.
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        switch (view.getId()) {
            // Opens the home of currentUid and reports with recmdUser's uid; any exception in this
            // block is logged and the click does nothing more.
            case R.id.header_avatar:
                try {
                    Intent intent = new Intent();
                    intent.putExtra("jumpParmas.isNeedMainJump",false);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uid",currentUid);
                    JumpUtils.openHomeWithSource(5, getContext(),intent, jsonObject,"explore","");
                    ReportUtils.reportCommEventWithCallback("findStranger",
                            null,
                            "newFindStrangerPage",
                            null, null, null,
                            "clickAvatar",
                            null, null, recmdUser.getUid(), null,
                            null, null);
                } catch (Exception e) {
                    Logger.error(TAG, 1, "goToPersonHome err:", e);
                }
                break;
            case R.id.header_follow:
                if (recmdUser != null) {
                    // doFollow is false when followState is 1 or 2 and true otherwise, for example
                    // 3; the report sends "0" for a follow and "1" for an unfollow.
                    boolean doFollow = !(userInfoView.getUserInfo().followState == 1
                            || userInfoView.getUserInfo().followState == 2);

                    FeedOperationUtils.followUser(recmdUser.getUid(),
                            view, null, System.currentTimeMillis(), doFollow, true);
                    ReportUtils.reportCommEventWithCallback("findStranger",
                            null,
                            "newFindStrangerPage",
                            null, null, null,
                            "clickFollow",
                            null, null, recmdUser.getUid(), doFollow ? "0" : "1",
                            null, null);
                }

                break;
            // Opens a chat with the user bound to userInfoView, then sends say_hello with
            // recmdUser's seq and uid; any exception ends the block with a log.
            case R.id.hi_layout:
                try {
                    JSONObject bundle = new JSONObject();
                    bundle.put("uid",userInfoView.getUserInfo().uid);
                    bundle.put("headUrl",userInfoView.getUserInfo().avatarUrl);
                    bundle.put("nickname",userInfoView.getUserInfo().nickName);
                    JumpUtils.openC2CSession(99, getContext(),bundle );
                    sayHello(recmdUser.getSeq(),recmdUser.getUid());
                    ReportUtils.reportCommEventWithCallback("findStranger", null, "newFindStrangerPage", null, null, null,
                            "clickHi", null, null, currentUid, null, null, null);

                } catch (Exception e) {
                    Logger.error(TAG, 1, "onclici hi error =" + e.toString());
                }
                break;
            // Only reports, with "0" when the view is activated and "1" otherwise.
            case R.id.layout_follow:
                if (recmdUser != null) {
                    ReportUtils.reportCommEventWithCallback("findStranger",
                            null,
                            "findStrangerPage",
                            null, null, null,
                            "clickFollow",
                            null, null, recmdUser.getUid(), view.isActivated() ? "0" : "1",
                            null, null);
                }
                break;
            case R.id.next_layout:
            case R.id.refresh_load_layout:
                // delPhoto must come before startExplore, because it reads recmdUser, which
                // startExplore sets to null.
                delPhoto();
                startExplore();
                if (userInfoView != null) {
                    // The header callback is detached until bindUserInfo attaches it for the next
                    // stranger, so pin and release do not act on the old header meanwhile.
                    userInfoView.setHeaderChange(null);
                }

                if (refreshLoadLayout !=null && refreshLoadLayout.getVisibility() == View.VISIBLE) {
                    refreshLoadLayout.setVisibility(View.GONE);
                }

                ReportUtils.reportCommEventWithCallback("findStranger", null, "newFindStrangerPage", null, null, null,
                        "clickNext", null, null, currentUid, null, null, null);
                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Sends one "cmshowar_userinfo.get_users_info" request per uid, each with the same fixed mask
     * list and a "detail" of 0. Each response stores every returned profile under its "uid",
     * skipping entries without one; failures are only logged, so a queued user without a profile
     * keeps the timer waiting.
     */
    public void fetchUserInfos(List<String> uids) {
        if (uids != null && uids.size() > 0) {
            for (int i = 0; i < uids.size(); i++) {
                try {
                    JSONObject obj = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    String str = "{\"uid\":\"" + uids.get(i) + "\",\"maskIds\":[1,2,5,11,15,18,22,28,29]}";
                    JSONObject jsonObject = new JSONObject(str);
                    jsonArray.put(jsonObject);
                    obj.put("uids", jsonArray);
                    JSONObject object = new JSONObject("{\"detail\":0}");
                    obj.put("param1", object);
                    byte[] bytes = obj.toString().getBytes("UTF-8");

                    WnsRequestSender.getInstance().sendRequestBytes(
                            "cmshowar_userinfo.get_users_info", bytes, new WnsRequestListener<byte[]>() {
                                @Override
                                public void notifyResult(WnsRequestListener.RequestFlags requestFlags,
                                        int status,
                                        Object requestObj,
                                        byte[] rsp) {
                                    Logger.info(TAG, 1, "getUserInfo onUISuccess");
                                    // A response that arrives after the session ended is dropped,
                                    // leaving userInfoMap unchanged.
                                    if (isBackAllowed()) {
                                        return;
                                    }
                                    JSONObject object;
                                    try {
                                        String strJson = new String(rsp,
                                                "UTF-8");
                                        object = new JSONObject(strJson);
                                        Logger.info(TAG, 1, "getUserInfo strJson:" + strJson);
                                        JSONArray array = object.optJSONArray("data");
                                        if (array != null && array.length() > 0) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject userInfo = array.optJSONObject(i);
                                                if (userInfo != null) {
                                                    String uid = userInfo.optString("uid");
                                                    if (TextUtils.isEmpty(uid)) {
                                                        continue;
                                                    }
                                                    userInfoMap.put(uid, userInfo);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int status, long errCode,
                                        String errMsg, Object requestObj) {
                                    Logger.info(TAG, 1,
                                            "getUserInfo onUIFailed retCode:" + errCode + " errMsg:" + errMsg);
                                }

                                @Override
                                public int getStatus() {
                                    return 0;
                                }
                            });
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tells the server that the shown stranger was seen, with its seq and uid; both outcomes are
     * only logged.
     */
    protected void ackRecommendUser(RecommendUser user) {
        if (user == null) {
            return;
        }
        AckRequest packet = AckRequest.newBuilder()
                .setSeq(user.getSeq()).setUid(user.getUid()).build();
        WnsRequestSender.getInstance().sendRequest(
                false, false,
                "cmshowar_user_recmd.ack", packet, AckResponse.newBuilder().build(), new WnsRequestListener<AckResponse>() {

                    @Override
                    public int getStatus() {
                        return 0;
                    }

                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int status, Object requestObj, AckResponse rsp) {
                        Logger.error(TAG,1,"ackRecommendUser onUISuccess requestObj:" + requestObj);
                    }

                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int status, long errCode, String errMsg,
                            Object requestObj) {
                        Logger.error(TAG,1,"ackRecommendUser failure retCode:" + errCode + " errMsg:" + errMsg);
                    }
                });
    }

    /**
     * Requests a page of 10 recommended users from the cursor. On success the cursor moves to the
     * seq of the last returned user, each user with a uid is appended to the queue, and profiles
     * are fetched for those uids.
     */
    public void reqRecommendUserList(long cursor) {
        RecmdListRequest packet =
                RecmdListRequest.newBuilder().setCursor(cursor).setCount(10).build();
        WnsRequestSender.getInstance().sendRequest(
                false, false,
                "cmshowar_user_recmd.qry_list", packet, RecmdListResponse.newBuilder().build(), new WnsRequestListener<RecmdListResponse>() {

                    @Override
                    public int getStatus() {
                        return 0;
                    }

                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags requestFlags, int status, Object requestObj, RecmdListResponse rsp) {
                        Logger.error(TAG,1,"reqRecommendUserList onUISuccess rspObj:" + rsp);
                        // A list that arrives after the session ended is dropped, so neither the
                        // cursor nor the queue changes.
                        if (isBackAllowed()) {
                            return;
                        }
                        if(rsp!=null && rsp.getUserCount()>0){
                            recmdCursor = rsp.getUser(rsp.getUserCount()-1).getSeq();
                            List<String> uids = new ArrayList<>();
                            for(int i=0;i < rsp.getUserCount();i++){
                                RecommendUser user = rsp.getUser(i);
                                if(user!=null && !TextUtils.isEmpty(user.getUid())){
                                    uids.add(user.getUid());
                                    recmdUserList.add(user);
                                }
                            }
                            if(uids.size()>0){
                                fetchUserInfos(uids);
                            }
                        }
                    }

                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int status, long errCode, String errMsg,
                            Object requestObj) {
                        Logger.error(TAG,1,"reqRecommendUserList failure retCode:" + errCode + " errMsg:" + errMsg);
                    }
                });
    }

    /**
     * Replaces the playlist with the shown stranger's "musicBox" song list: any volume fade is
     * cancelled and playback stopped and reset to full volume first. Without a profile nothing
     * changes, and with no song list the player is left stopped.
     */
    protected void loadMusicBox() {
        if (recmdUser == null || TextUtils.isEmpty(recmdUser.getUid())) {
            return;
        }
        String uid = recmdUser.getUid();
        JSONObject object = userInfoMap.get(uid);
        if (object == null) {
            return;
        }
        if (null != volumeAnimator && volumeAnimator.isRunning()) {
            volumeAnimator.cancel();
        }
        musicPlayer.stopMusic();
        musicPlayer.setVolume(1.0f);
        JSONObject musicBox = object.optJSONObject("musicBox");
        if (musicBox != null) {
            JSONArray array = musicBox.optJSONArray("songList");
            if (array != null) {
                ArrayList<MusicInfo> musicInfos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject musObj = array.optJSONObject(i);
                    // Entries are added in list order, each as parseMusicInfo returns it.
                    MusicInfo musicInfo = parseMusicInfo(musObj);
                    musicInfos.add(musicInfo);
                }
                musicPlayer.setMusicInfo(0,musicInfos);
            }
        }
    }

    /**
     * Fills a UserInfo2 from the profile and recmdUser's tags, shows it in userInfoView and the
     * header, and collapses the header. A missing "followInfo" gives followState 3, so the follow
     * view shows the not-followed state.
     */
    protected void bindUserInfo(JSONObject object) {
        if (object == null || recmdUser == null) {
            return;
        }
        UserInfoView.UserInfo2 userInfo = userInfoView.createUserInfo();
        String headUrl = object.optString("head");
        String nickName = object.optString("nick");
        int gender = object.optInt("gender");
        userInfo.avatarUrl = headUrl;
        userInfo.nickName = nickName;
        userInfo.gender = gender;
        userInfo.uid = recmdUser.getUid();
        userInfo.age = object.optInt("age");
        userInfo.constellation = object.optString("constellation");
        JSONObject flowerInfo = object.optJSONObject("flowerInfo");
        if (flowerInfo != null) {
            userInfo.kapuLevel = flowerInfo.optInt("level");
            userInfo.kapuSubLevel = flowerInfo.optInt("subLvl");
        }

        JSONObject followInfo = object.optJSONObject("followInfo");
        userInfo.followState = followInfo != null ? followInfo
                .optInt("status") : 3;
        List<RecommendTag> tags = recmdUser.getTagsList();
        if (tags != null && tags.size() > 0) {
            ArrayList<String> tagNameList = new ArrayList<>();
            for (int i = 0; i < tags.size(); i++) {
                tagNameList.add(tags.get(i).getName());
            }
            userInfo.tags = tagNameList;
        }
        // The header callback is attached before setUserInfo, so pinning works for the stranger
        // just bound.
        userInfoView.setHeaderChange(headerCallback);
        userInfoView.setUserInfo(userInfo);
        headerAvatar.loadUrl(userInfo.avatarUrl,userInfo.avatarUrl);
        headerNick.setText(userInfo.nickName);

        animateHeader(false);
        FeedOperationUtils.updateFollowView(userInfo.followState, headerFollow);

        Logger.info(TAG, 1,"header userInfo = " + userInfo.toString());
    }

    /**
     * Copies the song fields from one "songList" entry; any exception is logged and null is
     * returned.
     */
    private MusicInfo parseMusicInfo(JSONObject object) {
        try {
            MusicInfo musicInfo = new MusicInfo();
            musicInfo.musicId = object.optString("mid");
            musicInfo.singer = object.optString("singer");
            musicInfo.songName = object.optString("name");
            musicInfo.musicUrl = object.optString("url");
            musicInfo.albumUrl = object.optString("album");
            return musicInfo;
        } catch (Throwable e) {
            Logger.error(TAG, 1, "parseMusicInfo ", e);
        }
        return null;
    }

    /**
     * Runs on the main thread through EventBus and only for events about the shown stranger.
     * Action 10 marks the header followed and sets followState 1, action 11 sets 3; other actions
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateCount(
            FeedActionEvent feedEvent) {
        if (!(recmdUser != null
                && recmdUser.getUid() != null && recmdUser.getUid().equals(feedEvent.uid))) {
            return;
        }
        if (feedEvent.action == 10
                || feedEvent.action == 11) {
            FeedOperationUtils.updateFollowViewByState(
                    feedEvent.action == 10,
                    headerFollow);
            userInfoView.getUserInfo().followState = feedEvent.action == 10 ? 1 : 3;
            userInfoView.updateHeader(userInfoView.getUserInfo());
        }
    }

    /**
     * Stops the spinner and hides it; startExplore sets the animation again before the next start.
     */
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the player volume between two 0 to 100 values mapped to 0 to 1; from 20 to 80 over
     * 1000 ms the volume goes from 0.2 to 0.8. The animator is kept in volumeAnimator so
     * loadMusicBox can cancel it.
     */
    protected void animateVolume(int duration, int start, int end) {
        ValueAnimator anim = ValueAnimator.ofFloat(start / 100.0f, end / 100.0f);
        volumeAnimator = anim;
        anim.setDuration(duration);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // The fade cancels itself on the next frame once isBackAllowed() is true.
                if (isBackAllowed()) {
                    if (anim.isRunning()) {
                        anim.cancel();
                    }
                    return;
                }

                float value = (float) animation.getAnimatedValue();
                // Values outside 0 to 1 are skipped; the small margin above 1 lets a float end
                // value such as 100 / 100.0f still be applied.
                if (value < 0 || value > 1.000001f) {
                    return;
                }
                musicPlayer.setVolume(value);
                Logger.debug("TAG", 3, "cuurent value is " + value);

            }
        });
        anim.start();
    }

    /**
     * Sends {uid: currentUid, roomData: {scenes}} to CmShowUnityPlayer.checkPhotoFrame; any
     * exception is logged.
     */
    public void loadPhoto(JSONArray array) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid",currentUid);
            JSONObject roomData = new JSONObject();
            roomData.put("scenes", array);
            object.put("roomData", roomData);
            CmShowUnityPlayer.checkPhotoFrame(object);
        } catch (Exception e) {
            Logger.error(TAG, 1, "loadPhoto e=" + e.toString());
        }
    }

    /**
     * Does nothing when followState is 1 or 2. Otherwise it sends the shown stranger's scenes with
     * currentUid to CmShowUnityPlayer.delPhotoFrame on a TaskExecutor thread. Any exception, such
     * as from a missing recmdUser, is logged and the call does nothing.
     */
    public void delPhoto(){
        try {
               if(userInfoView.getUserInfo().followState==1 || userInfoView.getUserInfo().followState ==2){
                   return;
               }
               JSONArray array = userInfoMap.get(recmdUser.getUid()).optJSONArray("scenes");
            final JSONObject object = new JSONObject();
            object.put("uid",currentUid);
            JSONObject roomData = new JSONObject();
            roomData.put("scenes", array);
            object.put("roomData", roomData);
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    CmShowUnityPlayer.delPhotoFrame(object);
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, 1, "delPhoto e=" + e.toString());
        }
    }

    private void resetState() {
    }

    /**
     * Opens CmShowActivity with FLAG_ACTIVITY_CLEAR_TOP and fragment info that names this class
     * under TAG, so the activity hosts this fragment.
     */
    public static void launch(Context activity) {
        Intent intent = new Intent(activity, CmShowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CmShowFragmentInfo.putFragmentInfo(intent, ExploreFragment.class, false, null, TAG);
        JumpUtils.startIntent(activity, intent);
    }

    /**
     * Sends "cmshowar_user_recmd.say_hello" with the stranger's seq and uid; no response type or
     * listener is passed, so the result is not handled here.
     */
    public void sayHello(long seq,String uid) {
        SayHelloRequest packet = SayHelloRequest.newBuilder().setSeq(seq).setUid(uid).build();
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_user_recmd.say_hello", packet, null, null);
    }
}
