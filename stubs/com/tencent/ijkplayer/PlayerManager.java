package com.tencent.ijkplayer;

import com.tencent.ijkplayer.listener.PlayerCallback;

/** Stand-in for the ijkplayer video library: the one player in use and the sound switch. */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    private PlayerCallback listener;
    private boolean muted;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    public PlayerCallback getListener() {
        return listener;
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
