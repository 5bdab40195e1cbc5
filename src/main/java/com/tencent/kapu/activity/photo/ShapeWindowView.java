/*
 * Paints the occlusion colour over the whole view except a circle of the given radius at its
 * centre. The path is rebuilt on every onDraw with even-odd fill, so the circle stays unpainted.
 * setRadius and setOcclusionColor call invalidate to redraw at once. With radius 0, the whole view
 * is covered.
 */
package com.tencent.kapu.activity.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Covers its area with the occlusion colour except for a round window of the given radius at its
 * centre, through which the view below shows (a face or avatar frame).
 */
public class ShapeWindowView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int radius;

    public ShapeWindowView(Context context) {
        this(context, null);
    }

    public ShapeWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default occlusion colour is black at 0x99 alpha.
        paint.setColor(Color.argb(0x99, 0, 0, 0));
    }

    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public void setOcclusionColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        // The circle overlaps the full rectangle, so even-odd fill leaves it clear. A radius
        // larger than half the view clears the parts of the circle inside the view.
        path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
