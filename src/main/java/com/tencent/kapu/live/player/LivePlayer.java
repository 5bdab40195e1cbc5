/*
 * Plays one live stream inside a view container through the SuperPlayer SDK. The constructor first
 * sets up the SDK and sends its log output to the app Logger. It then creates a video view, adds
 * it full-size to the container's video layout, and registers this object for prepared, info and
 * error callbacks. play resets the player and opens either an FLV or an HLS URL as a live source.
 * Playback begins only when the player reports prepared: onVideoPrepared starts it and tells the
 * PlayerCallback, while pause and resume do nothing until play has opened a stream.
 */
package com.tencent.kapu.live.player;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.live.info.LiveStream;
import com.tencent.superplayer.api.ISuperPlayer;
import com.tencent.superplayer.api.SuperPlayerFactory;
import com.tencent.superplayer.api.SuperPlayerOption;
import com.tencent.superplayer.api.SuperPlayerSDKMgr;
import com.tencent.superplayer.api.SuperPlayerVideoInfo;
import com.tencent.superplayer.view.ISPlayerVideoView;

import java.util.List;

/**
 * The three listener methods at the bottom are this object's own callbacks, registered on
 * the player in setupPlayer.
 */
public class LivePlayer implements ISuperPlayer.OnInfoListener, ISuperPlayer.OnErrorListener, ISuperPlayer.OnVideoPreparedListener {

    private static final String TAG = "liveR_player";
    private ViewGroup container;
    /**
     * Set to true only in onVideoPrepared; nothing in this class sets it back to false.
     */
    private boolean started = false;
    /**
     * Set to true by play as soon as a source is opened, before the prepared callback arrives.
     * pause and resume use it so they do nothing before the first play.
     */
    private boolean playing = false;

    private ISuperPlayer player;
    private PlayerCallback listener;
    private ViewGroup videoLayout;
    private ISPlayerVideoView videoView;

    public LivePlayer(ViewGroup container, PlayerCallback callback) {
        this.container = container;
        this.listener = callback;
        initLogging();
        setupPlayer(container);
    }

    private void setupPlayer(ViewGroup container) {
        // The container must hold a child with id live_video_layout; the player's view is added
        // into that child, not into the container itself.
        videoLayout = (ViewGroup) container.findViewById(R.id.live_video_layout);
        videoView = SuperPlayerFactory.createPlayerVideoView(BaseApplication.getContext());
        player = SuperPlayerFactory.createMediaPlayer(BaseApplication.getContext(), 1, videoView);
        RelativeLayout.LayoutParams videoLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The SDK's video view is an Android View. MATCH_PARENT makes it fill videoLayout.
        videoLayout.addView((View) videoView, videoLP);
        player.setXYaxis(2);
        player.setOnVideoPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
    }

