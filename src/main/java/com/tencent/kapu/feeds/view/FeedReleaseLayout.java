/*
 * A publish button that shows a prompt text and the user's avatar, and animates its width between
 * an expanded and a collapsed size. Tapping it opens the feed publishing screen with the current
 * text as the default wording, unless a publish is already running, and then sends a click report.
 * While attached to a window it is registered on the default EventBus, and each TextHolder event
 * reloads the avatar. The avatar starts as a bundled default picture and is replaced by a bitmap
 * loaded from the chat avatar URL. When no URL exists, a default-avatar upload check is requested
 * that is shared by every instance in the process.
 */
package com.tencent.kapu.feeds.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.hms.ChatRoomManager;
import com.tencent.kapu.R;
import com.tencent.kapu.event.TextHolder;
import com.tencent.kapu.feeds.publish.FeedPublisherManager;
import com.tencent.kapu.fragment.FeedsPublishFragment;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.util.DisplayUtil;
import com.tencent.view.ClipPathFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedReleaseLayout extends FrameLayout {

    private FitBoundsImageView avatarView;
    private ClipPathFrameLayout avatarParent;
    private View alphaTarget;
    private TextView textView;
    private boolean expanded;
    private int expandedWidth;
    private int collapsedWidth;
    private AnimatorSet animatorSet;
    private String sourceId;
    private String sourcePage;
    /**
     * Posted by scheduleCollapse and removed again before each new post. When it runs it calls
     * setExpanded(true).
     */
    private Runnable collapseRunnable = new Runnable() {
        @Override
        public void run() {
            setExpanded(true);
        }
    };

    public FeedReleaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FeedReleaseLayout(Context context) {
        super(context);
        initView();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so onChatUserInfoEvent is only
        // delivered while the view is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.mood_feeds_release_btn, this, true);
        alphaTarget = findViewById(R.id.mood_feeds_alpha_target);
        avatarView = findViewById(R.id.mood_feeds_head3d);
        avatarParent = findViewById(R.id.mood_feeds_head3d_parent);
        textView = findViewById(R.id.mood_feeds_release_text);
        // Target widths in pixels for setExpanded: 176dp when expanded and 45dp when collapsed.
        expandedWidth = DisplayUtil.dpToPx(getContext(), 176);
        collapsedWidth = DisplayUtil.dpToPx(getContext(), 45);
        // A sex value of 2 picks the woman default. Any other value picks the man default. The
        // picture stays until refreshAvatar delivers a downloaded bitmap.
        int defRes = UserInfoManager.getInstance().getCurrentUserInfo().sex == 2 ? R.drawable.chat_avatar_woman_default : R.drawable.chat_avatar_man_default;
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(defRes)).getBitmap();
        avatarView.setBitmap(bitmap);
        avatarParent.setPathProvider(new ClipPathFrameLayout.PathProvider() {
            @Override
            public void buildPath(ClipPathFrameLayout target, Path p) {
                // The radii array holds x/y pairs for the top-left, top-right, bottom-right and
                // bottom-left corners. The top corners stay square and the bottom ones get half
                // the width. For example, a 90px-wide parent gets 45px bottom corners, which gives
                // a rounded bottom.
                int r = target.getWidth() / 2;
                p.addRoundRect(new RectF(0, 0, target.getWidth(), target.getHeight()), new float[]{0, 0, 0, 0, r, r, r, r}, Path.Direction.CW);
            }
        });
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the publisher reports busy, a toast is shown and nothing is launched or
                // reported.
                if (FeedPublisherManager.getInstance().isBusy()) {
                    ToastHelper.makeTextResource(getContext(), 0, R.string.mood_feeds_publishing, 1).showToast();
                    return;
                }
                // The publishing screen gets sourceId as its from-page and the fixed source "1".
                // Its default wording is whatever text the button shows at the moment of the
                // click.
                new FeedsPublishFragment.FeedsPublishBuilder(getContext())
                        .setFromPage(sourceId)
                        .setSource("1")
                        .setDefaultWording(getText())
                        .launch();
                ReportUtils.reportCommEventWithCallback("mood", null, sourceId, "writeFeed", sourcePage, null,
                        "clickwriteFeed", null, null, null, null,
                        null, new ReportUtils.ExtraParams()
                                .putExtra(1, getText()));
            }
        });
        // The banner text from MoodFeedsManager replaces the inflated text only when it is
        // non-empty.
        String text = MoodFeedManager.getBannerText();
        if (!TextUtils.isEmpty(text)) {
            setText(text);
        }
        refreshAvatar();
    }

    public void setSource(String sourceId, String pageId) {
        this.sourceId = sourceId;
        this.sourcePage = pageId;
    }

    /**
     * Does nothing when the requested state equals the current one. A running set is ended first,
     * which jumps it to its final values and runs its end listener. A new set is then built from
     * the current width, so an interrupted change continues from where the width stands. When
     * expanding, the width grows over 150ms and then the alpha target fades in over 100ms. When
     * collapsing, the alpha fades out first and then the width shrinks. The view is disabled while
     * the set runs, so clicks are ignored mid-animation.
     */
    public void setExpanded(boolean isExpaned) {
        if (isExpaned != this.expanded) {
            if (animatorSet != null) {
                animatorSet.end();
            }
            animatorSet = new AnimatorSet();
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setEnabled(true);
                    animatorSet = null;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    setEnabled(false);
                }
            });
            ValueAnimator valueAnimator;
            ObjectAnimator objectAnimator;

            if (isExpaned) {
                valueAnimator = ValueAnimator.ofInt(getWidth(), expandedWidth);
                objectAnimator = ObjectAnimator.ofFloat(alphaTarget, "alpha", alphaTarget.getAlpha(), 1);
                animatorSet.play(valueAnimator).before(objectAnimator);
            } else {
                valueAnimator = ValueAnimator.ofInt(getWidth(), collapsedWidth);
                objectAnimator = ObjectAnimator.ofFloat(alphaTarget, "alpha", alphaTarget.getAlpha(), 0);
                animatorSet.play(valueAnimator).after(objectAnimator);
            }
            valueAnimator.setDuration(150);
            objectAnimator.setDuration(100);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // The layout params are mutated and reapplied so each frame triggers a
                    // relayout at the new width. This needs the view to already have layout params
                    // from a parent.
                    getLayoutParams().width = value;
                    setLayoutParams(getLayoutParams());
                }
            });
            animatorSet.start();
            // The flag is updated when the animation starts, not when it ends. A repeat call with
            // the same value during the animation is therefore a no-op.
            expanded = isExpaned;
        }
    }

    /**
     * Removing the pending runnable first makes repeated calls restart the 2000ms delay instead of
     * queuing several runs.
     */
    public void scheduleCollapse() {
        removeCallbacks(collapseRunnable);
        postDelayed(collapseRunnable, 2000);
    }

    /**
     * Runs on the main thread. Any TextHolder event triggers a reload, whatever it carries.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatUserInfoEvent(TextHolder textHolder) {
        refreshAvatar();
    }

    public void refreshAvatar() {
        // fetchUrl hands back the chat avatar URL through a callback. A non-empty URL is loaded
        // with Glide, started from a TaskExecutor task, and the bitmap is applied only if
        // non-null. An empty or null URL goes to uploadDefaultAvatar instead.
        ChatRoomManager.getInstance().fetchUrl(new ValueConsumer<String>() {
            @Override
            public void accept(String chatUrl) {
                Logger.log("feed_FeedReleaseLayout", 1, "refreshAvatar, chatUrl=", chatUrl, ", uid=", AccountManager.getInstance().getUid());
                if (!TextUtils.isEmpty(chatUrl)) {
                    TaskExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            //异步加载网络图片
                            Glide.with(avatarView).asBitmap().load(chatUrl).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
                                    if (result != null) {
                                        avatarView.setBitmap(result);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    uploadDefaultAvatar();
                }
            }
        });
    }

    /**
     * Static, so it is shared across all instances. It is set before the check is sent and never
     * cleared here, so later calls skip the check even if the first one failed.
     */
    private static volatile boolean avatarUploadChecked;

    private static void uploadDefaultAvatar() {
        if (!avatarUploadChecked) {
            avatarUploadChecked = true;
            // Both callbacks only log, and the displayed avatar is not changed here.
            ChatRoomManager.getInstance().checkAvatarUpload(new ChatRoomManager.IDefaultAvatarCheck() {
                @Override
                public void onSuccess(String chatUrl, boolean isUpload) {
                    Logger.log("feed_FeedReleaseLayout", 1, "checkAvatarUpload: " + chatUrl);
                }

                @Override
                public void onFail(Exception e) {
                    Logger.error("feed_FeedReleaseLayout", 1, "checkAvatarUpload failed! ", e);
                }
            }, true);
        }
    }
}
