package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.view.Surface;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view (the engine is not part of this build): a plain
 * view with the player's calls. It renders nothing, and a message sent to the engine is dropped
 * (nothing answers it).
 */
public class UnityPlayer extends FrameLayout {

    private boolean paused;

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xD8, 0xDC, 0xE8));
    }

    /** Sends method(arg) to the engine object gameObject; the stand-in drops it. */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean displayChanged(int display, Surface surface) {
        return surface != null;
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void quit() {
        kill();
    }

    protected boolean isFinishing() {
        return false;
    }

    protected void kill() {
    }
}
