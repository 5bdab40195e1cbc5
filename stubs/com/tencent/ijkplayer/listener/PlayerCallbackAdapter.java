package com.tencent.ijkplayer.listener;

/** Stand-in for the ijkplayer library: a PlayerCallback that ignores every event. */
public class PlayerCallbackAdapter implements PlayerCallback {
    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onBuffering(String url, Object... objects) {
    }

    @Override
    public void onStartPlay(String url, Object... objects) {
    }

    @Override
    public void onComplete(String url, Object... objects) {
    }

    @Override
    public void onError(String url, Object... objects) {
    }
}
