/*
 * Runs one live-stream room screen: it binds the player, danmaku list, gift rank, follow header,
 * error and loading views, then keeps them in step with the room state and network. The
 * constructor only reads the LiveRoom from the bundle; start4 must run before onResume, onPause
 * and onDestroy, because it creates the player and keyboard helper those methods use. Each resume
 * joins the room and starts a heartbeat that posts MSG_KEEP_HEART to uiHandler every 20 seconds,
 * and each pause leaves the room and stops it. Heartbeat, refresh and player errors all end in
 * updateLiveStatus, which picks the error text and button and applies them on the main thread.
 * liveInfo is replaced by fresh server data, while liveState holds the state as displayed, which
 * can be forced to -2 or -3.
 */
package com.tencent.kapu.live;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.chat.ChatUtils;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.dialog.LiveShareDialog;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.live.danmaku.DanmakuView;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;
import com.tencent.kapu.live.danmaku.message.GiftDanmakuMessage;
import com.tencent.kapu.live.info.GiftOrder;
import com.tencent.kapu.live.info.LiveDataManager;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.live.info.LiveSortConfig;
import com.tencent.kapu.live.info.RetryPolicy;
import com.tencent.kapu.live.info.RoomListResult;
import com.tencent.kapu.live.info.SortItem;
import com.tencent.kapu.live.player.LivePlayer;
import com.tencent.kapu.live.rank.LiveGiftRank;
import com.tencent.kapu.live.rank.RankDialog;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.follow.FollowRequest;
import com.tencent.kapu.utils.LiveTimeFormatter;
import com.tencent.kapu.utils.PanelLayoutHelper;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.ResultCallback;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.util.DisplayUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.NotchUtils;
import com.tencent.util.SystemInfo;
import com.tencent.util.net.InputPanelCallback;
import com.tencent.util.net.NetworkUtil;
import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播间逻辑处理
 */
@QAPMInstrumented
public class LiveRoomController implements Handler.Callback, TextWatcher, View.OnClickListener, InputPanelCallback, LivePlayer.PlayerCallback {

    private static final String TAG = "liveR_room";
    /**
     * Message codes handled in handleMessage: MSG_ANNOUNCE hides the announcement line,
     * MSG_KEEP_HEART runs one heartbeat query and MSG_HIDE_FUNC hides the play/refresh control
     * layer.
     */
    private static final int MSG_ANNOUNCE = 1;
    private static final int MSG_KEEP_HEART = 2;
    private static final int MSG_HIDE_FUNC = 3;
    /**
     * Delay in milliseconds, 10 seconds, used both for hiding the announcement and for auto-hiding
     * the control layer after the last tap.
     */
    private static final int DELAY_TIME = 10000;
    private Activity activity;
    private Context context;
    private ViewGroup rootView;
    private PanelLayoutHelper keyboardHelper;
    /**
     * Set only by the keyboard listener in initViews. hideKeyboard and getInputOrVideoId read it,
     * so both act on the keyboard's last reported state.
     */
    private boolean keyboardVisible = false;

    // view
    private LinearLayout headLayout;
    private ImageView headBack;
    private LinearLayout headNickLayout;
    private RoundedImageView headAvatar;
    private TextView headNick;
    private TextView headFollowNumber;
    private Button followButton;
    private LottieAnimationView followAnimation;
    private FrameLayout followFrame;
    private RelativeLayout videoView;
    private ImageView videoBackground;
    private LinearLayout inputLayout;
    private EditText danmakuInput;
    private Button giftButton;
    private Button sendButton;
    private ImageView playIcon;
    private ImageView freshIcon;
    private TextView announceText;
    private RelativeLayout errorLayout;
    private TextView errorText;
    private Button errorButton;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private RelativeLayout funcLayout;

    // data
    private LiveRoom liveInfo;
    private LivePlayer videoPlayer;
    private DanmakuView danmakuManager;
    private LiveGiftRank giftRank;
    /**
     * Bound to the main looper with this controller as callback, so handleMessage and the delayed
     * hide messages run on the main thread.
     */
    private SafeHandler uiHandler = new SafeHandler(Looper.getMainLooper(), this);
    private LiveSceneController roomListener;
    /**
     * Set when the anchor's profile page is opened from the header. The next onResume then
     * re-queries the follow status, because the user may have followed or unfollowed on that page.
     */
    private boolean needRefreshFollow = false;
    /**
     * Makes the silent refresh for error code 11022116 in onPlayError happen once. It is only ever
     * set to true, so any later play error goes straight to state -3.
     */
    private boolean videoPlayError = false;
    /**
     * Last follow status reported by the server or by a follow request. Values 3 and 4 show the
     * follow button, and 1 or 2 after a follow request start the followed animation.
     */
    private int followStatus = 0;
    /**
     * Time of the last accepted rank click, used by showRankList to drop clicks that come within
     * 800 ms of it.
     */
    private long lastRankClickTime = 0;
    private RankDialog rankDialog;
    /**
     * Created lazily by scheduleHeartbeat and reused. Each run re-posts itself, so there is one
     * repeating task per controller.
     */
    public Runnable keepHeartTask;
    /**
     * Delay before the next heartbeat post. scheduleHeartbeat sets it to 0 for an immediate first
     * run, then resets it to 20000 for every later run.
     */
    private long heartIntervalMs = 20000;
    /**
     * Header width before the follow animation shrank it, recorded in animateHeadWidth. Zero means
     * no shrink has happened yet, and updateFollowStatusView then leaves the width alone.
     */
    private int followHeadWidth = 0;
    /**
     * Displayed state, as opposed to liveInfo.state. updateLiveStatus overwrites it with -2 when
     * offline or -3 on a play error, and startPlay and handleErrorClick branch on it.
     */
    private int liveState;
    /**
     * Start times used by onPause for the stay-time and play-time reports. playStartTimeMs stays 0
     * until playback has started at least once, and that skips the play-time report.
     */
    private long enterTimeMs = 0;
    private long playStartTimeMs = 0;
    /**
     * Read from resources in initViews. A value of 0 or less turns off the over-length warning in
     * updateSendButton.
     */
    private int maxDanmakuLength;
    /**
     * Distance in pixels from the bottom of the video view to the bottom of the input bar,
     * measured after layout. It sizes the bottom panels and is passed to RankDialog.
     */
    private int inputOffset = 0;

