/*
 * A dialog with a vertical column of full-width text buttons, pinned to the bottom of the window.
 * Callers add buttons and an optional cancel button, set a listener, then show. The views are
 * built once in onCreate from the lists as they stand, so buttons added after the first show do
 * not appear. An ordinary button only reports its index; closing the sheet is left to the
 * listener.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of buttons at the bottom of the screen. Buttons are numbered in the order they are
 * added; the cancel button only closes the sheet.
 */
public class ActionSheet extends AppCompatDialog {

    public interface OnButtonClickListener {
        /**
         * index is the button's position among the added buttons, counting from 0; the cancel
         * button never reports here.
         */
        void onButtonClick(View view, int index);
    }

    private final List<CharSequence> buttons = new ArrayList<>();
    private CharSequence cancelText;
    private OnButtonClickListener listener;

    protected ActionSheet(Context context) {
        super(context);
        // Requested in the constructor because window features must be set before the content view
        // is.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static ActionSheet create(Context context) {
        return new ActionSheet(context);
    }

    public void addButton(int textId) {
        addButton(getContext().getString(textId));
    }

    public void addButton(CharSequence text) {
        buttons.add(text);
    }

    /**
     * A second call replaces the text; the cancel button always comes last, whatever the order of
     * calls.
     */
    public void addCancelButton(int textId) {
        cancelText = getContext().getString(textId);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < buttons.size(); i++) {
            // Each listener captures its own final copy, since the changing loop variable cannot
            // be captured.
            final int index = i;
            root.addView(button(buttons.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The sheet stays open after this call unless the listener dismisses it.
                        listener.onButtonClick(v, index);
                    }
                }
            }));
        }
        if (cancelText != null) {
            root.addView(button(cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            }));
        }
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background with bottom gravity and full width lets the white
            // column run along the bottom edge without the dialog's default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView button(CharSequence text, View.OnClickListener onClick) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setGravity(Gravity.CENTER);
        // 52 dp converted with the screen density, e.g. 156 px at density 3.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getContext().getResources().getDisplayMetrics());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        view.setOnClickListener(onClick);
        return view;
    }
}
