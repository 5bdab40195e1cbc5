/*
 * Draws an avatar bitmap into the padded area, choosing between a top-anchored slice that matches
 * the view ratio, a top square shifted down 12dp, or the whole bitmap centred with side padding.
 * The choice is made in onDraw from the bitmap's height-to-width ratio and the square flag given
 * to setAvatar.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.util.DisplayUtil;

public class MoodBoardAvatarView extends View {
    private Bitmap bitmap;
    private RectF viewRect = new RectF();
    private float aspectRatio = 1f;
    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();
    private boolean square = false;

    public MoodBoardAvatarView(Context context) {
        super(context);
    }

    public MoodBoardAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatar(Bitmap avatar, boolean square) {
        // The square flag is only taken when the bitmap object changes. Calling again with the
        // same bitmap and a new flag has no effect.
        if (bitmap != avatar) {
            bitmap = avatar;
            this.square = square;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        aspectRatio = viewRect.height() / viewRect.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            dstRect.set(viewRect);
            int width = bitmap.getWidth();
            // The default source is the full width and a top slice that matches the view ratio,
            // rounded. It is used unchanged for bitmaps taller than 2.1 times their width.
            int height = (int) ((float) width * aspectRatio + 0.5f);
            srcRect.set(0, 0, width, height);
            if ((bitmap.getHeight()*1.0f / width) <= 2.1) {
                // A square crop takes the top width-by-width block and starts drawing 12dp below
                // the top of the padded area.
                if (square) {
                    srcRect.set(0, 0, width, width);
                    dstRect.top += DisplayUtil.dpToPx(getContext(), 12);
                } else {
                    // This computes how wide the bitmap would be when scaled to the view height.
                    // For example, a 300x400 area and a 200x300 bitmap give 266.7, so 16.7 of
                    // padding goes on each side and the whole bitmap is drawn. If the scaled width
                    // is not narrower, the padding stays 0 and the default slice fills the area.
                    float scaleRatio = width*1.0f / bitmap.getHeight();
                    float scaledWidth = viewRect.height() * scaleRatio;
                    float padding = 0f;
                    if (viewRect.width() > scaledWidth) {
                        padding = (viewRect.width() - scaledWidth) / 2f;
                        srcRect.set(0, 0, width, bitmap.getHeight());
                    }
                    dstRect.left += padding;
                    dstRect.right -= padding;
                }
            }

            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }
}