    /**
     * 初始化直播间控制类
     */
    public LiveRoomController(FragmentActivity activity, Context context, ViewGroup rootView, Bundle bundle, LiveSceneController roomListener) {
        this.activity = activity;
        this.context = context;
        this.rootView = rootView;
        this.roomListener = roomListener;
        // The bundle may hold no LiveRoom or a value of another type, so the instanceof check
        // guards the cast. Without a match, an empty LiveRoom is used, so later code can read
        // liveInfo fields without null checks.
        if (bundle != null) {
            if (bundle.getSerializable("extra_key_live_info") instanceof LiveRoom) {
                liveInfo = (LiveRoom) bundle.getSerializable("extra_key_live_info");
            }
        }
        if (liveInfo == null) {
            liveInfo = new LiveRoom();
        }
        // Seeds the displayed state from the passed room. loadLiveRoom and updateLiveStatus may
        // replace it before anything plays.
        liveState = liveInfo.state;
        Logger.info(TAG, 1, "LiveRoom live info:" + liveInfo.toString());
        // 进入直播间上报
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "getIntoLiveRoom", null, null, null, null, null, String.valueOf(liveInfo.anchorId), null);
    }

    /**
     * Entry point after construction. initViews creates the views, the player and the keyboard
     * helper; loadLiveRoom fills them; the network listener then routes connectivity changes to
     * onMobileNetConnected and onNetworkLost.
     */
    public void start4() {
        initViews(rootView);
        loadLiveRoom();
        NetworkUtil.addListener(context, this);
    }

    public void onResume() {
        if (Logger.isColorLevel()) {
            Logger.debug(TAG, 2, "doOnResume");
        }
        // Runs on every resume, including the first one after start4. It resumes the player,
        // re-arms the keyboard helper, and re-queries follow status only if the profile page was
        // opened in between.
        videoPlayer.resume();
        keyboardHelper.setActive(true);
        refreshFollowStatus(false);
        // 进入房间
        LiveDataManager.getInstance().joinRoom(1, liveInfo.anchorId, liveInfo.beginTs);
        // 进入房间后立即开启循环计时
        scheduleHeartbeat(true);
        enterTimeMs = System.currentTimeMillis();
        // If the player has not started yet, onPlayStart sets playStartTimeMs when playback
        // actually begins. Setting it here would count buffering time as play time.
        if (videoPlayer.isStarted()) {
            playStartTimeMs = System.currentTimeMillis();
        }
        roomListener.onResume();
    }

    public void onPause() {
        if (Logger.isColorLevel()) {
            Logger.debug(TAG, 2, "doOnPause");
        }
        // Reverses onResume: pauses the player, disarms the keyboard helper, closes the keyboard,
        // stops the heartbeat and leaves the room (joinRoom with 0 instead of 1).
        videoPlayer.pause();
        keyboardHelper.setActive(false);
        hideKeyboard();
        cancelHeartbeat();
        // 退出房间
        LiveDataManager.getInstance().joinRoom(0, liveInfo.anchorId, liveInfo.beginTs);

        // 停留时长上报
        long stayTime = (System.currentTimeMillis() - enterTimeMs) / 1000;
        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "stayTime", null, null,
                AccountManager.getInstance().getUid(), null, "" + stayTime, String.valueOf(liveInfo.anchorId), null);
        // 播放时长上报
        if (playStartTimeMs > 0) {
            long playTime = (System.currentTimeMillis() - playStartTimeMs) / 1000;
            ReportUtils.reportCommEvent("live", null, "liveRoom", null, "playingTime", null, null,
                    AccountManager.getInstance().getUid(), null, "" + playTime, String.valueOf(liveInfo.anchorId), null);
        }
        roomListener.onDestroy();
    }

    /**
     * Releases the objects created in initViews and removes the network listener added in start4.
     * It assumes start4 has run, because videoPlayer and the other objects are only created there.
     */
    public void onDestroy() {
        videoPlayer.release();
        danmakuManager.release();
        followAnimation.cancelAnimation();
        NetworkUtil.removeListener(this);
    }

    public void onStop() {
        keyboardHelper.release();
    }

    /**
     * 初始化视图
     */
    private void initViews(ViewGroup parent) {
        // notch
        NotchUtils.adaptNotch(BaseApplication.getContext(), activity, rootView.findViewById(R.id.live_view_notch));

        // Looks up every view by id once. The fields are used without null checks afterwards, so
        // each id must exist in the layout passed as parent.
        headBack = parent.findViewById(R.id.live_head_back);
        headAvatar = parent.findViewById(R.id.live_head_avatar_ri);
        headNick = parent.findViewById(R.id.live_head_nick_tv);
        headFollowNumber = parent.findViewById(R.id.live_head_follow_number_tv);
        followButton = parent.findViewById(R.id.live_head_follow_btn);
        followAnimation = parent.findViewById(R.id.live_head_follow_lt);
        followFrame = parent.findViewById(R.id.live_head_follow_fl);
        headLayout = parent.findViewById(R.id.live_head_ll);
        headNickLayout = parent.findViewById(R.id.live_head_nick_ll);

        videoView = parent.findViewById(R.id.live_video_view);
        errorLayout = parent.findViewById(R.id.live_error_rl);
        errorText = parent.findViewById(R.id.live_error_tv);
        errorButton = parent.findViewById(R.id.live_error_btn);
        loadingLayout = parent.findViewById(R.id.live_loading_rl);
        loadingImage = parent.findViewById(R.id.live_loading_iv);

        inputLayout = parent.findViewById(R.id.live_input);
        danmakuInput = parent.findViewById(R.id.live_input_et);
        sendButton = parent.findViewById(R.id.live_input_send_btn);
        giftButton = parent.findViewById(R.id.live_input_gift_btn);
        playIcon = parent.findViewById(R.id.live_view_play_iv);
        freshIcon = parent.findViewById(R.id.live_view_fresh_iv);
        announceText = parent.findViewById(R.id.live_announce_tv);
        // The player, danmaku view and gift rank each receive this controller, which is how
        // onPlayStart, onPlayError, addDanmakuList and showGiftMessages get called back.
        videoPlayer = new LivePlayer(parent, this);
        videoBackground = parent.findViewById(R.id.live_video_bg);
        danmakuManager = new DanmakuView(context, parent, this);

        funcLayout = parent.findViewById(R.id.live_video_func_rl);
        giftRank = new LiveGiftRank(this, parent);

        headBack.setOnClickListener(this);
        followButton.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        freshIcon.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        danmakuInput.addTextChangedListener(this);

        headAvatar.setOnClickListener(this);
        errorButton.setOnClickListener(this);
        headNickLayout.setOnClickListener(this);
        parent.findViewById(R.id.live_rank_iv).setOnClickListener(this);
        parent.findViewById(R.id.live_share_iv).setOnClickListener(this);
        parent.findViewById(R.id.live_video_view).setOnClickListener(this);
        // setElevation is only called on API levels above LOLLIPOP, so older devices skip raising
        // the loading text.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            parent.findViewById(R.id.live_loading_tv).setElevation(3);
        }

        keyboardHelper = new PanelLayoutHelper(activity, parent, null, false);
        // On each keyboard show or hide, it restyles the input bar, tells the danmaku view so it
        // can adjust, and clears gift animations when the keyboard opens.
        keyboardHelper.setKeyboardListener(new PanelLayoutHelper.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                keyboardVisible = visible;
                updateInputLayout(visible);
                if (danmakuManager != null) {
                    danmakuManager.onInputChanged();
                }
                if (visible) {
                    roomListener.clearGiftAnimations();
                }
            }
        });
        // Syncs the play icon with the player through the same path as the play button. It also
        // sends a clickPauseButton report during setup.
        togglePlayPause();
        // Shows the controls at start and schedules their auto-hide 10 seconds later.
        showFuncLayer();
        maxDanmakuLength = context.getResources().getInteger(R.integer.live_danmaku_max_length);
        // 设置默认面板高度
        inputLayout.post(new Runnable() {
            @Override
            public void run() {
                int videoHeight = videoView.getBottom();
                int inMinHeight = inputLayout.getBottom();
                inputOffset = inMinHeight - videoHeight;
                roomListener.setPanelSize(videoHeight, (int) DisplayUtil.px2dp(context, inputOffset));
            }
        });
    }

    /**
     * 开始加载直播间
     */
    private void loadLiveRoom() {
        // Loading is shown first. Each error path hides it again through showErrorView. In the
        // live state with no error, it stays until onPlayStart hides it.
        showLoading(true);

        // 校验关键参数
        if (TextUtils.isEmpty(liveInfo.uid)) {
            Logger.error(TAG, 1, "init error none uid");
            updateLiveStatus(liveInfo.state);
            return;
        }

        // 展示封面
        Glide.with(context).load(liveInfo.cover)
                .apply(GlideOptions.overrideSizeOptions(R.drawable.live_view_none_bg, R.drawable.live_view_none_bg,
                        (int) SystemInfo.getScreenShortEdge(), context.getResources().getDimensionPixelSize(R.dimen.live_view_height)))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        videoBackground.setBackground(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        videoBackground.setBackground(placeholder);
                        errorLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                    }
                });

        // 网络判断逻辑，显示错误视图
        if (!NetworkUtil.isNetworkAvailable()) {
            updateLiveStatus(-2);
            return;
        }

        // 更新直播状态
        updateLiveStatus(liveInfo.state);

        String tips = liveInfo.tips;
        if (!TextUtils.isEmpty(tips)) {
            showAnnounce(tips);
        }

        // 刷新关注按钮样式(主播uid为空则不查询主播的关注状态)
        refreshFollowStatus(true);

        // 播放视频、启动弹幕
        startPlay(true);
        danmakuManager.start(liveInfo);

        // 加载头部展示信息
        showHeadInfo();
    }

    /**
     * 展示主播信息
     */
    private void showHeadInfo() {
        headNick.setText(liveInfo.nick);
        Glide.with(context).load(liveInfo.head).apply(GlideOptions.avatarOptionsWithTransition()).into(headAvatar);
    }

    /**
     * 更新热力值
     */
    private void updateHotScoreView() {
        // Reads liveInfo.state rather than liveState, so the score shows whenever the server says
        // live, even while an error overlay is up. For example, hotScore 1234 displays as
        // "1234人气".
        if (liveInfo.state == 3) {
            headFollowNumber.setText(liveInfo.hotScore + "人气");
            headFollowNumber.setVisibility(View.VISIBLE);
        } else {
            if (headFollowNumber.getVisibility() == View.VISIBLE) {
                headFollowNumber.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays only when the displayed state is 3 and the device is on Wi-Fi or mobile play has been
     * allowed. With refresh false and a player that has already started, it resumes instead of
     * reopening the stream; otherwise it plays liveInfo's stream from the start.
     */
    public void startPlay(boolean refresh) {
        boolean wifiNetwork = NetworkUtil.isWifi();
        // 播放视频
        if (liveState == 3) {
            // 非wifi网络时，仅在允许流量播放时才播放
            boolean canPlay = wifiNetwork || LiveDataManager.getInstance().isAllowMobilePlay();
            if (canPlay) {
                if (!refresh && videoPlayer.isStarted()) {
                    // 不用重新播放，直接resume
                    resumePlayer();
                } else {
                    videoPlayer.play(liveInfo.getStreamInfo());
                }
            }
        }
    }

    /**
     * 更新关注状态
     */
    private void updateFollowStatusView(int status) {
        // Statuses 3 and 4 show the follow button; all others hide it and widen the nick margin
        // from 3 dp to 7 dp. If the follow animation earlier shrank the header, the button's text,
        // alpha and scale are reset and the recorded width is restored, so the button is usable
        // again.
        followStatus = status;
        if (followStatus == 3 || followStatus == 4) {
            followFrame.setVisibility(View.VISIBLE);
            ((LinearLayout.LayoutParams) headNickLayout.getLayoutParams()).setMarginEnd(ProfileNavigator.dpToPx(3));
            if (followHeadWidth > 0 && headLayout.getLayoutParams().width != followHeadWidth) {
                followButton.setText(context.getResources().getString(R.string.follow));
                followButton.setAlpha(1);
                followButton.setScaleX(1);
                followButton.setScaleY(1);
                headLayout.getLayoutParams().width = followHeadWidth;
                headLayout.requestLayout();
                Logger.debug(TAG, 1, "updateFollowStatusView update head width");
            }
        } else {
            ((LinearLayout.LayoutParams) headNickLayout.getLayoutParams()).setMarginEnd(ProfileNavigator.dpToPx(7));
            followFrame.setVisibility(View.GONE);
        }
    }

    /**
     * 关注主播请求
     */
    private void followAnchor() {
        // A null result counts as status 0, which shows the failure toast. Statuses 1 or 2 play
        // the Lottie animation, and followAnimListener then takes over. The report below is sent
        // at once, before the result arrives.
        new FollowRequest(liveInfo.uid, true).send(new FollowCallbacks.Callback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                int status = data == null ? 0 : data;
                if (Logger.isColorLevel()) {
                    Logger.log(TAG, 2, "followLiveAnchor result:", status);
                }

                followStatus = status;
                if (status == 1 || status == 2) {
                    followButton.setText("");
                    if (followAnimation.getVisibility() != View.VISIBLE) {
                        followAnimation.setVisibility(View.VISIBLE);
                    }
                    followAnimation.addAnimatorListener(followAnimListener);
                    followAnimation.playAnimation();
                } else {
                    ToastHelper.makeText(context, 1, context.getResources().getString(R.string.follow_failed), 1).showToast();
                }
            }

            @Override
            public void onFailure(long errCode, String errMsg) {
                ToastHelper.makeText(context, 1, context.getResources().getString(R.string.follow_failed), 1).showToast();
            }
        });

        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "followAnchor", null, "0", AccountManager.getInstance().getUid(),
                liveInfo.state == 3 ? "0" : "1", null, String.valueOf(liveInfo.anchorId), null);
    }

    /**
     * 头部宽动画
     *
     * @param view  动画对象view
     * @param start 动画起始宽
     * @param end   动画终止宽
     */
    private void animateHeadWidth(final View view, final int start, final int end) {
        Logger.log(TAG, 2, "scaleFollowAnimate start:", start, ", end:", end);
        // Animates an integer from 1 to 100 over 200 ms and maps it to a fraction. For example,
        // start 400, end 250 and a value of 50 give 0.5 and a width of 325. At value 1 the width
        // is already 1% of the way.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float fraction = (Integer) animator.getAnimatedValue() / 100f;
                view.getLayoutParams().width = mEvaluator.evaluate(fraction, start, end);
                view.requestLayout();
                // Keeps the width from before the shrink so updateFollowStatusView can restore it
                // if the follow button has to be shown again.
                followHeadWidth = start;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The success toast is shown only after the header has finished shrinking, at the
                // end of the whole follow sequence.
                ToastHelper.makeText(context, 2, context.getResources().getString(R.string.follow_succ), 1).showToast();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setDuration(200).start();
    }

    /**
     * 关注动画
     */
    private Animator.AnimatorListener followAnimListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ObjectAnimator scaleXBig = ObjectAnimator.ofFloat(followButton, "scaleX", 1, 1.1F);
            ObjectAnimator scaleYBig = ObjectAnimator.ofFloat(followButton, "scaleY", 1, 1.1F);
            AnimatorSet scaleBig = new AnimatorSet();
            scaleBig.setDuration(200);
            scaleBig.setInterpolator(new LinearInterpolator());
            scaleBig.playTogether(scaleXBig, scaleYBig);

            ObjectAnimator scaleXSmall = ObjectAnimator.ofFloat(followButton, "scaleX", 1, 0);
            ObjectAnimator scaleYSmall = ObjectAnimator.ofFloat(followButton, "scaleY", 1, 0);
            ObjectAnimator alphaSmall = ObjectAnimator.ofFloat(followButton, "alpha", 1, 0);
            AnimatorSet scaleSmall = new AnimatorSet();
            scaleSmall.setDuration(200);
            scaleSmall.setInterpolator(new LinearInterpolator());
            scaleSmall.playTogether(scaleXSmall, scaleYSmall, alphaSmall);

            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new LinearInterpolator());
            set.playSequentially(scaleBig, scaleSmall);
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    int currentWidth = headLayout.getWidth();
                    animateHeadWidth(headLayout, currentWidth, currentWidth - context.getResources().getDimensionPixelSize(
                            R.dimen.live_head_follow_fr_width) + ProfileNavigator.dpToPx(3));
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The listener removes itself because followAnchor adds it again before each play.
            // Without the removal it would be attached twice and run the shrink twice.
            followAnimation.removeAnimatorListener(followAnimListener);
            followAnimation.setVisibility(View.GONE);
            set.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * 显示公告
     */
    private void showAnnounce(String tips) {
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        announceText.setVisibility(View.VISIBLE);
        // Two leading spaces are added: the first is replaced by the announcement icon span (range
        // 0 to 1), and the second separates the icon from the text.
        SpannableStringBuilder builder = new SpannableStringBuilder("");
        builder.append(" ").append(" ").append(tips);
        ImageSpan imageSpan = new ImageSpan(context, R.drawable.live_announce, ImageSpan.ALIGN_BOTTOM);
        builder.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        announceText.setText(builder);
        // The announcement hides itself after 10 seconds through MSG_ANNOUNCE.
        uiHandler.sendEmptyMessageDelayed(MSG_ANNOUNCE, DELAY_TIME);
    }

    /**
     * 更新视频状态
     *
     * @param liveState 直播间状态
     */
    public void updateLiveStatus(int liveState) {
        // When offline, the no-network state -2 overrides whatever state was passed in, and a
        // toast is shown. The result is stored in liveState, which handleErrorClick and startPlay
        // read.
        if (!NetworkUtil.isNetworkAvailable()) {
            // 网络判断逻辑，无网络时展示为错误状态
            liveState = -2;
            ToastHelper.makeText(context, 1, context.getResources().getString(R.string.none_network_tips), 1).showToast();
        }
        this.liveState = liveState;
        Logger.log(TAG, 1, "updateLiveStatus status:", liveState);

        String errorTips = "";
        // 默认按钮资源
        String buttonErrorTips = "";
        int buttonBg = 0;
        int iconResource = 0;
        // The error layer defaults to visible. The only case that hides it is state 3 on Wi-Fi or
        // with mobile play allowed.
        boolean viewError = true;
        switch (liveState) {
            case -2:
                errorTips = context.getResources().getString(R.string.live_error_none_network);
                buttonErrorTips = context.getResources().getString(R.string.live_reload);
                buttonBg = R.drawable.live_error_mobile;
                iconResource = R.drawable.live_error_fresh;
                break;
            case 3:
                // Live, but on mobile data without permission: the player is paused and a
                // play-on-mobile-data button is shown. Its click goes through handleErrorClick
                // with liveState 3.
                if (!NetworkUtil.isWifi() && !LiveDataManager.getInstance().isAllowMobilePlay()) {
                    errorTips = context.getResources().getString(R.string.live_error_network_wifi);
                    buttonErrorTips = context.getResources().getString(R.string.live_flux_play);
                    pausePlayer();
                    buttonBg = R.drawable.live_error_mobile;
                    iconResource = R.drawable.live_error_play;
                } else {
                    viewError = false;
                }
                break;
            case 0:
                // A begin time later than now shows the formatted start time; otherwise the
                // already-ended text is shown. beginTs is compared with System.currentTimeMillis,
                // so it is taken as milliseconds.
                if (liveInfo.beginTs > System.currentTimeMillis()) {
                    errorTips = LiveTimeFormatter.formatLiveStart(context, liveInfo.beginTs);
                } else {
                    errorTips = context.getResources().getString(R.string.live_error_already_end);
                }
                break;
            case 2:
                errorTips = context.getResources().getString(R.string.live_error_not_start);
                break;
            case 1:
                errorTips = LiveTimeFormatter.formatLiveStart(context, liveInfo.beginTs);
                break;
            case -1:
                errorTips = context.getResources().getString(R.string.live_error_common);
                buttonErrorTips = context.getResources().getString(R.string.live_reload);
                buttonBg = R.drawable.live_error_mobile;
                iconResource = R.drawable.live_error_fresh;
                break;
            case -3:
                errorTips = context.getResources().getString(R.string.live_error_play);
                buttonErrorTips = context.getResources().getString(R.string.live_reload);
                buttonBg = R.drawable.live_error_mobile;
                iconResource = R.drawable.live_error_fresh;
                break;
            // An unknown state shows the error layer with no text and no button.
            default:
                viewError = true;
                break;
        }
        showErrorView(errorTips, buttonErrorTips, buttonBg, iconResource, viewError);
    }

    private void showErrorView(final String errorTips, final String buttonErrorTips, final int buttonBg, final int iconResource, final boolean viewError) {
        // Posted to the main handler so view changes happen on the main thread whichever thread
        // calls updateLiveStatus. Screen-on is tied to liveInfo.state being 3.
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                updateHotScoreView();
                // 直播中保持屏幕常亮
                if (liveInfo.state == 3) {
                    rootView.setKeepScreenOn(true);
                } else {
                    rootView.setKeepScreenOn(false);
                }

                // When there is no error, this hides the error layer but leaves the loading view
                // alone; onPlayStart clears it once the stream is playing.
                if (!viewError) {
                    errorLayout.setVisibility(View.GONE);
                    return;
                }
                showLoading(false);
                errorLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(errorTips)) {
                    errorText.setText(errorTips);
                    errorText.setVisibility(View.VISIBLE);
                } else {
                    errorText.setVisibility(View.GONE);
                }
                // The button appears only with both a background and text, so states 0, 1 and 2
                // show text alone.
                if (buttonBg != 0 && !TextUtils.isEmpty(buttonErrorTips)) {
                    errorButton.setVisibility(View.VISIBLE);
                    errorButton.setText(buttonErrorTips);
                    errorButton.setBackgroundResource(buttonBg);
                } else {
                    errorButton.setVisibility(View.GONE);
                }
                // With an icon, the button gets a fixed icon width, left-aligned content and a
                // square icon of live_error_width. Without one, it is centered at the plain button
                // width and any earlier icon is cleared.
                if (iconResource != 0) {
                    ViewGroup.LayoutParams layoutParams = errorButton.getLayoutParams();
                    layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.live_error_btn_icon);
                    errorButton.setLayoutParams(layoutParams);
                    errorButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    Drawable drawable = context.getResources().getDrawable(iconResource);
                    drawable.setBounds(0, 0, context.getResources().getDimensionPixelSize(R.dimen.live_error_width),
                            context.getResources().getDimensionPixelSize(R.dimen.live_error_width));
                    errorButton.setCompoundDrawables(drawable, null, null, null);
                } else {
                    errorButton.setGravity(Gravity.CENTER);
                    errorButton.setWidth(context.getResources().getDimensionPixelOffset(R.dimen.live_error_btn));
                    errorButton.setCompoundDrawables(null, null, null, null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        int viewId = v.getId();

        // Any tap except send closes the keyboard, and any tap except gift closes the gift panel,
        // so opening one panel dismisses the other.
        if (viewId != R.id.live_input_send_btn) {
            hideKeyboard();
        }

        if (viewId != R.id.live_input_gift_btn) {
            toggleGiftPanel(false);
        }

        switch (viewId) {
            case R.id.live_view_play_iv:
                // 播放和停止按钮逻辑
                togglePlayPause();
                showFuncLayer();
                break;
            case R.id.live_view_fresh_iv:
                // 刷新按钮逻辑
                refreshLiveInfo(true);
                showFuncLayer();
                ReportUtils.reportCommEvent("live", null, "liveRoom", null, "renew", null, null, "2", null, null, String.valueOf(liveInfo.anchorId), null);
                break;
            case R.id.live_error_btn:
                handleErrorClick();
                showFuncLayer();
                break;
            case R.id.live_rank_iv:
                showRankList();
                ReportUtils.reportCommEvent("live", null, "liveRoom", null, "clickRrankingList", null, null, null, null, null, String.valueOf(liveInfo.anchorId), null);
                break;
            case R.id.live_head_nick_ll:
            case R.id.live_head_avatar_ri:
                UserFragment.start(context, liveInfo.uid, 5);
                needRefreshFollow = true;
                ReportUtils.reportCommEvent("live", null, "liveRoom", null, "clickOtherUser", null, null, "1", null, null, String.valueOf(liveInfo.anchorId), null);
                break;
            case R.id.live_head_back:
                // 返回逻辑
                activity.onBackPressed();
                ReportUtils.reportCommEvent("live", null, "liveRoom", null, "back", null, null, null, null, null, String.valueOf(liveInfo.anchorId), null);
                break;
            case R.id.live_head_follow_btn:
                // 关注
                followAnchor();
                break;
            case R.id.live_input_gift_btn:
                // 显示礼物
                toggleGiftPanel(true);
                break;
            case R.id.live_input_send_btn:
                // 发送弹幕
                sendDanmaku();
                break;
            case R.id.live_share_iv:
                showShareDialog();
                break;
            case R.id.live_video_view:
                showFuncLayer();
                break;
            default:
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Acts on the displayed state. In state 3 it allows mobile play for the whole data manager,
     * re-evaluates the state (now without error) and resumes or starts play. In -2 it reloads the
     * room. In -1 or -3 it refreshes, unless there is no anchor id. Other states do nothing.
     */
    private void handleErrorClick() {
        Logger.info(TAG, 1, "clickError state:" + liveState);
        if (liveState == 3) {
            // Stored in LiveDataManager rather than on this controller, so the permission also
            // applies to later checks in updateLiveStatus, startPlay and the network callbacks.
            LiveDataManager.getInstance().setAllowMobilePlay(true);
            updateLiveStatus(liveState);
            startPlay(false);
        } else if (liveState == -2) {
            loadLiveRoom();
            ReportUtils.reportCommEvent("live", null, "liveRoom", null, "clickTryAgain", null, null, null, null, null, String.valueOf(liveInfo.anchorId), null);
        } else if (liveState == -1 || liveState == -3) {
            // 重试逻辑
            if (liveInfo.anchorId == 0) {
                ToastHelper.makeText(context, 1, context.getResources().getString(R.string.live_error_common), 1).showToast();
                return;
            }
            refreshLiveInfo(true);
        }
    }

    private void updateInputLayout(boolean showInput) {
        // With the keyboard up, the bar swaps the gift button for send and switches to the taller
        // white style. When the keyboard hides, the gift button and the dark style return.
        if (showInput) {
            giftButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            inputLayout.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.live_input_height_show);
            inputLayout.setBackgroundResource(R.color.white);
            inputLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.live_left_right_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.live_input_show_top_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.live_left_right_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.live_input_show_bottom_margin));
            danmakuInput.setHintTextColor(context.getResources().getColor(R.color.live_input_hint_show));
            danmakuInput.setTextColor(context.getResources().getColor(R.color.live_input_text_show));
            danmakuInput.setBackgroundResource(R.drawable.live_input_show_bg);
        } else {
            giftButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            inputLayout.getLayoutParams().height = context.getResources().getDimensionPixelOffset(R.dimen.live_input_height_hide);
            inputLayout.setBackgroundResource(R.color.live_bg);
            inputLayout.setPadding(context.getResources().getDimensionPixelSize(R.dimen.live_left_right_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.live_left_right_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.live_left_right_margin),
                    context.getResources().getDimensionPixelSize(R.dimen.live_left_right_margin));
            danmakuInput.setHintTextColor(context.getResources().getColor(R.color.live_input_hint_hide));
            danmakuInput.setTextColor(context.getResources().getColor(R.color.live_input_hint_hide));
            danmakuInput.setBackgroundResource(R.drawable.live_input_bg);
        }
    }

    /**
     * 刷新查询直播间
     */
    private void refreshLiveInfo(final boolean isShowProgress) {
        // A room with no anchor id cannot be queried, so a refresh error toast is shown instead.
        if (liveInfo.anchorId == 0) {
            ToastHelper.makeText(context, 1, context.getResources().getString(R.string.live_refresh_error), 1).showToast();
            return;
        }
        if (isShowProgress) {
            showLoading(true);
        }

        Logger.info(TAG, 1, "refresh anchorId:" + liveInfo.anchorId);
        List<Long> anchorIds = new ArrayList<>();
        anchorIds.add(liveInfo.anchorId);
        LiveDataManager.getInstance().queryLiveList(anchorIds, liveInfo.beginTs, 0, 10, 1, new ResultCallback<List<LiveRoom>>() {
            @Override
            public void onSuccess(List<LiveRoom> result) {
                if (isShowProgress) {
                    showLoading(false);
                }
                // An empty result is taken as an ended room: the current room is marked state 0
                // and re-shown. Otherwise the first returned room replaces liveInfo through
                // onRefreshPlay.
                if (result == null || result.size() == 0) {
                    liveInfo.state = 0;
                    onRefreshPlay(liveInfo);
                } else {
                    onRefreshPlay(result.get(0));
                }
            }

            @Override
            public void onFail(long retCode, String errMsg, Throwable innerError) {
                Logger.error(TAG, 1, "refresh onFail errCode:", retCode, ",msg:", errMsg);
                if (isShowProgress) {
                    showLoading(false);
                }
                // On failure, the last known state is re-applied so the error or play view is
                // restored after the loading view is hidden.
                updateLiveStatus(liveInfo.state);
                ToastHelper.makeText(context, 1, context.getResources().getString(R.string.live_refresh_error), 1).showToast();
            }
        });
    }

    /**
     * 展开或收起礼物
     */
    public void toggleGiftPanel(boolean show) {
        // Opening the gift panel closes the rank dialog first so the two do not overlap.
        if (show && rankDialog != null && rankDialog.isShowing()) {
            rankDialog.dismiss();
        }
        roomListener.setGiftPanelVisible(true, show, false);
    }

    /**
     * 展开键盘
     */
    public void showInputPanel() {
        if (rankDialog != null && rankDialog.isShowing()) {
            rankDialog.dismiss();
        }
        danmakuInput.setFocusable(true);
        danmakuInput.setFocusableInTouchMode(true);
        danmakuInput.requestFocus();
        // Focus is requested at once, and the soft keyboard is asked for 100 ms later on the
        // input's message queue.
        danmakuInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayUtil.showSoftInput(danmakuInput);
            }
        }, 100);
    }

    private void onRefreshPlay(LiveRoom room) {
        Logger.info(TAG, 1, "doOnRefreshPlay");
        // Replaces liveInfo with the given room, so later heartbeats, refreshes and reports use
        // its fields. It then re-derives the displayed state and reopens the stream.
        liveInfo = room;
        updateLiveStatus(liveInfo.state);
        startPlay(true);
    }

    public void refreshFollowStatus(boolean needCmdReq) {
        // Queries when forced or when the profile page was visited; the flag is cleared afterwards
        // so later resumes skip the query.
        if (needCmdReq || needRefreshFollow) {
            checkFollows(liveInfo.uid, true, null);
            needRefreshFollow = false;
        }
    }

    public void refreshHotScore() {
        updateHotScoreView();
    }

    private void togglePlayPause() {
        // Pausing shows the stop icon and reports "0"; resuming shows the start icon and reports
        // "1". pausePlayer and resumePlayer keep the icon in step with each call.
        if (videoPlayer.isPlaying()) {
            pausePlayer();
            ReportUtils.reportCommEvent("live", null, "liveRoom", null, "clickPauseButton", null, "0", null, null, null, String.valueOf(liveInfo.anchorId), null);
        } else {
            resumePlayer();
            ReportUtils.reportCommEvent("live", null, "liveRoom", null, "clickPauseButton", null, "1", null, null, null, String.valueOf(liveInfo.anchorId), null);
        }
    }

    private void pausePlayer() {
        videoPlayer.pause();
        playIcon.setBackgroundResource(R.drawable.live_view_stop);
    }

    private void resumePlayer() {
        videoPlayer.resume();
        playIcon.setBackgroundResource(R.drawable.live_view_start);
    }

    /**
     * 展示排行榜
     */
    private void showRankList() {
        Logger.info(TAG, 1, "showRank anchor:" + liveInfo.anchorId);
        if (liveInfo.anchorId == 0) {
            ToastHelper.makeText(context, 1, context.getResources().getString(R.string.live_rank_error), 1).showToast();
            return;
        }
        long currentTime = System.currentTimeMillis();
        // Clicks within 800 ms of the last accepted one are dropped, and only accepted clicks move
        // the mark. For example, with clicks at 10,000, 10,500 and 10,900 ms, the second is
        // dropped and the third is accepted.
        if (currentTime - lastRankClickTime < 800) {
            Logger.info(TAG, 1, "showRank wait for last click");
            return;
        }
        lastRankClickTime = currentTime;
        LiveDataManager.getInstance().queryLiveRank(17, liveInfo.anchorId, liveInfo.beginTs, 0, 100, 0, new ResultCallback<RoomListResult>() {
            @Override
            public void onSuccess(RoomListResult result) {
                LiveSortConfig sortConfig = result.sortConfig;
                if (Logger.isColorLevel()) {
                    Logger.log(TAG, 2, "showRank gift:", (sortConfig.primaryItems == null) ? "null" : sortConfig.primaryItems.size(),
                            ",user:", (sortConfig.secondaryItems == null) ? "null" : sortConfig.secondaryItems.size());
                }

                showRankDialog(sortConfig);
            }

            @Override
            public void onFail(long retCode, String errMsg, Throwable innerError) {
                Logger.error(TAG, 1, "getRankList retCode:", retCode, ",errMsg:", errMsg);
                ToastHelper.makeText(context, 1, context.getResources().getString(R.string.live_rank_error), 1).showToast();
            }
        });
    }

    private void showRankDialog(LiveSortConfig sortConfig) {
        // 列表为空时以当前用户信息占位
        SortItem item = new SortItem();
        UserInfo loggedUser = UserInfoManager.getInstance().getCurrentUserInfo();
        item.title = loggedUser.uid;
        item.jumpUrl = loggedUser.nickname;
        item.iconUrl = roomListener.getChatUrl();
        if (TextUtils.isEmpty(item.iconUrl)) {
            item.iconUrl = loggedUser.figureurl;
        }
        if (sortConfig.primaryItems == null) {
            sortConfig.primaryItems = new ArrayList<>();
        }
        if (sortConfig.primaryItems.size() == 0) {
            sortConfig.primaryItems.add(item);
        }
        if (sortConfig.secondaryItems == null) {
            sortConfig.secondaryItems = new ArrayList<>();
        }
        if (sortConfig.secondaryItems.size() == 0) {
            sortConfig.secondaryItems.add(item);
        }
        // inputOffset is passed so the dialog can size itself against the video area measured in
        // initViews.
        rankDialog = new RankDialog(this, context, sortConfig, liveInfo, inputOffset);
        rankDialog.show();
    }

    private void showShareDialog() {
        LiveShareDialog shareDialog = new LiveShareDialog(context);
        shareDialog.setShareData(liveInfo);
        shareDialog.show();
    }

    public void sendDanmaku() {
        // An empty input is ignored, and when offline a toast is shown instead of sending.
        if (danmakuInput.getText().length() == 0) {
            Logger.error(TAG, 1, "sendDanmaku error none text");
            return;
        }
        // 检查网络
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.makeText(context, 1, context.getResources().getString(R.string.live_error_none_network), 1).showToast();
            return;
        }
        // 添加弹幕
        String danmakuInfo = danmakuInput.getText().toString();
        // Tabs and line breaks become spaces before trimming, so a danmaku always goes out as a
        // single line.
        danmakuInfo = danmakuInfo.replaceAll("[\\t\\n\\r]", " ");
        danmakuInfo = ChatUtils.trimString(danmakuInfo);
        hideKeyboard();

        DanmakuMessage danmakuMessage = createDanmaku(danmakuInfo, 0);
        danmakuManager.sendDanmaku(liveInfo, danmakuMessage);
        // Clearing the input triggers afterTextChanged, which disables the send button again.
        danmakuInput.setText("");

        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "barrage", null, null,
                AccountManager.getInstance().getUid(), liveInfo.state == 3 ? "0" : "1", null, String.valueOf(liveInfo.anchorId), null);
    }

    public DanmakuMessage createDanmaku(String danmakuInfo, int type) {
        DanmakuMessage danmakuMessage;
        // Type 4 builds a gift message subclass; every other type builds a plain danmaku. Room
        // fields come from liveInfo and sender fields from the logged-in user.
        if (type == 4) {
            danmakuMessage = new GiftDanmakuMessage();
        } else {
            danmakuMessage = new DanmakuMessage();
        }
        danmakuMessage.type = type;
        danmakuMessage.barrageInfo = danmakuInfo;
        danmakuMessage.anchorId = liveInfo.anchorId;
        danmakuMessage.pid = liveInfo.pid;
        danmakuMessage.channel = liveInfo.gameId;
        danmakuMessage.avatarUrl = "";
        UserInfo loggedUser = UserInfoManager.getInstance().getCurrentUserInfo();
        danmakuMessage.nick = loggedUser.nickname;
        // Long.parseLong throws NumberFormatException if the user uid is not a plain number, and
        // this method does not catch it.
        danmakuMessage.openId = Long.parseLong(loggedUser.uid);
        danmakuMessage.timestamp = System.currentTimeMillis();
        danmakuMessage.userName = "";
        danmakuMessage.giftName = "";
        danmakuMessage.roomId = "";
        // Called after every field is set, so the extension data is built from the final values.
        danmakuMessage.fillExt();
        return danmakuMessage;
    }

    public void addDanmakuList(List<? extends DanmakuMessage> danmakuMessages, boolean addNew) {
        danmakuManager.addDanmakuList(danmakuMessages, addNew);
    }

    /**
     * 发送礼物
     */
    public void sendGift(GiftOrder giftOrder, final ResultCallback<GiftOrder> listener) {
        danmakuManager.sendGift(liveInfo, giftOrder, listener);
    }

    /**
     * 接收到礼物弹幕
     */
    public void showGiftMessages(List<GiftDanmakuMessage> giftMessages) {
        roomListener.showGiftMessages(giftMessages);
    }

    /**
     * 隐藏输入法
     */
    public void hideKeyboard() {
        // Hides the soft input only when the listener last reported it visible; otherwise the call
        // does nothing.
        if (keyboardVisible) {
            DisplayUtil.hideSoftInput(danmakuInput);
            if (Logger.isColorLevel()) {
                Logger.debug(TAG, 2, "hideAllPanel");
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (Logger.isColorLevel()) {
            Logger.log(TAG, 2, "handleMessage msg:", msg.what);
        }

        switch (msg.what) {
            case MSG_ANNOUNCE:
                announceText.setVisibility(View.GONE);
                break;
            case MSG_KEEP_HEART:
                // With no anchor id there is nothing to query, so the tick is skipped. The task in
                // scheduleHeartbeat still schedules the next one.
                if (liveInfo.anchorId == 0) {
                    break;
                }
                // One request refreshes both the room (result.rooms) and the top of the gift rank
                // (result.sortConfig.primaryItems, up to 10 items). Failures are only logged, and
                // the next tick tries again.
                LiveDataManager.getInstance().queryLiveRank(272, liveInfo.anchorId, liveInfo.beginTs, 0, 10, 0, new ResultCallback<RoomListResult>() {
                    @Override
                    public void onSuccess(RoomListResult result) {
                        onHeartbeatResult(result.rooms);
                        updateUserRank(result.sortConfig.primaryItems);
                    }

                    @Override
                    public void onFail(long retCode, String errMsg, Throwable innerError) {
                        Logger.error(TAG, 1, "getLiveList error:", retCode, ",msg:", errMsg);
                    }
                });
                break;
            case MSG_HIDE_FUNC:
                funcLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Returns false for every message, including handled ones.
        return false;
    }

    private void onHeartbeatResult(List<LiveRoom> rooms) {
        // 为空，房间已关闭
        if (rooms == null || rooms.size() == 0) {
            if (liveInfo.state != 0) {
                liveInfo.state = 0;
                onRefreshPlay(liveInfo);
            }
            Logger.log(TAG, 1, "MSG_KEEP_HEART onSuccess live data:", rooms, ",state:", liveInfo.state);
            return;
        }

        LiveRoom liveRoom = rooms.get(0);
        // A changed state reopens the stream through onRefreshPlay. liveInfo is still set to the
        // new room afterwards either way, so the hot score and other fields stay current when the
        // state has not changed.
        if (liveInfo.state != liveRoom.state) {
            // 状态变化，刷新播放
            onRefreshPlay(liveRoom);
        }
        liveInfo = liveRoom;
        // 更新人气
        refreshHotScore();

        if (Logger.isColorLevel()) {
            Logger.log(TAG, 2, "MSG_KEEP_HEART onSuccess hotScore:", liveInfo.hotScore, ",interval:", heartIntervalMs);
        }
    }

    private void updateUserRank(List<SortItem> rankItems) {
        // The rank row is hidden when it is empty or when its only entry is the current user,
        // compared by uid against the item title. Hiding it gives the danmaku a 17 dp top offset
        // instead.
        if (rankItems == null || rankItems.size() == 0 || (rankItems.size() == 1
                && AccountManager.getInstance().getUid().equals(rankItems.get(0).title))) {
            // 隐藏排名
            if (giftRank.isVisible()) {
                danmakuManager.setTopOffset(DisplayUtil.dpToPx(context, 17));
                giftRank.setVisible(false);
            }
            return;
        }

        // Coming back from hidden, the danmaku offset returns to 0 before the rank is filled.
        if (!giftRank.isVisible()) {
            danmakuManager.setTopOffset(0);
        }
        giftRank.updateRank(rankItems);
    }

    /**
     * 定时器
     */
    public void scheduleHeartbeat(boolean refresh) {
        if (keepHeartTask == null) {
            // Each run posts MSG_KEEP_HEART to the main handler, removes any pending copy of
            // itself, and re-posts with the normal 20-second interval.
            keepHeartTask = new Runnable() {
                @Override
                public void run() {
                    uiHandler.sendEmptyMessage(MSG_KEEP_HEART);
                    cancelHeartbeat();
                    scheduleHeartbeat(false);
                }
            };
        }

        // For example, onResume passes true: the task is posted at 0 ms and the interval becomes
        // 20000, so each later run waits 20 seconds.
        if (refresh) {
            heartIntervalMs = 0;
        }
        TaskExecutor.getInstance().postDelayed(keepHeartTask, heartIntervalMs);
        if (heartIntervalMs == 0) {
            heartIntervalMs = 20000;
        }
    }

    public void cancelHeartbeat() {
        if (keepHeartTask != null) {
            // Removes only the pending task. A MSG_KEEP_HEART already sent to uiHandler is not
            // removed and still runs.
            TaskExecutor.getInstance().remove(keepHeartTask);
        }
    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-checks the send button on every edit, including the programmatic clear in
        // sendDanmaku.
        updateSendButton();
    }

    @Override
    public void onPlayBuffering() {

    }

    @Override
    public void onWifiConnected(String message) {
    }

    @Override
    public void onWifiLost(String message) {
    }

    /**
     * 更新发送按钮可用性
     */
    private void updateSendButton() {
        boolean enabled = false;
        if (danmakuInput.getText() != null && danmakuInput.getText().length() > 0) {
            enabled = true;
        }

        // Input made only of whitespace keeps the button disabled, even though its length is above
        // zero.
        if (enabled && danmakuInput.getText().toString().trim().isEmpty()) {
            enabled = false;
        }

        // At or over the limit, a toast warns on each edit, but the button stays enabled. For
        // example, with a limit of 30, a text of length 30 shows the toast.
        if (enabled && maxDanmakuLength > 0 && danmakuInput.getText().length() >= maxDanmakuLength) {
            ToastHelper.makeTextResource(context, 0, R.string.live_danmaku_input_over_words, 1).showToast();
        }
        sendButton.setEnabled(enabled);
    }

    /**
     * 检查关注和货币状态
     */
    public void checkFollows(String anchorId, boolean checkFollow, final ResultCallback<RetryPolicy> listener) {
        try {
            JSONObject dataJson = new JSONObject();
            JSONArray uids = new JSONArray();
            final String loggedUid = AccountManager.getInstance().getUid();
            // The anchor entry (mask 11) and param1 are added only when a follow check is wanted;
            // param1 needs only checkFollow, while the entry also needs a non-empty anchor id. The
            // current user's currency entry (mask 26, param26 with type 203) is always added.
            if (checkFollow && !TextUtils.isEmpty(anchorId)) {
                JSONObject anchorJson = new JSONObject();
                anchorJson.put("uid", anchorId);
                JSONArray anchorMaskIds = new JSONArray();
                anchorMaskIds.put(11);
                anchorJson.put("maskIds", anchorMaskIds);
                uids.put(anchorJson);
            }

            // 当前用户的货币信息
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", loggedUid);
            JSONArray maskJsonArray = new JSONArray();
            maskJsonArray.put(26);
            jsonObject.put("maskIds", maskJsonArray);
            uids.put(jsonObject);
            dataJson.put("uids", uids);

            if (checkFollow) {
                JSONObject followParama = new JSONObject();
                followParama.put("detail", 0);
                dataJson.put("param1", followParama);
            }

            // 货币信息必选
            JSONObject currencyParama = new JSONObject();
            JSONArray currencyMaskArray = new JSONArray();
            currencyMaskArray.put(203);
            currencyParama.put("curTypes", currencyMaskArray);
            dataJson.put("param26", currencyParama);

            byte[] jsonBytes = dataJson.toString().getBytes("UTF-8");
            // The JSON is sent as UTF-8 bytes under this command name, and the reply arrives in
            // notifyResult as UTF-8 bytes.
            WnsRequestSender.getInstance().sendRequestBytes("cmshowar_userinfo.get_users_info", jsonBytes,
                    new WnsRequestListener<byte[]>() {
                        @Override
                        public int getStatus() {
                            return 0;
                        }

                        @Override
                        public void notifyResult(WnsRequestListener.RequestFlags flags, int rspCode, Object context, byte[] rsp) {
                            try {
                                String strJson = new String(rsp, "UTF-8");
                                Logger.info(TAG, 1, "checkFollows onUISuccess strJson:" + strJson);
                                JSONObject jsonObject = new JSONObject(strJson);
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                if (dataArray != null && dataArray.length() > 0) {
                                    // Each data entry is matched by uid. The anchor's entry with
                                    // followInfo updates the follow button, and the user's own
                                    // entry with curInfo is parsed into wallet data for the
                                    // listener.
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject obj = dataArray.optJSONObject(i);
                                        String uid = obj.optString("uid");
                                        if (!TextUtils.isEmpty(anchorId) && anchorId.equals(uid) && obj.has("followInfo")) {
                                            JSONObject followInfo = obj.optJSONObject("followInfo");
                                            if (followInfo != null) {
                                                int status = followInfo.optInt("status");
                                                updateFollowStatusView(status);
                                            }
                                        }

                                        if (loggedUid.equals(uid) && obj.has("curInfo")) {
                                            RetryPolicy buffData = parseCurInfo(obj);
                                            if (listener != null) {
                                                listener.onSuccess(buffData);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                Logger.error(TAG, 1, "Exception:", ex);
                            }
                        }

                        @Override
                        public void notifyEvent(WnsRequestListener.RequestFlags flags, int rspCode, long code, String message, Object context) {
                            Logger.error(TAG, 1, "checkFollows onUIFailed retCode:" + code + " errMsg:" + message);
                            // On request failure, status 0 hides the follow button and the
                            // listener gets onFail with the server code.
                            updateFollowStatusView(0);
                            if (listener != null) {
                                listener.onFail(code, message, null);
                            }
                        }
                    });
        } catch (Throwable ex) {
            Logger.error(TAG, 1, "Throwable:", ex);
        }
    }

    private RetryPolicy parseCurInfo(JSONObject obj) {
        JSONObject curInfo = obj.optJSONObject("curInfo");
        // Reads the curType203 block. If it is missing, optJSONObject returns null and the
        // following reads throw, which the catch in notifyResult logs.
        JSONObject balanceObj = curInfo.optJSONObject("curType203");
        RetryPolicy data = new RetryPolicy();
        // Copies balance, genBalance, firstSave and saveAmt into the RetryPolicy fields in that
        // order, then passes the object to roomListener before returning it.
        data.retryCount = balanceObj.optInt("balance");
        data.maxRetries = balanceObj.optInt("genBalance");
        data.timeoutMs = balanceObj.optInt("firstSave");
        data.retryIntervalMs = balanceObj.optInt("saveAmt");
        roomListener.setWalletInfo(data);
        return data;
    }

    private void showLoading(boolean loading) {
        if (loading) {
            // loading时隐藏错误视图
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }

            if (loadingLayout.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
                loadingImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPlayStart() {
        // The view work is posted to the main thread: loading is hidden and the player is resumed
        // with the start icon. The play-time clock and the playing report, which includes the
        // network type, are set right away.
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                resumePlayer();
                if (!videoPlayer.isPlaying()) {
                    playIcon.setBackgroundResource(R.drawable.live_view_start);
                }
            }
        });

        ReportUtils.reportCommEvent("live", null, "liveRoom", null, "playing", null, null, null, String.valueOf(NetworkUtil.getNetworkType()), null, String.valueOf(liveInfo.anchorId), null);
        playStartTimeMs = System.currentTimeMillis();
    }

    @Override
    public void onPlayError(int errorCode) {
        Logger.error(TAG, 1, "onVideoError errorCode:", errorCode, ",mLiveState:", liveState, ",mIsVideoPlayError:", videoPlayError);
        // Error code 11022116 while live triggers one silent refresh without the loading view. Any
        // other error, or a repeat, shows state -3 with a reload button.
        if (errorCode == 11022116
                && liveState == 3
                && !videoPlayError) {
            videoPlayError = true;
            refreshLiveInfo(false);
        } else {
            updateLiveStatus(-3);
        }
    }

    @Override
    public void onMobileNetConnected(String info) {
        Logger.info(TAG, 1, "onNetNone2Mobile state:" + liveInfo.state);

        // Reacts only while live without mobile permission. Re-running updateLiveStatus then shows
        // either the no-network state or the mobile-data prompt, which pauses the player.
        if (liveInfo.state == 3 && !LiveDataManager.getInstance().isAllowMobilePlay()) {
            TaskExecutor.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateLiveStatus(liveInfo.state);
                }
            });
        }
    }

    @Override
    public void onNetworkLost(String notice) {
        Logger.info(TAG, 1, "onNetNone2Mobile state:" + liveInfo.state);

        // Same rule as onMobileNetConnected: when offline, updateLiveStatus turns the state into
        // -2 and shows the reload view.
        if (liveInfo.state == 3 && !LiveDataManager.getInstance().isAllowMobilePlay()) {
            TaskExecutor.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    updateLiveStatus(liveInfo.state);
                }
            });
        }
    }

    private void showFuncLayer() {
        if (funcLayout.getVisibility() != View.VISIBLE) {
            funcLayout.setVisibility(View.VISIBLE);
        }
        // Removing the pending hide before posting a new one restarts the 10-second timer, so each
        // tap keeps the controls up for another 10 seconds.
        uiHandler.removeMessages(MSG_HIDE_FUNC);
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_FUNC, DELAY_TIME);
    }

    /**
     * 礼物面板或键盘弹出时返回视频区域id，否则返回输入栏id
     */
    public int getInputOrVideoId(boolean isGift) {
        // keyboardVisible comes from the keyboard listener, so this follows the last reported
        // keyboard state.
        if (isGift || keyboardVisible) {
            return videoView.getId();
        }
        return inputLayout.getId();
    }
}
