/*
 * Shows a bubble-shaped popup as its own panel window through the WindowManager: the caller's view
 * is wrapped in a padded frame with a selector background and two arrow images, one on top and one
 * on the bottom. showAtLocation builds the window LayoutParams (createLayoutParams with
 * computeWindowFlags), builds the view tree (createContentView), picks above or below the given
 * point and places the arrow (positionRelativeToRoot and moveArrow), then adds the window; dismiss
 * removes it and detaches the content so it can be shown again. createContentView must run before
 * positioning, because positioning measures mPopupView and moves the arrow views it creates.
 * BubbleContentView, the window's root, handles the back key, outside touches and configuration
 * changes by dismissing, and turns the pressed child's horizontal span into clip ranges for
 * ClippedDrawable highlights. mAboveAnchor is shared state: it selects the visible arrow and adds
 * the above-anchor drawable state.
 */
package com.tencent.kapu.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.util.CompatUtil;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;

import java.lang.ref.WeakReference;

/**
 * Implements the click listener itself so that, in no-icon mode, a tap on the padded container
 * dismisses the bubble and then notifies mBubbleClickListener.
 */
@QAPMInstrumented
public class BubblePopupWindow implements View.OnClickListener {

    /**
     * Merged into the root's drawable state while mAboveAnchor is true, so state-list backgrounds
     * can choose an above-anchor variant.
     */
    private static final int[] ABOVE_ANCHOR_STATE_SET = new int[] {android.R.attr.state_above_anchor};

    /**
     * Taken from the first non-null view passed to the constructor or setAnchorView and never
     * replaced afterwards; createContentView throws if it or mWindowManager is still null.
     */
    private Context mContext;
    private WindowManager mWindowManager;

    /**
     * Set true in showAtLocation and false at the start of dismiss; it guards against showing
     * twice and against swapping the content while shown.
     */
    private boolean mIsShowing;
    private boolean mIsAttached;
    /**
     * Root BubbleContentView, rebuilt on every show and set to null by dismiss; the touch handler
     * and scroll listener check it for null.
     */
    private View mPopupView;
    /**
     * The caller's view, stored by setAnchorView. It is placed inside mContentContainer and
     * removed again on dismiss.
     */
    private View mContentView;
    /**
     * Inner frame that carries the bubble background; alignArrowToCenter and resetContentOffset
     * change its leftMargin.
     */
    private FrameLayout mContentContainer;
    /**
     * Copy of the LayoutParams width at build time; WRAP_CONTENT here makes the positioning code
     * measure the popup to learn its real size.
     */
    private int mPopupWidth;
    private int mPopupHeight;
    private boolean mFocusable;

    /**
     * 0 follows mFocusable, 1 asks for the input method, 2 declines it; computeWindowFlags turns
     * this into FLAG_ALT_FOCUSABLE_IM.
     */
    private int mInputMode = 0;
    private int mSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED;

    private boolean mTouchable = true;
    private boolean mWatchOutsideTouch = false;
    private View.OnTouchListener mTouchInterceptor;
    /**
     * Negative lets isLayoutInScreenEnabled fall back to the app's target SDK; any other value
     * counts as enabled only when it equals 1.
     */
    private int mAnimationStyleSetting = -1;
    /**
     * When false, computeWindowFlags adds FLAG_LAYOUT_NO_LIMITS so the window may extend past the
     * screen.
     */
    private boolean mClippingEnabled = true;
    private OnDismissListener mOnDismissListener;
    private OnBubbleClickListener mBubbleClickListener;

    /**
     * When true, both positioning methods shift the popup into the visible display frame
     * horizontally and adjust y vertically, and add DISPLAY_CLIP_VERTICAL.
     */
    private boolean mKeepInScreen = true;
    /**
     * When true, positionRelativeToRoot puts the popup's top edge at the given y and never flips
     * it above the point.
     */
    private boolean mTopAlign = false;

    /**
     * When true, positionRelativeToAnchor asks the anchor's parents to scroll the popup area into
     * view before it chooses above or below.
     */
    private boolean mAutoScroll = true;

    /**
     * Called on a tracked back-key release, just before the popup dismisses itself.
     */
    private OnKeybackListener mOnKeybackListener;
    /**
     * Height currently applied to the popup window.
     */
    private int mHeight;

    /**
     * Width currently applied to the popup window.
     */
    private int mWidth;

    /**
     * Vertical offset from the anchor.
     */
    private int mYOffset;

    /**
     * Horizontal offset from the anchor.
     */
    private int mXOffset;

    /**
     * Used to lay out the window within the screen.
     */
    private boolean mLayoutInScreen;

    /**
     * Adds FLAG_IGNORE_CHEEK_PRESSES to the window flags.
     */
    private boolean mFlagLayoutInScreen;

    /**
     * If true, the window gets FLAG_NOT_TOUCH_MODAL.
     */
    private boolean mTouchModal;

    /**
     * Window layout type.
     */
    private int mWindowType = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

    /**
     * Height requested by the caller.
     */
    private int mDefaultHeight;

    /**
     * Width requested by the caller.
     */
    private int mDefaultWidth;

    /**
     * Replaces the height when negative.
     */
    private int mHeightOverride;

    /**
     * Replaces the width when negative.
     */
    private int mWidthOverride;

    /**
     * -1 means no window animation: getAnimationStyle maps it to 0, and update compares that with
     * the current windowAnimations.
     */
    private int mAnimationStyle = -1;

    /**
     * Whether the popup is shown above its anchor; drives the drawable state
     * and which arrow is visible.
     */
    private boolean mAboveAnchor;

    /**
     * Background whose opacity decides the window's pixel format.
     */
    private Drawable mBackground;

