package com.tencent.ijkplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.ijkplayer.PlayerManager;
import com.tencent.ijkplayer.listener.PlayerCallback;
import com.tencent.ijkplayer.utils.PlayerController;

import java.io.IOException;

/**
 * Stand-in for the ijkplayer video library's player view (a renderer, not rebuilt): plays the url
 * with Android's MediaPlayer on a SurfaceView, fills the window when asked to, and reports prepared,
 * fullscreen, completion and errors to the callback. In fullscreen its id is the app's "full_id".
 */
public class StandardVideoPlayer extends FrameLayout implements PlayerCallback {

    private final SurfacePlayer video;
    private String url;
    private PlayerCallback callback;
    private boolean fullscreen;
    private int position;
    private boolean looping;
    private int state = STATE_NORMAL;
    private ViewGroup normalParent;
    private ViewGroup.LayoutParams normalParams;
    private int normalIndex;
    private int normalId;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    public StandardVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new SurfacePlayer(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * This stub ignores coverUrl and shows no cover image. The player starts at once: playback
     * waits for the surface, and a seek to playPosition is kept until the video is prepared.
     */
    public void setUp(String url, String coverUrl, int playPosition, boolean autoFullscreen, PlayerCallback callback) {
        this.url = url;
        this.callback = callback;
        this.position = playPosition;
        PlayerManager.getInstance().setListener(this);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                float volume = PlayerManager.getInstance().isMuted() ? 0f : 1f;
                mp.setVolume(volume, volume);
                mp.setLooping(looping);
                setState(STATE_PLAYING);
                StandardVideoPlayer.this.onPrepared(StandardVideoPlayer.this.url);
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETE);
                onAutoComplete(StandardVideoPlayer.this.url);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                StandardVideoPlayer.this.onError(StandardVideoPlayer.this.url, what, extra);
                return true;
            }
        });
        setState(STATE_PREPARING);
        video.setVideoURI(Uri.parse(url));
        video.seekTo(playPosition);
        video.start();
        onStartPlay(url);
        if (autoFullscreen) {
            startFullscreen();
        }
    }

    /** Fills the activity's content with the player; quitFullscreen puts it back in its place. */
    public void startFullscreen() {
        fullscreen = true;
        normalId = getId();
        ViewGroup content = getContext() instanceof Activity
                ? (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content) : null;
        // The view moves only when the context is an Activity and the view is not already in its
        // content. Otherwise fullscreen is still set to true and the callback is still told.
        if (content != null && getParent() instanceof ViewGroup && getParent() != content) {
            normalParent = (ViewGroup) getParent();
            normalIndex = normalParent.indexOfChild(this);
            normalParams = getLayoutParams();
            moveTo(content, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // This stub changes the id only when the app defines "full_id". When it doesn't,
        // getIdentifier gives 0 and the id stays as it was.
        int fullId = getResources().getIdentifier("full_id", "id", getContext().getPackageName());
        if (fullId != 0) {
            setId(fullId);
        }
        onEnterFullscreen(url);
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * This stub ignores every argument and only asks for a new layout.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, PlayerController controller,
                                       boolean actionBar, boolean statusBar) {
        requestLayout();
    }

    /**
     * This stub ignores activity and statusBar. It only lays the view out again while fullscreen
     * is true.
     */
    public void resumeFullscreen(Activity activity, boolean statusBar) {
        if (fullscreen) {
            requestLayout();
        }
    }

    public void onVideoPause() {
        position = video.getCurrentPosition();
        video.pause();
        setState(STATE_PAUSE);
    }

    public void onVideoResume() {
        if (url != null && !video.isPlaying()) {
            video.seekTo(position);
            video.start();
        }
    }

    public void releaseVideo() {
        video.stopPlayback();
        setState(STATE_NORMAL);
        if (PlayerManager.getInstance().getListener() == this) {
            PlayerManager.getInstance().setListener(null);
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getCurrentState() {
        return state;
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_PREPARING:
                changeUiToPreparingShow();
                break;
            case STATE_PLAYING:
                changeUiToPlayingShow();
                break;
            case STATE_PAUSE:
                changeUiToPauseShow();
                break;
            case STATE_COMPLETE:
                changeUiToCompleteShow();
                break;
            case STATE_ERROR:
                changeUiToError();
                break;
            default:
                changeUiToNormal();
                break;
        }
    }

    /** The player's look in each state; subclasses change their own controls here. */
    protected void changeUiToNormal() {
    }

    protected void changeUiToPreparingShow() {
    }

    protected void changeUiToPlayingShow() {
    }

    /**
     * Of the UI hooks, setState never reaches this one. Only onBuffering calls it.
     */
    protected void changeUiToPlayingBufferingShow() {
    }

    protected void changeUiToPauseShow() {
    }

    protected void changeUiToCompleteShow() {
    }

    protected void changeUiToError() {
    }

    /** Leaves fullscreen, as the player's back control does. */
    public void quitFullscreen() {
        fullscreen = false;
        if (normalParent != null) {
            setId(normalId);
            moveTo(normalParent, normalIndex, normalParams);
            normalParent = null;
        }
        onQuitFullscreen(url);
    }

    private void moveTo(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
        int at = video.getCurrentPosition();
        boolean playing = video.isPlaying();
        ((ViewGroup) getParent()).removeView(this);
        parent.addView(this, index, params);
        video.seekTo(at);
        if (playing) {
            video.start();
        }
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        if (callback != null) {
            callback.onPrepared(url, objects);
        }
    }

    @Override
    public void onEnterFullscreen(String url, Object... objects) {
        if (callback != null) {
            callback.onEnterFullscreen(url, objects);
        }
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
        if (callback != null) {
            callback.onQuitFullscreen(url, objects);
        }
    }

    @Override
    public void onAutoComplete(String url, Object... objects) {
        if (callback != null) {
            callback.onAutoComplete(url, objects);
        }
    }

    /** The stand-in draws no controls of its own: no back or fullscreen button. */
    public View getBackButton() {
        return null;
    }

    public View getFullscreenButton() {
        return null;
    }

    /**
     * This does nothing in this stub.
     */
    public void setHideLeftTime(boolean hide) {
    }

    /**
     * This does nothing in this stub.
     */
    public void setListVideo(boolean listVideo) {
    }

    /** Starts (or restarts) playing the url set up last. */
    public void startPlay() {
        if (url != null && !video.isPlaying()) {
            video.start();
            setState(STATE_PLAYING);
            onStartPlay(url);
        }
    }

    @Override
    public void onBuffering(String url, Object... objects) {
        changeUiToPlayingBufferingShow();
        if (callback != null) {
            callback.onBuffering(url, objects);
        }
    }

    @Override
    public void onStartPlay(String url, Object... objects) {
        if (callback != null) {
            callback.onStartPlay(url, objects);
        }
    }

    @Override
    public void onError(String url, Object... objects) {
        if (callback != null) {
            callback.onError(url, objects);
        }
    }

    /**
     * Android's MediaPlayer on a SurfaceView, as a VideoView plays: the url opens once the window
     * gives the surface, and a start or seek asked before prepared waits for it.
     */
    private static class SurfacePlayer extends SurfaceView implements SurfaceHolder.Callback {
        private MediaPlayer player;
        private SurfaceHolder holder;
        private Uri uri;
        private boolean prepared;
        private boolean playWanted;
        private int seekWanted;
        private MediaPlayer.OnPreparedListener preparedListener;
        private MediaPlayer.OnCompletionListener completionListener;
        private MediaPlayer.OnErrorListener errorListener;

        SurfacePlayer(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
            preparedListener = listener;
        }

        void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            completionListener = listener;
        }

        void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            errorListener = listener;
        }

        void setVideoURI(Uri uri) {
            this.uri = uri;
            seekWanted = 0;
            open();
        }

        private void open() {
            release();
            if (uri == null || holder == null) {
                return;
            }
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(mp);
                    }
                    if (seekWanted > 0) {
                        seekTo(seekWanted);
                    }
                    if (playWanted) {
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playWanted = false;
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    playWanted = false;
                    return errorListener != null && errorListener.onError(mp, what, extra);
                }
            });
            try {
                player.setDataSource(getContext(), uri);
                player.setDisplay(holder);
                player.prepareAsync();
            } catch (IOException | RuntimeException e) {
                if (errorListener != null) {
                    errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }

        private void release() {
            if (player != null) {
                player.release();
                player = null;
            }
            prepared = false;
        }

        void start() {
            playWanted = true;
            if (prepared) {
                player.start();
            }
        }

        void pause() {
            playWanted = false;
            if (isPlaying()) {
                player.pause();
            }
        }

        void seekTo(int msec) {
            if (prepared) {
                player.seekTo(msec);
                seekWanted = 0;
            } else {
                seekWanted = msec;
            }
        }

        boolean isPlaying() {
            return prepared && player.isPlaying();
        }

        int getCurrentPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        void stopPlayback() {
            playWanted = false;
            release();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            this.holder = holder;
            open();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            this.holder = null;
            release();
        }
    }
}
