/*
 * Forwards drawing, alpha and color filter to a wrapped Drawable, and does nothing for any of them
 * when that Drawable is null.
 */
package com.tencent.kapu.chat;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class DrawableWrapper extends Drawable {
    private Drawable wrapped;

    public DrawableWrapper(Drawable drawable) {
        this.wrapped = drawable;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.wrapped != null) {
            this.wrapped.setBounds(getBounds());
            this.wrapped.draw(canvas);
        }

    }

    @Override
    public void setAlpha(int alpha) {
        if (this.wrapped != null) {
            this.wrapped.setAlpha(alpha);
        }

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (this.wrapped != null) {
            this.wrapped.setColorFilter(colorFilter);
        }

    }

    @Override
    public int getOpacity() {
        // With no wrapped drawable, the opacity is a fixed -1.
        return this.wrapped != null ? this.wrapped.getOpacity() : -1;
    }
}
