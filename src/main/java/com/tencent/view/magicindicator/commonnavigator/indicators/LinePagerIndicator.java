/*
 * Draws one rounded bar along the bottom edge and moves it between titles as the pager scrolls.
 * The navigator first hands over the title bounds through onPositionDataProvide. Each
 * onPageScrolled then blends the current and next title's edges by the scroll offset, stores the
 * result in one reused rectangle and invalidates. onDraw only paints that rectangle, so setters
 * change how the next scroll is drawn, not the bar already shown.
 */
package com.tencent.view.magicindicator.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.tencent.view.magicindicator.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * A rounded line at the bottom, under the current title; it slides to the next title as the
 * pager scrolls. MODE_MATCH_EDGE spans the title, MODE_EXACTLY has lineWidth, centred.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private List<Rect> titles = new ArrayList<>();
    /**
     * Any value other than MODE_EXACTLY behaves like MODE_MATCH_EDGE in left() and right().
     */
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight = 6;
    private float lineWidth;
    private float roundRadius;
    /**
     * Shapes the left edge's progress, while the end interpolator shapes the right edge, so the
     * two edges can move at different rates and the bar can stretch mid-scroll.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /**
     * Only the first colour is used; an empty call keeps the current paint colour.
     */
    public void setColors(Integer... colors) {
        if (colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        // The list itself is kept, so later changes to it are seen by the next scroll.
        titles = titleBounds;
    }

    private float left(Rect r) {
        return mode == MODE_EXACTLY ? r.centerX() - lineWidth / 2 : r.left;
    }

    private float right(Rect r) {
        return mode == MODE_EXACTLY ? r.centerX() + lineWidth / 2 : r.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titles.isEmpty()) {
            return;
        }
        // Indices are clamped into the list, so on the last page next equals current and the bar
        // stays put. With linear interpolators, edges 0..100 and 100..250 at offset 0.5 give
        // 50..175.
        Rect current = titles.get(Math.min(Math.max(position, 0), titles.size() - 1));
        Rect next = titles.get(Math.min(Math.max(position + 1, 0), titles.size() - 1));
        float l = left(current) + (left(next) - left(current)) * startInterpolator.getInterpolation(positionOffset);
        float r = right(current) + (right(next) - right(current)) * endInterpolator.getInterpolation(positionOffset);
        // The vertical place is read from getHeight() at every scroll, so the bar fills the bottom
        // lineHeight pixels of the current height.
        line.set(l, getHeight() - lineHeight, r, getHeight());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }
}
