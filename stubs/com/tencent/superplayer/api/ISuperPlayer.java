/* Stand-in for the live video player SDK (a renderer, not served): it decodes nothing; a player opened on a url reports itself prepared and playing, so the app's player code runs. */
package com.tencent.superplayer.api;

import android.content.Context;

public interface ISuperPlayer {
    interface OnInfoListener {
        boolean onInfo(ISuperPlayer player, int what, long arg1, long arg2, Object extra);
    }

    interface OnErrorListener {
        boolean onError(ISuperPlayer player, int module, int errorType, int errorCode, String extraInfo);
    }

    interface OnVideoPreparedListener {
        void onVideoPrepared(ISuperPlayer player);
    }

    void setXYaxis(int mode);

    void setOnInfoListener(OnInfoListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnVideoPreparedListener(OnVideoPreparedListener listener);

    void openMediaPlayer(Context context, SuperPlayerVideoInfo videoInfo, long startPosition, SuperPlayerOption option);

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    boolean isPlaying();

    String getStreamDumpInfo();
}
