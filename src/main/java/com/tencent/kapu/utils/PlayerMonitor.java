/*
 * The screen's lifecycle calls drive it. onStop pauses the player named by startMonitor and
 * remembers doing so. onResume resumes only a player it paused itself, and exitMonitor forgets the
 * player and the view.
 */
package com.tencent.kapu.utils;

import android.view.TextureView;

import com.tencent.common.log.Logger;
import com.tencent.kapu.view.CmShowUnityPlayer;

/**
 * Keeps the avatar player in step with its screen: it is paused while the screen is stopped and
 * resumed when it comes back, once startMonitor has named the player and its view.
 */
public class PlayerMonitor {

    private static final String TAG = "PlayerMonitor";

    private CmShowUnityPlayer player;
    private TextureView view;
    /**
     * Keeps onResume from resuming a player that something else paused; onResume without an
     * earlier onStop does nothing.
     */
    private boolean pausedByStop;

    public void startMonitor(CmShowUnityPlayer player, TextureView view) {
        this.player = player;
        this.view = view;
        Logger.info(TAG, 1, "startMonitor player:" + player + " view:" + view);
    }

    public void onStop() {
        if (player != null) {
            player.pauseFrom("PlayerMonitor.onStop");
            pausedByStop = true;
        }
    }

    public void onResume() {
        if (player != null && pausedByStop) {
            pausedByStop = false;
            player.resumeFrom("PlayerMonitor.onResume");
        }
    }

    public void exitMonitor() {
        player = null;
        view = null;
        // A pending pause is forgotten, so a later onResume does not resume the player.
        pausedByStop = false;
    }
}
