/*
 * Plays a video file path with MediaPlayer onto this view's surface texture and scales the picture
 * by a mode. Playback needs both a path and an available surface. setVideoPath and the
 * surface-available callback both call startPlayback, so whichever comes last starts it. The
 * player starts itself once prepared, and its size reports drive updateTransform. It is stopped
 * and released when the surface is destroyed. A first-frame listener is told once, on the first
 * texture update, or at once if it is registered after that.
 */
package com.tencent.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.tencent.common.log.Logger;

import java.io.IOException;

public class VideoTextureView extends TextureView {

    private static final String TAG = "VideoTextureView";

    private int videoWidth, videoHeight;

    private MediaPlayer mediaPlayer;

    private String videoPath;

    private int videoMode;

    private boolean looping;

    private MediaPlayer.OnCompletionListener completionListener;

    private OnFirstFrameDrawnListener firstFrameListener;

    /**
     * Set on the first texture update and not cleared anywhere in this class.
     */
    private boolean firstFrameDrawn;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * Reads sizes from the kept player, which is the only player given this listener by
     * startPlayback.
     */
    MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoHeight = mediaPlayer.getVideoHeight();
            videoWidth = mediaPlayer.getVideoWidth();
            updateTransform();
        }
    };

    /**
     * Looping is read when preparation finishes, so a later setLooping only applies to the next
     * startPlayback.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(looping);
            mp.start();
        }
    };

    public void setVideoPath(String path) throws IOException {
        this.videoPath = path;
        startPlayback();
    }

    private void startPlayback() throws IOException {
        if (isAvailable() && !TextUtils.isEmpty(videoPath)) {
            // Any previous player is released first, so each new path replaces the playback.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Listeners are attached before prepareAsync so the prepared callback can't be missed.
            // The completion listener is read here, so setting it later only affects the next
            // start.
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.setDataSource(videoPath);
                mediaPlayer.setSurface(new Surface(getSurfaceTexture()));
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                mediaPlayer = null;
                Logger.log(TAG, 2, e);
                // Precise rethrow: only IOException or unchecked exceptions can leave here, which
                // matches the throws clause.
                throw e;
            }
        }
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    /**
     * 视频的缩放模式。 1：等比缩放，视频完整显示在View内，上下或左右可能有黑边。
     * 2：居中剪切，等比缩放直到填满View，上下或左右会有被裁剪的部分。
     * 其他值：不做变换。
     */
    public void setVideoMode(int i) {
        videoMode = i;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    private SurfaceTextureListener surfaceTextureListener = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            try {
                startPlayback();
            } catch (Exception e) {
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            updateTransform();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (!firstFrameDrawn) {
                firstFrameDrawn = true;
                if (firstFrameListener != null) {
                    firstFrameListener.onFirstFrameDrawn();
                }
            }
        }
    };

    /**
     * The mode is read here on each size change, so setVideoMode alone does not re-apply it.
     */
    private void updateTransform() {
        if (videoMode == 1) {
            applyFitCenter();
        } else if (videoMode == 2) {
            applyCenterCrop();
        } else {
            setTransform(new Matrix());
        }
    }

    /**
     * TextureView stretches frames to fill the view. preScale shrinks them back to the video's own
     * size, preTranslate centres that, and postScale about the view centre applies the smaller
     * ratio. For example, a 1080x1920 view with 1920x1080 video has scaleX 0.5625 and scaleY about
     * 1.78, so 0.5625 gives a 1080x608 picture with bars above and below.
     */
    private void applyFitCenter() {

        float scaleX = ((float) getWidth()) / videoWidth;
        float scaleY = ((float) getHeight()) / videoHeight;
        final Matrix matrix = new Matrix();
        matrix.preTranslate((getWidth() - videoWidth)/2, (getHeight() - videoHeight)/2);
        matrix.preScale(videoWidth / (float) getWidth(), videoHeight/ (float) getHeight());
        if (scaleX >= scaleY) {
            matrix.postScale(scaleY, scaleY, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(scaleX, scaleX, getWidth() / 2, getHeight() / 2);
        }
        setTransform(matrix);
        postInvalidate();
    }

    /**
     * Same base transform, but with the larger ratio. In the same example, 1.78 gives about
     * 3413x1920, and the sides are cropped.
     */
    private void applyCenterCrop() {

        float scaleX = ((float) getWidth()) / videoWidth;
        float scaleY = ((float) getHeight()) / videoHeight;
        final Matrix matrix = new Matrix();
        float scale = Math.max(scaleX, scaleY);

        matrix.preTranslate((getWidth() - videoWidth)/2, (getHeight() - videoHeight)/2);
        matrix.preScale(videoWidth / (float) getWidth(), videoHeight/ (float) getHeight());
        matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);

        setTransform(matrix);
        postInvalidate();
    }

    /**
     * Registering after the first frame fires the listener at once. Passing the same listener
     * again does nothing.
     */
    public void setOnFirstFrameDrawnListener(OnFirstFrameDrawnListener listener) {
        if (firstFrameListener != listener) {
            firstFrameListener = listener;
            if (firstFrameDrawn && firstFrameListener != null) {
                firstFrameListener.onFirstFrameDrawn();
            }
        }
    }

    public interface OnFirstFrameDrawnListener {
        void onFirstFrameDrawn();
    }
}
