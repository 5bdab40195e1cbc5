/*
 * Adds nothing to FrameLayout, and has only the Context constructor, so it cannot be inflated from
 * XML.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame a Weex avatar component draws its Unity player and overlays in. */
public class MyFrameLayout extends FrameLayout {
    public MyFrameLayout(Context context) {
        super(context);
    }
}
