/*
 * Builds a fixed-height horizontal title bar in code: a back label, a title that takes the
 * remaining width, and a square image slot that stays hidden until an image is set. Callers reach
 * the parts only through getLeftText and the setters.
 */
package com.tencent.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.util.DisplayUtil;

/** A page's title bar: a back text on the left, the title, and an image button on the right. */
public class ActionBar extends LinearLayout {
    private final TextView leftText;
    private final TextView titleText;
    private final ImageView moreButton;

    public ActionBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Every part uses this height, 44 dp in pixels. For example, it is 88 px at density 2,
        // which also gives the back label 29 px of padding on each side (88 / 3 with integer
        // division).
        int height = DisplayUtil.dpToPx(context, 44.0F);
        // Its own params, for the page that adds it without any: full width, its height, at the top.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        leftText = new TextView(context);
        leftText.setText("返回");
        leftText.setTextColor(Color.BLACK);
        leftText.setGravity(Gravity.CENTER);
        leftText.setPadding(height / 3, 0, height / 3, 0);
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        titleText = new TextView(context);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine(true);
        // Width 0 with weight 1 lets the title take whatever width the back label and the square
        // slot leave.
        addView(titleText, new LayoutParams(0, height, 1));
        moreButton = new ImageView(context);
        // INVISIBLE rather than GONE, so the square slot keeps its space and the title's width
        // does not change when setMoreButtonImageResource shows it.
        moreButton.setVisibility(INVISIBLE);
        addView(moreButton, new LayoutParams(height, height));
    }

    public TextView getLeftText() {
        return leftText;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    public void setMoreButtonImageResource(int resId) {
        moreButton.setImageResource(resId);
        // Setting an image is what makes the button appear.
        moreButton.setVisibility(VISIBLE);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        // An invisible view gets no clicks, so this listener only takes effect once an image has
        // been set.
        moreButton.setOnClickListener(listener);
    }
}
