/*
 * Text view whose touch result depends on whether a clickable span was hit.
 * LinkClickMovementMethod, once installed as the view's movement method, finds the span under a
 * down or up event, fires it on up, and sets the view's linkClicked flag. onTouchEvent clears that
 * flag before delegating and, by default, returns it. Touches outside links are therefore reported
 * as not consumed and reach the parent.
 */
package com.tencent.kapu.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewFixTouchConsume extends AppCompatTextView {
    /**
     * Written by LinkClickMovementMethod during super.onTouchEvent and read right after it.
     */
    boolean linkClicked;
    boolean dontConsumeNonUrlClicks = true;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared first so that a link hit from an earlier event cannot count for this one.
        linkClicked = false;

        boolean ret = super.onTouchEvent(event);

        // With the default of true, the base result is ignored and only a link hit counts as
        // handled.
        if (dontConsumeNonUrlClicks)
            return linkClicked;

        return ret;
    }

    protected void setDontConsumeNonUrlClicks(boolean value) {
        dontConsumeNonUrlClicks = value;
    }

    public static class LinkClickMovementMethod extends LinkMovementMethod {

        /**
         * Created on the first getInstance call and then shared by every caller.
         */
        static LinkClickMovementMethod instance;

        public static LinkClickMovementMethod getInstance() {
            if (instance == null)
                instance = new LinkClickMovementMethod();

            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget,
                                    Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point to layout coordinates by removing padding and adding
                // the scroll offset, then maps it to a line and a character offset.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // Only the first span found at that offset is used. Down selects the span's text
                // and up fires its onClick; either way the event is handled.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof TextViewFixTouchConsume)
                        ((TextViewFixTouchConsume) widget).linkClicked = true;
                    return true;
                } else {
                    // Off a link the selection is cleared and scroll handling still runs, but
                    // false is returned so the view does not count the event as consumed.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            // Moves and all other actions go to scroll handling and return its result.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }

    public void setTextViewHTML(String html)
    {
        // Parses the HTML with the single-argument Html.fromHtml and shows the result as spannable
        // text.
        Spanned sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);

        setText(strBuilder);
    }
}
