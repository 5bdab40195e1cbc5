/*
 * An ExpandableHeader whose touch handlers both return false, so it never intercepts touches from
 * its children and never consumes a touch itself.
 */
package com.tencent.kapu.presenter.viewImp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.view.ExpandableHeader;

public class UserExpandHeader extends ExpandableHeader {
    public UserExpandHeader(Context context) {
        this(context, null);
    }

    public UserExpandHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserExpandHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touch events reach child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming the event lets it go back up to the parent's handling.
        return false;
    }
}
