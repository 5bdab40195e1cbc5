/*
 * A CheckBox whose text is its stored number while it is checked and the number is 0 or more, and
 * empty otherwise.
 */
package com.tencent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class NumberCheckBox extends CheckBox {

    /**
     * -1 means no number, so checking the box alone shows no text.
     */
    private int mNumber = -1;

    public NumberCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NumberCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberCheckBox(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Stores the number and always checks the box: setCheckedNumber(3) shows "3",
     * setChecked(false) then blanks it, and setChecked(true) brings "3" back.
     */
    public void setCheckedNumber(int number) {
        if(mNumber != number) {
            mNumber = number;
            String text = String.valueOf(mNumber);
            setText(text);
        }
        setChecked(true);
    }

    public void setChecked(boolean checked) {
        super.setChecked(checked);
        String text = "";
        if (checked && mNumber >= 0) {
            text = String.valueOf(mNumber);
        }
        if (!text.equals(getText())) {
            setText(text);
        }
    }

    public int getNumber() {
        return mNumber;
    }
}