    /**
     * Default constructor. Creates an empty popup window that can be configured
     * by calling setters.
     */
    public BubblePopupWindow() {
        // With no content view the context and window manager stay null until setAnchorView
        // receives a view; showAtLocation returns without showing until then.
        this(null, 0, 0);
    }

    /**
     * Creates an empty popup window of the specified dimensions that can be
     * configured by calling setters.
     *
     * @param width  default popup width in pixels, may be MATCH_PARENT or
     *               WRAP_CONTENT
     * @param height default popup height in pixels, may be MATCH_PARENT or
     *               WRAP_CONTENT
     */
    public BubblePopupWindow(int width, int height) {
        this(null, width, height);
    }

    /**
     * Creates a new popup window that can be used to display contentView.
     *
     * @param contentView the popup's content
     * @param width       the popup's width, may be MATCH_PARENT or WRAP_CONTENT
     * @param height      the popup's height, may be MATCH_PARENT or WRAP_CONTENT
     */
    public BubblePopupWindow (View contentView, int width, int height) {
        // Delegates with focusable set to false, so the window gets FLAG_NOT_FOCUSABLE unless
        // setFocusable is called before showing.
        this(contentView, width, height, false);
    }

    /**
     * Creates a popup window for the given content view with the given
     * default size and focusability.
     */
    public BubblePopupWindow(View contentView, int width, int height, boolean focusable) {
        // Context and window manager are only read from a non-null view; setAnchorView below then
        // finds both set and does not fetch them again.
        if(contentView != null) {
            mContext = contentView.getContext();
            mWindowManager = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
        }

        setAnchorView(contentView);
        setDefaultWidth(width);
        setDefaultHeight(height);
        setFocusable(focusable);
    }

    /**
     * The drawable is only used for its opacity in createLayoutParams; the bubble draws its own
     * background resource.
     */
    public void setBackgroundDrawable(Drawable background) {
        mBackground = background;
    }

    public void setAnchorView(View anchor) {
        // Ignored while showing, because the current content is inside the live window; call
        // dismiss first.
        if(isShowing()) return;
        mContentView = anchor;

        // A later call with a view from another context keeps the first context and window
        // manager.
        if(mContext == null && mContentView != null) {
            mContext = mContentView.getContext();
        }

        if(mWindowManager == null && mContentView != null) {
            mWindowManager = (WindowManager) mContext.getSystemService(
                    Context.WINDOW_SERVICE);
        }
    }

    /**
     * Specifies a touch interceptor that may consume touch events before the
     * popup's content receives them.
     *
     * @param touchInterceptor a touch interceptor
     */
    public void setTouchInterceptor(View.OnTouchListener touchInterceptor) {
        mTouchInterceptor = touchInterceptor;
    }

    /**
     * Sets whether the popup window should be focusable.
     *
     * @param focusable true if the popup window is focusable, false otherwise
     */
    public void setFocusable(boolean focusable) {
        mFocusable = focusable;
    }

    /**
     * Sets the operating mode for the soft input area.
     *
     * @param mode 0 to follow the focusable state, 1 if the input method is
     *             needed, 2 if it is not needed
     */
    public void setInputMethodMode(int mode) {
        mInputMode = mode;
    }

    /**
     * Sets the soft input mode of the popup window.
     */
    public void setSoftInputMode(int mode) {
        mSoftInputMode = mode;
    }

    /**
     * Sets whether the popup receives touches outside of it, which dismiss it.
     */
    public void setWatchOutsideTouch(boolean enable) {
        mWatchOutsideTouch = enable;
    }

    /**
     * Read only by positionRelativeToRoot, so the change applies on the next showAtLocation.
     */
    public void setTopAlign(boolean enable) {
        mTopAlign = enable;
    }

    /**
     * The result only decides FLAG_SPLIT_TOUCH in computeWindowFlags. With the default -1 and a
     * context, an app targeting Honeycomb or later gets true; with no context, -1 is not 1, so the
     * result is false.
     */
    public boolean isLayoutInScreenEnabled() {
        if (mAnimationStyleSetting < 0 && mContext != null) {
            return mContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB;
        }
        return mAnimationStyleSetting == 1;
    }

    /**
     * Copied into the LayoutParams and mHeight on the next createLayoutParams; update also writes
     * it, so a new height survives the next show.
     */
    public void setDefaultHeight(int height) {
        mDefaultHeight = height;
    }

    public void setDefaultWidth(int width) {
        mDefaultWidth = width;
    }

    /**
     * Whether the popup window is currently showing.
     */
    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * offsetX and offsetY are a point in the root view's coordinates: the arrow tip sits at
     * offsetX, and the popup's bottom (or its top when flipped) sits at offsetY. isNoicon adds 5dp
     * vertical padding, which is also the arrows' height, and makes a tap dismiss the popup;
     * without it the padding is 0, so both arrows have zero height and there is no click listener.
     */
    public void showAtLocation(View parent, int offsetX, int offsetY, boolean isNoicon) {
        if(Logger.isDebugEnabled()) {
            Logger.debug("BubblePopupWindow", 2, "showAtLocation() called with: parent = [" + parent + "], x = [" + offsetX + "], y = [" + offsetY + "], isNoIcon = [" + isNoicon + "]");
        }
        // Returns silently when already shown or when no content view was given.
        if (isShowing() || mContentView == null) {
            return;
        }

        // Drops any scroll listener left over from an earlier show before the new window is built.
        detachScrollListener();

        mIsShowing = true;
        mIsAttached = true;

        // The parent's window token makes the popup a panel attached to that window, matching the
        // TYPE_APPLICATION_PANEL default in mWindowType.
        final WindowManager.LayoutParams p = createLayoutParams(parent.getWindowToken());
        // Must come before positioning: positionRelativeToRoot measures mPopupView and moveArrow
        // needs the arrow views created here.
        createContentView(p, isNoicon);

        // The return value is unused; the above or below choice is kept in mAboveAnchor by
        // moveArrow.
        positionRelativeToRoot(p, offsetX, offsetY, parent);
        // Negative overrides such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) replace the size only
        // after positioning, so placement was worked out with the default size.
        if (mHeightOverride < 0) {
            p.height = mHeight = mHeightOverride;
        }
        if (mWidthOverride < 0) {
            p.width = mWidth = mWidthOverride;
        }
        attachPopupView(p);
    }

