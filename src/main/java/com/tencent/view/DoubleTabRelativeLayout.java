/*
 * A RelativeLayout that feeds every touch event reaching it to a GestureDetector, which logs
 * double taps and confirmed single taps. It consumes every such event.
 */
package com.tencent.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tencent.common.log.Logger;

public class DoubleTabRelativeLayout extends RelativeLayout{

    private GestureDetector gestureDetector;

    public DoubleTabRelativeLayout(Context context) {
        super(context);
        initGestureDetector();
    }

    public DoubleTabRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public DoubleTabRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGestureDetector();
    }

    private void initGestureDetector() {
        // The detector is created in each constructor, so onTouchEvent never sees it as null.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Logger.info("alex", 2, "双击666");
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Logger.info("alex", 2, "onSingleTapConfirmed");
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored.
        gestureDetector.onTouchEvent(event);
        // Always consuming the event keeps the rest of the gesture (move and up) coming to this
        // view, which the detector needs to recognise taps. This is reached only when no child has
        // handled the event.
        return true;
    }
}
