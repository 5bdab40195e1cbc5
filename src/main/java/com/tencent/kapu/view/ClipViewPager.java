/*
 * A ViewPager that treats a finger lift over a page as a click. It finds the child under the raw
 * screen point, switches to the page index stored in that child's tag and tells a weakly held
 * listener the old and new positions. The event is still passed on to the normal ViewPager
 * handling.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;

public class ClipViewPager extends ViewPager {

    private WeakReference<ItemClickListener> listenerRef;

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View view = findChildAt(ev);
            if (view != null) {
                // Each child's tag must be its Integer page index, or the unboxing cast throws.
                int nextPosition = (int) view.getTag();
                // Read before setCurrentItem so the listener receives the old position; the
                // listener is called even when the positions match.
                int currentPosition = getCurrentItem();
                if (getCurrentItem() != nextPosition) {
                    setCurrentItem(nextPosition);
                }
                if (listenerRef != null) {
                    ItemClickListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onItemClick(currentPosition, nextPosition);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares raw screen coordinates with each child's on-screen bounds and returns the first
     * match in child order; the strict comparisons exclude points exactly on an edge.
     */
    private View findChildAt(MotionEvent event) {
        int childCount = getChildCount();
        int[] location = new int[2];
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = left + child.getWidth();
            int bottom = top + child.getHeight();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            if (rawX > left && rawX < right && rawY > top && rawY < bottom) {
                return child;
            }
        }
        return null;
    }

    public interface ItemClickListener {
        void onItemClick(int oldPosition, int newPosition);
    }

    /**
     * Held weakly, so the caller must keep its own reference; passing null keeps the previous
     * listener.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        if (listener != null) {
            listenerRef = new WeakReference<>(listener);
        }
    }
}