    private void initLogging() {
        // SDK logs go to a "tmproot" folder at the root of external storage.
        final String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tmproot";
        SuperPlayerSDKMgr.initSDK(BaseApplication.getContext(), 6960303, logPath);

        // Each SDK log level goes to the matching Logger call under a "livePlay_" tag prefix.
        // Verbose and debug output is forwarded only when debug logging is on, and every method
        // returns 0.
        SuperPlayerSDKMgr.setOnLogListener(new SuperPlayerSDKMgr.ILogListener() {
            @Override
            public int v(String tag, String msg) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("livePlay_" + tag, 2, msg);
                }
                return 0;
            }

            @Override
            public int d(String tag, String msg) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug("livePlay_" + tag, 2, msg);
                }
                return 0;
            }


            @Override
            public int i(String tag, String msg) {
                Logger.info("livePlay_" + tag, 2, msg);
                return 0;
            }

            @Override
            public int w(String tag, String msg) {
                Logger.warn("livePlay_" + tag, 2, msg);
                return 0;
            }

            @Override
            public int e(String tag, String msg) {
                Logger.error("livePlay_" + tag, 2, msg);
                return 0;
            }
        });
    }

    public void play(LiveStream streamInfo) {
        if (streamInfo == null) {
            Logger.error(TAG, 1, "playLive error none stream");
            return;
        }

        Logger.info(TAG, 1, "playLive streamInfo:" + streamInfo.toString());

        // Resetting before opening means a second play call replaces the current stream instead of
        // adding to it.
        player.reset();

        SuperPlayerVideoInfo videoInfo;
        String flvUrl = getFlvUrl(streamInfo);
        // The FLV address is preferred; hls_url is used only when getFlvUrl returns null or an
        // empty string.
        if (!TextUtils.isEmpty(flvUrl)) {
            videoInfo = SuperPlayerFactory.createVideoInfoForUrl(flvUrl, 202, "");
        } else {
            videoInfo = SuperPlayerFactory.createVideoInfoForUrl(streamInfo.hls_url, 201, "");
        }

        SuperPlayerOption options = SuperPlayerOption.obtain();
        options.isLive = true;
        options.loop = false;
        options.enableHardwareDecode = true;

        player.openMediaPlayer(BaseApplication.getContext(), videoInfo, System.currentTimeMillis(), options);
        // This is set before the stream is prepared, so pause and resume can reach the player
        // while it is still preparing.
        playing = true;
    }

    /**
     * Returns flv_url unchanged unless it is non-empty and contains "egame". In that case it
     * appends "&xresid=", then the first path segment containing ".flv" cut at its first dot, then
     * "_h265" if the URL contains "flv265", otherwise "_h264". Example: a segment "abc.flv" with
     * no flv265 gives the URL plus "&xresid=abc_h264". If no segment matches, id stays empty,
     * indexOf returns -1 and substring throws; the exception is logged and the unchanged URL is
     * returned.
     */
    private String getFlvUrl(LiveStream stream) {
        String retUrl = stream.flv_url;
        if (!TextUtils.isEmpty(retUrl) && retUrl.contains("egame")) {
            try {
                String format = "_h264";
                if (retUrl.contains("flv265")) {
                    format = "_h265";
                }
                String id = "";
                Uri uri = Uri.parse(retUrl);
                List<String> pathList = uri.getPathSegments();      // 得到路径队列
                int length = pathList.size();
                for (int i = 0; i < length; i++) {
                    if (pathList.get(i).contains(".flv")) {
                        id = pathList.get(i);
                        break;
                    }
                }
                int pos = id.indexOf(".");
                String stream_key = id.substring(0, pos);
                String streamUrl = retUrl + "&xresid=" + stream_key + format;
                return streamUrl;
            } catch (Exception e) {
                Logger.error(TAG, 1, "getFlvUrl e", e);
            }
            return retUrl;
        } else {
            Logger.debug(TAG, 1, "getFlvUrl return now");
            return retUrl;
        }
    }

    public void resume() {
        if (player != null && playing) {
            player.start();
        }
    }

    public void pause() {
        if (player != null && playing) {
            player.pause();
        }
    }

    /**
     * Asks the player for its live state instead of reading the started or playing flags.
     */
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
        }
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean onInfo(ISuperPlayer iMediaPlayer, int i, long l, long l1, Object o) {
        Logger.info(TAG, 1, "wgs player onInfo, what=" + i + ", arg1=" + l + ", arg2=" + l1 + ", extra:" + o);
        return false;
    }

    @Override
    public boolean onError(ISuperPlayer iMediaPlayer, int module, int errorType, int errorCode, String extraInfo) {
        Logger.error(TAG, 1, "wgs onError: module = " + module + ", errorType = " + errorType + ", errorCode = " + errorCode + ", extraInfo = " + extraInfo);
        if (listener != null) {
            listener.onPlayError(errorCode);
        }
        return false;
    }

    @Override
    public void onVideoPrepared(ISuperPlayer videoPlayer) {
        started = true;
        player.start();
        Logger.info(TAG, 1, "onVideoStart() streamDumpInfo = " + player.getStreamDumpInfo());
        if (listener != null) {
            listener.onPlayStart();
        }
    }

    /**
     * Of these four methods, this class calls only onPlayStart and onPlayError.
     */
    public interface PlayerCallback {
        void onPlayStart();

        void onPlayError(int errorCode);

        void onPlayBuffering();

        void onPlayEnd();
    }
}
