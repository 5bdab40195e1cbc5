/*
 * A search field that shows a clear icon on the right while it is focused and non-empty. While
 * unfocused, it shifts its content right by half the width that the hint and left icon leave free.
 * It reports edits and Enter to an OnSearchClickListener. The view is its own focus, key and text
 * listener, wired up in the constructor. afterTextChanged picks the clear drawable, onDraw applies
 * it, and onTouchEvent empties the text when an up lands on it.
 */
package com.tencent.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.tencent.kapu.R;

public class SearchEditText extends AppCompatEditText implements TextWatcher,
        View.OnFocusChangeListener, View.OnKeyListener {
    /**
     * Null while the text is empty; afterTextChanged sets it, and it is drawn only while the field
     * is focused.
     */
    private Drawable clearDrawable;
    private boolean focused = false;
    private Drawable leftDrawable;
    /**
     * Snapshot taken at the first draw. Later draws replace the compound drawables, so the left
     * icon is read from this copy.
     */
    private Drawable[] originalDrawables;
    private boolean enterPressed = false;
    private OnSearchClickListener searchClickListener;

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.searchClickListener = listener;
    }

    public interface OnSearchClickListener {
        void onSearchTextChanged();

        void onSearchClick(View view);
    }

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initListeners();
    }

    private void initListeners() {
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        addTextChangedListener(this);
    }

    protected void onDraw(Canvas canvas) {
        if (null == originalDrawables) {
            originalDrawables = getCompoundDrawables();
        }
        if (null == leftDrawable) {
            leftDrawable = originalDrawables[0];
        }
        if (focused) {
            if (length() < 1) {
                clearDrawable = null;
            }
            setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, clearDrawable, null);
            super.onDraw(canvas);
        } else {
            // Requires a hint and a left compound drawable, because both are dereferenced here.
            String hint = getHint().toString();
            float hintLen = getPaint().measureText(hint);
            int padding = getCompoundDrawablePadding();
            int drawableWidth = leftDrawable.getIntrinsicWidth();
            // Example: width 600, hint 200, drawable padding 10, icon 40 and side paddings of 20
            // each give (600 - 250 - 40) / 2 = 155 px.
            float toMove = (getWidth() - (hintLen + padding + drawableWidth) - getPaddingLeft() - getPaddingRight()) / 2;
            canvas.translate(toMove, 0);
            super.onDraw(canvas);
        }
    }


    public void onFocusChange(View v, boolean hasFocus) {
        if (!this.enterPressed) {
            String text = getText().toString();
            if (TextUtils.isEmpty(text)) {
                focused = hasFocus;
            }
        }
        // focused always ends equal to hasFocus; postInvalidate makes onDraw switch between the
        // two layouts.
        focused = hasFocus;
        postInvalidate();
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        enterPressed = keyCode == 66;
        //enter, acted on at its key-up only
        if (enterPressed && event.getAction() == KeyEvent.ACTION_UP) {
            // Hides the soft keyboard and then calls onSearchClick, but only when a listener is
            // set.
            if (null != searchClickListener) {
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                this.searchClickListener.onSearchClick(v);
            }
        }
        // Returning false leaves the key to normal EditText handling.
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable != null && event.getAction() == MotionEvent.ACTION_UP) {
            // An up counts as a tap on the clear icon when it lands within the icon's width left
            // of the right padding; with width 600, padding 20 and icon 40, that means x above
            // 540. The event still goes to super.
            if (event.getX() > getWidth() - this.getPaddingRight() - clearDrawable.getIntrinsicWidth()) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    public void beforeTextChanged(CharSequence s,
                                  int start,
                                  int count,
                                  int after) {

    }

    public void onTextChanged(CharSequence s,
                              int start,
                              int before,
                              int count) {

    }


    public void afterTextChanged(Editable s) {
        if (length() < 1) {
            clearDrawable = null;
        } else {
            // Loaded on every change while the text is non-empty; the next draw shows it if the
            // field is focused.
            clearDrawable = getResources().getDrawable(R.drawable.delete);
        }
        // Notified for every change, including the clearing done by onTouchEvent.
        if (null != searchClickListener) {
            this.searchClickListener.onSearchTextChanged();
        }
    }
}
