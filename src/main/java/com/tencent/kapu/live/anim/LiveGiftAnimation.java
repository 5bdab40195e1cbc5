/*
 * Shows a live-stream gift card that slides up from below, plays Lottie animations loaded from a
 * gift's resource folder, and shows a combo count of up to three digits. attach must run before
 * anything else, because it sets the context, inflates the child views and places this view next
 * to an anchor in the parent. playGiftAnim treats a repeated order id as a combo and any other
 * order as a new card that slides in first. All timing goes through messages on a main-looper
 * handler: 1 shows the card and restarts the hide timer, 2 hides it when the timer fires, 3 is a
 * manual stop sent by finish, and 4 plays one combo animation. Both 2 and 3 report the latest
 * order to the GiftAnimationCallback, and parsed compositions and decoded bitmaps are kept in maps
 * keyed by file path.
 */
package com.tencent.kapu.live.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieCompositionFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.live.info.GiftOrder;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.util.BitmapUtil;
import com.tencent.util.BitmapUtils;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * The view is also the handler's callback, so every delayed step lands in handleMessage on the
 * main looper.
 */
public class LiveGiftAnimation extends RelativeLayout implements Handler.Callback {

    private Context context;
    private RelativeLayout contentLayout;
    private int anchorViewId;
    private boolean anchorAbove;
    /**
     * Distance the card travels during the slide-in: the card height plus the bottom margin, so
     * the card starts just out of its final place.
     */
    private int cardOffset;
    /**
     * A value of 1 pins the card to the parent's left edge; any other value pins it to the right
     * edge.
     */
    private int side;

    private ViewGroup parentView;
    private LottieAnimationView lottieAnim1;
    private LottieAnimationView lottieAnim2;
    private LottieAnimationView lottieAnim3;
    private LottieAnimationView lottieAnim4;
    private LottieAnimationView lottieAnim5;
    private LottieAnimationView lottieAnim6;

    private LinearLayout batterLayout;
    private ImageView batterXImage;
    private ImageView batterDigitImage1;
    private ImageView batterDigitImage2;
    private ImageView batterDigitImage3;
    private RoundedImageView avatarImage;
    private TextView nickText;
    private TextView messageText;

    /**
     * Cycles through 0..5 and picks both the Lottie view and the animation subfolder for each
     * combo step.
     */
    private int batterCounter = 0;
    /**
     * Set by message 1 and cleared by messages 2 and 3; isPlaying reads it.
     */
    private volatile boolean playing = false;
    /**
     * Fraction of the slide-in done, from 0 at the start to 1 at the end; a combo uses it to wait
     * only for the rest of the slide.
     */
    private volatile float slideProgress = 0;

    private SafeHandler handler = new SafeHandler(Looper.getMainLooper(), this);
    /**
     * Last order given to playGiftAnim; the finish callbacks report this order.
     */
    private GiftOrder currentData = new GiftOrder();
    /**
     * Compared by order id with the next order to decide whether that order is a combo.
     */
    private GiftOrder previousData = new GiftOrder();
    private KapuRscItem currentItem = null;
    /**
     * Decoded Lottie images keyed by full file path, shared by every Lottie view of this card.
     */
    private HashMap<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Parsed compositions keyed by the path of their data.json, so each file is parsed only once.
     */
    private HashMap<String, LottieComposition> compositionCache = new HashMap<>();
    private GiftAnimationCallback callback;

    public LiveGiftAnimation(Context context) {
        super(context);
    }

