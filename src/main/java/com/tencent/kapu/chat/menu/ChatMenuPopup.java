/*
 * Builds a horizontal row of text buttons from a ChatMenuList inside a BubblePopupWindow at the
 * given position. Each show creates a new window and new buttons. The click listener is read on
 * every click. The dismiss listener is only read at show, so it must be set before that call.
 */
package com.tencent.kapu.chat.menu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.kapu.view.BubblePopupWindow;

/**
 * A long-press menu in a bubble above the pressed view: one button a menu entry. A click reports
 * the entry's id as the clicked view's id, then the bubble closes.
 */
public class ChatMenuPopup {
    public static final int STYLE_DEFAULT = 0;

    private BubblePopupWindow window;
    private View.OnClickListener clickListener;
    private BubblePopupWindow.OnDismissListener dismissListener;

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnDismissListener(BubblePopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void show(View anchor, ChatMenuList menuList, int x, int y, int style) {
        // A second show while one is visible, or an empty list, does nothing, so at most one
        // bubble is up at a time.
        if (isShowing() || menuList.getItemCount() == 0) {
            return;
        }
        Context context = anchor.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(Color.parseColor("#E6222222"));
        for (int i = 0; i < menuList.getItemCount(); i++) {
            ChatMenuItem item = menuList.getItem(i);
            TextView button = new TextView(context);
            // Using the entry id as the view id lets the shared click listener tell entries apart
            // through v.getId(); clashing ids are not checked.
            button.setId(item.getId());
            button.setText(item.getTitle());
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setGravity(Gravity.CENTER);
            // 10 dp on each side, converted to pixels with the screen density, e.g. 30 px at
            // density 3.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    context.getResources().getDisplayMetrics());
            button.setPadding(padding, padding, padding, padding);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                    // The listener runs before dismiss, so it acts while the bubble is still
                    // showing.
                    dismiss();
                }
            });
            content.addView(button);
        }
        window = new BubblePopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A dismiss listener set after this call only reaches the next window.
        window.setOnDismissListener(dismissListener);
        window.showAtLocation(anchor, x, y, true);
    }

    public void dismiss() {
        if (isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Drops the bubble's views; the next show builds them again.
     */
    public void release() {
        dismiss();
        // With the reference gone, isShowing reports false and the next show builds a fresh
        // window.
        window = null;
    }
}
