/*
 * Rebuilds its shown text whenever the text or the state changes. build lays the full text out
 * with a StaticLayout. When the text runs past maxLinesOnShrink lines, build returns either the
 * text cut to those lines plus a clickable expand hint, or the whole text plus a clickable shrink
 * hint. A click on a hint calls toggle, which sets the state, rebuilds and notifies the listener.
 * The hint, colour and gap setters only take effect at the next setExpandableText or toggle.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows at most maxLinesOnShrink lines, followed by a hint that expands it to the whole
 * text; once expanded, a second hint shrinks it again when toggling is enabled. The listener hears
 * of each change.
 */
public class ExpandableTextView extends TextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    public interface ExpandListener {
        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }

    /**
     * Never null, because setExpandableText maps null to an empty string.
     */
    private CharSequence originalText = "";
    /**
     * Zero or less means build uses the view's current width minus its horizontal padding.
     */
    private int textWidth;
    private int state = STATE_SHRINK;
    private int maxLinesOnShrink = 3;
    private boolean toggleEnable = true;
    private boolean hintOnNewLine;
    private boolean spanInterceptsClick;
    /**
     * Set by a hint click and cleared by the next performClick.
     */
    private boolean spanClicked;
    private String toExpandHint = "...";
    private String toShrinkHint = "";
    private String gapToExpandHint = " ";
    private String gapToShrinkHint = " ";
    private int toExpandHintColor = Color.BLUE;
    private int toShrinkHintColor = Color.BLUE;
    private ExpandListener expandListener;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpandListener(ExpandListener listener) {
        expandListener = listener;
    }

    public void setToggleEnable(boolean enable) {
        toggleEnable = enable;
    }

    public void setMaxLinesOnShrink(int lines) {
        maxLinesOnShrink = lines;
    }

    public void setToExpandHint(String hint) {
        toExpandHint = hint;
    }

    public void setToShrinkHint(String hint) {
        toShrinkHint = hint;
    }

    public void setGapToExpandHint(String gap) {
        gapToExpandHint = gap;
    }

    public void setGapToShrinkHint(String gap) {
        gapToShrinkHint = gap;
    }

    public void setToExpandHintColor(int color) {
        toExpandHintColor = color;
    }

    public void setToShrinkHintColor(int color) {
        toShrinkHintColor = color;
    }

    /** With true, the hint to expand starts a line of its own. */
    public void setToExpandHintFeedLine(boolean onNewLine) {
        hintOnNewLine = onNewLine;
    }

    /** With true, a click on a hint does not also count as a click on the view. */
    public void setSpanInterceptsClick(boolean intercepts) {
        spanInterceptsClick = intercepts;
    }

    /** Shows text, measured at width pixels, in state (STATE_SHRINK or STATE_EXPAND). */
    public void setExpandableText(CharSequence text, int width, int state) {
        originalText = text == null ? "" : text;
        textWidth = width;
        this.state = state;
        setText(build());
    }

    public int getExpandState() {
        return state;
    }

    private CharSequence build() {
        // Before layout the view's width is 0, so build returns the plain text with no hint.
        int width = textWidth > 0 ? textWidth : getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) {
            return originalText;
        }
        Layout layout = new StaticLayout(originalText, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), false);
        // Text that fits within the limit gets no hint in either state, so there is nothing to
        // toggle.
        if (layout.getLineCount() <= maxLinesOnShrink) {
            return originalText;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (state == STATE_SHRINK) {
            // With hintOnNewLine the gap is a line break and the trimming loop below is skipped,
            // because the hint gets a line of its own.
            String gap = hintOnNewLine ? "\n" : gapToExpandHint;
            // For example, with a limit of 3 this is the offset just past the third line (line
            // index 2).
            int end = layout.getLineEnd(maxLinesOnShrink - 1);
            // Drops characters from the last shown line until the gap and hint fit beside it.
            while (end > 0 && !hintOnNewLine && getPaint().measureText(originalText, layout.getLineStart(maxLinesOnShrink - 1), end)
                    + getPaint().measureText(gap + toExpandHint) > width) {
                end--;
            }
            builder.append(originalText.subSequence(0, end));
            // Drops a newline left at the cut, so the gap and hint follow the text instead of
            // starting an empty line.
            if (end > 0 && builder.charAt(builder.length() - 1) == '\n') {
                builder.delete(builder.length() - 1, builder.length());
            }
            appendHint(builder, gap, toExpandHint, toExpandHintColor, STATE_EXPAND);
        } else {
            builder.append(originalText);
            // With toggling disabled, the expanded text carries no shrink hint.
            if (toggleEnable) {
                appendHint(builder, gapToShrinkHint, toShrinkHint, toShrinkHintColor, STATE_SHRINK);
            }
        }
        return builder;
    }

    private void appendHint(SpannableStringBuilder builder, String gap, String hint, final int color, final int target) {
        builder.append(gap);
        // The clickable span covers only the hint, not the gap before it.
        int start = builder.length();
        builder.append(hint);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Records whether the following performClick should be swallowed.
                spanClicked = spanInterceptsClick;
                toggle(target);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void toggle(int target) {
        // A shrink hint built before toggling was disabled does nothing when clicked.
        if (target == STATE_SHRINK && !toggleEnable) {
            return;
        }
        state = target;
        setText(build());
        // The listener runs after the text is rebuilt, so getExpandState already returns the new
        // state.
        if (expandListener != null) {
            if (target == STATE_EXPAND) {
                expandListener.onExpand(this);
            } else {
                expandListener.onShrink(this);
            }
        }
    }

    @Override
    public boolean performClick() {
        // Reports the click as handled without running the view's own click listener, once per
        // hint click.
        if (spanClicked) {
            spanClicked = false;
            return true;
        }
        return super.performClick();
    }
}
