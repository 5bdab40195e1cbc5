/*
 * Takes horizontal drags on RecyclerView rows and scrolls a row's content sideways to reveal
 * action views at its right edge. The row then settles open or closed through a short scrollX
 * animation. onInterceptTouchEvent picks the row under the down point and decides whether to claim
 * the gesture; once claimed, onTouchEvent scrolls the row on each move and settles it on release,
 * after letting a GestureDetector handle flings first. The tracked row, the down position, the
 * swiping flag and the running animator are shared across calls, and a running animator blocks new
 * gestures until it clears. The action width always comes from the callback.
 */
package com.tencent.kapu.chat.session;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeTouchListener implements GestureDetector.OnGestureListener, RecyclerView.OnItemTouchListener {
    /**
     * Full settle time in ms; a fling shortens it in proportion to its speed.
     */
    private final int animDuration = 200;
    private SwipeCallback callback;
    private GestureDetectorCompat gestureDetector;
    private Animator animator;
    /**
     * Row currently scrolled or tracked. It is cleared once it is back at scrollX 0, on release in
     * the intercept path, or when the list starts scrolling.
     */
    private View swipedView;
    private int touchSlop;
    private int maxFlingVelocity, minFlingVelocity;
    private int downX, downY, activePointerId;
    private boolean swiping;

    public SwipeTouchListener(Context context, SwipeCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetectorCompat(context, this);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
    }


    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (Math.abs(velocityX) > minFlingVelocity && Math.abs(velocityX) < maxFlingVelocity) {
            if (!animateSettle(velocityX)) {
                if (isClosed()) {
                    swipedView = null;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        final int event = MotionEventCompat.getActionMasked(e);
        int x = (int) e.getX();
        int y = (int) e.getY();
        int scrollState = rv.getScrollState();

        // While the list scrolls, any tracked row is closed and dropped and nothing is
        // intercepted.
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            if (swipedView != null) {
                // A velocity of 100 is positive, so the target is closed and the duration lands
                // just under animDuration.
                animateSettle(100);
                swipedView = null;
            }
            return false;
        }
        // Swallows every event during a settle so the moving row cannot be clicked mid-animation.
        if (animator != null && animator.isRunning()) {
            return true;
        }
        boolean intercept = false;
        switch (event) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                downX = (int) e.getX();
                downY = (int) e.getY();
                // With a row already tracked, a down outside its action area is intercepted so it
                // cannot click the row and settles the row closed, and a down inside lets the
                // action view get the click.
                if (swipedView != null) {
                    boolean outside = !isTouchInAction(x, y);
                    if (outside && !animateSettle(100) && isClosed()) {
                        swipedView = null;
                    }
                    return outside;
                } else {
                    swipedView = callback.findChildAt(x, y);
                }
                break;
            // A release that never became a swipe closes an open row, and the tap is swallowed
            // unless it lands on the action area. The row is forgotten either way, so a running
            // close animation's end listener finds nothing to clear.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (isOpen()) {
                    intercept = !isTouchInAction(x, y);
                    animateSettle(100);
                }
                swipedView = null;
                break;
            case MotionEvent.ACTION_MOVE: {
                int dx = x - downX;
                int dy = y - downY;
                // Vertical-dominant movement is left to the list. Otherwise a swipe starts over a
                // tracked row once dx reaches touchSlop; for example dx -20, dy 5 with slop 16
                // intercepts.
                if (Math.abs(dy) > Math.abs(dx)) { // 竖向滑动
                    return false;
                }
                intercept = swipedView != null && Math.abs(dx) >= touchSlop;
                swiping = intercept;
                break;
            }
        }

        return intercept;
    }

    private boolean isOpen() {
        // Requires exact equality with the action width, so a partly dragged row is neither open
        // nor closed.
        return swipedView != null && swipedView.getScrollX() == getActionWidth();
    }

    private boolean isClosed() {
        return swipedView != null && swipedView.getScrollX() == 0;
    }

    /**
     * Computed as if the row starts at x 0. With row width 1000, scrollX 200 and action width 200,
     * the rect spans x 800 to 1000 between the row's top and bottom.
     */
    private boolean isTouchInAction(int x, int y) {
        if (swipedView == null) return false;
        int spv = swipedView.getScrollX();
        int left = swipedView.getWidth() - spv;
        int top = swipedView.getTop();
        int right = left + getActionWidth();
        int bottom = swipedView.getBottom();
        Rect actionRect = new Rect(left, top, right, bottom);
        return actionRect.contains(x, y);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Only runs once the gesture is intercepted. The gesture detector sees each event first,
        // and only onFling can make it report true, which ends the swipe.
        if ((animator != null && animator.isRunning()) || swipedView == null)
            return;
        if (gestureDetector.onTouchEvent(e)) {
            swiping = false;
            return;
        }

        int x = (int) e.getX();
        int y = (int) e.getY();

        switch (MotionEventCompat.getActionMasked(e)) {
            case MotionEvent.ACTION_MOVE:
                // The previous x minus the current x, so a 30px leftward drag gives +30 and
                // scrolls the content 30px further open; downX then moves to the current x.
                int dx = (int) (downX - e.getX());
                if (swiping) {
                    scrollContent(dx);
                }
                downX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release with velocity 0 settles by position: past half the action width it
                // opens, otherwise it closes.
                if (swiping) {
                    if (!animateSettle(0) && isClosed()) {
                        swipedView = null;
                    }
                    swiping = false;
                }
                break;
        }
    }

    /**
     * Clamps scrollX to the range 0 to actionWidth. With action width 200, scrollX 150 and dx 80,
     * the target 230 is pinned to 200; any result at or below 0 pins to 0.
     */
    private void scrollContent(int dx) {
        int sx = swipedView.getScrollX();
        int sy = swipedView.getScrollY();
        int x = sx + dx;
        if (x <= 0) {
            swipedView.scrollTo(0, sy);
            return;
        }
        int actionWidth = getActionWidth();
        if (Math.abs(x) < actionWidth) {
            swipedView.scrollTo(x, sy);
        } else {
            swipedView.scrollTo(actionWidth, sy);
        }

    }

    /**
     * Needs swipedView set, and returns true only when it starts an animation. Zero velocity opens
     * past half the action width; otherwise a positive velocity closes and a negative one opens.
     * The duration shrinks with speed; for example velocity 100 with a maximum of 8000 gives 197
     * ms.
     */
    private boolean animateSettle(float initVelocity) {
        int scrollx = swipedView.getScrollX();
        int targetX = getActionWidth();

        if (animator != null) {
            return false;
        }
        int duration = animDuration;
        if (initVelocity == 0) {
            if (scrollx > targetX / 2) {
            } else {
                targetX = 0;
            }
        } else {
            if (initVelocity > 0) {
                targetX = 0;
            }
            duration = (int) ((1 - Math.abs(initVelocity) / maxFlingVelocity) * animDuration);
        }
        // Already at the target, or a previous animator is still held: no animation, and callers
        // then decide whether to release a closed row.
        if (targetX == scrollx) {
            return false;
        }
        animator = ObjectAnimator.ofInt(swipedView, "scrollX", targetX);
        animator.setDuration(duration);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the animator unblocks both touch handlers, and releasing a closed row
                // lets the next down pick a new one.
                animator = null;
                if (isClosed()) {
                    swipedView = null;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        return true;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public int getActionWidth() {
        // Recomputed from the tracked row on every call rather than cached, so rows with different
        // action layouts each get their own width.
        RecyclerView.ViewHolder vh = callback.getViewHolder(swipedView);
        int w = callback.measureActions(vh);
        return w;
    }

    /**
     * Lets the listener measure a row's actions, map a row view to its holder and hit-test a point
     * without holding the list itself.
     */
    public interface SwipeCallback {
        /**
         * 计算的Action的总长度
         */
        int measureActions(RecyclerView.ViewHolder viewHolder);

        RecyclerView.ViewHolder getViewHolder(View findChildAt);

        View findChildAt(float x, float y);
    }
}
