/*
 * Plays a video URL in a StandardVideoPlayer and maps the player's callbacks onto the
 * ObservableMedia listeners: prepared signals start, auto-complete signals stop, and an error
 * signals finish. createView must run before load, which throws otherwise. pause pauses playback
 * and hides the start button, and release frees the player's video.
 */
package com.tencent.kapu.fragment.media;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.tencent.ijkplayer.builder.VideoOptionsBuilder;
import com.tencent.ijkplayer.listener.PlayerCallbackAdapter;
import com.tencent.ijkplayer.video.StandardVideoPlayer;
import com.tencent.kapu.R;

public class VideoMedia extends ObservableMedia {
    private StandardVideoPlayer player;
    /**
     * Looked up by R.id.start inside the player's own layout; pause checks it for null before use.
     */
    private View startButton;


    @Override
    public View createView(Context context) {
         player = new StandardVideoPlayer(context);
        startButton = player.findViewById(R.id.start);

        return player;
    }

    @Override
    public void load(String url, int seconds) {
        if (player == null) {
            throw new IllegalStateException("createView has not been called!!!");
        }

        if (TextUtils.isEmpty(url)){
            return;
        }
        // The back button is hidden here and the fullscreen button on each play start, so the
        // player shows neither control.
        if (player.getBackButton() != null) {
            player.getBackButton().setVisibility(View.GONE);
        }
        player.setHideLeftTime(true);
        player.setListVideo(true);
        // build(player) applies these options and the callback to the player, so it must run
        // before startPlay. The seconds argument plays no part, because stop follows the end of
        // playback.
        new VideoOptionsBuilder()
                .setForcePlay(true)
                .setChangeCodec(true)
                .setBufferingEnable(false)
                .setAccurateSeek(true)
                .setDelayHighScreen(false)
                .setSurfaceView(true)
                .setUrl(url)
                .setNetCheck(4)
                .setMute(false)
                .setVideoCallback(new PlayerCallbackAdapter() {

                    @Override
                    public void onPrepared(String s, Object... objects) {
                        super.onPrepared(s, objects);
                        // Start is signalled when the player is prepared, before onStartPlay
                        // fires.
                        notifyStart();
                    }

                    @Override
                    public void onBuffering(String s, Object... objects) {
                        super.onBuffering(s, objects);
                    }

                    @Override
                    public void onStartPlay(String s, Object... objects) {
                        super.onStartPlay(s, objects);
                        if (player.getFullscreenButton() != null) {
                            player.getFullscreenButton().setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAutoComplete(String s, Object... objects) {
                        super.onAutoComplete(s, objects);
                        notifyStop();
                    }

                    @Override
                    public void onError(String s, Object... objects) {
                        super.onError(s, objects);
                        // An error ends the item with finish rather than stop, as load failures do
                        // in the image and GIF media.
                        notifyFinish();
                    }
                })
                .build(player);

        player.startPlay();
    }

    @Override
    public void pause() {
        if (player == null) {
            return;
        }

        // The start button is hidden after pausing, so a paused item shows no play control.
        player.onVideoPause();
        if (startButton != null) {
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void release() {
        if (player == null) {
            return;
        }

        player.releaseVideo();
    }
}
