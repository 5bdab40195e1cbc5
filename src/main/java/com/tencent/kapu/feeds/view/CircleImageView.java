/*
 * Clips the image drawn by the parent view to the shape of a mask drawable, giving a round avatar.
 * setRadius creates the paint and decodes the mask. draw then renders the parent's content into an
 * offscreen layer and cuts it by the mask's alpha.
 */
package com.tencent.kapu.feeds.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.tencent.kapu.R;

/**
 * 圆形ImageView
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends SimpleURLImageView {
    private Paint paint;
    private int radius;
    private Bitmap maskBitmap;
    /**
     * DST_IN keeps the already drawn pixels only where the mask bitmap is opaque, scaling their
     * alpha by the mask's alpha.
     */
    private final PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context) {
        super(context);
    }

    public void setRadius(int radius) {
        this.radius = radius;
        // draw reads this paint and the mask decoded below.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feed_cell_circle_avatar);
    }

    @Override
    public void draw(Canvas canvas) {
        // The offscreen layer confines the DST_IN blend to this view's own pixels; without it the
        // mask would also erase whatever lies beneath the view on the canvas.
        int saveId = canvas.saveLayer(new RectF(0, 0, getWidth(), getHeight()), null,
                Canvas.ALL_SAVE_FLAG);
        super.draw(canvas);
        paint.setAlpha(255);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(xfermode);
        // The mask is stretched to fill the view's bounds, whatever the mask's own size.
        canvas.drawBitmap(maskBitmap, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        paint.setXfermode(null);
        // Restoring composites the masked layer back onto the canvas.
        canvas.restoreToCount(saveId);
    }
}
