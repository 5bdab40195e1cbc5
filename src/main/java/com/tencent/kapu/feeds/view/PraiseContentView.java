/*
 * Shows up to five animated reaction images in a row above a background strip, and turns finger
 * positions into a selected reaction. Touches arrive through onTouchEvent or from outside via
 * handleTouchEvent. Each move or down checks which item lies under the finger, using an enlarged
 * hit area. The item under the finger is animated to the large state and the rest to the small
 * state, and the background shrinks once. Each item's state lives in a TouchTag set as its view
 * tag. The listener hears of every position change, and receives the chosen reaction on release or
 * a miss, or null on cancel. setPraiseTypes must run before touches so the list and items exist.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.view.zipframe.FrameGifView;
import com.tencent.kapu.feeds.view.zipframe.ZipFrameUtil;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.rscdata.EmojiConfig;

import java.util.ArrayList;
import java.util.List;

public class PraiseContentView extends FrameLayout {

    // 手指的点击状态在view上对应的tag
    public static class TouchTag {
        /**
         * Item animation state: 0 is normal, 1 is enlarged and 2 is shrunk. Index is the item's
         * position in the row.
         */
        public int state = 0;
        public int index;
    }

    private List<EmojiConfig> praiseTypes;

    private LinearLayout itemContainer;
    private View backgroundView;

    /**
     * Computed once when the class loads, scaled from a 750-unit design width with integer
     * division. A 1080px-wide screen gives 72 for the top offset and 40 for the side margin.
     */
    private static int itemTopOffset = ProfileNavigator.getScreenWidth() * 50 / 750;
    private static int itemSideMargin = ProfileNavigator.getScreenWidth() * 28 / 750;

    private PraiseWindow.PraiseWindowListener selectListener;

    /**
     * -1 means no item is under the finger.
     */
    private int currentTouchIndex; // 当前触摸位置大表情的索引

    /**
     * Screen position of the touched item, shifted left by a third of its width and up by half its
     * height. It is passed to the listener together with the selection.
     */
    private int touchViewX;
    private int touchViewY;

    private int stateIdle = 0;
    private int stateActive = 1;

    /**
     * Becomes active on the first hit, so the background shrink animation plays only once per
     * setPraiseTypes call.
     */
    private int state = stateIdle;

    public PraiseContentView(Context context) {
        super(context);

        initViews();
    }

    public PraiseContentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        backgroundView = new View(getContext());
        LayoutParams bgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The background starts itemTopOffset below the top, so enlarged items can rise above it.
        bgLayoutParams.topMargin = itemTopOffset;
        backgroundView.setBackgroundResource(R.drawable.feed_praise_content_bg);
        addView(backgroundView, bgLayoutParams);

        // add item container
        itemContainer = new LinearLayout(getContext());
        LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        itemLayoutParams.leftMargin = itemSideMargin;
        itemLayoutParams.rightMargin = itemSideMargin;
        addView(itemContainer, itemLayoutParams);
        // Clipping is turned off so scaled-up items can draw outside the container's bounds.
        itemContainer.setClipChildren(false);
        itemContainer.setClipToPadding(false);
        itemContainer.setPadding(0, itemTopOffset, 0, 0);
    }

    public void resetGifs() {
        // Every child is cast to FrameGifView, which holds because setPraiseTypes only adds
        // FrameGifView children.
        int itemCount = itemContainer.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            FrameGifView view = (FrameGifView) itemContainer.getChildAt(i);
            view.reset();
        }
    }

    // 点赞窗口始终只显示五个，多余的会被隐藏
    public void setPraiseTypes(List<EmojiConfig> praiseTypes, PraiseWindow.PraiseWindowListener listener) {
        selectListener = listener;
        int maxCount = 5;
        // Longer lists are cut to their first five entries with subList, which is a view backed by
        // the caller's list.
        if (praiseTypes != null && praiseTypes.size() > maxCount) {
            this.praiseTypes = praiseTypes.subList(0, maxCount);
        } else {
            this.praiseTypes = praiseTypes;
        }

        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        itemContainer.removeAllViews();
        // add praise type
        for (int i = 0; i < this.praiseTypes.size(); ++i) {
            FrameGifView imageView = new FrameGifView(getContext());
            imageView.load(30, this.praiseTypes.get(i).url, this.praiseTypes.get(i).description,
                    ZipFrameUtil.getLocalPath(this.praiseTypes.get(i).description), true);

            imageView.setPlayLoop(true);
            // Each item is a square 84/750 of the display width. Weight 1 shares the extra row
            // width equally, and each side gets half the gap from PraiseAnimationBuilder.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * 84 / 750, width * 84 / 750);
            layoutParams.weight = 1f;

            //表情左右间隔
            layoutParams.leftMargin = (int) (PraiseAnimationBuilder.gap / 2f);
            layoutParams.rightMargin = (int) (PraiseAnimationBuilder.gap / 2f);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // The id and the tag index both equal the item's position, starting from 0.
            imageView.setId(i); // 表情下标，起始值为0
            TouchTag touchTag = new TouchTag();
            touchTag.index = i;
            imageView.setTag(touchTag);
            itemContainer.addView(imageView, layoutParams);
        }
        // Rebuilding the items clears any selection and lets the background shrink again on the
        // next hit.
        currentTouchIndex = -1;
        state = stateIdle;
    }

    private EmojiConfig getSelectedPraiseType() {
        // Returns null for -1 or any out-of-range index, which is how a miss reaches the listener.
        if (currentTouchIndex < praiseTypes.size() && currentTouchIndex >= 0) // currentTouchIndex
        // start from 0
        {
            return praiseTypes.get(currentTouchIndex);
        }
        return null;
    }

    public int getTouchViewX() {
        return touchViewX;
    }

    public int getTouchViewY() {
        return touchViewY;
    }

    public void handleTouchEvent(int eventAction, float x, float y) {
        Rect hitRect = new Rect();
        if(Logger.isDebugEnabled()) {
            Logger.log("feed_PraiseContentView", 2, "handleTouchEvent x:" + x + " y:" + y);
        }
        // The touch point is shifted by the container's side margin and the top offset before it
        // is compared with the child hit rects.
        x = x - itemSideMargin;
        y = y - itemTopOffset;

        switch (eventAction) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN: {
                int viewsCount = itemContainer.getChildCount();
                int preIndex = currentTouchIndex;
                boolean isTouch = false;
                List<View> smallTouchViews = new ArrayList<>();

                if (selectListener != null) {
                    selectListener.onPositionChanged(x, y);
                }

                for (int i = 0; i < viewsCount; i++) {
                    ImageView view = (ImageView) itemContainer.getChildAt(i);
                    view.getHitRect(hitRect);

                    // The hit area is widened by one margin on each side, so the gaps between
                    // items still count. Vertically it is stretched from minus the bottom to 2.5
                    // times the bottom. A child whose hit rect ends at 100 therefore accepts y
                    // from -100 to 250.
                    hitRect.left -= ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                    hitRect.right += ((LinearLayout.LayoutParams) view.getLayoutParams()).leftMargin;
                    hitRect.top = -hitRect.bottom;
                    hitRect.bottom = (int) (hitRect.bottom * 2.5f);

                    if (hitRect.contains((int) x, (int) y)) //按下的时候，触摸号的范围要大一点
                    {
                        // If the finger is still on the same item, the method returns at once.
                        // This skips the remaining items and the shrink pass, so no animation
                        // restarts on small moves.
                        if (currentTouchIndex == i) {
                            Logger.log("feed_PraiseContentView", 2,"handleTouchEvent mCurrentTouchViewIndex == i return");
                            return;
                        }

                        TouchTag animationState = (TouchTag) view.getTag();
                        if (Logger.isDebugEnabled()) {
                            Logger.log("feed_PraiseContentView", 2, "hitRect animationState.mCurrentState:" + animationState.state + " index:" + i);
                        }

                        // common to max
                        if (animationState.state == 0) {
                            animationState.state = 1;
                            view.clearAnimation();
                            view.startAnimation(PraiseAnimationBuilder.normalToMax(i));
                            if (Logger.isDebugEnabled()) {
                                Logger.log("feed_PraiseContentView", 2, "hitRect start getNormal2Max animation index:" + i);
                            }
                        } else if (animationState.state == 2) // small to max
                        {
                            animationState.state = 1;
                            view.clearAnimation();
                            view.startAnimation(PraiseAnimationBuilder.smallToMax(animationState.index, preIndex));
                            if (Logger.isDebugEnabled()) {
                                Logger.log("feed_PraiseContentView", 2, "hitRect start getSmall2Max animation index:" + i);
                            }
                        }

                        if (state == stateIdle) {
                            state = stateActive;
                            backgroundView.clearAnimation();
                            backgroundView.startAnimation(PraiseAnimationBuilder.shrinkAnimation());
                        }

                        currentTouchIndex = i;
                        isTouch = true;

                        //记录被触摸到的点赞图标的在屏幕中的位置
                        int[] location = new int[2];
                        // The location is read after currentTouchIndex is set, so it belongs to
                        // the newly hit item.
                        itemContainer.getChildAt(currentTouchIndex).getLocationOnScreen(location);
                        touchViewX = location[0] - itemContainer.getChildAt(currentTouchIndex).getWidth() / 3;
                        touchViewY = location[1] - itemContainer.getChildAt(currentTouchIndex).getHeight() / 2;
                    } else {
                        smallTouchViews.add(view);
                    }
                }
                // On a miss, the listener gets a null selection at once with the last recorded
                // position. Item animation states are left unchanged.
                if (!isTouch) {
                    //设置未点到表情的选中位置
                    Logger.log("feed_PraiseContentView",  1, "hit false");
                    currentTouchIndex = -1;
                    if (selectListener != null) {
                        selectListener.onItemSelected(getSelectedPraiseType(), touchViewX, touchViewY);
                    }
                    return;
                }
                // smallTouchViews
                for (int i = 0; i < smallTouchViews.size(); i++) {
                    View view = smallTouchViews.get(i);
                    TouchTag animationState = (TouchTag) view.getTag();
                    if (Logger.isDebugEnabled()) {
                        Logger.log("feed_PraiseContentView", 2, "smallViews animationState.mCurrentState:" + animationState.state + " index:" + animationState.index);
                    }
                    if (animationState.state == 0) { // normal to small
                        animationState.state = 2;
                        view.clearAnimation();
                        view.startAnimation(PraiseAnimationBuilder.normalToSmall(animationState.index, currentTouchIndex));
                    } else if (animationState.state == 1) { // max to small
                        animationState.state = 2;
                        view.clearAnimation();
                        view.startAnimation(PraiseAnimationBuilder.maxToSmall(animationState.index, currentTouchIndex));
                    } else {
                        int currentState = animationState.state;
                    }
                }
                break;
            }
            // Release reports the current selection, which is null if the finger ended on a miss.
            case MotionEvent.ACTION_UP:
                if (selectListener != null) {
                    selectListener.onItemSelected(getSelectedPraiseType(), touchViewX, touchViewY);
                }
                break;
            // Cancel always reports no selection at position 0,0.
            case MotionEvent.ACTION_CANCEL:
                if (selectListener != null) {
                    selectListener.onItemSelected(null, 0, 0);
                }
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouchEvent(event.getAction(), event.getX(), event.getY());
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }
    
}
