/*
 * An ImageView that plays a frame sequence. load decodes frame files on a background thread,
 * downloading and unzipping them first when the folder is empty. The frame list is then swapped in
 * on the UI thread. Playback is a self-reposting Runnable that shows one frame per frameDelay, and
 * at the end either stops or wraps when looping is on. frames, frameIndex and playing are shared
 * by that runnable, play, reset and load's callback.
 */
package com.tencent.kapu.feeds.view.zipframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.common.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the frames of a zip frame animation at a given rate. The frames are read from localPath,
 * and fetched from url first when that folder holds none.
 */
public class FrameGifView extends ImageView {
    private List<Bitmap> frames = new ArrayList<>();
    private int frameIndex;
    /**
     * 33 ms, about 30 frames a second, until load sets it from fps.
     */
    private long frameDelay = 33;
    private boolean playLoop;
    private boolean playing;

    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            // Playback stopped or nothing loaded: nothing is posted again, so the chain ends here.
            if (!playing || frames.isEmpty()) {
                return;
            }
            // frameIndex names the next frame; past the last one, playback either stops with the
            // last frame still shown or wraps to 0.
            if (frameIndex >= frames.size()) {
                if (!playLoop) {
                    playing = false;
                    return;
                }
                frameIndex = 0;
            }
            // Post-increment shows frame n and readies n+1 for the next tick.
            setImageBitmap(frames.get(frameIndex++));
            postDelayed(this, frameDelay);
        }
    };

    public FrameGifView(Context context) {
        super(context);
    }

    public FrameGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayLoop(boolean loop) {
        playLoop = loop;
    }

    /** Loads the animation named name at fps frames a second; autoPlay starts it once loaded. */
    public void load(int fps, final String url, String name, final String localPath, final boolean autoPlay) {
        // Integer division: fps 30 gives 33 ms, and fps 0 or below counts as 1, giving 1000 ms.
        frameDelay = 1000 / Math.max(1, fps);
        setContentDescription(name);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<String> paths = ZipFrameUtil.listFrames(localPath);
                // Downloads only when the folder holds no frames; if the download fails, paths
                // stays empty and no frames load.
                if (paths.isEmpty() && url != null && ZipFrameUtil.downloadAndUnzip(url, localPath)) {
                    paths = ZipFrameUtil.listFrames(localPath);
                }
                final List<Bitmap> bitmaps = new ArrayList<>();
                for (String path : paths) {
                    // Files that fail to decode are skipped, so there can be fewer frames than
                    // files.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }
                }
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The whole list is replaced on the UI thread, where the frame runnable
                        // runs, and reset starts it again from frame 0.
                        frames = bitmaps;
                        reset();
                        if (autoPlay) {
                            play();
                        }
                    }
                });
            }
        });
    }

    public void play() {
        // Removing a pending callback first keeps two nextFrame chains from running at once at
        // double speed when play is called again.
        removeCallbacks(nextFrame);
        playing = true;
        // Run directly so the current frame shows now rather than after one delay.
        nextFrame.run();
    }

    /** Goes back to the first frame; a playing animation goes on from there. */
    public void reset() {
        frameIndex = 0;
        if (!frames.isEmpty()) {
            setImageBitmap(frames.get(0));
        }
    }
}
