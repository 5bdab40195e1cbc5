/*
 * Turns a held press or a long, mostly horizontal drag on the grid into a range selection, and
 * reports the anchor item, each new end item and the finish to an IndexChangedListener.
 * onInterceptTouchEvent records the down point and item and arms a 700 ms long-press runnable.
 * Once longPressTriggered is set, both touch methods consume the gesture and onTouchEvent tracks
 * the item under the finger. Dragging above or below the view starts an edge scroll, during which
 * ScrollSelectListener, the grid's real scroll listener, moves the end item in steps of three. An
 * up or cancel resets both indexes to -1 and clears the flags.
 */
package com.tencent.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import java.util.concurrent.atomic.AtomicBoolean;

public class GestureSelectGridView extends GridView {
    /**
     * Anchor item of the selection; -1 means none. It is set from the item under the finger on
     * down and reset to -1 on up or cancel.
     */
    int startIndex = -1;
    /**
     * Moving end of the range, with the same -1 idle value. It follows the finger in onTouchEvent
     * and steps by three items in ScrollSelectListener during an edge scroll.
     */
    int currentIndex = -1;

    IndexChangedListener indexListener;
    /**
     * Set by the delayed runnable, by a long mostly horizontal drag, or by a still hold seen in
     * onTouchEvent; while it is true, both touch methods consume events.
     */
    AtomicBoolean longPressTriggered = new AtomicBoolean(false);
    float downX, downY;
    Handler handler;
    Runnable longPressRunnable;
    int moveThreshold;
    /**
     * Caller's scroll listener; ScrollSelectListener forwards each callback to it after doing its
     * own work.
     */
    AbsListView.OnScrollListener userScrollListener;
    /**
     * Scroll distance handed to smoothScrollBy when the finger leaves the view; stopScroll cuts
     * the scroll short when the finger returns or lifts.
     */
    final int edgeScrollDistance = 20000000;

    /**
     * True from the start of an edge scroll until it is stopped; while it is true, onTouchEvent
     * leaves range reports to ScrollSelectListener.
     */
    boolean autoScrolling = false;
    boolean scrollingDown = true;

    /**
     * Makes onItemSelected fire at most once per gesture; cleared on up or cancel.
     */
    AtomicBoolean startNotified = new AtomicBoolean(false);
    AtomicBoolean selectModeEnabled = new AtomicBoolean(true);

    public GestureSelectGridView(Context context) {
        this(context, null);
    }

    public GestureSelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();

