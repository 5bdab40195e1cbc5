/*
 * Draws itself entirely from the checked flag in onDraw. It is its own click listener, so a tap
 * flips the flag, requests a redraw, then notifies the listener. Its wanted size is 48 by 28dp,
 * which the parent's measure specs may override.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch: a rounded track, green when on and grey when off, with a white knob at the
 * matching end. A tap flips it and tells the listener.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton switchButton, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Another setOnClickListener on this view replaces this one, and taps then stop toggling.
        setOnClickListener(this);
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setChecked(boolean checked) {
        // Redraws only on a real change.
        if (this.checked != checked) {
            this.checked = checked;
            invalidate();
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
        if (listener != null) {
            // The listener receives the new value.
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize lets an exact spec win, caps the size under an AT_MOST spec, and uses the
        // wanted size when unspecified.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(checked ? Color.parseColor("#34C759") : Color.parseColor("#C7C7CC"));
        rect.set(0, 0, w, h);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob is 2px smaller than half the height, leaving a rim. For example, at 96x56 its
        // centre x is 28 when off and 68 when on, with radius 26.
        float r = h / 2 - 2;
        canvas.drawCircle(checked ? w - h / 2 : h / 2, h / 2, r, paint);
    }
}
