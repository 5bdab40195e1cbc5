/*
 * Drives one android.media.MediaPlayer through the VideoPlayer calls and reports state changes.
 * open releases any old player, builds a new one and prepares it asynchronously. onPrepared then
 * seeks to the requested start and tells the prepared listener. It also starts playback if play or
 * start asked for it. Most calls check prepared first, and the getters return 0 until then.
 * Callbacks from a player that was already released are ignored by comparing mp with the current
 * player.
 */
package com.tencent.kapu.activity.photo.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.tencent.common.log.Logger;

/** VideoPlayer on android.media.MediaPlayer. */
public class PlayerController implements VideoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = "PlayerController";

    private MediaPlayer player;
    /**
     * Set only in onPrepared, and cleared by stop and release.
     */
    private boolean prepared;
    /**
     * Records a start requested before preparation finished. onPrepared carries it out once and
     * then clears it.
     */
    private boolean startWhenPrepared;
    private int startAt;
    private boolean looping;
    private int playState = STATE_IDLE;
    private OnPreparedListener preparedListener;
    private OnPlayStateListener playStateListener;
    private CompletionListener completionListener;

    /**
     * Gives a readable label for a play state, for logs.
     */
    public static String stateToString(int state) {
        switch (state) {
            case STATE_IDLE:
                return "IDLE";
            case STATE_PLAYING:
                return "PLAYING";
            case STATE_PAUSED:
                return "PAUSED";
            case STATE_STOPPED:
                return "STOPPED";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /** Creates the underlying player ahead of the first open. */
    public void init() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
        }
    }

    /** Prepares the file, seeking to msec once prepared, without starting it. */
    public boolean open(String path, int msec) {
        // Always begins with a fresh player, so a second open drops the first file and any pending
        // start.
        release();
        init();
        startAt = msec;
        try {
            player.setDataSource(path);
            player.prepareAsync();
            return true;
        } catch (Exception e) {
            Logger.exception(TAG, 1, e, "open failed: ", path);
            release();
            return false;
        }
    }

    @Override
    public boolean play(String path, int msec) {
        boolean opened = open(path, msec);
        // Set after open, because open's call to release clears this flag. If open fails, no start
        // is queued.
        startWhenPrepared = opened;
        return opened;
    }

    /** Fits the picture to the surface that setDisplay hands over next. */
    public void prepareDisplay() {
        if (player != null && prepared) {
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    public void start() {
        start(looping);
    }

    public void start(boolean looping) {
        if (player == null) {
            return;
        }
        this.looping = looping;
        // Before preparation, this only records the request; onPrepared calls back here with the
        // saved looping value.
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.setLooping(looping);
        player.start();
        setPlayState(STATE_PLAYING);
    }

    public void seekTo(int msec) {
        if (player != null && prepared) {
            player.seekTo(msec);
        }
    }

    @Override
    public void pause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    @Override
    public void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void stop() {
        if (player != null && prepared) {
            player.stop();
            // After stop, prepared is false, so the getters return 0 and start only records the
            // request until a later onPrepared.
            prepared = false;
            setPlayState(STATE_STOPPED);
        }
    }

    @Override
    public void release() {
        prepared = false;
        startWhenPrepared = false;
        if (player != null) {
            player.release();
            player = null;
            setPlayState(STATE_IDLE);
        }
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public int getVideoWidth() {
        return player != null && prepared ? player.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return player != null && prepared ? player.getVideoHeight() : 0;
    }

    @Override
    public void setPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setPlayStateListener(OnPlayStateListener listener) {
        playStateListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Listeners hear only real changes; setting the same state twice notifies once.
     */
    private void setPlayState(int state) {
        if (playState != state) {
            playState = state;
            if (playStateListener != null) {
                playStateListener.onPlayStateChanged(state);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A player released by open or release can still deliver callbacks, so only the current
        // player's callbacks count.
        if (mp != player) {
            return;
        }
        prepared = true;
        // A start of 0 or less needs no seek. The seek is issued before the listener and start, so
        // playback begins from that point.
        if (startAt > 0) {
            mp.seekTo(startAt);
        }
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
        if (startWhenPrepared && player != null) {
            startWhenPrepared = false;
            start(looping);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        // A finished clip is reported as PAUSED, not STOPPED, because the player stays prepared
        // and resume can start it again.
        setPlayState(STATE_PAUSED);
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(TAG, 1, "play error what=", what, ", extra=", extra);
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        // The player is released and the state goes to IDLE.
        release();
        return true;
    }
}
