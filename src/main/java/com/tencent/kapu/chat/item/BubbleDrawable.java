/*
 * Builds a chat bubble from three resource drawables (a body, a top piece and a bottom piece),
 * chosen by whether the bubble is sent or received. Each setBounds overload calls super first and
 * then layoutParts, which places the three parts relative to the given rectangle and mirrors the
 * placement for sent bubbles. draw paints the body first and the two pieces over it. Alpha and
 * opacity come from the body alone.
 */
package com.tencent.kapu.chat.item;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.utils.ProfileNavigator;

public class BubbleDrawable extends Drawable {

    /**
     * Fixed at construction; it selects both the resource set and the mirrored layout branch.
     */
    private final boolean isSend;

    private Drawable background;
    private Drawable top;
    private Drawable bottom;

    public BubbleDrawable(boolean send) {
        isSend = send;
        if (isSend) {
            background = KapuApp.getContext().getResources().getDrawable(R.drawable.chatpie_item_bubble_send_bg);
            top = KapuApp.getContext().getResources().getDrawable(R.drawable.chatpie_item_bubble_send_top);
            bottom = KapuApp.getContext().getResources().getDrawable(R.drawable.chatpie_item_bubble_send_bottom);
        } else {
            background = KapuApp.getContext().getResources().getDrawable(R.drawable.chatpie_item_bubble_receive_bg);
            top = KapuApp.getContext().getResources().getDrawable(R.drawable.chatpie_item_bubble_receive_top);
            bottom = KapuApp.getContext().getResources().getDrawable(R.drawable.chatpie_item_bubble_receive_bottom);
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        layoutParts(bounds.left, bounds.top, bounds.right, bounds.bottom);
        if (Logger.isDebugEnabled()) { Logger.debug("CombinationDrawable", 1, "setBounds " + "bounds"); }
    }

    // Lays out the top piece, the body and the bottom piece; sent bubbles are aligned to the right edge.
    private void layoutParts(int left, int top, int right, int bottom) {
        this.top.setBounds(0, 0, this.top.getIntrinsicWidth(), this.top.getIntrinsicHeight());
        int topWidth = this.top.getIntrinsicWidth();
        int topHeight = this.top.getIntrinsicHeight();
        int bottomWidth = this.bottom.getIntrinsicWidth();
        int bottomHeight = this.bottom.getIntrinsicHeight();
        if (isSend) {
            // The top piece is placed from y 0 to its intrinsic height, whatever the top argument
            // is. Example: right 300 and topWidth 20 give x 280 to 300, and the body then ends at
            // x 280.
            this.top.setBounds(right - topWidth, 0, right, topHeight);
            // The body's lower edge is 5dp below the top of the bottom piece, so the two overlap
            // and no gap shows between them.
            this.background.setBounds(left, topHeight, right - topWidth, bottom - bottomHeight + ProfileNavigator.dpToPx(5));
            // The bottom piece always ends at the bounds' bottom and starts 3.5dp above its
            // intrinsic height, so it is drawn stretched by that amount.
            this.bottom.setBounds(right - bottomWidth - topWidth - ProfileNavigator.dpToPx(2),
                    bottom - bottomHeight - ProfileNavigator.dpToPx(3.5f), right - bottomWidth - ProfileNavigator.dpToPx(2), bottom);
        } else {
            this.top.setBounds(0, 0, topWidth, topHeight);
            // For received bubbles the body starts at topWidth rather than at the left argument,
            // leaving room for the top piece at x 0.
            this.background.setBounds(topWidth, topHeight, right, bottom - bottomHeight + ProfileNavigator.dpToPx(5));
            this.bottom.setBounds(topWidth + ProfileNavigator.dpToPx(2), bottom - bottomHeight - ProfileNavigator.dpToPx(3.5f),
                    topWidth + bottomWidth + ProfileNavigator.dpToPx(2), bottom);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        layoutParts(left, top, right, bottom);
        if (Logger.isDebugEnabled()) { Logger.debug("CombinationDrawable", 1, "setBounds left:" + left +
                " top:" + top + " right:" + right + " bottom:" + bottom); }
        if (getCallback() instanceof View) {
            if (Logger.isDebugEnabled()) { Logger.debug("CombinationDrawable", 1, "setBounds " + "View:" + getCallback()); }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Order matters: the top and bottom pieces are drawn last so they cover the overlapping
        // edges of the body.
        background.draw(canvas);
        top.draw(canvas);
        bottom.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the body takes the alpha; the top and bottom pieces keep their own.
        background.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // The reported opacity reflects the body only, not the two pieces.
        return background.getOpacity();
    }
}