        // Runs 700 ms after a down unless an up, a cancel or a move reaching onTouchEvent removes
        // it first; it starts selection and reports the anchor if one was found.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                longPressTriggered.set(true);
                if (!startNotified.get() && startIndex != -1) {
                    if (indexListener != null) {
                        indexListener.onItemSelected(startIndex);
                    }
                    startNotified.set(true);
                }
            }
        };

        ViewConfiguration config = ViewConfiguration.get(context);
        // Fifteen touch slops: with a slop of 8 px, a horizontal drag must exceed 120 px before it
        // starts selecting.
        moveThreshold = config.getScaledTouchSlop() * 15;
        // Registered through super because the overridden setOnScrollListener only stores its
        // argument; without this call the edge-scroll range updates would never run.
        super.setOnScrollListener(new ScrollSelectListener());
    }

    // 外部监听器接口
    public interface IndexChangedListener {
        void onItemSelected(int index);
        void onSelectionRangeChanged(int startIndex, int endIndex);
        void onSelectionFinished();
    }

    public void setOnIndexChangedListener(IndexChangedListener listener) {
        this.indexListener = listener;
    }

    class ScrollSelectListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 转发给用户
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // Example: scrolling down with first item 20 and 12 visible gives lastVisibleItem 32.
            // An end index of 28 is 4 away, so it becomes 31 and the listener gets (start, 31).
            // Each step is clamped to 0 through totalItemCount - 1.
            if (autoScrolling) {
                int lastVisibleItem = firstVisibleItem + visibleItemCount;

                if (scrollingDown && Math.abs(lastVisibleItem - currentIndex) >= 3 && Math.abs(lastVisibleItem - currentIndex) <= 5 ) {
                    // 向下自动滚动，选择终点随之后移

                    if(currentIndex + 3 > totalItemCount - 1) {
                        currentIndex = totalItemCount - 1;
                    } else {
                        currentIndex = currentIndex + 3;
                    }
                    if (indexListener != null) {
                        indexListener.onSelectionRangeChanged(startIndex, currentIndex);
                    }
                } else if (!scrollingDown && Math.abs(firstVisibleItem - currentIndex) >= 3 && Math.abs(firstVisibleItem - currentIndex) <= 5) {
                    // 向上自动滚动，选择终点随之前移
                    if(currentIndex - 3 < 0) {
                        currentIndex = 0;
                    } else {
                        currentIndex = currentIndex - 3;
                    }
                    if (indexListener != null) {
                        indexListener.onSelectionRangeChanged(startIndex, currentIndex);
                    }
                }
            }

            // 转发给用户
            if (userScrollListener != null) {
                userScrollListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }
    }

    /**
     * Leaves the internal listener installed; the caller's listener still receives every scroll
     * callback through the forwarding in ScrollSelectListener.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // 不要直接调用 super.setOnScrollListener(l)
        this.userScrollListener = l; // 只是保存用户设置的监听器
    }

    /**
     * When false, both touch methods pass events straight to the superclass and no long-press
     * timer is posted.
     */
    public void setSelectMode(boolean enable) {
        selectModeEnabled.set(enable);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!selectModeEnabled.get()) {
            return super.onInterceptTouchEvent(ev);
        }

        int action = ev.getAction();

        if (action == MotionEvent.ACTION_MOVE && longPressTriggered.get()) {
            return true;
        }

        float x = ev.getX();
        float y = ev.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                handler.postDelayed(longPressRunnable, 700);
                downX = x;
                downY = y;

                // 记录当前点击位置对应的 item index
                int idx = pointToPosition((int) x, (int) y);
                // With no item under the finger, both indexes stay as they were (-1 after the last
                // up or cancel), so the runnable reports no anchor.
                if (idx != -1) {
                    currentIndex = idx;
                    startIndex = idx;
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);

                boolean wasLongPress = longPressTriggered.get();

                longPressTriggered.set(false);
                startIndex=-1;
                currentIndex=-1;
                startNotified.set(false);

                // Returning true on the up sends the child a cancel instead, so a finished
                // selection is not also taken as a click.
                if (wasLongPress) {
                    if (indexListener != null) {
                        indexListener.onSelectionFinished();
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(x - downX);
                float dy = Math.abs(y - downY);

                // With moveThreshold at 120 px, dx 130 and dy 50 qualify (50 × 1.73 = 86.5 < 130);
                // the reference point then moves here.
                if (dx > dy * 1.73f && dx > moveThreshold) {
                    longPressTriggered.set(true);
                    // 更新有效位置
                    downX = x;
                    downY = y;
                }

                break;
        }
        // 已触发长按，接管触摸事件
        if (longPressTriggered.get()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!selectModeEnabled.get()) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            // The timer and indexes for this down were already set in onInterceptTouchEvent, which
            // a ViewGroup calls for every down.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);

                // The edge scroll is stopped before the reset, so ScrollSelectListener makes no
                // further range steps.
                if (autoScrolling) {
                    stopScroll();
                    autoScrolling = false;
                }

                boolean wasLongPress = longPressTriggered.get();

                startIndex=-1;
                currentIndex=-1;
                longPressTriggered.set(false);
                startNotified.set(false);

                if(wasLongPress) {
                    if (indexListener != null) {
                        indexListener.onSelectionFinished();
                    }
                }

                if (wasLongPress) {
                    return true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Any move cancels the timer; from here on, a still hold is detected from the
                // event times instead.
                handler.removeCallbacks(longPressRunnable);

                if(!longPressTriggered.get()) {
                    float dx = Math.abs(x - downX);
                    float dy = Math.abs(y - downY);

                    // 触发长按的条件： dx > dy * 1.73f && dx > moveThreshold
                    if (dx > dy * 1.73f && dx > moveThreshold) {
                        longPressTriggered.set(true);
                        // 更新有效位置
                        downX = x;
                        downY = y;
                    }
                    // 如果手指没有滑动，只是按住，也可以触发长按
                    else if (ev.getEventTime() - ev.getDownTime() > 700 && dx < 50 && dy < 50) {
                        longPressTriggered.set(true);
                        downX = x;
                        downY = y;
                    }
                }

                // An edge scroll starts only once per exit, because autoScrolling stays true until
                // the finger returns or lifts. A finger above the top scrolls up, and one below
                // the bottom scrolls down.
                if(longPressTriggered.get() && autoScrolling == false) {
                    // 手指移出上下边界时触发自动滚动
                    final int duration = 1000000;

                    if (y < 0f || y > getHeight()) {
                        autoScrolling = true;
                        final int deltaY;
                        if (y < 0) {
                            scrollingDown = false;
                            deltaY = -edgeScrollDistance;
                        } else if (y > getHeight()){
                            scrollingDown = true;
                            deltaY = edgeScrollDistance;
                        } else {
                            deltaY = 0;
                        }
                        smoothScrollBy(deltaY, duration);
                    }

                } else if(longPressTriggered.get() && autoScrolling == true && y > 0f && y < getHeight()) {
                    // 滑动到框内，取消滚动
                    stopScroll();
                    autoScrolling = false;
                }

                // 已触发长按，开始执行框选操作
                if (longPressTriggered.get()) {
                    if (!startNotified.get() && startIndex != -1) {
                        if (indexListener != null) {
                            indexListener.onItemSelected(startIndex);
                        }
                        startNotified.set(true);
                    }
                    int idx = pointToPosition((int) x, (int) y);
                    if (idx != -1) {
                        // When the down found no anchor, for example because it landed between
                        // items, the first item under the finger becomes both start and end.
                        if (!startNotified.get()) {
                            // 长按和框选 统一流程
                            currentIndex = idx;
                            startIndex = idx;
                            if (indexListener != null) {
                                indexListener.onItemSelected(startIndex);
                            }
                            startNotified.set(true);
                        } else if (currentIndex != idx) {
                            currentIndex = idx;
                            if(!autoScrolling){
                                if (indexListener != null) {
                                    indexListener.onSelectionRangeChanged(startIndex, currentIndex);
                                }
                            }
                        }
                    }
                }

                break;
        }
        // 已触发长按，接管触摸事件
        if (longPressTriggered.get()) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
