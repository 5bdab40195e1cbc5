/* Stand-in for the live video player SDK (a renderer, not served): it decodes nothing; a player opened on a url reports itself prepared and playing, so the app's player code runs. */
package com.tencent.superplayer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.superplayer.view.ISPlayerVideoView;
import com.tencent.superplayer.view.SPlayerVideoView;

public class SuperPlayerFactory {
    public static ISPlayerVideoView createPlayerVideoView(Context context) {
        return new SPlayerVideoView(context);
    }

    public static SuperPlayerVideoInfo createVideoInfoForUrl(String url, int format, String vid) {
        return new SuperPlayerVideoInfo(url, format, vid);
    }

    public static ISuperPlayer createMediaPlayer(Context context, int sceneId, ISPlayerVideoView view) {
        // The context, sceneId and view are ignored, and the player never draws into the view.
        return new StandInPlayer();
    }

    static class StandInPlayer implements ISuperPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnInfoListener infoListener;
        private OnErrorListener errorListener;
        private OnVideoPreparedListener preparedListener;
        private SuperPlayerVideoInfo videoInfo;
        private boolean playing;

        /**
         * The mode is ignored because nothing is drawn.
         */
        @Override
        public void setXYaxis(int mode) {
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
            infoListener = listener;
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            errorListener = listener;
        }

        @Override
        public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
            preparedListener = listener;
        }

        @Override
        public void openMediaPlayer(Context context, final SuperPlayerVideoInfo info, long startPosition, SuperPlayerOption option) {
            // startPosition and option are ignored. The prepared or error callback is posted to
            // the main looper rather than called here, and an empty url gives an error with fixed
            // codes.
            videoInfo = info;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (info == null || TextUtils.isEmpty(info.url)) {
                        if (errorListener != null) {
                            errorListener.onError(StandInPlayer.this, 1, 1, -1, "no url");
                        }
                    } else if (preparedListener != null) {
                        preparedListener.onVideoPrepared(StandInPlayer.this);
                    }
                }
            });
        }

        @Override
        public void start() {
            // Nothing plays here. The flag goes true once a video info has been opened, and no
            // info callback is ever sent.
            playing = videoInfo != null;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public void stop() {
            playing = false;
        }

        @Override
        public void reset() {
            playing = false;
            videoInfo = null;
        }

        @Override
        public void release() {
            reset();
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public String getStreamDumpInfo() {
            return videoInfo == null ? "" : "url=" + videoInfo.url + ",format=" + videoInfo.format;
        }
    }
}
