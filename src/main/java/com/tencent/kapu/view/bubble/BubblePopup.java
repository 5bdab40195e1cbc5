/*
 * A BubbleBuilder collects the options, and BubbleArrowBuilder adds the arrow fields to it. build
 * creates a vertical column (the arrow image, if any, above the text) and wraps it in a
 * PopupWindow sized to its content. show measures the content, centres it horizontally on the
 * anchor and places it above or below. When a duration is set, show also schedules a dismiss on
 * the main looper. Any tap on the content runs the click listener and then dismisses; dismiss
 * always cancels a pending timer.
 */
package com.tencent.kapu.view.bubble;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A tip bubble over a view: a text on a background, optionally with an arrow towards the view;
 * it closes by itself after its duration (seconds, 0 for never) or on a tap when cancelable.
 */
public class BubblePopup {

    private final PopupWindow window;
    /**
     * Holds only the auto-dismiss runnable, so removeCallbacksAndMessages(null) clears just that.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int durationSecs;
    private int anchorGravity = Gravity.TOP;
    private int offsetY;
    private View.OnClickListener clickListener;

    private BubblePopup(BubbleBuilder b) {
        Context context = b.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        if (b.arrow != null) {
            ImageView arrow = new ImageView(context);
            arrow.setImageDrawable(b.arrow);
            // Arrow size is given in dp; without setArrowSize both are 0, which gives a zero-sized
            // arrow view.
            root.addView(arrow, new LinearLayout.LayoutParams(dp(context, b.arrowWidth), dp(context, b.arrowHeight)));
        }
        TextView text = new TextView(context);
        text.setText(b.text);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.textSize);
        // Without setTextColor the TextView keeps its default colour.
        if (b.textColorSet) {
            text.setTextColor(b.textColor);
        }
        text.setGravity(b.gravity);
        if (b.maxWidthDp > 0) {
            text.setMaxWidth(dp(context, b.maxWidthDp));
        }
        int pad = dp(context, 8);
        // 8dp of padding at the sides and 4dp at top and bottom.
        text.setPadding(pad, pad / 2, pad, pad / 2);
        if (b.background != null) {
            text.setBackground(b.background);
        }
        root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Tapping the bubble always dismisses it, whether or not it is cancelable.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                dismiss();
            }
        });
        window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // cancelable governs only touches outside the bubble.
        window.setOutsideTouchable(b.cancelable);
        durationSecs = b.durationSecs;
    }

    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static BubbleBuilder builder(Context context) {
        return new BubbleBuilder(context);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /** Where the bubble sits against its anchor (Gravity flags; TOP is above it). */
    public void setAnchorGravity(int gravity) {
        anchorGravity = gravity;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void show(View anchor) {
        View content = window.getContentView();
        // Measures the content at its natural size before showing, so the offsets can use its
        // width and height.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // For example, an anchor 200px wide and a bubble 120px wide give x = 40, centring the
        // bubble.
        int x = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        // The offsets are measured from the anchor's bottom-left corner. BOTTOM puts the bubble
        // just below the anchor. Otherwise y moves up by both heights, for example anchor 50 and
        // bubble 80 give -130 + offsetY, so the bubble's bottom meets the anchor's top.
        int y = (anchorGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM
                ? offsetY : -anchor.getHeight() - content.getMeasuredHeight() + offsetY;
        window.showAsDropDown(anchor, x, y);
        // Zero or less schedules nothing, and the bubble stays until tapped or dismissed.
        if (durationSecs > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, durationSecs * 1000L);
        }
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        // Cancels a pending auto-dismiss, so it cannot fire against a later show.
        handler.removeCallbacksAndMessages(null);
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    public static class BubbleBuilder {
        final Context context;
        int durationSecs;
        CharSequence text;
        /**
         * Text size in sp.
         */
        float textSize = 12;
        int textColor;
        boolean textColorSet;
        /**
         * 0 means no maximum width.
         */
        float maxWidthDp;
        boolean cancelable = true;
        Drawable background;
        /**
         * Aligns the text inside its view; it does not position the bubble.
         */
        int gravity = Gravity.CENTER;
        Drawable arrow;
        int arrowWidth;
        int arrowHeight;

        BubbleBuilder(Context context) {
            this.context = context;
        }

        public BubbleBuilder setDuration(int seconds) {
            durationSecs = seconds;
            return this;
        }

        public BubbleBuilder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public BubbleBuilder setTextSize(float sp) {
            textSize = sp;
            return this;
        }

        public BubbleBuilder setTextColor(int color) {
            textColor = color;
            textColorSet = true;
            return this;
        }

        public BubbleBuilder setMaxWidth(float dp) {
            maxWidthDp = dp;
            return this;
        }

        public BubbleBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BubbleBuilder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public BubbleBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public BubblePopup build() {
            return new BubblePopup(this);
        }
    }

    /** Adds an arrow (its drawable and size in dp) to a bubble being built. */
    public static class BubbleArrowBuilder {
        private final BubbleBuilder builder;

        /**
         * Writes straight into the given builder; apply returns it to continue the chain.
         */
        public BubbleArrowBuilder(BubbleBuilder builder) {
            this.builder = builder;
        }

        public BubbleArrowBuilder setArrow(Drawable arrow) {
            builder.arrow = arrow;
            return this;
        }

        public BubbleArrowBuilder setArrowSize(int widthDp, int heightDp) {
            builder.arrowWidth = widthDp;
            builder.arrowHeight = heightDp;
            return this;
        }

        public BubbleBuilder apply() {
            return builder;
        }
    }
}
