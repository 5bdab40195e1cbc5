package com.tencent.ijkplayer.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.ijkplayer.listener.PlayerCallback;

/**
 * Stand-in for the ijkplayer library's video view (the player library is not served): plays the
 * url with the system MediaPlayer on a SurfaceView, with a start, back and fullscreen button, and
 * reports prepared, start, completion and errors to the callback.
 */
public class StandardVideoPlayer extends FrameLayout {

    private final SurfaceView surface;
    private final View startButton;
    private final View backButton;
    private final View fullscreenButton;
    private MediaPlayer mediaPlayer;
    private String url;
    private boolean mute;
    private PlayerCallback callback;

    public StandardVideoPlayer(Context context) {
        super(context);
        surface = new SurfaceView(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        startButton = button(context, "▶", Gravity.CENTER, getResources().getIdentifier("start", "id", context.getPackageName()));
        backButton = button(context, "<", Gravity.TOP | Gravity.START, View.NO_ID);
        fullscreenButton = button(context, "[ ]", Gravity.BOTTOM | Gravity.END, View.NO_ID);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlay();
            }
        });
    }

    private TextView button(Context context, String text, int gravity, int id) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setId(id);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getFullscreenButton() {
        return fullscreenButton;
    }

    public void setHideLeftTime(boolean hide) {
    }

    public void setListVideo(boolean listVideo) {
    }

    public void setUp(String url, boolean mute, PlayerCallback callback) {
        this.url = url;
        this.mute = mute;
        this.callback = callback;
    }

    public void startPlay() {
        releaseVideo();
        if (url == null) {
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setDataSource(url);
            if (mute) {
                player.setVolume(0, 0);
            }
            SurfaceHolder holder = surface.getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                player.setDisplay(holder);
            }
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onPrepared(url);
                    }
                    mp.start();
                    startButton.setVisibility(GONE);
                    if (callback != null) {
                        callback.onStartPlay(url);
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onComplete(url);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (callback != null) {
                        callback.onError(url, what, extra);
                    }
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(url, e);
            }
        }
    }

    public void pauseVideo() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void releaseVideo() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
