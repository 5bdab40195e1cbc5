/*
 * Shows the picture under a fixed clip area and lets the user drag and pinch it. fitToClip sets a
 * fresh scale-and-centre matrix whenever the bitmap or the view size changes. Touch events move
 * that same matrix: the ScaleGestureDetector scales it, and ACTION_MOVE translates it. After each
 * change, keepClipCovered grows and shifts the matrix so the picture still covers getClipRect.
 * setClipSize must be called before the picture is shown, because both the fit and the clip
 * rectangle use it.
 */
package com.tencent.kapu.activity.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture being cropped: it fills the clip area in the middle of the view at first, and the
 * finger drags and pinches it under that area. The picture always covers the clip area.
 */
public class PortraitImageview extends ImageView {

    /**
     * The one transform for the picture. Gestures change it in place, and RegionView.getBitmap
     * reads it back through getImageMatrix.
     */
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * The clip size in pixels, centred in the view. It stays 0 until setClipSize is called.
     */
    private int clipWidth;
    private int clipHeight;
    /**
     * The last finger position, used to turn each ACTION_MOVE into a drag offset.
     */
    private float lastX;
    private float lastY;
    private Bitmap bitmap;
    private OnZoomListener zoomListener;

    /** Told when the user pinches the picture. */
    public interface OnZoomListener {
        void onZoom();
    }

    public PortraitImageview(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the pinch focus, so the point between the fingers stays still on
                // screen.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
                        detector.getFocusY());
                keepClipCovered();
                if (zoomListener != null) {
                    zoomListener.onZoom();
                }
                return true;
            }
        });
    }

    public void setClipSize(int width, int height) {
        clipWidth = width;
        clipHeight = height;
    }

    /** The clip area in view coordinates. */
    public RectF getClipRect() {
        // The clip is centred in the view. For a 1080x1920 view and a 600x600 clip, this gives
        // left 240, top 660, right 840 and bottom 1260.
        float left = (getWidth() - clipWidth) / 2f;
        float top = (getHeight() - clipHeight) / 2f;
        return new RectF(left, top, left + clipWidth, top + clipHeight);
    }

    public void setOnZoomListener(OnZoomListener listener) {
        zoomListener = listener;
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    /** Drops the picture from the view (before it is recycled). */
    public void clearImage() {
        setImageBitmap(null);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        // Every new bitmap, null included, resets the fit. Any earlier pan or zoom is dropped.
        fitToClip();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToClip();
    }

    /**
     * Does nothing until there is a drawable and the view is laid out; onSizeChanged calls it
     * again once the width is known.
     */
    private void fitToClip() {
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        float w = getDrawable().getIntrinsicWidth();
        float h = getDrawable().getIntrinsicHeight();
        // Takes the larger of the two ratios, so the picture fills the clip on both axes. A
        // 1200x800 picture and a 600x600 clip give max(0.5, 0.75) = 0.75: 900x600, centred.
        float scale = Math.max(clipWidth / w, clipHeight / h);
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
        setImageMatrix(matrix);
    }

    /**
     * Maps the picture's bounds through the current matrix and compares them with the clip. Runs
     * after every drag or pinch step.
     */
    private void keepClipCovered() {
        RectF image = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(image);
        RectF clip = getClipRect();
        // If a pinch left the picture smaller than the clip on either axis, it grows about the
        // clip centre by the ratio it lacks. It then maps the bounds again for the edge check.
        if (image.width() < clip.width() || image.height() < clip.height()) {
            float grow = Math.max(clip.width() / image.width(), clip.height() / image.height());
            matrix.postScale(grow, grow, clip.centerX(), clip.centerY());
            image.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            matrix.mapRect(image);
        }
        // Pulls back whichever edge has moved inside the clip. With the picture's left at 250 and
        // the clip's left at 240, dx is -10, which puts the two edges together.
        float dx = image.left > clip.left ? clip.left - image.left : image.right < clip.right ? clip.right - image.right : 0;
        float dy = image.top > clip.top ? clip.top - image.top : image.bottom < clip.bottom ? clip.bottom - image.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return false;
        }
        // The scale detector sees every event first, so a pinch is tracked even during the move
        // handling below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While a pinch is in progress, moves do not drag. The last position is still
                // updated, so no jump follows when the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepClipCovered();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With two fingers down, if pointer 0 lifts, the drag continues from pointer 1;
                // otherwise it continues from pointer 0. This avoids a jump to the lifted finger's
                // spot.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                break;
        }
        return true;
    }
}
