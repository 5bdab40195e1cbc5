/*
 * Builds a fixed-height, centred row holding an indeterminate spinner and a loading-more label;
 * nothing about it changes after construction.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.kapu.R;

/**
 * The row at the end of a list while its next page loads: a spinner and "loading".
 */
public class CommonLoadingMoreView extends LinearLayout {

    public CommonLoadingMoreView(Context context) {
        this(context, null);
    }

    public CommonLoadingMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 48dp in pixels, for example 96px at density 2; the spinner is half of that, a 48px
        // square.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        // Sets its own layout params, so a parent that adds it without params gives it full width
        // and this height.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ProgressBar progress = new ProgressBar(context);
        int size = height / 2;
        addView(progress, new LayoutParams(size, size));
        TextView text = new TextView(context);
        text.setText(R.string.shell_loading_more);
        addView(text);
    }
}
