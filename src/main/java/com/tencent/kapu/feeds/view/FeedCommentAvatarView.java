/*
 * Draws a bitmap loaded through Glide into the padded content area, either fitted whole or cropped
 * by a height-to-width ratio. loadUrl and loadFile feed the shared Glide target, which hands the
 * result to setBitmap and requests a redraw. onSizeChanged fixes the content rectangle and the
 * default ratio, and onDraw chooses the source and destination rectangles on every frame.
 */
package com.tencent.kapu.feeds.view;

import com.bumptech.glide.request.transition.Transition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * 显示一个评论输入头像
 */
public class FeedCommentAvatarView extends View {
    private Bitmap bitmap;
    private RectF contentRect = new RectF();
    /**
     * Once setRatio is called, onSizeChanged stops overwriting ratio with the content area's own
     * aspect.
     */
    private boolean ratioSet;
    private float ratio = 1.f;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    /**
     * One target instance receives every load; Glide clears an earlier request held by a target
     * before starting a new one into it.
     */
    private Target<Bitmap> bitmapTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            FeedCommentAvatarView.this.setBitmap(resource);
        }
    };

    public FeedCommentAvatarView(Context context) {
        super(context);
    }

    public FeedCommentAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        // The same reference means nothing changed, so no redraw is requested.
        if (this.bitmap != bitmap) {
            this.bitmap = bitmap;
            invalidate();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void loadUrl(String url) {
        Glide.with(this).asBitmap().load(url)
                .into(bitmapTarget);
    }

    public void loadFile(File file) {
        Glide.with(this).asBitmap().load(file)
                .into(bitmapTarget);
    }

    public void setRatio(float ratio) {
        this.ratioSet = true;
        this.ratio = ratio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        contentRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        dstRect.set(contentRect);
        if (!ratioSet) {
            // The default ratio is the content area's height over its width; e.g. 200 wide by 100
            // high gives 0.5.
            ratio = contentRect.height() / contentRect.width();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int realHeight;
            float filledScale;
            // dstRect is narrowed below on some frames, so it is reset from contentRect each time.
            dstRect.set(contentRect);
            int sourceWidth = bitmap.getWidth();
            // Source strip height for the crop case: width times ratio, rounded; e.g. width 100
            // and ratio 1 give 100, so a 100x300 bitmap shows only its top 100 rows, stretched
            // over the content area.
            realHeight = (int) ((float) (sourceWidth * ratio) + 0.5f);

            // 当图的高宽比不超过2.5时，完整显示整张图，并与左右边沿留出相等的间距
            if ((bitmap.getHeight() * 1.f / sourceWidth) <= 2.5f) {
                realHeight = bitmap.getHeight();
                filledScale = 1.f * sourceWidth / realHeight;
                float contentFilledWidth = contentRect.height() * filledScale;
                float delta = 0;
                // E.g. 100x100 content and a 50x100 bitmap: filledScale 0.5, fitted width 50,
                // delta 25, so the image is drawn from x 25 to 75. When the fitted width is wider
                // than the content, delta stays 0 and the bitmap spans the full width.
                if (contentRect.width() > contentFilledWidth) {
                    delta = (contentRect.width() - contentFilledWidth) / 2;
                }
                dstRect.left += delta;
                dstRect.right -= delta;
            }

            srcRect.set(0, 0, sourceWidth, realHeight);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }
}