    /**
     * Inflates the content, sizes the card from dimension resources and adds it to the parent
     * hidden, so nothing shows until message 1 arrives.
     */
    public void attach(ViewGroup parent, int anchorViewId, boolean anchorAbove, int side) {
        this.parentView = parent;
        this.context = parent.getContext();
        this.anchorViewId = anchorViewId;
        this.side = side;
        contentLayout = inflateLayout();
        addView(contentLayout);
        this.anchorAbove = anchorAbove;
        LayoutParams layoutParams = new LayoutParams(context.getResources()
                .getDimensionPixelOffset(R.dimen.live_gift_anim_width), context.getResources()
                .getDimensionPixelOffset(R.dimen.live_gift_anim_height));
        // The input bar gets the card stacked above it; any other anchor gets the card's bottom
        // aligned with the anchor's bottom.
        if (anchorViewId == R.id.live_input) {
            layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            layoutParams.addRule(RelativeLayout.ABOVE, anchorViewId);
        } else {
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorViewId);
        }
        layoutParams.bottomMargin = DisplayUtil.dpToPx(context, 5.f);
        if (side == 1) {
            layoutParams.leftMargin = DisplayUtil.dpToPx(context, 5.f);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParams.rightMargin = DisplayUtil.dpToPx(context, 5.f);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        // Example: a card height of 120 px and a 5 dp margin of 10 px give an offset of 130 px.
        cardOffset = context.getResources()
                          .getDimensionPixelOffset(R.dimen.live_gift_anim_card_height)
                + layoutParams.bottomMargin;
        setVisibility(View.INVISIBLE);
        // Inserting at the rank scroll's index puts the card below that view in drawing order; an
        // index of -1 makes addView append it as the last child.
        parent.addView(this, findRankScrollIndex(parent), layoutParams);
    }

