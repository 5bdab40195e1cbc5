package com.tencent.ijkplayer.builder;

import com.tencent.ijkplayer.listener.PlayerCallback;
import com.tencent.ijkplayer.video.StandardVideoPlayer;

/**
 * Stand-in for the ijkplayer video library: collects a player's options and hands them to the
 * player on build. Only the options the player stand-in acts on are kept.
 */
public class VideoOptionsBuilder {

    String url;
    String coverUrl;
    int playPosition;
    boolean autoFullscreen;
    PlayerCallback callback;
    boolean looping;

    public VideoOptionsBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public VideoOptionsBuilder setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
        return this;
    }

    public VideoOptionsBuilder setPlayPosition(int position) {
        this.playPosition = position;
        return this;
    }

    public VideoOptionsBuilder setAutoFullscreen(boolean autoFullscreen) {
        this.autoFullscreen = autoFullscreen;
        return this;
    }

    public VideoOptionsBuilder setVideoCallback(PlayerCallback callback) {
        this.callback = callback;
        return this;
    }

    public VideoOptionsBuilder setLockLand(boolean lockLand) {
        return this;
    }

    public VideoOptionsBuilder setShowFullAnimation(boolean show) {
        return this;
    }

    public VideoOptionsBuilder setNeedLockFull(boolean need) {
        return this;
    }

    public VideoOptionsBuilder setRotateViewAuto(boolean auto) {
        return this;
    }

    public VideoOptionsBuilder setTouchGestureEnabled(boolean enabled) {
        return this;
    }

    public VideoOptionsBuilder setAutoFullscreenBySize(boolean bySize) {
        return this;
    }

    public VideoOptionsBuilder setShowDragProgress(boolean show) {
        return this;
    }

    public VideoOptionsBuilder setCacheWithPlay(boolean cache) {
        return this;
    }

    public VideoOptionsBuilder setShowPauseCover(boolean show) {
        return this;
    }

    public VideoOptionsBuilder setNeedShowWifiTip(boolean show) {
        return this;
    }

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

    /**
     * This stub drops the value, so the sound follows PlayerManager's muted flag alone, which the
     * player reads once the video is prepared.
     */
    public VideoOptionsBuilder setMute(boolean value) {
        return this;
    }

    public VideoOptionsBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public void build(StandardVideoPlayer player) {
        player.setLooping(looping);
        player.setUp(url, coverUrl, playPosition, autoFullscreen, callback);
    }
}
