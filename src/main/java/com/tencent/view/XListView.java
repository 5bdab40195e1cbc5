/*
 * List view that adds a maximum height, a size-change callback that flags screen-orientation
 * changes, a touch interceptor that can consume events before the list sees them, and a callback
 * after each child draw pass. The constructor turns edge effects off and reads the maximum height
 * from the first attribute of the tencent_widget styleable.
 */
package com.tencent.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.kapu.R;

public class XListView extends ListView {

    /**
     * 0 until the first size change. getWindowOrientation returns only 1 or 2, so that first call
     * always reports an orientation change.
     */
    private int orientation = 0;

    private OnSizeChangeListener sizeChangeListener;

    private OnDrawFinishedListener drawFinishedListener;

    private OnTouchInterceptor motionInterceptor;

    private int maxHeightLimit = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setEdgeEffectEnabled(false);
        overScrollDistance = Integer.MAX_VALUE;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.tencent_widget);
        // A missing attribute gives -1, which leaves the height uncapped.
        setMaxHeight(ta.getDimensionPixelSize(0, -1));
        ta.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int orientation = getWindowOrientation();
        notifySizeChanged(w, h, oldw, oldh, this.orientation != orientation, orientation);
        this.orientation = orientation;
    }

    public void setOnSizeChangeListener(OnSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    private void notifySizeChanged(int w, int h, int oldw, int oldh, boolean orientationChanged,
            int currentOrientation) {
        if (sizeChangeListener != null) {
            sizeChangeListener.onSizeChanged(w, h, oldw, oldh, orientationChanged, currentOrientation);
        }
    }

    // 获取屏幕朝向 横屏显示返回1 竖屏显示返回2
    private int getWindowOrientation() {
        // Compares the display's metrics, not this view's size.
        return (getContext().getResources().getDisplayMetrics().widthPixels > getContext()
                        .getResources().getDisplayMetrics().heightPixels)
                ? 1
                : 2;
    }

    public void setOverScrollDistance(int distance) {
        overScrollDistance = distance;
    }

    // 设置触摸事件拦截器
    public void setMotionEventInterceptor(OnTouchInterceptor onTouchInterceptor) {
        motionInterceptor = onTouchInterceptor;
    }

    public void setMaxHeight(int maxHeight) {
        maxHeightLimit = maxHeight;
        // Only a limit below the current measured height requests layout. A raised limit waits for
        // the next layout pass.
        if (maxHeightLimit < this.getMeasuredHeight()) {
            this.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A limit of zero or less disables the cap. EXACTLY and AT_MOST specs keep their mode:
        // AT_MOST 1200 with limit 800 becomes AT_MOST 800. UNSPECIFIED specs pass through
        // unchanged.
        if (maxHeightLimit > 0) {
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (height > maxHeightLimit && mode != MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeightLimit, mode);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean status = false;
        if (motionInterceptor != null) {
            // The interceptor gets a copy that is recycled right after, so it must not keep it. ev
            // itself reaches the list unchanged.
            MotionEvent event = MotionEvent.obtain(ev);
            if (event != null) {
                status = motionInterceptor.onInterceptTouch(this, event);
                event.recycle();
            }
        }
        // If the interceptor returns true, this event is consumed and the list never receives it.
        if (!status) {
            boolean isDispatch = false;
            try {
                // Exceptions from the list's own dispatch are dropped, and the event then counts
                // as not handled.
                isDispatch = super.dispatchTouchEvent(ev);
            } catch (Exception e) {
            }
            return status || isDispatch;
        } else {
            return true;
        }
    }

    public void setDrawFinishedListener(OnDrawFinishedListener listener) {
        drawFinishedListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Called after every dispatchDraw, once per frame drawn.
        if (drawFinishedListener != null) {
            drawFinishedListener.onDrawFinished();
        }
    }

    public interface OnTouchInterceptor {
        boolean onInterceptTouch(View view, MotionEvent event);
    }

    public interface OnDrawFinishedListener {
        void onDrawFinished();
    }
}
