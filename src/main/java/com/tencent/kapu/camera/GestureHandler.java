/*
 * Turns raw preview touches into two gestures: pinches go to ZoomControl's scale callbacks, and
 * single taps go to the GestureListener with the tap's coordinates. dispatchTouch is the single
 * entry point, fed by RenderOverlay. setEnabled turns all handling off, and pinch handling stays
 * off until setZoomEnabled(true) is called.
 */
package com.tencent.kapu.camera;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.tencent.kapu.camera.ui.RenderOverlay;
import com.tencent.kapu.camera.ui.ZoomControl;

/** Touches on the preview: a tap focuses there, a pinch zooms. */
public class GestureHandler {

    public interface GestureListener {
        void onSingleTapUp(View view, int x, int y);
    }

    private final GestureListener listener;
    private final ZoomControl zoomControl;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Passed as the view in tap callbacks; it stays null until setRenderOverlay is called.
     */
    private RenderOverlay overlay;
    private boolean enabled = true;
    private boolean zoomEnabled;

    public GestureHandler(Activity activity, GestureListener listener, ZoomControl zoomControl) {
        this.listener = listener;
        this.zoomControl = zoomControl;
        tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Coordinates are truncated to whole pixels of the view the event came from.
                GestureHandler.this.listener.onSingleTapUp(overlay, (int) e.getX(), (int) e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // When ZoomControl refuses, which it does when it has no zoom listener, the
                // detector does not begin a scale gesture and no onScale calls follow.
                return GestureHandler.this.zoomControl.onScaleBegin();
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                GestureHandler.this.zoomControl.onScale(detector.getScaleFactor());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                GestureHandler.this.zoomControl.onScaleEnd();
            }
        });
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public boolean dispatchTouch(MotionEvent event) {
        if (!enabled) {
            // Returning false lets RenderOverlay offer the event to its components.
            return false;
        }
        if (zoomEnabled) {
            // The scale detector sees every event first; while a pinch is in progress the tap
            // detector is skipped, so fingers lifting during a pinch never reach it.
            scaleDetector.onTouchEvent(event);
            if (scaleDetector.isInProgress()) {
                return true;
            }
        }
        return tapDetector.onTouchEvent(event);
    }
}
