package com.tencent.ijkplayer.listener;

/** Stand-in for the ijkplayer library's playback events (url, extra values). */
public interface PlayerCallback {
    void onPrepared(String url, Object... objects);

    void onBuffering(String url, Object... objects);

    void onStartPlay(String url, Object... objects);

    void onComplete(String url, Object... objects);

    void onError(String url, Object... objects);
}
