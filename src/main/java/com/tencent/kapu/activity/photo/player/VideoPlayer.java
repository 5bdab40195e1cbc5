/*
 * Declares what a local video player offers its screens: play a file from a start offset, draw
 * onto a SurfaceHolder, pause, resume and release, and report its play state, duration and picture
 * size. Two listeners can be set, one that hears when the file is prepared and one that hears each
 * change of play state, given as one of the four state constants.
 */
package com.tencent.kapu.activity.photo.player;

import android.view.SurfaceHolder;

/**
 * A local video player for the picker, preview and cover screens. Play states: 0 idle, 1 playing,
 * 2 paused (also at the end of the video), 3 stopped.
 */
public interface VideoPlayer {

    int STATE_IDLE = 0;
    int STATE_PLAYING = 1;
    int STATE_PAUSED = 2;
    int STATE_STOPPED = 3;

    /** Prepares the file and starts it at msec once prepared; false if it can't be opened. */
    boolean play(String path, int msec);

    void setDisplay(SurfaceHolder holder);

    void pause();

    void resume();

    void release();

    int getPlayState();

    int getDuration();

    int getVideoWidth();

    int getVideoHeight();

    void setPreparedListener(OnPreparedListener listener);

    void setPlayStateListener(OnPlayStateListener listener);

    interface OnPreparedListener {
        void onPrepared(VideoPlayer player);
    }

    interface OnPlayStateListener {
        void onPlayStateChanged(int playState);
    }

    interface CompletionListener {
        void onCompletion(VideoPlayer player);
    }
}
