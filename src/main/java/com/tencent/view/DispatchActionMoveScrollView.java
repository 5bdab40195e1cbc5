/*
 * A ScrollView that never over-scrolls and can be told to stop intercepting touches, so a child
 * keeps receiving the whole gesture, including move events.
 */
package com.tencent.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DispatchActionMoveScrollView extends android.widget.ScrollView {
    /**
     * While true, onInterceptTouchEvent returns false, so this view never takes over a child's
     * gesture in order to scroll.
     */
    public boolean interceptDisabled = false;

    public DispatchActionMoveScrollView(Context context) {
        super(context);
    }

    public DispatchActionMoveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DispatchActionMoveScrollView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void setOverScrollMode(int paramInt) {
        // Ignores the requested mode and always applies OVER_SCROLL_NEVER, whoever calls it.
        super.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptDisabled)
            return false;
        return super.onInterceptTouchEvent(event);
    }
}
