package com.tencent.ijkplayer.listener;

/** Stand-in for the ijkplayer video library (a renderer, not rebuilt): player events. */
public interface PlayerCallback {

    void onPrepared(String url, Object... objects);

    void onEnterFullscreen(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);

    void onAutoComplete(String url, Object... objects);

    void onBuffering(String url, Object... objects);

    void onStartPlay(String url, Object... objects);

    void onError(String url, Object... objects);
}
