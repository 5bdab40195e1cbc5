/*
 * Keeps the frame in displayed-picture coordinates, after EXIF rotation, and maps it to the screen
 * only when drawing or handling touches, through a fit-centre matrix rebuilt from the current view
 * size. init must run after the aspect is set and before drawing or cropping. getOutput reads the
 * full-size file again rather than the preview.
 */
package com.tencent.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture with a crop frame of the wanted aspect, which the finger drags over it, and
 * crops the framed part of the full-size picture. Configure with of(path).with...().init(context).
 */
public class CropView extends View {

    private String path;
    private int aspectX = 1;
    private int aspectY = 1;
    /**
     * Zero means the output takes the cropped region's own size.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * When above zero, it caps the longest output side in pixels.
     */
    private int cropMode;
    private boolean needThumbnail;
    private int maxThumbnailSize;

    /**
     * A smaller, rotated copy used only for drawing; it is null if the file could not be decoded.
     */
    private Bitmap preview;
    private int rotation;
    /** The picture's size as displayed, after its EXIF rotation. */
    private int imageWidth;
    private int imageHeight;
    /** The frame in displayed picture coordinates. */
    private final RectF frame = new RectF();
    /**
     * Rebuilt before every draw and touch, so it follows size changes without a layout hook.
     */
    private final Matrix imageToView = new Matrix();
    private final Paint framePaint = new Paint();
    /**
     * The previous touch point, in view pixels.
     */
    private float lastX;
    private float lastY;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
    }

    public CropView of(String path) {
        this.path = path;
        return this;
    }

    public CropView withAspect(int x, int y) {
        // Non-positive values are ignored and the previous aspect (1:1 by default) is kept, which
        // keeps init from dividing by zero.
        if (x > 0 && y > 0) {
            aspectX = x;
            aspectY = y;
        }
        return this;
    }

    public CropView withOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        return this;
    }

    public CropView withCropMode(int mode) {
        cropMode = mode;
        return this;
    }

    public CropView withThumbnail(boolean need) {
        needThumbnail = need;
        return this;
    }

    public CropView withMaxThumbnailSize(int size) {
        maxThumbnailSize = size;
        return this;
    }

    /** Reads the picture's size and rotation, loads a preview and centres the largest frame. */
    public void init(Context context) {
        rotation = BitmapCropUtil.getExifRotation(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A 90 or 270 degree rotation swaps the sides: a 4000x3000 file shown rotated becomes
        // 3000x4000.
        boolean sideways = rotation % 180 != 0;
        imageWidth = sideways ? bounds.outHeight : bounds.outWidth;
        imageHeight = sideways ? bounds.outWidth : bounds.outHeight;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = BitmapCropUtil.calculateSampleSize(context, path);
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded != null && rotation != 0) {
            // Rotating the preview makes it match the displayed orientation that imageWidth and
            // imageHeight describe.
            decoded = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(),
                    new RotatedBitmap(decoded, rotation).getRotateMatrix(), true);
        }
        preview = decoded;
        // Largest frame of the aspect that fits: for 4000x3000 at 1:1, scale is 3000 and the frame
        // is (500, 0, 3500, 3000).
        float scale = Math.min(imageWidth / (float) aspectX, imageHeight / (float) aspectY);
        float w = aspectX * scale;
        float h = aspectY * scale;
        frame.set((imageWidth - w) / 2, (imageHeight - h) / 2, (imageWidth + w) / 2, (imageHeight + h) / 2);
        invalidate();
    }

    public RectF getFrame() {
        // Returns a copy, so callers can't move the frame.
        return new RectF(frame);
    }

    /** The framed part of the full-size picture, at the output size, or null if it can't be read. */
    public Bitmap getOutput() {
        // The bounds decode leaves the sizes at -1 when the file can't be read, so an unreadable
        // file, like a missing init, yields null.
        if (path == null || imageWidth <= 0 || imageHeight <= 0) {
            return null;
        }
        Rect crop = new Rect(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right),
                Math.round(frame.bottom));
        int outW = outputWidth > 0 ? outputWidth : crop.width();
        int outH = outputHeight > 0 ? outputHeight : crop.height();
        // For example, a 3000x3000 crop with no output size and crop mode 1080 gives s = 0.36 and
        // an output of 1080x1080.
        if (cropMode > 0 && Math.max(outW, outH) > cropMode) {
            float s = cropMode / (float) Math.max(outW, outH);
            outW = Math.round(outW * s);
            outH = Math.round(outH * s);
        }
        return BitmapCropUtil.decodeRegionCrop(getContext(), path, crop, outW, outH, rotation,
                Math.max(outW, outH));
    }

    private void updateMatrix() {
        imageToView.reset();
        // Before layout, or without a picture, the matrix stays identity.
        if (imageWidth > 0 && imageHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            float s = Math.min(getWidth() / (float) imageWidth, getHeight() / (float) imageHeight);
            imageToView.postScale(s, s);
            imageToView.postTranslate((getWidth() - imageWidth * s) / 2, (getHeight() - imageHeight * s) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateMatrix();
        if (preview != null) {
            Matrix m = new Matrix();
            // Stretches the preview back to the displayed picture size before fitting it to the
            // view: a 1000x750 preview of a 4000x3000 picture is scaled by 4.
            m.setScale(imageWidth / (float) preview.getWidth(), imageHeight / (float) preview.getHeight());
            m.postConcat(imageToView);
            canvas.drawBitmap(preview, m, null);
        }
        RectF shown = new RectF();
        imageToView.mapRect(shown, frame);
        canvas.drawRect(shown, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        updateMatrix();
        float[] values = new float[9];
        imageToView.getValues(values);
        // Finger movement is in view pixels and is divided by the fit scale to get picture units;
        // an identity or empty matrix falls back to 1.
        float s = values[Matrix.MSCALE_X] == 0 ? 1 : values[Matrix.MSCALE_X];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (event.getX() - lastX) / s;
                float dy = (event.getY() - lastY) / s;
                // The frame is clamped to stay inside the picture: with right at 3950 of 4000, a
                // move of 80 is cut to 50.
                dx = Math.max(-frame.left, Math.min(imageWidth - frame.right, dx));
                dy = Math.max(-frame.top, Math.min(imageHeight - frame.bottom, dy));
                frame.offset(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            // Other actions, such as up or cancel, change nothing here.
            default:
                return super.onTouchEvent(event);
        }
    }
}
