/*
 * Renders a one-line text preview into a bitmap of fixed width and returns it as a drawable.
 * Callers create it with a width, set content and padding, then call getDrawable. getDrawable
 * measures, ellipsizes and draws the text anew on each call. Without setContent the text is empty,
 * with size 0 and colour 0.
 */
package com.tencent.kapu.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;

import com.tencent.hms.message.HMSMessage;

/**
 * Draws the preview of a replied message (one line of text on an optional background) into a
 * drawable of the given width, to be shown above or inside the chat input.
 */
public class ReplyPreviewDrawer {
    private final Context context;
    private final int width;
    private int textColor;
    private int backgroundRes;
    private float textSizePx;
    private CharSequence text = "";
    private int paddingHorizontal;
    private int paddingVertical;

    private ReplyPreviewDrawer(Context context, int width) {
        this.context = context;
        // Clamped to at least 1 because Bitmap.createBitmap rejects a zero or negative width.
        this.width = Math.max(width, 1);
    }

    public static ReplyPreviewDrawer create(Context context, HMSMessage message, int width, Drawable background) {
        return new ReplyPreviewDrawer(context, width);
    }

    /** textSize is in sp; backgroundRes 0 draws no background. */
    public void setContent(int textColor, int backgroundRes, int textSize, String text) {
        this.textColor = textColor;
        this.backgroundRes = backgroundRes;
        // Converted from sp to pixels with the display's scaled density, e.g. 14 sp is 42 px at a
        // scaled density of 3.
        this.textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics());
        this.text = text == null ? "" : text;
    }

    public void setPadding(int horizontal, int vertical) {
        this.paddingHorizontal = horizontal;
        this.paddingVertical = vertical;
    }

    public Drawable getDrawable() {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        paint.setTextSize(textSizePx);
        // Padding is taken from both sides: width 300 with padding 20 leaves 260 px for the text,
        // and never less than 1.
        int textWidth = Math.max(width - paddingHorizontal * 2, 1);
        // The text is cut with an ellipsis at the end to fit textWidth, so the layout below
        // normally holds one line.
        CharSequence line = TextUtils.ellipsize(text, paint, textWidth, TextUtils.TruncateAt.END);
        StaticLayout layout = new StaticLayout(line, paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // Height is the laid-out text plus vertical padding above and below; the bitmap itself
        // keeps at least 1 px.
        int height = layout.getHeight() + paddingVertical * 2;
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (backgroundRes != 0) {
            Drawable bg = context.getResources().getDrawable(backgroundRes);
            // The background is stretched over the whole bitmap, padding included.
            bg.setBounds(0, 0, width, height);
            bg.draw(canvas);
        }
        // Shifting the canvas places the text inside the padding without changing the layout's own
        // coordinates.
        canvas.translate(paddingHorizontal, paddingVertical);
        layout.draw(canvas);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }
}
