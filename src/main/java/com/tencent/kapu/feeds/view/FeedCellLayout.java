/*
 * Builds and drives one feed card entirely in code: a rounded white panel with an author header, a
 * body that is a styled text card, expandable plain text or a grid of picture or video thumbnails,
 * topic chips, a praise and comment action row, and a comment preview. bindData pushes a FeedItem
 * into views created once by initViews, and the single onClick routes taps to navigation, dialogs,
 * reporting and the CellListener. Praise input flows from the praise button's touch listener
 * through main-thread messages to handleMessage, which either toggles a plain praise or opens the
 * PraiseWindow, whose onItemSelected completes an emoji praise. hasPraised and the praise avatars
 * are recomputed by refreshPraiseList, which bindData and both praise paths call with a copied
 * list, so the FeedItem itself is never changed here.
 */
package com.tencent.kapu.feeds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.PicturesFullWndActivity;
import com.tencent.kapu.activity.VideoFullWndActivity;
import com.tencent.kapu.complain.ComplainReply;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.feeds.FeedComplain;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.FeedItem.FeedRes;
import com.tencent.kapu.feeds.FeedItem.PraiseItem;
import com.tencent.kapu.fragment.FeedDetailFragment;
import com.tencent.kapu.fragment.TopicFragment;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.SafeHandler;
import com.tencent.kapu.view.CommonFollowLayout;
import com.tencent.kapu.view.ExpandableTextView;
import com.tencent.kapu.view.TextViewFixTouchConsume;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.rscdata.EmojiConfig;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.GlideOptions;
import com.tencent.util.net.NetworkUtil;
import com.tencent.util.video.cache.VideoCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Handler.Callback so the main-thread SafeHandler delivers the long-press and toggle
 * messages to handleMessage, OnClickListener so every clickable child shares one dispatcher, and
 * PraiseWindowListener to receive the emoji picker's callbacks.
 */
