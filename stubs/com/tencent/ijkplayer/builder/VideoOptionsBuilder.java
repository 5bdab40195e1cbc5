package com.tencent.ijkplayer.builder;

import com.tencent.ijkplayer.listener.PlayerCallback;
import com.tencent.ijkplayer.video.StandardVideoPlayer;

/**
 * Stand-in for the ijkplayer library's option builder: the url, mute flag and callback reach the
 * player; the decoder tuning options of the library have no effect here.
 */
public class VideoOptionsBuilder {
    private String url;
    private boolean mute;
    private PlayerCallback callback;

    public VideoOptionsBuilder setForcePlay(boolean value) {
        return this;
    }

    public VideoOptionsBuilder setChangeCodec(boolean value) {
        return this;
    }

    public VideoOptionsBuilder setBufferingEnable(boolean value) {
        return this;
    }

    public VideoOptionsBuilder setAccurateSeek(boolean value) {
        return this;
    }

    public VideoOptionsBuilder setDelayHighScreen(boolean value) {
        return this;
    }

    public VideoOptionsBuilder setSurfaceView(boolean value) {
        return this;
    }

    public VideoOptionsBuilder setNetCheck(int value) {
        return this;
    }

    public VideoOptionsBuilder setVideoUrl(String url) {
        this.url = url;
        return this;
    }

    public VideoOptionsBuilder setMute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public VideoOptionsBuilder setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void build(StandardVideoPlayer player) {
        player.setUp(url, mute, callback);
    }
}
