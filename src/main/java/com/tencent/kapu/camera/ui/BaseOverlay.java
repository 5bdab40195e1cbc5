/*
 * Base for components drawn by a RenderOverlay: the overlay gives it a reference via setOverlay
 * and its bounds via layout, then calls draw, which paints through drawContent only while the
 * component is visible.
 */
package com.tencent.kapu.camera.ui;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base class of overlays
 */
public abstract class BaseOverlay implements RenderOverlay.Component {
    private static final String LOG_TAG = "";

    /**
     * Bounds stored by layout; getWidth and getHeight are derived from them, so both read 0 before
     * the first layout call.
     */
    protected int left, top, right, bottom;
    protected RenderOverlay overlay;
    protected boolean visible;

    public void setVisible(boolean visible){
        this.visible = visible;
        // Asks the attached overlay to redraw so the change shows; with no overlay attached,
        // nothing is redrawn.
        requestRedraw();
    }

    public boolean isVisible(){
        return visible;
    }

    @Override
    public void draw(Canvas canvas){
        if(visible){
            drawContent(canvas);
        }
    }

    /**
     * Draws the overlay
     */
    abstract public void drawContent(Canvas canvas);

    @Override
    public void setOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        return false;
    }

    @Override
    public boolean allowsDetach() {
        return false;
    }

    public int getWidth() {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    protected void requestRedraw() {
        if (overlay != null) {
            overlay.update();
        }
    }

}