@QAPMInstrumented
public class FeedCellLayout extends FrameLayout implements Handler.Callback, View.OnClickListener,
        PraiseWindow.PraiseWindowListener {
    /**
     * Set when message 101 has opened the picker during the current press; while true, MOVE and UP
     * events are forwarded to the popup instead of acting as a tap. Cleared on DOWN and CANCEL.
     */
    private boolean longPressShown;
    /**
     * Whether the current user appears in the displayed praise list; recomputed by
     * refreshPraiseList, then overwritten by the toggle in handleMessage. A tap on the praise
     * button removes the praise when true and opens the picker when false.
     */
    private boolean hasPraised;
    /**
     * Press origin in praise-button coordinates, compared with the system touch slop on each MOVE.
     */
    private float downX;
    private float downY;
    /**
     * True once the finger has left the touch slop since DOWN; only moved gestures are handed to
     * the popup, so a long press released in place sends nothing to it.
     */
    private boolean touchMoved;
    
    /**
     * Compact layout chosen by the boolean constructor: no avatar column, smaller margins and
     * icons, hidden comment preview, and the comment button opens the detail page directly. It
     * must be set before initViews runs, since many branches there read it.
     */
    private boolean isSimpleMode;
    private CellListener cellListener;
    /**
     * Bound to the main looper with this view as callback, so messages 100 to 102 reach
     * handleMessage on the UI thread; message 101 is also posted with a 350 ms delay to detect a
     * long press.
     */
    private SafeHandler mainHandler = new SafeHandler(Looper.getMainLooper(), this);

    /**
     * Display width in pixels, read once in initViews; almost every size is screenWidth * n / 750,
     * so on a 1080 px screen 66 units become 95 px, with integer division dropping the fraction.
     */
    private int screenWidth;
    /**
     * Width handed to ExpandableTextView for line breaking: the screen width minus 64/750 of it,
     * e.g. 1080 - 92 = 988 px on a 1080 px screen.
     */
    private int textMaxWidth;
    private CommonFollowLayout followLayout;
    private RelativeLayout contentLayout;
    private LeftRoundImageView coverImage;
    private ImageView avatarCover;
    private FeedCommentAvatarView avatarView;
    private TextView nickNameText;
    private ImageView moreIcon;
    private ImageView genderIcon;
    private TextView moodText;
    private FrameLayout contentCardLayout;
    private ImageView contentBgImage;
    private TextView contentText;
    private ExpandableTextView expandableText;
    private FlexboxLayout imagesLayout;
    private RelativeLayout actionLayout;
    private CircleImageView praiseAvatar1;
    private CircleImageView praiseAvatar2;
    private CircleImageView praiseAvatar3;
    private ImageView praiseButton;
    private ImageView commentButton;
    private TextView praiseCountText;
    private FeedCellCommentsView commentsView;
    private TextView resendText;
    private TextView errorText;
    private ImageView noticeIcon;
    /**
     * Emoji picker opened on long press or on a tap while not praised; it receives forwarded touch
     * events during a drag and reports the choice back through onItemSelected.
     */
    private PraiseWindow praisePopupHelper;
    private TextView timeText;
    private TextView praiseTipText;
    private LinearLayout praiseLayout;
    private FlexboxLayout topicsLayout;

    private FeedItem feedItem;
    private String currentUserId;
    /**
     * Inset used whenever the praise button shows a static drawable; it is set to zero when a
     * remote emoji image fills the button instead.
     */
    private int iconPadding;
    private TextView imageTipText;
    
    private String pageId;
    private String source;
    private String fromPage;
    /**
     * Set only by the XML constructor; initViews then builds a follow button in the top-right slot
     * instead of the more icon, so moreIcon stays null and followLayout is used.
     */
    private boolean useAttrs;
    /**
     * When either forced dimension is positive, onMeasure reports both values as the measured
     * size, so setting only one leaves the other at 0.
     */
    private int forcedHeight;
    private int forcedWidth;
    /**
     * When true, bindData passes a null comment list to the comments view while still passing the
     * comment count.
     */
    private boolean commentsHidden;
    private TextView emojiHintText;
    /**
     * Both dialogs are created lazily on first use and reused afterwards; release dismisses
     * whichever exists.
     */
    private FeedCustomDialog resendDialog;
    private FeedCustomDialog videoWifiDialog;

    public FeedCellLayout(Context context) {
        super(context);
        initViews();
    }

    /**
     * Used when inflated from XML; useAttrs is set before initViews so the follow-button variant
     * is built.
     */
    public FeedCellLayout(Context context, AttributeSet attr) {
        super(context, attr);
        useAttrs = true;
        initViews();
    }

    /**
     * isShare selects the compact layout; it is assigned after super and before initViews because
     * initViews branches on it.
     */
    public FeedCellLayout(Context context, boolean isShare) {
        super(context);
        isSimpleMode = isShare;
        initViews();
    }

    /**
     * Builds the whole view tree once, in a fixed order, using numeric ids 15 to 21 that later
     * RelativeLayout rules refer to; isSimpleMode and useAttrs must already be set. The
     * accessibility suppression covers the praise button's touch listener, which consumes every
     * event without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // bindData's author and @-mention checks use this cached id, while the praise paths read
        // AccountManager again each time.
        currentUserId = AccountManager.getInstance().getUid();
        this.contentLayout = new RelativeLayout(getContext());
        
        // The white panel gets 10 dp rounded corners and is pushed down below the top of this view
        // so the avatar column, added afterwards and so drawn above it, overlaps its top edge.
        RoundedCornerDrawable cornerBg = new RoundedCornerDrawable(new ColorDrawable(Color.WHITE));
        cornerBg.setCornerRadius(ProfileNavigator.dpToPx(10));
        
        this.contentLayout.setBackgroundDrawable(cornerBg);
        
        this.screenWidth = getResources().getDisplayMetrics().widthPixels;
        LayoutParams contentLayoutParams = new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        
        // Full mode leaves 66/750 of the width above the panel for the avatar overlap; compact
        // mode, which has no avatar column, leaves 30/750 (95 px versus 43 px at 1080 px).
        if (isSimpleMode) {
            contentLayoutParams.topMargin = screenWidth * 30 / 750;
        } else {
            contentLayoutParams.topMargin = screenWidth * 66 / 750;
        }
        addView(this.contentLayout, contentLayoutParams);

        // Full mode only: a left-rounded cover strip at the bottom, the avatar above it and a
        // cover image over both. coverImage and avatarView stay null in compact mode, which
        // bindData respects by branching on isSimpleMode.
        if (!isSimpleMode) {
            FrameLayout avatarsLayout = new FrameLayout(getContext());
            LayoutParams params1 = new LayoutParams(screenWidth * 125 / 750, screenWidth * 168 / 750);
            params1.gravity = Gravity.TOP | Gravity.LEFT;
            addView(avatarsLayout, params1);

            FrameLayout.LayoutParams layoutParams21 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenWidth * 102 / 750);
            layoutParams21.gravity = Gravity.BOTTOM;
            this.coverImage = new LeftRoundImageView(this.getContext());
            this.coverImage.setLeftCorner(ProfileNavigator.dpToPx(10));
            avatarsLayout.addView(this.coverImage, layoutParams21);

            layoutParams21 = new FrameLayout.LayoutParams(screenWidth * 120 / 750, LayoutParams.MATCH_PARENT);
            layoutParams21.gravity = Gravity.LEFT;
            this.avatarView = new FeedCommentAvatarView(getContext());
            this.avatarView.setOnClickListener(this);
            avatarsLayout.addView(this.avatarView, layoutParams21);

            layoutParams21 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenWidth * 102 / 750);
            layoutParams21.gravity = Gravity.BOTTOM;
            this.avatarCover = new ImageView(getContext());
            this.avatarCover.setImageResource(R.drawable.feeds_avatar_cover);
            this.avatarCover.setScaleType(ImageView.ScaleType.FIT_XY);
            avatarsLayout.addView(this.avatarCover, layoutParams21);
        }

        this.nickNameText = new TextView(getContext());
        this.nickNameText.setTextSize(16);
        this.nickNameText.setTextColor(0xFF000000);

        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams3.leftMargin = screenWidth * 137 / 750;
        layoutParams3.topMargin = screenWidth * 18 / 750;
        this.nickNameText.setSingleLine();
        this.nickNameText.setEllipsize(TextUtils.TruncateAt.END);
        this.nickNameText.setMaxWidth(screenWidth * 276 / 750);
        
        this.nickNameText.setText("昵称可显示8个字aaaa");
        // Ids 15 (nickname), 16 (gender), 17 (content block), 18 (comment button), 19 (action
        // row), 20 (comments view) and 21 (time) are named by RIGHT_OF, BELOW and LEFT_OF rules
        // below and by addContentView; changing one means changing every rule that uses it.
        this.nickNameText.setId(15);
        nickNameText.setGravity(Gravity.LEFT | Gravity.TOP);
        // This dp-based cap replaces the width-based one set above, since setMaxWidth keeps only
        // the last value.
        nickNameText.setMaxWidth(ProfileNavigator.dpToPx(140));
        
        this.contentLayout.addView(this.nickNameText, layoutParams3);
        
        this.timeText = new TextView(getContext());
        this.timeText.setTextSize(12.5f);
        this.timeText.setTextColor(0xFF7C878E);
        this.timeText.setId(21);
        RelativeLayout.LayoutParams timeTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        timeTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        
        // Compact mode moves the time line to the left edge with no top margin, where it takes the
        // nickname's place as the header line.
        if (isSimpleMode) {
        	timeTextParams.leftMargin = screenWidth * 30 / 750;
        } else {
        	timeTextParams.leftMargin = screenWidth * 137 / 750;
        	timeTextParams.topMargin = screenWidth * 70 / 750;
        }
        
        this.timeText.setSingleLine();
        this.timeText.setText("time");
        this.contentLayout.addView(this.timeText, timeTextParams);
        
        this.genderIcon = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(ProfileNavigator.dpToPx(16), ProfileNavigator.dpToPx(16));
        layoutParams6.addRule(RelativeLayout.RIGHT_OF, 15);
        layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams6.leftMargin = screenWidth * 10 / 750;
        layoutParams6.topMargin = screenWidth * 23 / 750;
        this.genderIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        this.genderIcon.setId(16);
        this.contentLayout.addView(this.genderIcon, layoutParams6);

        this.moodText = new TextView(getContext());
        this.moodText.setTextSize(16);
        this.moodText.setTextColor(0xFFF51E69);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams4.leftMargin = layoutParams6.leftMargin;
        layoutParams4.topMargin = layoutParams3.topMargin;
        
        // In compact mode the mood text follows the time (id 21) at a smaller size and without top
        // margin; otherwise it follows the gender icon (id 16), which itself follows the nickname.
        if (isSimpleMode) {
        	layoutParams4.topMargin = 0;
        	moodText.setTextSize(12.5f);
        	layoutParams4.addRule(RelativeLayout.RIGHT_OF, 21);
        } else {
        	layoutParams4.addRule(RelativeLayout.RIGHT_OF, 16);
        }
        
        this.moodText.setSingleLine();
        this.moodText.setText("status");
        moodText.setGravity(Gravity.LEFT | Gravity.TOP);
        
        this.contentLayout.addView(this.moodText, layoutParams4);

        FrameLayout moreLayout = new FrameLayout(getContext());
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // padding enlarges the touch target: the icon box grows by twice the padding while the
        // right margin shrinks by it, so the glyph keeps a 32/750 inset. At 1080 px: padding 24,
        // box 63 + 48 = 111, margin 46 - 24 = 22, and 22 + 24 = 46 px to the glyph.
        int padding = (screenWidth * 17 / 750);
        layoutParams5.rightMargin = screenWidth * 32 / 750 - padding;
        layoutParams5.topMargin = padding - padding; 
        this.contentLayout.addView(moreLayout, layoutParams5);
        
        if (!useAttrs) {
            moreIcon = new ImageView(getContext());
            int size = screenWidth * 44 / 750 + padding * 2;
            FrameLayout.LayoutParams moreIconParams = new FrameLayout.LayoutParams(size, size);
            moreIcon.setPadding(padding, isSimpleMode ? 0 : padding, padding, padding);
            moreIcon.setScaleType(ImageView.ScaleType.CENTER);
            moreIcon.setImageResource(R.drawable.feed_cell_more);
            moreIcon.setOnClickListener(this);
            moreLayout.addView(moreIcon, moreIconParams);
        } else {
            followLayout = new CommonFollowLayout(getContext());
            followLayout.setPadding(padding, padding, padding, padding);
            followLayout.setOnClickListener(this);
            FrameLayout.LayoutParams layoutParamsFollow = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParamsFollow.topMargin = screenWidth * 20 / 750;
            moreLayout.addView(followLayout, layoutParamsFollow);
        }

        // Vertical content block (id 17) holding, in order, the text or card area, the media grid,
        // the @-mention tip and the topic chips; the action row and the emoji hint are anchored
        // below it.
        LinearLayout contentBgLayout = new LinearLayout(getContext());
        contentBgLayout.setOrientation(LinearLayout.VERTICAL);
        contentBgLayout.setId(17);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (isSimpleMode) {
        	layoutParams2.topMargin = screenWidth * 58 / 750;
        } else {
        	layoutParams2.topMargin = screenWidth * 126 / 750;
        }
        this.contentLayout.addView(contentBgLayout, layoutParams2);

        // zoomLayout stacks the expandable plain text and the styled card in one slot; bindData
        // shows at most one of them, depending on the content type and whether the text is empty.
        FrameLayout zoomLayout = new FrameLayout(getContext());
        contentCardLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        contentBgLayout.addView(zoomLayout, params);

        contentBgImage = new ImageView(getContext());
        contentBgImage.setOnClickListener(this);
        // The card's height comes from this background image, fixed at 500/750 of the width; the
        // text on top of it has 28/750 margins and is capped at 440/750.
        FrameLayout.LayoutParams layoutParams22 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenWidth
                * 500 / 750);
        contentBgImage.setBackgroundColor(0x44000000);
        
        contentCardLayout.addView(contentBgImage, layoutParams22);
        contentBgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        contentBgImage.setVisibility(View.GONE);

        this.contentText = new TextView(getContext());
        this.contentText.setOnClickListener(this);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int padding2 = screenWidth * 28 / 750;
        params1.leftMargin = padding2;
        params1.rightMargin = padding2;
        params1.topMargin = padding2;
        params1.bottomMargin = padding2;
        contentText.setTextSize(15);
        contentText.setTextColor(0xFF03081A);
        contentText.setSingleLine(false);
        contentText.setGravity(Gravity.CENTER);
        contentText.setMaxHeight(screenWidth * 440 / 750);
        contentText.setText("文字");
        contentText.setEllipsize(TextUtils.TruncateAt.END);
        contentCardLayout.addView(contentText, params1);

        // Plain text collapses to five lines with an unfold hint preceded by a newline; link spans
        // take clicks first, and each expand or collapse sends a report with the pageId and source
        // held at that moment.
        expandableText = new ExpandableTextView(getContext());
        expandableText.setOnClickListener(this);
        expandableText.setToggleEnable(true);
        expandableText.setToExpandHintColor(Color.parseColor("#FF614BFE"));
        expandableText.setToShrinkHintColor(Color.parseColor("#FF614BFE"));
        expandableText.setGapToShrinkHint("\n");
        expandableText.setGapToExpandHint("\n");
        expandableText.setToExpandHint(getContext().getString(R.string.unfold_to_full));
        expandableText.setToExpandHintFeedLine(true);
        expandableText.setMaxLinesOnShrink(5);
        expandableText.setEllipsize(TextUtils.TruncateAt.END);
        expandableText.setSpanInterceptsClick(true);
        expandableText.setMovementMethod(TextViewFixTouchConsume.LinkClickMovementMethod.getInstance());
        expandableText.setExpandListener(new ExpandableTextView.ExpandListener() {
            @Override
            public void onShrink(ExpandableTextView view) {
                ReportUtils.reportCommEventWithCallback("mood", null, pageId, null, source, null, "shouqi", null, null, null, null, null, null);
            }

            @Override
            public void onExpand(ExpandableTextView view) {
                ReportUtils.reportCommEventWithCallback("mood", null, pageId, null, source, null, "zhankai", null, null, null, null, null, null);
            }
        });
        this.textMaxWidth = screenWidth - screenWidth * 64 / 750;
        
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params3.leftMargin = screenWidth * 32 / 750;
        params3.rightMargin = screenWidth * 32 / 750;
        params3.bottomMargin = padding2;
        expandableText.setGravity(Gravity.LEFT);
        expandableText.setTextSize(16);
        expandableText.setTextColor(0xFF03081A);
        expandableText.setSingleLine(false);
        zoomLayout.addView(expandableText, params3);
        
        zoomLayout.addView(contentCardLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        // Thumbnail container, refilled in bindData only when the bound item changes; middle
        // dividers separate thumbnails in both directions and it starts hidden.
        imagesLayout = new FlexboxLayout(getContext());
        imagesLayout.setAlignContent(0);
        imagesLayout.setFlexDirection(0);
        imagesLayout.setAlignItems(2);
        imagesLayout.setFlexWrap(1);
        imagesLayout.setVisibility(View.GONE);
        imagesLayout.setShowDividerHorizontal(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
        imagesLayout.setShowDividerVertical(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
        imagesLayout.setDividerDrawableHorizontal(getResources().getDrawable(R.drawable.mood_feeds_vertical_gap));
        imagesLayout.setDividerDrawableVertical(getResources().getDrawable(R.drawable.mood_feeds_horizontal_gap));

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = padding2;
        params.leftMargin = padding2;
        contentBgLayout.addView(imagesLayout, params);

        imageTipText = new TextView(getContext());
        imageTipText.setText(R.string.image_tip);
        imageTipText.setTextSize(12);
        imageTipText.setTextColor(Color.parseColor("#8D8D99"));
        imageTipText.setVisibility(View.GONE);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding2;
        params.topMargin = screenWidth * 24 / 750;
        contentBgLayout.addView(imageTipText, params);
        
        topicsLayout = new FlexboxLayout(getContext());
        topicsLayout.setAlignContent(0);
        topicsLayout.setFlexDirection(0);
        topicsLayout.setAlignItems(2);
        topicsLayout.setFlexWrap(1);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = padding2;
        params.leftMargin = padding2;
        params.topMargin = screenWidth * 24 / 750;
        contentBgLayout.addView(topicsLayout, params);

        // Action row (id 19), 120/750 tall, under the content block: praise avatars and count on
        // the left, praise and comment buttons on the right, plus the failed-send notice, error
        // text and resend link that bindData swaps in when the item's status is non-zero.
        actionLayout = new RelativeLayout(getContext());
        actionLayout.setId(19);
        layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenWidth * 120 / 750);
        layoutParams3.addRule(RelativeLayout.BELOW, 17);
        this.contentLayout.addView(actionLayout, layoutParams3);

        LinearLayout.LayoutParams layoutParams8;
        LinearLayout.LayoutParams layoutParams7;

        LinearLayout praiseInfoLayout = new LinearLayout(getContext());
        praiseInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        praiseInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams layoutParamsp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsp.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsp.leftMargin = padding2;
        actionLayout.addView(praiseInfoLayout, layoutParamsp);
        
        praiseLayout = new LinearLayout(getContext());
        praiseLayout.setOrientation(LinearLayout.HORIZONTAL);
        praiseLayout.setGravity(Gravity.CENTER_VERTICAL);
        praiseLayout.setOnClickListener(this);
        layoutParams8 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams8.rightMargin = screenWidth * 14 / 750;
        
        praiseInfoLayout.addView(praiseLayout, layoutParams8);

        // Three praise avatars of 43/750 each, overlapped through negative 17/750 left margins;
        // refreshPraiseList fills them from the first three praise entries and hides unused ones.
        int size = screenWidth * 43 / 750;

        layoutParams8 = new LinearLayout.LayoutParams(size, size);
        praiseAvatar1 = new CircleImageView(getContext());
        praiseAvatar1.setRadius(padding2);
        praiseAvatar1.setScaleType(ScaleType.CENTER_CROP);
        praiseLayout.addView(praiseAvatar1, layoutParams8);

        layoutParams8 = new LinearLayout.LayoutParams(size, size);
        layoutParams8.leftMargin = screenWidth * -17 / 750;
        praiseAvatar2 = new CircleImageView(getContext());
        praiseAvatar2.setRadius(padding2);
        praiseAvatar2.setScaleType(ScaleType.CENTER_CROP);
        praiseLayout.addView(praiseAvatar2, layoutParams8);
        
        layoutParams8 = new LinearLayout.LayoutParams(size, size);
        layoutParams8.leftMargin = screenWidth * -17 / 750;
        praiseAvatar3 = new CircleImageView(getContext());
        praiseAvatar3.setRadius(padding2);
        praiseAvatar3.setScaleType(ScaleType.CENTER_CROP);
        praiseLayout.addView(praiseAvatar3, layoutParams8);

        layoutParams7 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        praiseCountText = new TextView(getContext());
        praiseCountText.setTextSize(12);
        praiseCountText.setTextColor(0xFF878B99);
        praiseCountText.setText("人喜欢");
        praiseCountText.setOnClickListener(this);
        praiseInfoLayout.addView(praiseCountText, layoutParams7);
        
        // Hint that starts INVISIBLE, keeping its space; onItemSelected returns it to INVISIBLE
        // with its default text after each selection.
        emojiHintText = new TextView(getContext());
        layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.addRule(RelativeLayout.BELOW, 17);
        layoutParams3.topMargin = screenWidth * 40 / 750;
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams3.leftMargin = screenWidth * 256 / 750;
        emojiHintText.setTextSize(12.5f);
        emojiHintText.setTextColor(0x64000000);
        emojiHintText.setText("轻触选择表情");
        emojiHintText.setOnClickListener(this);
        emojiHintText.setVisibility(View.INVISIBLE);
        this.contentLayout.addView(emojiHintText, layoutParams3);
        
        // Comment preview sits below the action row (id 19); compact mode hides it here and again
        // on every bindData.
        commentsView = new FeedCellCommentsView(getContext());
        commentsView.setId(20);
        commentsView.setOnClickListener(this);
        layoutParams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.rightMargin = padding2;
        layoutParams3.leftMargin = padding2;
        layoutParams3.addRule(RelativeLayout.BELOW, 19);
        this.contentLayout.addView(commentsView, layoutParams3);
        
        if (isSimpleMode) {
        	commentsView.setVisibility(View.GONE);
        }

        // One picker per cell, reused for every long press and dismissed by release.
        praisePopupHelper = new PraiseWindow(getContext());
        commentButton = new ImageView(getContext());
        commentButton.setId(18);
        commentButton.setOnClickListener(this);
        
        RelativeLayout.LayoutParams layoutParams16;
        // Compact mode uses a 48 by 50 comment icon and a 70 praise box with dp right margins;
        // full mode uses 62 and 84 units. The praise button is placed LEFT_OF the comment button
        // (id 18), so both must live in the same row for the rule to resolve.
        if (isSimpleMode) {
        	layoutParams16 = new RelativeLayout.LayoutParams(screenWidth * 48 / 750, screenWidth * 50 / 750);
        } else {
        	layoutParams16 = new RelativeLayout.LayoutParams(screenWidth * 62 / 750, screenWidth * 62 / 750);
        }
        
        layoutParams16.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams16.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams16.rightMargin = screenWidth * 40 / 750;
        if (isSimpleMode) {
        	layoutParams16.rightMargin = ProfileNavigator.dpToPx(20);
        }
        
        commentButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        commentButton.setImageResource(R.drawable.feeds_comment_icon);
        if (isSimpleMode) {
        	commentButton.setImageResource(R.drawable.feeds_assess);
        }
        commentButton.setHapticFeedbackEnabled(false);
        actionLayout.addView(commentButton, layoutParams16);

        praiseButton = new ImageView(getContext());
        RelativeLayout.LayoutParams layoutParams17 = new RelativeLayout.LayoutParams(screenWidth * 84 / 750, screenWidth * 84 / 750);
        if (isSimpleMode) {
        	layoutParams17 = new RelativeLayout.LayoutParams(screenWidth * 70 / 750, screenWidth * 70 / 750);
        }
        layoutParams17.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams17.addRule(RelativeLayout.LEFT_OF, 18);
        layoutParams17.rightMargin = screenWidth * 22 / 750;
        if (isSimpleMode) {
        	layoutParams17.rightMargin = ProfileNavigator.dpToPx(38);
        }

        // Static praise drawables sit inside this inset: at 1080 px, 15 px of padding inside a 120
        // px button; the value is reused whenever a static image replaces an emoji image.
        iconPadding = screenWidth * 11 / 750;
        praiseButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        praiseButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
        praiseButton.setImageResource(R.drawable.feed_cell_no_prase);
        if (isSimpleMode) {
        	praiseButton.setImageResource(R.drawable.feeds_no_like);
        }
        praiseButton.setHapticFeedbackEnabled(false);
        // Owns the whole gesture on the praise button by always returning true, so no ordinary
        // click fires. DOWN schedules message 101 after 350 ms; if UP arrives first, the pending
        // 101 is removed and the tap either sends 100 to remove the praise or posts 101 at once to
        // open the picker, so a tap never adds a plain praise from here.
        praiseButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (Logger.isDebugEnabled()) {
                	Logger.debug("feed_FeedCellLayout", 2, "onTouch event:" + event);
                }
                switch (event.getAction()) {
                // The long-press timer is cancelled first so it cannot fire after release; a
                // gesture that already opened the picker is forwarded only if it moved, letting
                // the popup see the end of a drag.
                case MotionEvent.ACTION_UP:
                	mainHandler.removeMessages(101);
                    if (longPressShown) {
                    	if (touchMoved) {
                            praisePopupHelper.onTouchDelegate(praiseButton, event);
                    	}
                    } else {
                        if (hasPraised) {
                            mainHandler.sendEmptyMessage(100);
                        } else {
                            mainHandler.removeMessages(101);
                            mainHandler.sendEmptyMessage(101);
                        }
                    }
                    // Parent interception is re-enabled on every UP so the surrounding list can
                    // scroll again.
                    touchMoved = false;
                    contentLayout.requestDisallowInterceptTouchEvent(false);
                    break;
                // Cancel drops both pending messages and clears longPressShown, so a gesture taken
                // over by a parent neither toggles the praise nor opens the picker later; a moved
                // drag is still forwarded so the popup sees the cancel.
                case MotionEvent.ACTION_CANCEL:
                	if (longPressShown) {
                        if (touchMoved) {
                            praisePopupHelper.onTouchDelegate(praiseButton, event);
                        }
                	}
                	mainHandler.removeMessages(100);
                    mainHandler.removeMessages(101);
                    touchMoved = false;
                    longPressShown = false;
                    contentLayout.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                	// Movement counts once either axis passes the system touch slop from the DOWN
                	// point; touchMoved never resets within a gesture, so returning to the start
                	// still counts as moved.
                	if (Math.abs(downX - event.getX()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                			|| Math.abs(downY - event.getY()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    	touchMoved = true;
                	}
                	if (longPressShown && touchMoved) {
                        praisePopupHelper.onTouchDelegate(praiseButton, event);
                	}
                	break;
                // Resets all gesture state and starts the 350 ms long-press timer; unless UP or
                // CANCEL removes it first, handleMessage opens the picker while the finger is
                // still down.
                case MotionEvent.ACTION_DOWN:
                	touchMoved = false;
                	longPressShown = false;
                	downX = event.getX();
                	downY = event.getY();
                	mainHandler.sendEmptyMessageDelayed(101, 350);
                	// 按下期间禁止父布局拦截事件，抬起或取消时恢复
                	contentLayout.requestDisallowInterceptTouchEvent(true);
                	break;
                default:
                    break;
                }
                return true;
            }
        });
        actionLayout.addView(praiseButton, layoutParams17);
        
        noticeIcon = new ImageView(getContext());
        noticeIcon.setBackgroundResource(R.drawable.feed_notice_small);
        RelativeLayout.LayoutParams layoutParamsi = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsi.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsi.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsi.leftMargin = screenWidth * 30 / 750;
        actionLayout.addView(noticeIcon, layoutParamsi);

        errorText = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParamse = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamse.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamse.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamse.leftMargin = screenWidth * 72 / 750;
        errorText.setTextSize(14);
        errorText.setTextColor(0xFFB2B8BA);
        errorText.setText("网络异常，发送失败");
        actionLayout.addView(errorText, layoutParamse);
        
        resendText = new TextView(getContext());
        RelativeLayout.LayoutParams layoutParamsr = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsr.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsr.rightMargin = layoutParamsi.leftMargin;
        resendText.setTextSize(14);
        resendText.setTextColor(0xFF5541E6);
        resendText.setText("重新发布");
        resendText.setOnClickListener(this);
        actionLayout.addView(resendText, layoutParamsr);
        
        praiseTipText = new TextView(getContext());
        praiseTipText.setBackgroundResource(R.drawable.feed_cell_praise_tip_bg);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int tipPadding = screenWidth * 16 / 750;
        frameParams.rightMargin = tipPadding;
        frameParams.bottomMargin = screenWidth * 108 / 750;
        frameParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        praiseTipText.setText("长按有惊喜哟！");
        praiseTipText.setTextSize(12.5f);
        praiseTipText.setTextColor(0xffffffff);
        praiseTipText.setPadding(tipPadding, tipPadding, tipPadding, tipPadding);
        praiseTipText.setVisibility(GONE);
        addView(praiseTipText, frameParams);
    }
    
    /**
     * Normal measuring runs first so children are measured; a positive forced size then only
     * overrides the size this view reports.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	if (forcedHeight > 0 || forcedWidth > 0) {
    		setMeasuredDimension(forcedWidth, forcedHeight);
    	}
    }

    /**
     * Pushes an item into the prebuilt views. The argument must be non-null because equals is
     * called on it; contentChanged compares it with the previous item, and the follow button,
     * media grid, @-tip and topic chips are rebuilt only when it differs, while texts, content
     * styling, comments, the status row and the praise list are refreshed on every call.
     */
    public void bindData(FeedItem feedItem) {
    	Logger.debug("feed_FeedCellLayout", 1, "bindData:" + feedItem);
        boolean contentChanged = !feedItem.equals(this.feedItem);
        this.feedItem = feedItem;
        if (this.feedItem != null) {
        	
        	// The follow button is shown only on other users' feeds and reloads its state only for
        	// a different item; rebinding the same item leaves it as it is.
        	if (contentChanged && followLayout != null) {
        		if (!currentUserId.equals(this.feedItem.mUserId)) {
        			followLayout.setVisibility(View.VISIBLE);
            		followLayout.setUid(this.feedItem.mUserId);
            		followLayout.refreshFollowStatus(null);
        		} else {
        			followLayout.setVisibility(View.GONE);
        		}
        	}
        	
        	// The avatar strip shows only when mUgcPraiseTotalCount is 0; the same condition gates
        	// opening the praise list in onClick.
        	praiseLayout.setVisibility(this.feedItem.mUgcPraiseTotalCount == 0 ? View.VISIBLE : View.GONE);
        	moodText.setTextColor(feedItem.mMoodTextColor);
        	// coverImage and avatarView exist only in full mode, so this branch keeps compact mode
        	// from touching them.
        	if (isSimpleMode) {
            	nickNameText.setText("");
                commentsView.setVisibility(View.GONE);
            } else {
            	coverImage.setBackgroundColor(0xFFD5CCFF);
            	avatarView.loadUrl(this.feedItem.mAvatarUrl);
            	nickNameText.setText(this.feedItem.mNickName);
            }
            timeText.setText(ProfileNavigator.formatTime(this.feedItem.mPublishTime));
            // Gender 0 and compact mode hide the icon; 1 picks the male drawable and any other
            // non-zero value the female one.
            if (this.feedItem.mGenderType != 0 && !isSimpleMode) {
                genderIcon.setVisibility(View.VISIBLE);
                genderIcon.setImageResource(this.feedItem.mGenderType == 1 ? R.drawable.feed_cell_male
                        : R.drawable.feed_cell_female);
            } else {
                genderIcon.setVisibility(View.GONE);
            }
			moodText.setText(this.feedItem.mMoodText);
			contentText.setText(this.feedItem.mContentText);

			// The old background is cleared before any branch so a reused cell never shows the
			// previous item's picture while a new one loads or when the new item has none.
			contentBgImage.setImageDrawable(null);

			// Custom background: white 20sp centered text with a shadow over the item's own
			// background image. The shared text params are changed in place to fill the card
			// height with a 28/750 top margin; only the template-miss branch below sets them back
			// to wrap content.
			if (this.feedItem.mContentType == 2) {
				// 自定义背景
				expandableText.setVisibility(View.GONE);
				contentCardLayout.setVisibility(View.VISIBLE);
				contentBgImage.setVisibility(View.VISIBLE);
				contentText.setTextSize(20f);
				contentText.setTextColor(0xffffffff);
				contentText.setSingleLine(false);
				contentText.setGravity(Gravity.CENTER);
				if (!TextUtils.isEmpty(this.feedItem.mContentBg)) {
					Glide.with(contentBgImage)
							.load(GlideOptions.glideUrlWithCookie(this.feedItem.mContentBg)).into(contentBgImage);
				}
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentText.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.topMargin = ProfileNavigator.getScreenWidth() * 28 / 750;
                contentText.setShadowLayer(5f, 0, 2f, 0x80000000);
				contentText.setMaxHeight(ProfileNavigator.getScreenWidth()
						* 440 / 750);
				imagesLayout.setVisibility(View.GONE);
				imageTipText.setVisibility(View.GONE);
			} else if (this.feedItem.mContentType == 1) {
				// A positive style id selects a template. A missing template keeps the card
				// visible but without background, with dark left-aligned 15sp text and no shadow.
				if (this.feedItem.mFeedStyleId > 0) {
					// 模板
					expandableText.setVisibility(View.GONE);
					contentCardLayout.setVisibility(View.VISIBLE);
					contentBgImage.setVisibility(View.VISIBLE);
					contentText.setTextSize(20f);
					contentText.setTextColor(0xffffffff);
					// The template comes from ResourceCacheManager's cache by style id; null is
					// handled by the else branch.
					FeedsTemplateInfo template = ResourceCacheManager
							.getInstance().getFeedsTemplate(
									this.feedItem.mFeedStyleId);
					if (template != null) {
						if (!TextUtils.isEmpty(template.backgroundUrl)) {
							Glide.with(contentBgImage)
									.load(GlideOptions.glideUrlWithCookie(template.backgroundUrl)).into(contentBgImage);
						}
						// The template's color string goes through ProfileNavigator.parseColor and
						// replaces the white set just above.
						contentText.setTextColor(ProfileNavigator
								.parseColor(template.color));
						contentText.setSingleLine(false);
						contentText.setGravity(Gravity.CENTER);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentText.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.topMargin = ProfileNavigator.getScreenWidth() * 28 / 750;
                        contentText.setShadowLayer(5f, 0, 2f, 0x80000000);
                        contentText.setMaxHeight(ProfileNavigator.getScreenWidth()
										* 440 / 750);
					} else {
						Logger.warn("feed_FeedCellLayout", 1, "no found templateId:"
								+ this.feedItem.mFeedStyleId);
						contentBgImage.setVisibility(View.GONE);
						contentText.setTextSize(15);
						contentText.setTextColor(0xFF03081A);
						contentText.setSingleLine(false);
						contentText.setGravity(Gravity.LEFT);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentText.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.topMargin = 0;
                        contentText.setShadowLayer(0f, 0, 2f, 0x80000000);
                        contentText.setMaxHeight(ProfileNavigator.getScreenWidth()
										* 440 / 750);
					}
				} else {
					// 普通文字
					contentCardLayout.setVisibility(View.GONE);
					if (TextUtils.isEmpty(this.feedItem.mContentText)) {
						expandableText.setVisibility(View.GONE);
					} else {
						expandableText.setVisibility(View.VISIBLE);
						expandableText.setExpandableText(this.feedItem.mContentText, textMaxWidth, 0);
					}

				}
				imagesLayout.setVisibility(View.GONE);
				imageTipText.setVisibility(View.GONE);
			} else {
				// 图片或视频，可带文字
				contentCardLayout.setVisibility(View.GONE);
				// Pictures or video: optional caption through the expandable view, then
				// thumbnails; the card is always hidden in this branch.
				if (TextUtils.isEmpty(this.feedItem.mContentText)) {
					expandableText.setVisibility(View.GONE);
				} else {
					expandableText.setVisibility(View.VISIBLE);
					expandableText.setExpandableText(this.feedItem.mContentText, textMaxWidth, 0);
				}
				// The grid is rebuilt only for a different item, so rebinding the same item, e.g.
				// after a praise, keeps the existing thumbnail views and the @-tip as they were.
				if (contentChanged) {
					imagesLayout.removeAllViews();
					if (this.feedItem.mFeedResList != null
							&& this.feedItem.mFeedResList.size() > 0) {
						imagesLayout.setVisibility(View.VISIBLE);
						FeedItem.FeedRes feedRes;
						MoodFeedsResItem resItem;
						FlexboxLayout.LayoutParams params;

						// One column per item up to three, except that exactly four items use two
						// columns for a 2 by 2 grid. Width is (screen - gaps - 56/750 of screen) /
						// columns; at 1080 px with a 3 px gap, five items give (1080 - 6 - 80) / 3
						// = 331 px and four give (1080 - 3 - 80) / 2 = 498 px.
						int maxLeft = Math.min(this.feedItem.mFeedResList.size(), 3);
						if (this.feedItem.mFeedResList.size() == 4) {
							// 2x2
							maxLeft = 2;
						}
						int gap = ProfileNavigator.dpToPx(1);
						final int width = (screenWidth - gap * (maxLeft - 1)- ((screenWidth * 56 / 750)))
								/ maxLeft;
						int height = width;

						// A single item keeps its aspect ratio but is never taller than wide: 800
						// by 600 at width 1000 gives 1000 * 0.75 = 750, while 600 by 800 is capped
						// at 1000 * 1. Grids with more items use squares.
						if (this.feedItem.mFeedResList.size() == 1) {
							feedRes = this.feedItem.mFeedResList.get(0);
							height = (int) (width * Math.min(1f, ((float) feedRes.height / feedRes.width)));
						}

                        // Set when any resource's atUids contains the cached current user id; the
                        // tip is then shown only when the feed is not the user's own.
                        boolean hasAtMe = false;
						for (int i = 0; i < this.feedItem.mFeedResList.size(); i++) {
							feedRes = this.feedItem.mFeedResList.get(i);
							params = new FlexboxLayout.LayoutParams(width, height);
							resItem = new MoodFeedsResItem(getContext());
							resItem.setFeedRes(feedRes);
							resItem.setLayoutParams(params);
							// Every thumbnail shares picturesClickListener, which finds the tapped
							// resource through getFeedRes on the clicked view.
							resItem.setOnClickListener(picturesClickListener);
							imagesLayout.addView(resItem);
							if (feedRes.atUids != null
									&& feedRes.atUids.contains(currentUserId)) {
                                hasAtMe = true;
							}
						}
                        hasAtMe = !currentUserId.equals(this.feedItem.mUserId) & hasAtMe;
						imageTipText.setVisibility(hasAtMe ? View.VISIBLE : View.GONE);
					} else {
						imagesLayout.setVisibility(View.GONE);
					}
				}
			}

            // Topic chips are rebuilt only for a different item; ids unknown to TopicManager
            // produce no chip, so a list of only unknown ids leaves the layout visible but empty.
            if (contentChanged) {
            	topicsLayout.removeAllViews();
                if (this.feedItem.mTopicList != null && this.feedItem.mTopicList.size() > 0) {
                	topicsLayout.setVisibility(View.VISIBLE);
                	for(int i = 0; i < this.feedItem.mTopicList.size(); i++) {
                		View topicView = LayoutInflater.from(getContext()).inflate(R.layout.feeds_topic, topicsLayout, false);
                		TextView topicContentView = (TextView) topicView.findViewById(R.id.topic_content);
                		int topicId = this.feedItem.mTopicList.get(i);
                		TopicManager.Topic topic = TopicManager.getInstance().getTopicById(topicId);
                		// Each chip captures its own topicId; a click opens TopicFragment for that
                		// id and reports a topic click with the pageId and source held at click
                		// time.
                		topicView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								QAPMActionInstrumentation.onClickEventEnter(v, this);
								TopicFragment.launch(v.getContext(), topicId);
								ReportUtils.reportCommEventWithCallback("mood", null, pageId, null, source, null, "clickhuati", null, null, null, null, null, null);
								QAPMActionInstrumentation.onClickEventExit();
							}
                		});
                		if (topic != null) {
                			topicContentView.setText(topic.mTitle);
                    		topicsLayout.addView(topicView);
                		}
                	}
                } else {
                	topicsLayout.setVisibility(View.GONE);
                }
            }
            // The comment count is always passed; only the list is withheld when comments are
            // hidden.
            commentsView.setComments(commentsHidden ? null : this.feedItem.mCommentList, this.feedItem.mCommentsCount);
            // Status 0 is the normal state: the praise list is redrawn from the item and both
            // buttons shown. Any other status hides the praise and comment controls and shows the
            // send-failure notice with the resend link; the avatars go INVISIBLE so they keep
            // their space.
            if (this.feedItem.mStatus == 0) {
                refreshPraiseList(this.feedItem.mPraiseTotalCount, this.feedItem.mPraiseList);
                noticeIcon.setVisibility(View.GONE);
                errorText.setVisibility(View.GONE);
                resendText.setVisibility(View.GONE);
                praiseButton.setVisibility(View.VISIBLE);
                commentButton.setVisibility(View.VISIBLE);
            } else {
            	praiseAvatar1.setVisibility(View.INVISIBLE);
                praiseAvatar2.setVisibility(View.INVISIBLE);
                praiseAvatar3.setVisibility(View.INVISIBLE);
                praiseCountText.setVisibility(View.GONE);
                praiseButton.setVisibility(View.GONE);
                commentButton.setVisibility(View.GONE);
                noticeIcon.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.VISIBLE);
                resendText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Redraws the praise count, the first three avatars and the praise button from a list and
     * count given by the caller, and recomputes hasPraised. It never changes feedItem, so callers
     * pass a modified copy to show a change before the item itself is updated.
     */
    private void refreshPraiseList(long totalCount, List<PraiseItem> praiseList) {
        if (praiseList == null) {
        	praiseList = new ArrayList<FeedItem.PraiseItem>();
        }
        if (Logger.isDebugEnabled()) {
        	Logger.verbose("feed_FeedCellLayout", 2, "refreshPraiseList praiseList:" + praiseList);
        }
        
        // The text prefers totalCount; a zero total with a non-empty list falls back to the list
        // size and logs a warning, e.g. total 0 with two entries shows 2. With neither, the text
        // is hidden.
        if (totalCount > 0) {
            praiseCountText.setText((totalCount) + "人喜欢");
            praiseCountText.setVisibility(View.VISIBLE);
        } else if (praiseList.size() > 0) {
        	Logger.warn("feed_FeedCellLayout", 1, "exp! bindData mFeedItem.mPraiseTotalCount=0, but mFeedItem.mPraiseList.size()");
            praiseCountText.setText((praiseList.size()) + "人喜欢");
            praiseCountText.setVisibility(View.VISIBLE);
        } else {
        	praiseCountText.setVisibility(View.GONE);
        }

        int index = -1;
        PraiseItem mine = null;
        hasPraised = false;
        praiseAvatar1.setVisibility(View.GONE);
        praiseAvatar2.setVisibility(View.GONE);
        praiseAvatar3.setVisibility(View.GONE);
        // Elements that are not PraiseItem are skipped without advancing index, so avatars fill
        // from the first three real entries. The own-user check scans every entry, so a praise
        // past the third still sets hasPraised, and the last match becomes mine.
        for (int i = 0; i < praiseList.size(); i++) {
        	Object object = praiseList.get(i);
        	if (!(object instanceof PraiseItem)) {
        		continue;
        	}
        	PraiseItem praise = (PraiseItem) object;
            index++;
            if (AccountManager.getInstance().getUid().equals(praise.mUserId)) {
                hasPraised = true;
                mine = praise;
            }
            if (index == 0) {
                praiseAvatar1.setTag(praise);
                praiseAvatar1.setVisibility(View.VISIBLE);
                praiseAvatar1.loadUrl(praise.mAvatarUrl, null);
            } else if (index == 1) {
                praiseAvatar2.setTag(praise);
                praiseAvatar2.setVisibility(View.VISIBLE);
                praiseAvatar2.loadUrl(praise.mAvatarUrl, null);
            } else if (index == 2) {
                praiseAvatar3.setTag(praise);
                praiseAvatar3.setVisibility(View.VISIBLE);
                praiseAvatar3.loadUrl(praise.mAvatarUrl, null);
            }
        }

        // The button follows the user's own praise type: an emoji config with a URL loads that
        // image edge to edge with zero padding, otherwise the static praised drawable with
        // iconPadding. Without an own praise it shows the empty drawable, swapped for the compact
        // variant in compact mode.
        if (mine != null) {
            EmojiConfig config = ResourceCacheManager.getInstance().faceCommentMap.get(mine.mPraiseType);
            if (config != null && !TextUtils.isEmpty(config.url)) {
                praiseButton.setPadding(0, 0, 0, 0);
                Glide.with(praiseButton).load(GlideOptions.glideUrlWithCookie(config.url)).into(praiseButton);
            } else {
                praiseButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                praiseButton.setImageResource(R.drawable.feed_cell_prase);
            }
        } else {
            praiseButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            praiseButton.setImageResource(R.drawable.feed_cell_no_prase);
            if (isSimpleMode) {
            	praiseButton.setImageResource(R.drawable.feeds_no_like);
            }
        }
    }

    /**
     * Handles thumbnail taps. Content type 3 opens the full-screen picture viewer over all
     * resources starting at the tapped one; any other type treats the first resource as a video
     * and plays it at once if cached or on Wi-Fi, otherwise after confirmation.
     */
    private OnClickListener picturesClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            if (feedItem == null || feedItem.mFeedResList == null || feedItem.mFeedResList.size() == 0) {
                QAPMActionInstrumentation.onClickEventExit();
                return;
            }
            if (feedItem.mContentType == 3) {
                ArrayList<PicturesFullWndActivity.Item> picturesItems = new ArrayList<PicturesFullWndActivity.Item>();
                FeedRes feedRes;
                for (int i = 0; i < feedItem.mFeedResList.size(); i++) {
                    feedRes = feedItem.mFeedResList.get(i);
                    // Missing URLs become Uri.EMPTY rather than null so the viewer list has one
                    // entry per resource and stays aligned with mFeedResList.
                    Uri uri1 = Uri.EMPTY;
                    Uri uri2 = Uri.EMPTY;
                    if (!TextUtils.isEmpty(feedRes.url)) {
                        uri1 = Uri.parse(feedRes.url);
                    }
                    if (!TextUtils.isEmpty(feedRes.thumb)) {
                        uri2 = Uri.parse(feedRes.thumb);
                    }
                    picturesItems.add(new PicturesFullWndActivity.Item(uri1, uri2));
                }
                feedRes = ((MoodFeedsResItem) v).getFeedRes();
                // indexOf finds the tapped resource in the item's list by equality; because the
                // thumbnails were built from that list, this is its grid position.
                int currentIndex = feedItem.mFeedResList.indexOf(feedRes);
                PicturesFullWndActivity.start(getContext(), picturesItems, currentIndex, true, "");
                ReportUtils.reportCommEvent("mood", null, "smallpic", null, source, null, "click", null, null,
                        null, null, null, feedItem.mFeedId, null);
            } else {
                // Only the first resource is used; video and cover URIs stay null when their
                // strings are empty.
                Uri videoUri = null, coverUri = null;

                if (!TextUtils.isEmpty(feedItem.mFeedResList.get(0).url)) {
                    videoUri = Uri.parse(feedItem.mFeedResList.get(0).url);
                }
                if (!TextUtils.isEmpty(feedItem.mFeedResList.get(0).cover)) {
                    coverUri = Uri.parse(feedItem.mFeedResList.get(0).cover);
                }
                boolean isVideoCacheExist = videoUri != null && VideoCache.isCached(videoUri.toString());
                boolean isWifi = NetworkUtil.isWifi();
                Logger.info("feed_FeedCellLayout", 1, "click video item, isVideoCacheExist=", isVideoCacheExist, ", isWifi=", isWifi);
                if (isVideoCacheExist || isWifi) {
                    VideoFullWndActivity.start(getContext(), videoUri, coverUri, false, true);
                } else {
                    // The Wi-Fi warning dialog is created once, but its continue button is set
                    // again on every tap so it captures the current video and cover URIs instead
                    // of those of the first tap.
                    if (videoWifiDialog == null) {
                        videoWifiDialog = new FeedCustomDialog(getContext(), R.style.NormalDialog);
                        videoWifiDialog.setContentText("你正在使用非Wifi网络，播放将产生流量费用哦");
                        videoWifiDialog.setLeftButton("取消", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                QAPMActionInstrumentation.onClickEventEnter(v, this);
                                videoWifiDialog.dismiss();
                                QAPMActionInstrumentation.onClickEventExit();
                            }
                        });
                    }

                    final Uri finalVideoUri = videoUri;
                    final Uri finalCoverUri = coverUri;
                    videoWifiDialog.setRightButton("继续播放", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QAPMActionInstrumentation.onClickEventEnter(v, this);
                            VideoFullWndActivity.start(getContext(), finalVideoUri, finalCoverUri, false, true);
                            videoWifiDialog.dismiss();
                            QAPMActionInstrumentation.onClickEventExit();
                        }
                    });
                    videoWifiDialog.setRightTextColor(0xFF5541E6);
                    videoWifiDialog.show();
                }
                ReportUtils.reportCommEvent("mood", null, "smallvideo", null, source, null, "click", null, null,
                        null, null, null, feedItem.mFeedId, null);
            }
            QAPMActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Single dispatcher for the cell's clickable children, matched by identity; nothing happens
     * before an item is bound.
     */
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        if (feedItem == null) {
            QAPMActionInstrumentation.onClickEventExit();
            return;
        }
        // The confirmation dialog is built once; its resend button reads feedItem at click time,
        // so it resends whichever item is bound when the user confirms, and does nothing without a
        // listener.
        if (v == resendText) {
            if (resendDialog == null) {
                resendDialog = new FeedCustomDialog(getContext(), R.style.NormalDialog);
                resendDialog.setContentText("你有动态尚未发送，是否现在重发");
                resendDialog.setLeftButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        resendDialog.dismiss();
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
                resendDialog.setRightButton("重发", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        if (cellListener != null) {
                            cellListener.onResend(FeedCellLayout.this, feedItem);
                        }
                        resendDialog.dismiss();
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                });
                resendDialog.setRightTextColor(0xFF5541E6);
            }
            resendDialog.show();
        } else if (v == praiseCountText || praiseLayout == v) {
            if (feedItem != null && feedItem.mUgcPraiseTotalCount == 0 && feedItem.mPraiseList != null && feedItem.mPraiseList.size() > 0) {
                ProfileNavigator.openPraiseList(v.getContext(), feedItem.mFeedId, feedItem.mPublishTime, feedItem.mUserId);
                ReportUtils.reportCommEventWithCallback("mood", null, pageId, null, null, null, "dianzanlist", null, null, null, null, null, null);
            }
        } else if (v == avatarView) {
        	// Sources 2 and 3 open the profile screens directly, the own profile for the current
        	// user, and report the avatar click with style id, author and mood id; every other
        	// source opens UserFragment without a report.
        	if (!"2".equals(source) && !"3".equals(source)) {
        		UserFragment.start(getContext(), feedItem.mUserId, 3);
        	} else {
        		if (AccountManager.getInstance().getUid().equals(feedItem.mUserId)) {
        			ProfileNavigator.openOwnProfile(v.getContext());
        		} else {
        			String s="unknown";
            		if(source=="0"){
            			s="Discover";
            		}else if(source=="1"){
            			s="mood";
            		}
        			ProfileNavigator.openProfile(v.getContext(), feedItem.mUserId, s);
        		}
        		ReportUtils.reportCommEventWithCallback("mood", null, pageId, "Avatar", source, null, "clicktouxiang", null, null, feedItem.mFeedId, null, null,
        				new ReportUtils.ExtraParams().putExtra(2,feedItem.mFeedStyleId).putExtra(3,feedItem.mUserId).putExtra(4,feedItem.mMoodId));
        	}
        } else if (v == moreIcon) {
            // A new ShareMoodDialog is built per tap; delete goes to the listener, and complain
            // sends a FeedComplain request, which needs the view's context to be a
            // FragmentActivity for the cast. A reply with non-zero extra is reported with extra -
            // 1, e.g. extra 3 is reported as 2.
            final ShareMoodDialog shareMoodDialog = new ShareMoodDialog(getContext()) {
                @Override
                protected void onDelete(FeedItem feed) {
                    if (cellListener != null) {
                        cellListener.onDelete(FeedCellLayout.this, feed);
                    }
                }

                @Override
                protected void onComplain(final FeedItem feed) {
                    new FeedComplain((FragmentActivity) FeedCellLayout.this.getContext()).complainFeed(feed)
                            .setUid(feed.mUserId).setSource(feed.mContentText).sendRequest(new ValueConsumer<ComplainReply>() {
                        @Override
                        public void accept(ComplainReply complainReply) {
                            if (complainReply.extra != 0) {
                                ReportUtils.reportCommEventWithCallback("mood", null, pageId, "feedContent", null, null, "jubao",
                                        null, null, feed.mFeedId, null, null,
                                        new ReportUtils.ExtraParams().putExtra(1, feed.mContentText).putExtra(2, String.valueOf(complainReply.extra - 1))
                                                .putExtra(3, complainReply.message).putExtra(5, feed.mContentBg));
                            }
                        }
                    });
                }
            };
            shareMoodDialog.setData(feedItem);
            shareMoodDialog.show();
            ReportUtils.reportCommEventWithCallback("mood", null, "feed", null, null, source, "dian", null, null, null, null, null, null);
        } else if (v == commentsView || v == contentBgImage || v == expandableText || v == contentText) {
            if (feedItem.mStatus == 0) {
                FeedDetailFragment.openFeedDetail(getContext(), feedItem.createKey(), v == commentsView,fromPage);
                if ("explor_source".equals(source)) {
                    ReportUtils.reportCommEventWithCallback("findStranger", null, "newFindStrangerPage", null, null, null, "clickToContent", null, null, feedItem.mFeedId, null, null, null);
                } else {
                    ReportUtils.reportCommEvent("mood", null, pageId, null, null, null, "clickallcomment", null, null, feedItem.mUserId, null, null, null, null);
                }
            }
        } else if (v == commentButton) {
        	// Compact mode opens the detail page regardless of status, with the comment flag false
        	// since v is the button; full mode opens the comment dialog only for status 0. The
        	// comment-click report is sent in every case.
        	if (isSimpleMode) {
        		FeedDetailFragment.openFeedDetail(getContext(), feedItem.createKey(), v == commentsView, fromPage);
        		ReportUtils.reportCommEventWithCallback("findStranger", null, "newFindStrangerPage", null, null, null, "clickCommentMood", null, null, feedItem.mFeedId, null, null, null);
        	} else if (feedItem.mStatus == 0) {
        		new FeedCommentDialog(getContext(), feedItem.getProviderPersister()
        				.getView(null).setEnabled(false).setSourceId(source).setCommentTag(fromPage)).show();
        	}
        	ReportUtils.reportCommEvent("mood", null, pageId, null, null, source, "clickcomment", null, null, feedItem.mUserId, null, null, null, null);
        } else if (v == followLayout) {
        	// The report reads isFollowing before toggleFollow, so it records the action being
        	// taken: cancelfollow when the user currently follows.
        	ReportUtils.reportCommEvent("mood", null, pageId, null, null, null, followLayout.isFollowing() ? "cancelfollow" : "clickfollow", null, null, feedItem.mUserId, null, null, null, null);
        	followLayout.toggleFollow();
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Dismisses the picker and the dialogs this cell keeps; ShareMoodDialog and FeedCommentDialog
     * are created per tap and not held here.
     */
    public void release() {
    	praisePopupHelper.dismiss();

        if (resendDialog != null) {
            resendDialog.dismiss();
        }

        if (videoWifiDialog != null) {
            videoWifiDialog.dismiss();
        }
    }

    public void setCellListener(CellListener cellListener) {
        this.cellListener = cellListener;
    }

    /**
     * Takes effect on the next bindData call.
     */
    public void setCommentsHidden(boolean commentsHidden) {
    	this.commentsHidden = commentsHidden;
    }
    
    /**
     * Position and shown callbacks from the picker need no handling in the cell.
     */
    @Override
    public void onPositionChanged(float x, float y) {
    }

    @Override
    public void onShown() {
    }

    /**
     * Called by the picker with the chosen emoji. With a listener and a config it reports the
     * praise type, shows that emoji's image on the button, or the static praised icon without a
     * URL, and if the user had not praised yet previews a new own entry at the front with count +
     * 1. An already-praised user only gets the button image changed. The action row and hint reset
     * run even without listener or config.
     */
    @Override
    public void onItemSelected(EmojiConfig config, int index, int size) {
    	if (Logger.isDebugEnabled()) {
    		Logger.debug("feed_FeedCellLayout", 2, "onPraiseTypeChange:" + config);
    	}
    	if (cellListener != null && config != null) {
    		cellListener.onPraiseAdded(FeedCellLayout.this, feedItem, config.typeId);
    		EmojiConfig emojiConfig = ResourceCacheManager.getInstance().faceCommentMap.get(config.typeId);
            if (emojiConfig != null && !TextUtils.isEmpty(emojiConfig.url)) {
            	Glide.with(praiseButton).load(GlideOptions.glideUrlWithCookie(emojiConfig.url)).into(praiseButton);
                praiseButton.setPadding(0, 0, 0, 0);
            } else {
                praiseButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                praiseButton.setImageResource(R.drawable.feed_cell_prase);
            }
            if (!hasPraised) {
                UserInfo currentUser = UserInfoManager.getInstance().getCurrentUserInfo();
                // The preview entry is built from UserInfoManager's current user, while hasPraised
                // came from AccountManager's uid; the item's list is copied, not changed.
                PraiseItem praiseItem = new PraiseItem(currentUser.uid, currentUser.figureurl, config.typeId);
                List<PraiseItem> praiseList = feedItem.mPraiseList != null
                        ? new ArrayList<PraiseItem>(feedItem.mPraiseList) : new ArrayList<PraiseItem>();
                praiseList.add(0, praiseItem);
                refreshPraiseList(feedItem.mPraiseTotalCount + 1, praiseList);
            }
    	}
        actionLayout.setVisibility(View.VISIBLE);
        emojiHintText.setVisibility(View.INVISIBLE);
        emojiHintText.setText("轻触选择表情");
    }
    
    /**
     * 100 toggles a plain praise, 101 opens the emoji picker, 102 hides the long-press tip; true
     * is returned for 100 and 101, false otherwise.
     */
    @Override
    public boolean handleMessage(Message msg) {
    	Logger.debug("feed_FeedCellLayout", 1, "handleMessage:" + msg.what);
        switch (msg.what) {
            case 100:
                // 切换点赞状态；refreshPraiseList 会改写 hasPraised，故先记下原状态
                boolean wasPraised = hasPraised;
                PraiseItem mine = null;
                List<PraiseItem> praises = feedItem.mPraiseList != null ? feedItem.mPraiseList : new ArrayList<PraiseItem>();
                // Not praised: an existing own entry is moved to the front with the count
                // unchanged, otherwise a new entry of type 0 is prepended and one is added, e.g.
                // total 5 without an own entry shows 6.
                if (!wasPraised) {
                    for (int i = 0; i < praises.size(); i++) {
                        PraiseItem praiseItem = praises.get(i);
                        if (AccountManager.getInstance().getUid().equals(praiseItem.mUserId)) {
                            mine = praiseItem;
                        }
                    }
                    List<PraiseItem> praiseList = new ArrayList<PraiseItem>(praises);
                    if (mine != null) {
                        praiseList.remove(mine);
                        praiseList.add(0, mine);
                        refreshPraiseList(feedItem.mPraiseTotalCount, praiseList);
                    } else {
                        UserInfo currentUser = UserInfoManager.getInstance().getCurrentUserInfo();
                        mine = new PraiseItem(currentUser.uid, currentUser.figureurl, 0);
                        praiseList.add(0, mine);
                        refreshPraiseList(feedItem.mPraiseTotalCount + 1, praiseList);
                    }
                } else {
                    // Praised: the own entry is removed from a copy and total - 1 is shown; if no
                    // own entry is found the display is left alone, but the flag still flips
                    // below.
                    for (int i = 0; i < praises.size(); i++) {
                        PraiseItem praiseItem = praises.get(i);
                        if (AccountManager.getInstance().getUid().equals(praiseItem.mUserId)) {
                            mine = praiseItem;
                            wasPraised = true;
                        }
                    }
                    if (mine != null) {
                        List<PraiseItem> praiseList = new ArrayList<PraiseItem>(praises);
                        praiseList.remove(mine);
                        refreshPraiseList(feedItem.mPraiseTotalCount - 1, praiseList);
                    }
                }

                // The flag and listener call follow wasPraised, overriding what refreshPraiseList
                // just computed; the button is then reset to the static drawable with padding,
                // replacing any emoji image.
                if (!wasPraised) {
                    hasPraised = true;
                    if (cellListener != null) {
                        cellListener.onPraiseAdded(FeedCellLayout.this, feedItem, 0);
                    }
                } else {
                    hasPraised = false;
                    if (cellListener != null) {
                        cellListener.onPraiseRemoved(FeedCellLayout.this, feedItem);
                    }
                }
                praiseButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                praiseButton.setImageResource(hasPraised ? R.drawable.feed_cell_prase : R.drawable.feed_cell_no_prase);
                return true;
            // The picker is anchored at the cell's screen position, shifted right by 102/750 of
            // the width and down to 30/750 above the cell's bottom; at 1080 px that is +146 px in
            // x and height - 43 in y. longPressShown then routes the rest of the gesture to the
            // picker.
            case 101:
            	// 长按：弹出表情选择窗
            	praiseTipText.setVisibility(View.GONE);
                int[] location = new int[2];
                getLocationOnScreen(location);
                location[0] += ProfileNavigator.getScreenWidth() * 102 / 750;
                location[1] += -ProfileNavigator.getScreenWidth() * 30 / 750 + getHeight();
                praisePopupHelper.show(praiseButton, this, location);
                longPressShown = true;
                return true;
            case 102:
            	praiseTipText.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }


    /**
     * Also forwarded to the comments view; source is read at click and report time, so setting it
     * later changes later reports.
     */
    public void setSource(String source) {
        this.source = source;
        commentsView.setSource(this.source);
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
        commentsView.setFromPage(this.fromPage);
    }

    /**
     * Adds an extra view below the action row (id 19), the same anchor the comment preview uses;
     * the caller's params object is modified by adding the BELOW rule.
     */
    public void addContentView(View view, RelativeLayout.LayoutParams layoutParams) {
        if (contentLayout != null) {
            layoutParams.addRule(RelativeLayout.BELOW, 19);
            contentLayout.addView(view, layoutParams);
        }
    }

    /**
     * Callbacks for actions the cell cannot finish itself: praise added with a type (0 for a plain
     * toggle, otherwise the picker's typeId), praise removed, delete from the more dialog, and
     * resend after confirmation. The cell only updates its own display; the FeedItem is passed as
     * is.
     */
    public interface CellListener {
        public void onPraiseAdded(FeedCellLayout cellLayout, FeedItem item, int praiseType);

        public void onPraiseRemoved(FeedCellLayout cellLayout, FeedItem item);

        public void onDelete(FeedCellLayout cellLayout, FeedItem item);

        public void onResend(FeedCellLayout cellLayout, FeedItem item);
    }
}
