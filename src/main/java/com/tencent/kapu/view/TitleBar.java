/*
 * Builds three TextViews in a 44dp white row. The left one is a fixed-label button, the title
 * takes the remaining width, and the right one stays hidden until setRightText. Callers reach the
 * side views through the getters to restyle them or attach listeners.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of a screen: a back button on the left, the title, and a text button on the right.
 */
public class TitleBar extends LinearLayout {

    private final TextView leftText;
    private final TextView titleText;
    private final TextView rightText;

    public TitleBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        // Starts with a fixed label; setLeftImage can add an icon beside it.
        leftText = text(context, height);
        leftText.setText("返回");
        addView(leftText, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        titleText = text(context, height);
        titleText.setSingleLine(true);
        // Width 0 with weight 1 makes the title take whatever width the side buttons leave.
        addView(titleText, new LayoutParams(0, height, 1));
        rightText = text(context, height);
        // INVISIBLE rather than GONE, so the padded button keeps its width in the row while
        // hidden.
        rightText.setVisibility(INVISIBLE);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
    }

    private static TextView text(Context context, int height) {
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        // Side padding is a third of the bar's height, for example 29px when the height is 88px.
        view.setPadding(height / 3, 0, height / 3, 0);
        return view;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }

    /** Shows image on the left button beside (or, with the text gone, instead of) its text. */
    public void setLeftImage(int resId) {
        // If a caller set the left view to GONE, it is shown again with empty text, so only the
        // icon appears.
        if (leftText.getVisibility() == GONE) {
            leftText.setText(null);
            leftText.setVisibility(VISIBLE);
        }
        // Zero for the other sides means no drawable there; the icon sits left of any text.
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(CharSequence title) {
        titleText.setText(title);
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(VISIBLE);
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        rightText.setOnClickListener(listener);
    }
}
