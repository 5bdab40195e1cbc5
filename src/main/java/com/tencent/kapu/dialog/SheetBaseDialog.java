/*
 * A bottom-anchored dialog whose content can be dragged down to close it. Subclasses opt in by
 * returning SLIDE_DOWN from getSlideMode and may follow the drag through onSlide.
 * dispatchTouchEvent measures raw Y from where the finger went down and moves the content by that
 * amount. On release it either dismisses the dialog or snaps the content back.
 */
package com.tencent.kapu.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that sits at the bottom of the screen. With slide mode {@link #SLIDE_DOWN} its content
 * follows a downward drag (onSlide tells how far, 0..1) and a drag past a third of its height
 * closes it.
 */
public class SheetBaseDialog extends BaseDialog {

    public static final int SLIDE_NONE = 0;
    public static final int SLIDE_DOWN = 2;

    private float downY;

    public SheetBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Returns SLIDE_NONE here, so dragging stays off until a subclass overrides this.
     */
    public int getSlideMode() {
        return SLIDE_NONE;
    }

    /** The content has been dragged down by slideOffset of its height. */
    protected void onSlide(View parent, float slideOffset) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = findViewById(android.R.id.content);
        // A zero height would divide by zero in the offset, so touches before layout pass straight
        // through.
        if (getSlideMode() != SLIDE_DOWN || content == null || content.getHeight() == 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Upward movement is clamped to 0, so the content never rises above its resting
                // place.
                float dy = Math.max(0, ev.getRawY() - downY);
                content.setTranslationY(dy);
                // E.g. a 90 px drag on 300 px content gives 0.3.
                onSlide(content, dy / content.getHeight());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With 300 px content, a release past 100 px closes the dialog; otherwise the
                // content and onSlide return to 0.
                if (content.getTranslationY() > content.getHeight() / 3f) {
                    dismiss();
                } else {
                    content.setTranslationY(0);
                    onSlide(content, 0);
                }
                break;
            default:
                break;
        }
        // Every event still goes on to normal dispatch, so child views keep receiving touches
        // during a drag.
        return super.dispatchTouchEvent(ev);
    }
}
