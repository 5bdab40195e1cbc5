/*
 * The constructor registers a global layout listener on the root, or on the window's decor view
 * when root is null. On each layout pass the listener compares the visible display frame with the
 * root view's height. When the state changes while active, it hides the panel as the keyboard
 * opens and notifies the listener. release must be called to remove the listener from the view
 * tree observer.
 */
package com.tencent.kapu.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes over a page: the page's visible frame shrinks by
 * more than a quarter of the root's height while it is open. An optional panel view is hidden
 * while the keyboard shows, unless keepPanel is set.
 */
public class PanelLayoutHelper {

    public interface KeyboardListener {
        void onVisibilityChanged(boolean visible);
    }

    private final View root;
    private final View panel;
    private final boolean keepPanel;
    private KeyboardListener listener;
    private boolean keyboardVisible;
    private boolean active = true;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect frame = new Rect();
            root.getWindowVisibleDisplayFrame(frame);
            int height = root.getRootView().getHeight();
            // The keyboard counts as open when the part below the visible frame exceeds a quarter
            // of the height. With height 2000, frame bottom 1200 gives 800 > 500 (open) and bottom
            // 1900 gives 100 (closed). A height of 0 counts as closed.
            boolean visible = height > 0 && height - frame.bottom > height / 4;
            // While inactive, keyboardVisible is not updated, so the first layout after
            // setActive(true) reports any change that happened meanwhile.
            if (active && visible != keyboardVisible) {
                keyboardVisible = visible;
                // The panel is only hidden here; closing the keyboard does not show it again.
                if (panel != null && !keepPanel && visible) {
                    panel.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onVisibilityChanged(visible);
                }
            }
        }
    };

    public PanelLayoutHelper(Activity activity, ViewGroup root, View panel, boolean keepPanel) {
        // activity is used only when root is null, and then it must not be null.
        this.root = root != null ? root : activity.getWindow().getDecorView();
        this.panel = panel;
        this.keepPanel = keepPanel;
        this.root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * While inactive (the page paused) keyboard changes are not reported.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public void release() {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }
}
