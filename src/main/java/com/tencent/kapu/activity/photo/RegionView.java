/*
 * Draws the dark mask and white frame over a PortraitImageview, and passes touches down to it.
 * onDraw asks the image for the clip rectangle on every frame, so the hole follows the image
 * view's layout. getBitmap renders the picture through the image's current matrix into a new
 * bitmap of the target size, giving the part inside the clip.
 */
package com.tencent.kapu.activity.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * The mask over the picture being cropped: it darkens all but the clip area, a rectangle or, for
 * mask shape 1, a circle. getBitmap cuts the clip area out of the picture at the target size.
 */
public class RegionView extends View {

    private final PortraitImageview image;
    private final int targetWidth;
    private final int targetHeight;
    private final int maskShape;
    private final boolean use32Bit;
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RegionView(Context context, PortraitImageview image, int targetWidth, int targetHeight, int maskShape,
                      boolean use32Bit) {
        super(context);
        this.image = image;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.maskShape = maskShape;
        this.use32Bit = use32Bit;
        // Black at 0x99 alpha, so the picture shows dimly around the clip.
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF clip = image.getClipRect();
        Path hole = new Path();
        // With even-odd fill, the area covered by both the full-view rectangle and the clip shape
        // counts twice and stays unpainted. That leaves the clip area clear.
        hole.setFillType(Path.FillType.EVEN_ODD);
        hole.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (maskShape == 1) {
            hole.addOval(clip, Path.Direction.CW);
            canvas.drawPath(hole, maskPaint);
            canvas.drawOval(clip, framePaint);
        } else {
            hole.addRect(clip, Path.Direction.CW);
            canvas.drawPath(hole, maskPaint);
            canvas.drawRect(clip, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The picture under the mask takes the gestures.
        return image.onTouchEvent(event);
    }

    /** The picture's clip area, scaled to the target size. */
    public Bitmap getBitmap() {
        Drawable drawable = image.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        RectF clip = image.getClipRect();
        // ARGB_8888 keeps alpha; RGB_565 uses two bytes per pixel and has no alpha channel.
        // Whether the result has alpha therefore depends on use32Bit.
        Bitmap out = Bitmap.createBitmap(targetWidth, targetHeight,
                use32Bit ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(out);
        // Canvas operations apply to drawing in reverse order: the image matrix places the picture
        // as on screen, then the translate moves the clip corner to the origin. Last, the scale
        // maps the clip to the target. A 600x600 clip and a 300x300 target give a factor of 0.5.
        canvas.scale(targetWidth / clip.width(), targetHeight / clip.height());
        canvas.translate(-clip.left, -clip.top);
        canvas.concat(image.getImageMatrix());
        canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
