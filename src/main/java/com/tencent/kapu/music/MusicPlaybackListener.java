/*
 * Callback for integer playback event codes; KapuMusicPlayer acts on event 6.
 */
package com.tencent.kapu.music;

public interface MusicPlaybackListener {
    void onPlaybackEvent(int event);
}
