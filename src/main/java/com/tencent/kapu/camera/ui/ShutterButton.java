package com.tencent.kapu.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A button designed to be used for the on-screen shutter button.
 */
public class ShutterButton extends ImageView {


    private boolean enabled = true;

    public interface OnShutterButtonListener {
        // Called when the shutter button is pressed.
        public void onShutterPressed(boolean pressed);

        // Called when the shutter button is clicked.
        public void onShutterClick();
    }

    private OnShutterButtonListener listener;
    private boolean pressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hook up this object's events to the appropriate callback.
     */
    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        if (enabled) {
            return super.dispatchTouchEvent(m);
        } else {
            return false;
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        if (pressed != this.pressed) {
            if (!pressed) {
                // Delay lifting the pressed state by one update cycle.
                post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchPressed(pressed);
                    }
                });
            } else {
                // Process pressed state normally.
                dispatchPressed(pressed);
            }
            this.pressed = pressed;
        }
    }

    /**
     * Calls the {@link OnShutterButtonListener onShutterPressed(boolean)}
     * method of the listener. Will not call the method if there is no
     * listener.
     */
    private void dispatchPressed(boolean pressed) {
        if (listener != null) {
            listener.onShutterPressed(pressed);
        }
    }

    /**
     * Calls the {@link OnShutterButtonListener onShutterClick()} method
     * of the listener. Will not call the method if there is no listener.
     */
    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        if (listener != null) {
            /*
             * カメラボタンが表示されていなければクリックアクションは無視
			 */
            if (getVisibility() == VISIBLE) {
                listener.onShutterClick();
            }
        }
        return result;
    }

}
