package com.tencent.ijkplayer.listener;

/** Stand-in for the ijkplayer video library: a callback that overrides only what it needs. */
public class PlayerCallbackAdapter implements PlayerCallback {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
    }

    @Override
    public void onBuffering(String url, Object... objects) {
    }

    @Override
    public void onStartPlay(String url, Object... objects) {
    }

    @Override
    public void onError(String url, Object... objects) {
    }
}
