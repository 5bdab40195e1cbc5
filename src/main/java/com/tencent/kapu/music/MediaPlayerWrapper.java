package com.tencent.kapu.music;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.tencent.common.log.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one MusicInfo at a time on an android.media.MediaPlayer. load prepares the track's
 * musicUrl asynchronously; play before the track is prepared starts it once it is. Listeners get
 * event 6 when a track has played to its end.
 */
public class MediaPlayerWrapper implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {

    public static final int EVENT_COMPLETED = 6;

    private static final String TAG = "MediaPlayerWrapper";

    private MediaPlayer player;
    private MusicInfo music;
    private boolean prepared;
    private boolean playWhenPrepared;
    private float volume = 1f;

    private final List<MusicPlaybackListener> listeners = new CopyOnWriteArrayList<>();
    private final List<MusicPlayStateListener> stateListeners = new CopyOnWriteArrayList<>();

    public void addListener(MusicPlaybackListener l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(MusicPlaybackListener l) {
        listeners.remove(l);
    }

    public void addStateListener(MusicPlayStateListener l) {
        if (l != null && !stateListeners.contains(l)) {
            stateListeners.add(l);
        }
    }

    public synchronized void load(MusicInfo info) {
        reset();
        music = info;
        if (info == null || info.musicUrl == null || info.musicUrl.isEmpty()) {
            return;
        }
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setVolume(volume, volume);
            player.setDataSource(info.musicUrl);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.exception(TAG, 1, e, "load failed: ", info.musicUrl);
            reset();
        }
    }

    public synchronized void play() {
        if (player == null) {
            return;
        }
        if (prepared) {
            player.start();
        } else {
            playWhenPrepared = true;
        }
    }

    public synchronized void pause() {
        playWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void stop() {
        playWhenPrepared = false;
        if (player != null && prepared) {
            player.stop();
            prepared = false;
        }
    }

    public synchronized void release() {
        reset();
        listeners.clear();
        stateListeners.clear();
    }

    private void reset() {
        prepared = false;
        playWhenPrepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public synchronized int getPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public synchronized boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    public synchronized void setVolume(float level) {
        volume = level;
        if (player != null) {
            player.setVolume(level, level);
        }
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        prepared = true;
        if (music != null && music.seekTo > 0) {
            mp.seekTo(music.seekTo);
        }
        if (playWhenPrepared) {
            playWhenPrepared = false;
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != player) {
            return;
        }
        for (MusicPlaybackListener l : listeners) {
            l.onPlaybackEvent(EVENT_COMPLETED);
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(TAG, 1, "play error what=", what, ", extra=", extra);
        if (mp == player) {
            reset();
        }
        return true;
    }
}