    /**
     * Returns the child index of the gift rank scroll, or -1 when the parent has no such child.
     */
    private int findRankScrollIndex(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            if (parent.getChildAt(i).getId() == R.id.live_gift_rank_scroll) {
                return i;
            }
        }
        return -1;
    }

    public void setAnimationCallback(GiftAnimationCallback callback) {
        this.callback = callback;
    }

    /**
     * Inflates without a parent, so the XML root's layout attributes are not applied, and caches
     * the six Lottie views and the combo digit views.
     */
    private RelativeLayout inflateLayout() {
        RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
                .from(context)
                .inflate(R.layout.live_gift_anim_layout, null);
        lottieAnim1 = (LottieAnimationView) relativeLayout.findViewById(R.id.live_gift_anim_lt1);
        lottieAnim2 = (LottieAnimationView) relativeLayout.findViewById(R.id.live_gift_anim_lt2);
        lottieAnim3 = (LottieAnimationView) relativeLayout.findViewById(R.id.live_gift_anim_lt3);
        lottieAnim4 = (LottieAnimationView) relativeLayout.findViewById(R.id.live_gift_anim_lt4);
        lottieAnim5 = (LottieAnimationView) relativeLayout.findViewById(R.id.live_gift_anim_lt5);
        lottieAnim6 = (LottieAnimationView) relativeLayout.findViewById(R.id.live_gift_anim_lt6);

        avatarImage = relativeLayout.findViewById(R.id.live_gift_anim_avatar);
        nickText = relativeLayout.findViewById(R.id.live_gift_anim_nick);
        messageText = relativeLayout.findViewById(R.id.live_gift_anim_msg);

        batterLayout = relativeLayout.findViewById(R.id.live_gift_anim_batter_ll);
        batterXImage = relativeLayout.findViewById(R.id.live_gift_anim_batter_x);

        batterDigitImage1 = relativeLayout.findViewById(R.id.live_gift_anim_batter_1);
        batterDigitImage2 = relativeLayout.findViewById(R.id.live_gift_anim_batter_2);
        batterDigitImage3 = relativeLayout.findViewById(R.id.live_gift_anim_batter_3);
        return relativeLayout;
    }

    /**
     * Swaps the same placement rules as attach on the existing layout params; only the anchor id
     * changes the rule chosen.
     */
    private void updateAnchor(int anchorViewId, boolean anchorAbove) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if (anchorViewId == R.id.live_input) {
            layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            layoutParams.addRule(RelativeLayout.ABOVE, anchorViewId);
        } else {
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, anchorViewId);
        }
    }

    /**
     * Fills the nick, message and avatar before the folder check in playGiftAnim, so the text is
     * updated even when no animation follows.
     */
    private void bindGiftData(final GiftOrder data) {
        // An empty nick leaves whatever nick the view already shows.
        if (!TextUtils.isEmpty(data.nickName)) {
            nickText.setText(data.nickName);
        }
        messageText.setText("送出了" + data.giftName);

        // The avatar arrives asynchronously and is set at half its loaded size when it comes.
        Glide.with(context).asBitmap()
                .load(data.head)
                .apply(GlideOptions.defaultAvatarOptions())
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Bitmap bmp = BitmapUtils.scaleBitmap(resource, 0.5F, false);
                        avatarImage.setImageBitmap(bmp);
                    }
                });
    }

    /**
     * Entry point for each gift order; data.orderId must not be null, because equals is called on
     * it.
     */
    public void playGiftAnim(KapuRscItem item, final GiftOrder data, int anchorViewId, boolean anchorAbove) {
        currentData = data;
        currentItem = item;
        // A combo is the same order id arriving again directly after itself; any other id starts a
        // fresh slide-in.
        boolean isBatter = data.orderId.equals(previousData.orderId);
        previousData = data;

        if (Logger.isDebugEnabled()) {
            Logger.debug("liveR_GiftAnim", 2, "playGiftAnim animData:",
                    data.toString(), ",animType:", side, ",isBatter:", isBatter, ",isPlaying:", isPlaying());
        }

        // The placement is rebuilt only when the anchor differs from the one in use.
        if (this.anchorViewId != anchorViewId) {
            this.anchorAbove = anchorAbove;
            updateAnchor(anchorViewId, this.anchorAbove);
            this.anchorViewId = anchorViewId;
        }
        bindGiftData(data);

        final String folderPath = item.getRscRootPath() + item.getRscFolderName() + File.separator;
        final File folderFile = new File(folderPath);
        // Without the resource folder no message is sent, so the card stays hidden and no finish
        // callback is queued for this order.
        if (!folderFile.exists()) {
            Logger.error("liveR_GiftAnim", 1, "folderFile not exists:", folderPath);
            return;
        }

        if (isBatter) {
            // The combo waits for the rest of the slide: halfway through (0.5) it waits about 102
            // ms, and once the slide has ended it waits only a couple of milliseconds.
            playBatterSequence(data, folderFile, (int) (200 * (1.01f - slideProgress)));
        } else {
            slideProgress = 0;
            playSlideIn(data, folderFile);
        }
    }

    /**
     * Slides the card up over 200 ms, starts the combo sequence when the slide ends, and at once
     * queues message 1 to show the card with a 4000 ms hide timer.
     */
    private void playSlideIn(final GiftOrder data, final File folderFile) {
        ObjectAnimator alphaAnimator = ObjectAnimator
                .ofFloat(this, "translationY", new float[]{cardOffset, 0.f});
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Example: with an offset of 100 px and a current translation of 25 px, progress
                // is (100 - 25) / 100 = 0.75.
                slideProgress = ((float) cardOffset - value) / (float) cardOffset;
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(alphaAnimator);
        animatorSet.setDuration(200);
        // The first combo step of a new card has no extra delay, because the slide is already
        // over.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playBatterSequence(data, folderFile, 0);
            }
        });
        animatorSet.start();

        Message message = Message.obtain();
        message.what = 1;
        message.arg1 = 4000;
        handler.sendMessage(message);
    }

    /**
     * Schedules one combo step per top value, or one step for data.num, and moves the hide time so
     * the card stays up 3000 ms past the last step.
     */
    private void playBatterSequence(final GiftOrder data, final File folderFile, final int startDealy) {
        int HOLD_OFFSET = 3000;
        int ANIM_DELTAT = 250;
        int totalPlayDelay = startDealy + HOLD_OFFSET;

        if (data.topValues != null && data.topValues.size() > 0) {
            int valueCount = data.topValues.size();
            for (int i = 0; i < valueCount; i++) {
                // poll drains the queue, so the same order's values are not played twice; steps
                // are 250 ms apart starting at 0, without the start delay.
                scheduleBatterAnim(folderFile, data.topValues.poll(), i * ANIM_DELTAT);
            }
            // Example: three values give 3000 + 2 * 250 = 3500 ms with no start delay.
            totalPlayDelay += (valueCount - 1) * ANIM_DELTAT;
        } else {
            // The single value waits for the start delay, which covers the rest of the slide-in
            // for a combo.
            scheduleBatterAnim(folderFile, data.num, startDealy);
        }

        // A lone step on a fresh card gives exactly 3000 and sends nothing, so the 4000 ms timer
        // from the slide-in stays; a longer total restarts the hide timer through message 1.
        if (totalPlayDelay > HOLD_OFFSET) {
            Message message = Message.obtain();
            message.what = 1;
            message.arg1 = totalPlayDelay;
            handler.sendMessage(message);
        }
    }

    /**
     * Picks the next slot in the 0..5 cycle and the animation folder for it, then posts message 4
     * after the given delay.
     */
    private void scheduleBatterAnim(final File folderFile, int batterValue, int delay) {
        batterCounter = (batterCounter + 1) % 6;
        // Counts every entry in the folder except names ending in zip; these entries are the
        // animations to choose from.
        int maxDynamicGifCount = folderFile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return !file.getName().endsWith("zip");
            }
        }).length;
        // Example: counter 4 with three entries gives index 1, so subfolder 1 plays next; with no
        // entries index 0 is used.
        int animationIndex = maxDynamicGifCount > 0 ? batterCounter % maxDynamicGifCount : 0;

        Message nextBatterMessage = Message.obtain();
        nextBatterMessage.what = 4;
        Bundle bundle = new Bundle();
        bundle.putInt("batter", batterValue);
        bundle.putInt("animationIndex", animationIndex);
        bundle.putInt("randomIndex", batterCounter);
        nextBatterMessage.obj = bundle;
        handler.sendMessageDelayed(nextBatterMessage, delay);
        if (Logger.isDebugEnabled()) {
            Logger.debug("liveR_GiftAnim", 2, "sendPlayBatterAnim delay:", delay,
                    ",animationIndex:", animationIndex, ",randomIndex:", batterCounter, ",batter:", batterValue);
        }
    }

    private void dispatchBatterAnim(int batter, int animationIndex, int randomIndex) {
        // The path comes from currentItem when the message runs, so it follows the item most
        // recently passed to playGiftAnim.
        final String targetPath = currentItem.getRscRootPath() + currentItem.getRscFolderName()
                + File.separator + animationIndex;
        // Six slots in a cycle let up to six overlapping combo animations each run in their own
        // view.
        LottieAnimationView lottie = getLottieView(randomIndex);
        playGift2DAnim(lottie, animationIndex, targetPath);
        updateBatterCount(batter);
    }

    /**
     * Shows the view and plays the animation at targetPath/data.json, parsing it only on a cache
     * miss; any exception is logged and nothing plays.
     */
    private void playGift2DAnim(LottieAnimationView lottieAnimation, int animationIndex, String targetPath) {
        try {
            if (lottieAnimation.getVisibility() != View.VISIBLE) {
                lottieAnimation.setVisibility(View.VISIBLE);
            }
            final String lottiePath = targetPath + "/data.json";
            final String imagesPath = targetPath + "/images/";

            Logger.debug("liveR_GiftAnim", 2, "playGift2DAnim lottiePath:", lottiePath);

            if (compositionCache.containsKey(lottiePath)) {
                playLottieComposition(lottieAnimation, imagesPath, compositionCache.get(lottiePath));
                return;
            }

            FileInputStream in = new FileInputStream(lottiePath);
            // Parsing runs through Lottie's factory with targetPath as its key; the result is
            // cached and played when the listener fires.
            LottieCompositionFactory.fromJsonInputStream(in, targetPath).addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition composition) {
                    compositionCache.put(lottiePath, composition);
                    playLottieComposition(lottieAnimation, imagesPath, composition);
                }
            });
        } catch (Exception e) {
            Logger.exception("liveR_GiftAnim", 1, e);
        }
    }

    /**
     * Feeds the composition's images from targetPath/images/ and hides the view again once the
     * animation ends.
     */
    private void playLottieComposition(final LottieAnimationView lottieAnimation,
                                       final String imagesPath, LottieComposition composition) {
        lottieAnimation.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Bitmap fetchBitmap(LottieImageAsset asset) {
                try {
                    String imageKey = imagesPath + asset.getFileName();
                    Logger.debug("liveR_GiftAnim", 2, "playLottieByComposition imageKey:", imageKey);
                    // Bitmaps are shared across views and plays; a null decode result is also
                    // stored, so it comes back from the map on later requests.
                    if (bitmapCache.containsKey(imageKey)) {
                        return bitmapCache.get(imageKey);
                    }
                    FileInputStream in = new FileInputStream(imagesPath + asset.getFileName());
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    bitmapCache.put(imageKey, bitmap);
                    return bitmap;
                } catch (Exception e) {
                    Logger.exception("liveR_GiftAnim", 1, e);
                    return null;
                }
            }
        });
        lottieAnimation.setComposition(composition);
        lottieAnimation.playAnimation();
        // Hiding at the end frees the slot visually for the next combo that lands on this view.
        lottieAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                lottieAnimation.setVisibility(View.INVISIBLE);
            }
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Cancels running Lottie animations and queues a single manual stop through the handler, so
     * the hide and callback run on the main looper.
     */
    public void finish() {
        stopLottieAnims();
        // Pending shows, timeouts, combos and stops are removed first, so at most one
        // finish callback is queued.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(4);
        handler.removeMessages(3);
        handler.sendEmptyMessage(3);
    }

    /**
     * Only views still animating are cancelled and rewound to the first frame; others keep their
     * state.
     */
    private void stopLottieAnims() {
        if (lottieAnim1.isAnimating()) {
            lottieAnim1.cancelAnimation();
            lottieAnim1.setProgress(0);
        }
        if (lottieAnim2.isAnimating()) {
            lottieAnim2.cancelAnimation();
            lottieAnim2.setProgress(0);
        }
        if (lottieAnim3.isAnimating()) {
            lottieAnim3.cancelAnimation();
            lottieAnim3.setProgress(0);
        }
        if (lottieAnim4.isAnimating()) {
            lottieAnim4.cancelAnimation();
            lottieAnim4.setProgress(0);
        }
        if (lottieAnim5.isAnimating()) {
            lottieAnim5.cancelAnimation();
            lottieAnim5.setProgress(0);
        }
        if (lottieAnim6.isAnimating()) {
            lottieAnim6.cancelAnimation();
            lottieAnim6.setProgress(0);
        }
    }

    /**
     * Returns false, which under Handler.Callback lets the handler's own handleMessage run as
     * well.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: { // 显示并重新开始隐藏倒计时
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                // An arg1 of 0 falls back to a 4000 ms hide timer.
                int delayMills = msg.arg1 == 0 ? 4000 : msg.arg1;
                playing = true;
                // Removing the pending hide before posting a new one leaves at most one hide
                // timer.
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, delayMills);
                break;
            }
            case 2: { // 展示时间结束，连击结束
                hideViews();
                playing = false;
                if (callback != null) {
                    callback.onGiftFinished(currentData, false);
                }
                break;
            }
            case 3: { // 手动停止
                hideViews();
                playing = false;
                if (callback != null) {
                    callback.onGiftFinished(currentData, true);
                }
                break;
            }
            case 4: { // 播放一次连击动画
                Bundle bundle = (Bundle) msg.obj;
                dispatchBatterAnim(bundle.getInt("batter"), bundle.getInt("animationIndex"),
                        bundle.getInt("randomIndex"));
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Hides the card and its combo digits; the Lottie views are not touched here.
     */
    private void hideViews() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
        if (batterXImage.getVisibility() == View.VISIBLE) {
            batterXImage.setVisibility(View.GONE);
        }
        if (batterDigitImage1.getVisibility() == View.VISIBLE) {
            batterDigitImage1.setVisibility(View.GONE);
        }
        if (batterDigitImage2.getVisibility() == View.VISIBLE) {
            batterDigitImage2.setVisibility(View.GONE);
        }
        if (batterDigitImage3.getVisibility() == View.VISIBLE) {
            batterDigitImage3.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the count into hundreds, tens and ones, capping at 999; a count of 0 or below leaves
     * all three at -1, so only the x mark shows.
     */
    private void updateBatterCount(int batter) {
        int level3 = -1;
        int level2 = -1;
        int level1 = -1;
        if (batter > 999) {
            level3 = 9;
            level2 = 9;
            level1 = 9;
        } else if (batter > 0) {
            level3 = (batter / 100) % 10;
            level2 = (batter / 10) % 10;
            level1 = batter % 10;
        }
        if (batterXImage.getVisibility() != View.VISIBLE) {
            batterXImage.setVisibility(View.VISIBLE);
        }

        // Hundreds show only when non-zero, so 42 shows as two digits.
        if (level3 > 0) {
            if (batterDigitImage1.getVisibility() != View.VISIBLE) {
                batterDigitImage1.setVisibility(View.VISIBLE);
            }
            batterDigitImage1.setImageResource(getDigitDrawable(level3));
        } else {
            batterDigitImage1.setVisibility(View.GONE);
        }
        // Tens also show when hundreds show, so 105 keeps its middle 0 and reads 1, 0, 5.
        if (level2 > 0 || level3 > 0) {
            if (batterDigitImage2.getVisibility() != View.VISIBLE) {
                batterDigitImage2.setVisibility(View.VISIBLE);
            }
            batterDigitImage2.setImageResource(getDigitDrawable(level2));
        } else {
            batterDigitImage2.setVisibility(View.GONE);
        }
        // Ones show for any count from 1 up; for 7 only this digit is visible.
        if (level1 >= 0) {
            if (batterDigitImage3.getVisibility() != View.VISIBLE) {
                batterDigitImage3.setVisibility(View.VISIBLE);
            }
            batterDigitImage3.setImageResource(getDigitDrawable(level1));
        } else {
            batterDigitImage3.setVisibility(View.GONE);
        }

        // Each update pulses the count from 110% back to full size over 200 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(batterLayout, "scaleX", new float[]{1.1f, 1.0F});
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(batterLayout, "scaleY", new float[]{1.1f, 1.0F});
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * Maps 0..5 to the six Lottie views; any other index falls back to the first view.
     */
    public LottieAnimationView getLottieView(int randomIndex) {
        switch (randomIndex) {
            case 0:
                return lottieAnim1;
            case 1:
                return lottieAnim2;
            case 2:
                return lottieAnim3;
            case 3:
                return lottieAnim4;
            case 4:
                return lottieAnim5;
            case 5:
                return lottieAnim6;
        }
        return lottieAnim1;
    }

    /**
     * Maps 0..9 to their digit images; any other value falls back to the 0 image.
     */
    private int getDigitDrawable(int digit) {
        switch (digit) {
            case 0:
                return R.drawable.live_gift_anim_batter_0;
            case 1:
                return R.drawable.live_gift_anim_batter_1;
            case 2:
                return R.drawable.live_gift_anim_batter_2;
            case 3:
                return R.drawable.live_gift_anim_batter_3;
            case 4:
                return R.drawable.live_gift_anim_batter_4;
            case 5:
                return R.drawable.live_gift_anim_batter_5;
            case 6:
                return R.drawable.live_gift_anim_batter_6;
            case 7:
                return R.drawable.live_gift_anim_batter_7;
            case 8:
                return R.drawable.live_gift_anim_batter_8;
            case 9:
                return R.drawable.live_gift_anim_batter_9;
        }
        return R.drawable.live_gift_anim_batter_0;
    }


    /**
     * Called with the last order when the card hides: active is false when the hide timer ran out
     * and true when finish stopped it.
     */
    public interface GiftAnimationCallback {
        void onGiftFinished(GiftOrder data, boolean active);
    }
}
