/*
 * Transparent FrameLayout that hosts overlay components. Each component is laid out to the full
 * view size, drawn in the order it was added, and offered touches after the GestureHandler. update
 * only invalidates, so components redraw on the next frame.
 */
package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.tencent.kapu.camera.GestureHandler;

import java.util.ArrayList;
import java.util.List;

/** A transparent layer over the preview that draws the focus and zoom overlays and takes the preview's touches. */
public class RenderOverlay extends FrameLayout {

    public interface Component {
        void layout(int left, int top, int right, int bottom);

        void draw(Canvas canvas);

        boolean onTouchEvent(MotionEvent event);

        void setOverlay(RenderOverlay overlay);

        boolean allowsDetach();
    }

    private final List<Component> renderers = new ArrayList<>();
    private GestureHandler gestures;

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this call the components would never be
        // drawn.
        setWillNotDraw(false);
    }

    public void addRenderer(Component renderer) {
        renderers.add(renderer);
        renderer.setOverlay(this);
        // Before the first layout the size is 0 by 0; onLayout later gives every component the
        // real size.
        renderer.layout(0, 0, getWidth(), getHeight());
        update();
    }

    public void setGestures(GestureHandler gestures) {
        this.gestures = gestures;
    }

    public void update() {
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Component renderer : renderers) {
            renderer.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Component renderer : renderers) {
            renderer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures get the first chance; then components are asked in the order they were added,
        // and the first to accept ends the search.
        if (gestures != null && gestures.dispatchTouch(event)) {
            return true;
        }
        for (Component renderer : renderers) {
            if (renderer.onTouchEvent(event)) {
                return true;
            }
        }
        // Claiming the event whenever a GestureHandler is set keeps the rest of the same gesture
        // coming to this view, even when nothing used the down event.
        return gestures != null;
    }
}