    private int mVerticalOffset = 0;
    /**
     * up=true means the popup sits above the point, so the bottom arrow, pointing down, is shown.
     * xOffset is the tip's x relative to the popup's left edge, and the arrow is centred on it.
     * Example: xOffset 120 and an arrow 30 px wide give leftMargin 105. The width is the measured
     * width, which is 0 if no measure pass has run. The hidden arrow stays INVISIBLE, so it keeps
     * its layout space.
     */
    private void moveArrow(boolean up, int xOffset) {
        mAboveAnchor = up;
        View show = !up ? mTopArrow : mBottomArrow;
        View hide = !up ? mBottomArrow : mTopArrow;
        int popupWidth = show.getMeasuredWidth();
        show.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) show.getLayoutParams();
        p.leftMargin = xOffset - popupWidth / 2;
        // Only the margin on the body side is set to 1, so the visible arrow overlaps its padding
        // band by one pixel.
        if(mAboveAnchor) {
            p.bottomMargin = 1;
        } else {
            p.topMargin = 1;
        }
        hide.setVisibility(View.INVISIBLE);
    }

    private ImageView mTopArrow;
    private ImageView mBottomArrow;
    /**
     * Builds a fresh tree on every show: BubbleContentView root, then a padded FrameLayout (8dp on
     * the sides, 5dp top and bottom in no-icon mode), then mContentContainer with the bubble
     * selector background, then the content view. The two arrows are children of the root, pinned
     * top-left and bottom-left, with the padding as their height so they sit in the padding band.
     * Example at density 2: 8dp is 16 px and 5dp is 10 px.
     */
    private void createContentView(WindowManager.LayoutParams params, boolean isNoicon) {
        // showAtLocation has already returned when the content is null, so in practice this fires
        // when no context or window manager was obtained.
        if (mContentView == null || mContext == null || mWindowManager == null) {
            throw new IllegalStateException("You must specify a valid content view by " +
                "calling setContentView() before attempting to show the popup.");
        }

        final BubbleContentView popupViewContainer = new BubbleContentView(mContext);
        FrameLayout  contentViewContainer = new FrameLayout(mContext);
        if(isNoicon){
            contentViewContainer.setOnClickListener(this);
        }

        int bubblePadding = 0;
        if (isNoicon) {
            bubblePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()));
        }

        int sidePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getResources().getDisplayMetrics()));
        contentViewContainer.setPadding(sidePadding, bubblePadding, sidePadding, bubblePadding);

        popupViewContainer.addView(contentViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mContentContainer= new FrameLayout(mContext);
        contentViewContainer.addView(mContentContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        Drawable bg = mContext.getResources().getDrawable(R.drawable.jubao_bubble_selector);
        mContentContainer.setBackgroundDrawable(bg);

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        mContentContainer.setPadding(0,0,0,0);
        // Any padding the caller set on the content view is cleared so the content fills the
        // bubble background.
        mContentView.setPadding(0, 0, 0, 0);
        // The content must not already have a parent; dismiss removes it from mContentContainer so
        // the same view can be added again on the next show.
        mContentContainer.addView(mContentView, p);
        mTopArrow = new ImageView(mContext);
        p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bubblePadding, Gravity.TOP | Gravity.LEFT);
        mTopArrow.setBackgroundResource(R.drawable.jubao_arrow);
        popupViewContainer.addView(mTopArrow, p);

        mBottomArrow = new ImageView(mContext);
        p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, bubblePadding, Gravity.BOTTOM | Gravity.LEFT);
        mBottomArrow.setBackgroundResource(R.drawable.jubao_arrow);
        popupViewContainer.addView(mBottomArrow, p);

        mPopupView = popupViewContainer;
        // Records the requested size; the positioning methods replace WRAP_CONTENT with a measured
        // size.
        mPopupWidth = params.width;
        mPopupHeight = params.height;
    }

    /**
     * Shifts the content container sideways so that a span of width offset is centred on the
     * visible arrow. If that span would pass 5dp from the screen's right edge, it is aligned to
     * that edge instead. Example: screen 1080, margin 10, container at 40, arrow at 500 with width
     * 30, offset 200: 500+100+15=615 is below 1070, so leftMargin = 500+15-100-40 = 375. It reads
     * on-screen positions, so call it after the popup has been laid out.
     */
    public void alignArrowToCenter(int offset) {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mContentContainer.getLayoutParams();
        int[] locationOnScreen = new int[2];
        mContentContainer.getLocationOnScreen(locationOnScreen);
        int left = locationOnScreen[0];
        int arrowWidth = 0;
        if(mAboveAnchor) {
            mBottomArrow.getLocationOnScreen(locationOnScreen);
            arrowWidth = mBottomArrow.getMeasuredWidth();
        } else {
            mTopArrow.getLocationOnScreen(locationOnScreen);
            arrowWidth = mTopArrow.getMeasuredWidth();
        }
        int localArrowLeft = locationOnScreen[0];

        int marginRight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()));

        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int leftMargin;
        if(localArrowLeft + offset / 2 + arrowWidth / 2 < screenWidth - marginRight) {
            leftMargin = localArrowLeft + arrowWidth / 2 - offset / 2 - left;
        } else {
            leftMargin = screenWidth - marginRight - offset - left;
        }
        // A negative result is dropped and the previous margin is kept, so the container never
        // moves left of its laid-out spot.
        if (leftMargin >= 0) {
            p.leftMargin = leftMargin;
        }

        mContentContainer.setLayoutParams(p);
    }

    /**
     * Undoes alignArrowToCenter; it needs a popup that has been shown, because mContentContainer
     * is created in createContentView.
     */
    public void resetContentOffset() {
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) mContentContainer.getLayoutParams();
        p.leftMargin = 0;
        mContentContainer.setLayoutParams(p);
    }

    /**
     * Attaches the popup view to the window manager as a new top-level window.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void attachPopupView(WindowManager.LayoutParams p) {
        if (mContext != null) {
            p.packageName = mContext.getPackageName();
        }
        // setFitsSystemWindows exists from API 14, which explains the version check and the
        // TargetApi annotation.
        if (CompatUtil.hasIceCreamSandwich()) {
            mPopupView.setFitsSystemWindows(mFitsSystemWindows);
        }

        // Adds the root only when it has no parent, so the same view is never added to the window
        // manager twice.
        if (mPopupView.getParent() == null) {
            mWindowManager.addView(mPopupView, p);
        }
    }

    /**
     * Fill in the LayoutParams for our popup window.
     */
    private WindowManager.LayoutParams createLayoutParams(IBinder token) {
        // Resets mWidth and mHeight to the requested defaults on every show, which discards sizes
        // set by update unless update also stored them as defaults.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();

        p.gravity = Gravity.LEFT | Gravity.TOP;
        p.width = mWidth = mDefaultWidth;
        p.height = mHeight = mDefaultHeight;

        // An opaque background gives an opaque pixel format; otherwise the window is translucent
        // so the areas around the bubble and arrows show through.
        if (mBackground != null) {
            p.format = mBackground.getOpacity();
        } else {
            p.format = PixelFormat.TRANSLUCENT;
        }
        p.flags = computeWindowFlags(p.flags);
        p.type = mWindowType;
        p.token = token;
        p.softInputMode = mSoftInputMode;
        p.setTitle("PopupWindow:" + Integer.toHexString(hashCode()));

        return p;
    }

    /**
     * First clears every flag this method can set in the cleared mask, then sets them again from
     * the current fields, so a call from update can also turn options off; bits outside that mask
     * are kept. FLAG_LAYOUT_IN_SCREEN, FLAG_LAYOUT_INSET_DECOR and FLAG_NOT_TOUCH_MODAL are not in
     * the mask, so once present they stay.
     */
    private int computeWindowFlags(int flags) {
        flags &= ~(WindowManager.LayoutParams.FLAG_SPLIT_TOUCH
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (mFlagLayoutInScreen) {
            flags |= WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES;
        }

        // Example: not focusable with mode 1 gives FLAG_NOT_FOCUSABLE plus FLAG_ALT_FOCUSABLE_IM;
        // focusable with mode 2 gives only FLAG_ALT_FOCUSABLE_IM; mode 0 adds nothing beyond the
        // focus flag.
        if (!mFocusable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // input method needed
            if (mInputMode == 1) {
                flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            }
        } else if (mInputMode == 2) {
            // input method not needed
            flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }

        if (!mTouchable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        if (mWatchOutsideTouch) {
            flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        }

        if (!mClippingEnabled) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }

        if (isLayoutInScreenEnabled()) {
            flags |= WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        }

        if (mLayoutInScreen) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        }

        if (mFitsSystemWindows) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        }

        if (mTouchModal) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }

        return flags;
    }

    private int getAnimationStyle() {
        if (mAnimationStyle == -1) {
            return 0;
        }
        return mAnimationStyle;
    }

    /**
     * Positions the popup window around a point given in the root view's coordinates.
     */
    private boolean positionRelativeToRoot(WindowManager.LayoutParams p, int offsetX, int offsetY, View anchor) {
        final View root = anchor.getRootView();
        boolean onTop = true;

        int xPos = offsetX;
        int yPos = offsetY;

        p.x = xPos;
        p.y = yPos;

        if(mTopAlign) {
            p.gravity = Gravity.LEFT | Gravity.TOP;
            onTop = false;
        }else{
            p.gravity = Gravity.LEFT | Gravity.BOTTOM;
            onTop = true;
        }

        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);

        int popupWidth = mPopupWidth;
        int popupHeight = mPopupHeight;

        // An UNSPECIFIED measure gives the popup's natural size; only the dimensions that were
        // WRAP_CONTENT take the measured values.
        if(mPopupWidth == ViewGroup.LayoutParams.WRAP_CONTENT || mPopupHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mPopupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if(mPopupWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                popupWidth = mPopupView.getMeasuredWidth();
            }
            if(mPopupHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                popupHeight = mPopupView.getMeasuredHeight();
            }
        }

        if (popupWidth > 0) {
            p.x = xPos - popupWidth / 2;
        }

        int displayT = displayFrame.top;
        if(mVerticalOffset > 0) {
            displayT = 0;
        }
        // Only the height test changes the placement; the width overflow test alone leaves gravity
        // untouched. Example: y 300, height 300, top 60: 0 is below 60, so the popup flips below
        // the point.
        if (!mTopAlign && ((yPos - popupHeight < displayT)
                || (xPos + popupWidth - root.getWidth() > 0))){
            if (yPos - popupHeight < displayT){
                p.gravity = Gravity.LEFT | Gravity.TOP;
                onTop = false;
            }
        }

        // screenWidth is the visible frame's width. Example: p.x 900, width 300, frame 1080: xr is
        // 1200, so p.x becomes 780. A popup left of the frame is moved to its left edge.
        if(mKeepInScreen) {
            final int screenWidth = displayFrame.right - displayFrame.left;
            final int xr = p.x + popupWidth;
            if (xr > screenWidth) {
                p.x -= xr - screenWidth;
            }

            if (p.x < displayFrame.left) {
                p.x = displayFrame.left;
                p.width = Math.min(p.width, screenWidth);
            }

            // Uses the requested mPopupHeight, not the measured height, to push y up by how far
            // the popup would pass the top.
            if (onTop) {
                int height = yPos - mPopupHeight;
                if (height < 0) {
                    p.y += height;
                }
            }else{
                // Below the point, mVerticalOffset is added and y is kept at or under the display
                // frame's top.
                p.y = Math.max(p.y + mVerticalOffset, displayFrame.top);
            }

            p.gravity |= Gravity.DISPLAY_CLIP_VERTICAL;
        }

        // With gravity BOTTOM the window manager measures y up from the bottom, so the top-based y
        // is flipped against the root height.
        if (onTop) {
            p.y = root.getHeight() - p.y;
        }
        // The arrow offset is the original x minus the final left edge, so the tip still points at
        // x after clamping. Example: x 1000 and p.x 780 give 220.
        moveArrow(onTop, xPos - p.x);

        // In multi-window mode the decor view's on-screen offset is added to y and taken from x;
        // offsets of 10 px or less are ignored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            if(anchor.getContext() instanceof Activity && ((Activity)anchor.getContext()).isInMultiWindowMode()){
                // In multi-window mode, compensate for the decor view's offset on screen
                int []location = {0,0};
                ((Activity)anchor.getContext()).getWindow().getDecorView().getLocationOnScreen(location);
                if(location[1] > 10){
                    p.y += location[1];
                }
                if(location[0] > 10){
                    p.x -= location[0];
                }
            }
        }

        return onTop;
    }

    /**
     * Reused buffers, so repeated calls from the scroll listener do not allocate new arrays.
     */
    private int[] mAnchorLocation = new int[2];
    private int[] mScreenLocation = new int[2];
    private Rect mDrawingRect = new Rect();

    /**
     * Positions the popup window relatively to the anchor view.
     */
    private boolean positionRelativeToAnchor(View anchor, WindowManager.LayoutParams p, int offsetX, int offsetY) {
        anchor.getLocationInWindow(mAnchorLocation);
        final View root = anchor.getRootView();
        boolean onTop = true;
        int popupAnimation = 0;
        int xPos = mAnchorLocation[0] + offsetX;
        int yPos = mAnchorLocation[1] + offsetY;

        p.x = xPos;
        p.y = yPos;

        p.gravity = Gravity.LEFT | Gravity.BOTTOM;
        onTop = true;

        anchor.getLocationOnScreen(mScreenLocation);
        Rect displayFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(displayFrame);
        Rect anchorFrame = new Rect();
        anchor.getGlobalVisibleRect(anchorFrame);

        int popupWidth = mPopupWidth;
        int popupHeight = mPopupHeight;

        if(mPopupWidth == ViewGroup.LayoutParams.WRAP_CONTENT || mPopupHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mPopupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if(mPopupWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                popupWidth = mPopupView.getMeasuredWidth();
            }
            if(mPopupHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                popupHeight = mPopupView.getMeasuredHeight();
            }
        }

        if (popupWidth > 0) {
            p.x = (mScreenLocation[0] + anchor.getWidth() / 2) - popupWidth / 2 + offsetX;
        }

        // Uses the anchor's screen y, while p.y uses window coordinates, to test for room above
        // the visible frame.
        if (mScreenLocation[1] + offsetY - popupHeight < displayFrame.top ||
                (p.x + popupWidth - root.getWidth() > 0)){
            // auto scroll to best position
            if(mAutoScroll) {
                int scrollX = anchor.getScrollX();
                int scrollY = anchor.getScrollY();
                // The rectangle is in the anchor's own scrolled coordinates and spans popup plus
                // anchor height; the true argument asks for an immediate scroll, after which the
                // locations are read again.
                Rect rect = new Rect(scrollX, scrollY, scrollX + popupWidth + offsetX, scrollY + popupHeight + anchor.getHeight() + offsetY);
                anchor.requestRectangleOnScreen(rect, true);
                anchor.getLocationInWindow(mAnchorLocation);
                if (popupWidth > 0) {
                    p.x = (mAnchorLocation[0] + anchor.getWidth() / 2) - popupWidth / 2 + offsetX;
                } else {
                    p.x = mAnchorLocation[0] + offsetX;
                }
                p.y = mAnchorLocation[1] + offsetY;
                anchor.getLocationOnScreen(mScreenLocation);
            }

            if (mScreenLocation[1] + offsetY - popupHeight < displayFrame.top) {
                // Neither side fits: y is set to the anchor's middle with gravity BOTTOM, and
                // popupAnimation 1 later skips the bottom-based y conversion and the top push-up.
                if(anchorFrame.bottom + popupHeight + offsetY > displayFrame.bottom ) {
                    p.y = anchorFrame.top + anchorFrame.height() / 2 + offsetY;
                    p.gravity = Gravity.LEFT | Gravity.BOTTOM;
                    popupAnimation = 1;
                } else {
                    p.y = mAnchorLocation[1] + anchor.getHeight() + offsetY;
                    p.gravity = Gravity.LEFT | Gravity.TOP;
                    onTop = false;
                }
            } else {
                p.y = mAnchorLocation[1] + offsetY;
                p.gravity = Gravity.LEFT | Gravity.BOTTOM;
            }
        }

        if(mKeepInScreen) {
            final int screenWidth = displayFrame.right - displayFrame.left;
            final int xr = p.x + popupWidth;
            if (xr > screenWidth) {
                p.x -= xr - screenWidth;
            }

            if (p.x < displayFrame.left) {
                p.x = displayFrame.left;
                p.width = Math.min(p.width, screenWidth);
            }

            // Only a plain above placement is pushed up by how far it would cross the top; the
            // other cases just keep y at or under the display frame's top.
            if (onTop && popupAnimation == 0) {
                int height = mScreenLocation[1] + offsetY - mPopupHeight;
                if (height < 0) {
                    p.y += height;
                }
            }else{
                p.y = Math.max(p.y, displayFrame.top);
            }

            p.gravity |= Gravity.DISPLAY_CLIP_VERTICAL;
        }

        if (onTop && popupAnimation == 0) {
            p.y = root.getHeight() - p.y;
        }
        // Arrow x relative to the popup: the anchor's on-screen centre plus offsetX minus the
        // popup's left edge.
        int delta = anchor.getWidth()/2 + mScreenLocation[0] + offsetX - p.x;

        // Lowers an above-anchor popup by 5dp and raises a below-anchor one by 3dp, moving the
        // bubble closer to the anchor in both cases.
        if(onTop) {
            int bubblePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, mContext.getResources().getDisplayMetrics()));
            p.y -= bubblePadding;
        } else {
            int bubblePadding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, mContext.getResources().getDisplayMetrics()));
            p.y -= bubblePadding;
        }
        moveArrow(onTop, delta);

        return onTop;
    }

    private boolean mCanDismiss = true;

    /**
     * mIsShowing is cleared first, so nested calls (from the dismiss listener or a configuration
     * change) return early. The finally block still detaches the content and notifies the listener
     * if removing the window throws. The listener runs after mPopupView is null, so it sees
     * isShowing() false and may show the popup again.
     */
    public void dismiss() {
        if (!isShowing() || mPopupView == null) {
            return;
        }

        mIsShowing = false;

        detachScrollListener();

        try {
            if (mPopupView.getParent() != null) {
                // removeViewImmediate takes the window down synchronously, so the content can be
                // detached and reused right away.
                mWindowManager.removeViewImmediate(mPopupView);
            }
        } finally {
            if (mPopupView != mContentView && mPopupView instanceof ViewGroup ) {
                mContentContainer.removeView(mContentView);
            }
            mPopupView = null;

            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        }
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void setOnKeybackListener(OnKeybackListener onKeybackListener) {
        mOnKeybackListener = onKeybackListener;
    }

    /**
     * -1 means keep the width or height, so MATCH_PARENT (also -1) cannot be applied here. New
     * sizes are stored as defaults even when hidden, so the next show uses them. While shown, it
     * changes the live LayoutParams and calls updateViewLayout only if something differs or force
     * is true.
     */
    public void update(int x, int y, int width, int height, boolean force) {
        if (width != -1) {
            mWidth = width;
            setDefaultWidth(width);
        }

        if (height != -1) {
            mHeight = height;
            setDefaultHeight(height);
        }

        if (!isShowing() || mContentView == null) {
            return;
        }

        // These are the LayoutParams given to addView, so changing them and calling
        // updateViewLayout moves the live window.
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) mPopupView.getLayoutParams();
        boolean update = force;

        // A negative override wins over the requested width, as in showAtLocation.
        final int finalWidth = mWidthOverride < 0 ? mWidthOverride : mWidth;
        if (width != -1 && p.width != finalWidth) {
            mWidth = finalWidth;
            p.width = finalWidth;
            update = true;
        }

        final int finalHeight = mHeightOverride < 0 ? mHeightOverride : mHeight;
        if (height != -1 && p.height != finalHeight) {
            mHeight = finalHeight;
            p.height = finalHeight;
            update = true;
        }

        if (p.x != x) {
            p.x = x;
            update = true;
        }

        if (p.y != y) {
            p.y = y;
            update = true;
        }

        final int animationStyle = getAnimationStyle();
        if (animationStyle != p.windowAnimations) {
            p.windowAnimations = animationStyle;
            update = true;
        }

        // Recomputing the flags lets setter changes, such as focusable or outside-touch watching,
        // reach a window that is already shown.
        final int newFlags = computeWindowFlags(p.flags);
        if (newFlags != p.flags) {
            p.flags = newFlags;
            update = true;
        }

        if (update) {
            mWindowManager.updateViewLayout(mPopupView, p);
        }
    }

    public interface OnDismissListener {
        /**
         * Called when a popup window is dismissed.
         */
        void onDismiss();
    }

    /**
     * Called when a tracked back key is released, before the popup dismisses itself.
     */
    public interface OnKeybackListener {
        void onKeyBack();
    }

    /**
     * Called after a tap in no-icon mode has already dismissed the popup.
     */
    public interface OnBubbleClickListener {
        void onBubbleClick();
    }

    public void setOnBubbleClickListener(OnBubbleClickListener onBubbleClickListener) {
        mBubbleClickListener = onBubbleClickListener;
    }

    /**
     * Dismisses first, so the listener sees the popup already closed; the instrumentation enter
     * and exit calls wrap the whole handler.
     */
    @Override
    public void onClick(View v) {
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        dismiss();

        if(mBubbleClickListener != null) {
            mBubbleClickListener.onBubbleClick();
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Removes the scroll listener only if the weakly held anchor is still alive, then clears the
     * reference in every case.
     */
    private void detachScrollListener() {
        final View anchor = mAnchorRef != null ?
                mAnchorRef.get() : null;

        if (anchor != null) {
            anchor.getViewTreeObserver().removeOnScrollChangedListener(
                    mScrollChangedListener);
        }

        mAnchorRef = null;
    }

    /**
     * <p>A temporary weak reference to an anchor view, kept to avoid leaking the view.</p>
     */
    private WeakReference<View> mAnchorRef;

    /**
     * <p>Listener used to update the position of the popup when its anchor
     * moves on screen.</p>
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                // Recomputes the anchor-relative placement with the stored offsets, then forces a
                // window update while keeping the size (-1 for both).
                @Override
                public void onScrollChanged() {
                    final View anchor = mAnchorRef != null ?
                            mAnchorRef.get() : null;
                    if (anchor != null && mPopupView != null) {
                        final WindowManager.LayoutParams p = (WindowManager.LayoutParams)
                                mPopupView.getLayoutParams();
                        positionRelativeToAnchor(anchor, p, mXOffset, mYOffset);
                        update(p.x, p.y, -1, -1, true);
                    }
                }
            };

    /**
     * Root view of the popup window; it reacts to the back key, outside touches and configuration
     * changes, and drives the pressed-item highlight.
     */
    private class BubbleContentView extends FrameLayout {

        public BubbleContentView(Context context) {
            super(context);
        }

        /**
         * Reserves one extra slot so the above-anchor state can be merged into the array returned
         * by the parent class.
         */
        @Override
        protected int[] onCreateDrawableState(int extraSpace) {
            if (mAboveAnchor) {
                final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
                mergeDrawableStates(drawableState, ABOVE_ANCHOR_STATE_SET);
                return drawableState;
            }
            return super.onCreateDrawableState(extraSpace);
        }

        /**
         * Any configuration change dismisses the popup, because its computed position would no
         * longer match the new screen layout.
         */
        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            dismiss();
        }

        /**
         * Back key: the first down is tracked and consumed. A release of that tracked,
         * non-cancelled press calls the key-back listener and dismisses. With no dispatcher state,
         * or for any other key, normal dispatch runs.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (state != null && state.isTracking(event)
                            && !event.isCanceled()) {
                        if (mOnKeybackListener != null) {
                            mOnKeybackListener.onKeyBack();
                        }
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }

        /**
         * Last pressed descendant found after a touch; it is non-null only while a press is under
         * way.
         */
        private View mPressedView = null;

        /**
         * The interceptor can consume the event before children see it. After normal dispatch, the
         * pressed descendant's horizontal span becomes clip ranges on the content and arrow
         * highlight drawables; the ranges are zeroed when the press ends or on up or cancel.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            if (mTouchInterceptor != null && mTouchInterceptor.onTouch(this, ev)) {
                return true;
            }
            boolean res = super.dispatchTouchEvent(ev);

            if (mPopupView == null) {
                return res;
            }

            View pressed = findPressedView(mContentView);
            boolean cleanup = false;
            if (mPressedView != null || pressed != null) {
                mPressedView = pressed;
                if(mPressedView != null) {
                    int left = 0, right = 0;
                    // getDrawingRect includes the scroll offset, so the pressed view is scrolled
                    // to 0,0 first to get a rect starting at its own origin.
                    mPressedView.scrollTo(0, 0);
                    mPressedView.getDrawingRect(mDrawingRect);

                    // In content coordinates, a span that touches 0 or the content width reaches
                    // that side's edge, and the highlight then runs to the popup's edge on that
                    // side.
                    accumulateOffset(mPressedView, mContentView, mDrawingRect);

                    boolean isFull = false, isLeftFull = false, isRightFull = false;
                    if(mDrawingRect.left == 0) {
                        isLeftFull = true;
                        isFull = true;
                    }
                    if(mDrawingRect.right == mContentView.getWidth()) {
                        isRightFull = true;
                        isFull = true;
                    }
                    if(isFull) {
                        left = 0;
                        if(isRightFull) {
                            right = mPopupView.getWidth();
                        } else {
                            right = mDrawingRect.right;
                        }
                    }
                    // Sides that do not reach an edge are recomputed in mContentContainer
                    // coordinates, which is where the background clip is drawn.
                    if(!(isLeftFull && isRightFull)) {
                        mPressedView.getDrawingRect(mDrawingRect);
                        accumulateOffset(mPressedView, mContentContainer, mDrawingRect);
                        if(!isLeftFull) {
                            left = mDrawingRect.left;
                        }
                        if(!isRightFull) {
                            right = mDrawingRect.right;
                        }
                    }
                    if(mContentClip != null) {
                        mContentClip.setClipRange(left, right);
                    }
                    // Ranges are shifted into each arrow's own coordinates. Example: span 100 to
                    // 300 and arrow left 180 give -80 to 120.
                    if(mTopArrowClip != null) {
                        mTopArrowClip.setClipRange(left - mTopArrow.getLeft(), right - mTopArrow.getLeft());
                    }
                    if(mBottomArrowClip != null) {
                        mBottomArrowClip.setClipRange(left - mBottomArrow.getLeft(), right - mBottomArrow.getLeft());
                    }
                } else {
                    // The press moved off every child: an empty range draws nothing, and cleanup
                    // prevents a second reset below.
                    cleanup = true;
                    if(mContentClip != null) {
                        mContentClip.setClipRange(0,0);
                    }
                    if(mTopArrowClip != null) {
                        mTopArrowClip.setClipRange(0, 0);
                    }
                    if(mBottomArrowClip != null) {
                        mBottomArrowClip.setClipRange(0, 0);
                    }
                }
                mContentContainer.setPadding(0, 0, 0, 0);
            }

            // On release or cancel, every highlight is cleared even if a child still reports being
            // pressed.
            if (!cleanup && (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) ) {
                if(mContentClip != null) {
                    mContentClip.setClipRange(0,0);
                }
                if(mTopArrowClip != null) {
                    mTopArrowClip.setClipRange(0, 0);
                }
                if(mBottomArrowClip != null) {
                    mBottomArrowClip.setClipRange(0, 0);
                }
                mContentContainer.setPadding(0, 0, 0, 0);
            }

            return res;
        }

        /**
         * Adds the offsets of view and its ancestors below parent to drawingRect.
         */
        private void accumulateOffset(View view, View parent, Rect drawingRect) {
            if(view == parent ) {
                return;
            }
            drawingRect.top += view.getTop();
            drawingRect.bottom += view.getTop();
            drawingRect.left += view.getLeft();
            drawingRect.right += view.getLeft();
            accumulateOffset((View)view.getParent(), parent, drawingRect);
        }

        /**
         * Depth-first search in child order: a pressed group is returned before any of its
         * children, and the first pressed match wins.
         */
        private View findPressedView(View v) {
            if(v.isPressed()) {
                return v;
            }
            if(v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for(int i = 0; i < vg.getChildCount(); i++) {
                    View pressed = findPressedView(vg.getChildAt(i));
                    if(pressed != null) {
                        return pressed;
                    }
                }
            }
            return null;
        }

        /**
         * A down event outside the root's bounds, or ACTION_OUTSIDE (delivered when
         * FLAG_WATCH_OUTSIDE_TOUCH is set), dismisses the popup and consumes the event.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            final int x = (int) event.getX();
            final int y = (int) event.getY();

            if ((event.getAction() == MotionEvent.ACTION_DOWN)
                    && ((x < 0) || (x >= getWidth()) || (y < 0) || (y >= getHeight()))) {
                dismiss();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                dismiss();
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }

        @Override
        public void sendAccessibilityEvent(int eventType) {
            // Propagate accessibility events to the content view.

            if (mContentView != null) {
                // Accessibility events are sent from the content view, so services see the
                // caller's view rather than the bubble frame.
                mContentView.sendAccessibilityEvent(eventType);
            } else {
                super.sendAccessibilityEvent(eventType);
            }
        }
    }

    /**
     * Read by attachPopupView for setFitsSystemWindows and by computeWindowFlags to add
     * FLAG_LAYOUT_INSET_DECOR.
     */
    private boolean mFitsSystemWindows;

    /**
     * Highlight drawables for the pressed-item effect; each may be null and is checked before
     * every use.
     */
    private ClippedDrawable mContentClip;
    private ClippedDrawable mTopArrowClip;
    private ClippedDrawable mBottomArrowClip;
    /**
     * Forwards drawing properties, state, level and size queries to mDelegate. As its Callback, it
     * passes the delegate's redraw and scheduling requests on as its own. Most methods use
     * mDelegate without a null check, so a subclass must set it before the drawable is used.
     */
    public abstract class DelegatingDrawable extends Drawable implements Drawable.Callback {
        protected Drawable mDelegate;
        private boolean mMutated;

        @Override
        public int getChangingConfigurations() {
            return mDelegate.getChangingConfigurations();
        }

        @Override
        public boolean getPadding(Rect padding) {
            return mDelegate.getPadding(padding);
        }

        @Override
        public void setAlpha(int alpha) {
            mDelegate.setAlpha(alpha);
        }

        @Override
        public void setDither(boolean dither) {
            mDelegate.setDither(dither);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            if(mDelegate != null) {
                mDelegate.setColorFilter(cf);
            }
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            if(mDelegate != null) {
                mDelegate.setBounds(bounds);
            }
        }

        @Override
        public boolean isStateful() {
            return mDelegate.isStateful();
        }

        @Override
        protected boolean onStateChange(int[] state) {
            return mDelegate.setState(state);
        }

        @Override
        protected boolean onLevelChange(int level) {
            return mDelegate.setLevel(level);
        }

        @Override
        public int getIntrinsicWidth() {
            return mDelegate.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mDelegate.getIntrinsicHeight();
        }

        @Override
        public int getMinimumWidth() {
            return mDelegate.getMinimumWidth();
        }

        @Override
        public int getMinimumHeight() {
            return mDelegate.getMinimumHeight();
        }

        @Override
        public int getOpacity() {
            return mDelegate.getOpacity();
        }

        @Override
        public Drawable mutate() {
            // Mutates the delegate once, and only when the parent's mutate returned this drawable.
            if (!mMutated && super.mutate() == this) {
                mDelegate.mutate();
                mMutated = true;
            }
            return this;
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            // The delegate's invalidation is reported as this drawable's own, so the host view
            // redraws the wrapper.
            invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            scheduleSelf(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            unscheduleSelf(what);
        }

    }

    /**
     * Draws the delegate only inside the vertical band from mClipLeft to mClipRight, over the full
     * bounds height. An empty or reversed range draws nothing. Example: 40 to 200 draws a 160 px
     * wide slice.
     */
    private class ClippedDrawable extends DelegatingDrawable {
        int mClipLeft;
        int mClipRight;
        public void setClipRange(int left, int right) {
            mClipLeft = left;
            mClipRight = right;
            // Invalidates so the new range shows on the next frame without the host having to
            // request a redraw.
            this.invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            if((mClipRight > mClipLeft)) {
                // The canvas state is saved and restored, so the clip does not carry over to later
                // drawing by the host view.
                int c = canvas.save();
                canvas.clipRect(mClipLeft, 0, mClipRight, bounds.height());
                mDelegate.draw(canvas);
                canvas.restoreToCount(c);
            }
        }
    }

}
