/*
 * Inflation-only subclass of CircleImageView: its single constructor takes the layout attributes
 * and calls setRadius(0) at once.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A CircleImageView for layouts whose code never calls setRadius: it sets up the paint and mask
 * that draw() needs as soon as it is inflated. The mask is drawn to the view's bounds, so the
 * radius itself does not change the shape.
 */
public class CircleAvatarView extends CircleImageView {

    public CircleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRadius(0);
    }
}
