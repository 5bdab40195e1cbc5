/*
 * Clips child drawing to a path that a PathProvider fills for the layout's current size. The path
 * is rebuilt when the provider or the size changes, and dispatchDraw applies it only in MODE_CLIP
 * with a non-empty path.
 */
package com.tencent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws its children only inside the path its PathProvider builds for its
 * size (for example rounded corners, {@link ClipPathProvider}).
 */
public class ClipPathFrameLayout extends FrameLayout {

    public interface PathProvider {
        /**
         * Fills path, which has already been reset, with the outline to clip to, in the layout's
         * own pixel coordinates.
         */
        void buildPath(ClipPathFrameLayout layout, Path path);
    }

    /** A rectangle with corners rounded by radius pixels. */
    public static class ClipPathProvider implements PathProvider {
        private final float radius;

        public ClipPathProvider(int radius) {
            this.radius = radius;
        }

        @Override
        public void buildPath(ClipPathFrameLayout layout, Path path) {
            // For example, radius 16 on a 200 x 100 layout gives a 200 x 100 rectangle with 16 px
            // rounded corners.
            path.addRoundRect(new RectF(0, 0, layout.getWidth(), layout.getHeight()), radius, radius, Path.Direction.CW);
        }
    }

    /** Children are drawn whole. */
    public static final int MODE_NONE = 0;
    /** Children are drawn only inside the path. */
    public static final int MODE_CLIP = 1;

    private final Path path = new Path();
    private PathProvider pathProvider;
    /**
     * Clipping is on by default; any value other than MODE_CLIP draws the children whole.
     */
    private int mode = MODE_CLIP;

    public ClipPathFrameLayout(Context context) {
        super(context);
    }

    public ClipPathFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setPathProvider(PathProvider provider) {
        pathProvider = provider;
        updatePath();
        invalidate();
    }

    private void updatePath() {
        path.reset();
        // The path stays empty with no provider or before the first layout, and dispatchDraw then
        // skips clipping; onSizeChanged fills it once the size is known.
        if (pathProvider != null && getWidth() > 0 && getHeight() > 0) {
            pathProvider.buildPath(this, path);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only the children are clipped; the layout's own background is drawn before dispatchDraw
        // and is not.
        if (mode != MODE_CLIP || pathProvider == null || path.isEmpty()) {
            super.dispatchDraw(canvas);
            return;
        }
        // Saving and then restoring to this count keeps the clip from reaching anything drawn
        // after the children.
        int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
