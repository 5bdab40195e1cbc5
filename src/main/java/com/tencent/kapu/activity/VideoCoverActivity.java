/*
 * Lets the user pick a cover frame for a video. It plays the video named in the intent in a small
 * centered box, lets the seek bar scrub through it, and on Done grabs the frame at the seek bar's
 * position, saves it as a JPEG and returns the cover and video paths as the activity result.
 * Playback setup needs two events that may arrive in either order: the player's prepared callback,
 * which sets duration, and surface creation. Both call initSurfaceView, which proceeds only once
 * both conditions hold and runs once per surface lifetime. Seek bar thumbnails come from the
 * shared CreateWorksActivity.coverFrames list, re-read on a broadcast, and frame extraction runs
 * on a background thread that reports back through a Handler.
 */
package com.tencent.kapu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tencent.common.log.Logger;
import com.tencent.util.DisplayUtil;
import com.tencent.util.BitmapUtils;
import com.tencent.util.FileUtils;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.player.PlayerController;
import com.tencent.kapu.activity.photo.player.VideoPlayer;
import com.tencent.kapu.view.VideoFrameSeekBar;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@QAPMInstrumented
public class VideoCoverActivity extends BaseActivity implements View.OnClickListener {
    protected final String TAG = VideoCoverActivity.class.getSimpleName();
    protected SurfaceView surfaceView;
    protected View mask;
    protected VideoFrameSeekBar seekBar;
    /**
     * Created with the activity, so it exists before initVideo attaches the listeners and
     * initViews calls init().
     */
    protected PlayerController player = new PlayerController();
    /**
     * Stays 0 until the player reports prepared, and is reset to 0 on release; hasDuration() gates
     * seeking and surface setup on it.
     */
    protected int duration = 0;
    protected String videoPath;

    /**
     * Size of the SurfaceView captured once at first layout. resizeSurfaceView treats it as the
     * window that the video box is centered in.
     */
    protected int surfaceWidth;
    protected int surfaceHeight;

    /**
     * Set once initSurfaceView has attached the display, so a second caller (prepared or
     * surfaceCreated) returns early. releasePlayer clears it so a recreated surface is set up
     * again.
     */
    protected boolean surfaceInited = false;

    protected final int MODE_PREVIEW = 1;
    protected final int MODE_SAVE_COVER = 2;

    protected final boolean autoPlay = false;

    protected final int MAX_THUMB_SIZE = 200;//小窗口状态时的缩略图大小

    /**
     * A single worker thread, so extractFrame requests run one at a time in submission order.
     */
    protected ExecutorService frameExecutor = Executors.newFixedThreadPool(1);
    /**
     * Stays null if setDataSource throws; the Done button then shows a failure toast instead of
     * extracting.
     */
    MediaMetadataRetriever retriever;

    protected boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_cover);
        // Runs before initViews so the player listeners are set before player.init() and the
        // receiver is registered before the first refreshFrames.
        initVideo();
        initViews();
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    protected void initVideo() {
        // Read under this literal key; setResult later echoes it back under the same key.
        videoPath = getIntent().getStringExtra("PhotoConst.VIDEO_PATH");
        player.setPreparedListener(preparedListener);
        player.setPlayStateListener(playStateListener);

        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (RuntimeException e) {
            if (Logger.isDebugEnabled()) {
                Logger.warn(TAG, 2, "initVideo mmr error:" + e.getMessage());
            }
            retriever = null;
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CreateWorksActivity.actionKeyFrames);
        // Each broadcast with this action re-runs refreshFrames, so thumbnails appear once the
        // shared frame list is complete.
        registerReceiver(receiver, intentFilter);
    }

    protected void initViews() {
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);

        seekBar = (VideoFrameSeekBar) findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setPadding(0,0,0,0);

        mask = findViewById(R.id.video_cover_mask);

        surfaceView = (SurfaceView) findViewById(R.id.video_cover_surfaceView);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(surfaceCallback);
        // Captures the SurfaceView's laid-out size a single time.
        surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        surfaceWidth = surfaceView.getWidth();
                        surfaceHeight = surfaceView.getHeight();
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2, "onGlobalLayout,mSurfaceViewWidth:"
                                    + surfaceWidth + ",mSurfaceViewHeight:"
                                    + surfaceHeight);
                        }
                        // Removed before hiding the view, so the layout pass caused by GONE cannot
                        // fire this again and overwrite the size with zeros. The view stays hidden
                        // until the player reports state 1.
                        surfaceView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        surfaceView.setVisibility(View.GONE);
                    }
                });

        player.init();

        refreshFrames();
    }

    /**
     * Shows thumbnails only when coverFrames is non-empty and every entry has selected set. A
     * single unselected entry, a null list or an empty list leaves the seek bar as it was.
     */
    protected void refreshFrames () {
        boolean frameReady = false;
        if (CreateWorksActivity.coverFrames != null && CreateWorksActivity.coverFrames.size() > 0) {
            frameReady = true;
            for (int i = 0; i < CreateWorksActivity.coverFrames.size(); i++) {
                if (CreateWorksActivity.coverFrames.get(i).selected == false) {
                    frameReady = false;
                }
            }
        }
        if (frameReady) {
            seekBar.setFrames(CreateWorksActivity.coverFrames);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.invalidate();
        }
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            refreshFrames();
        }
    };

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        // Restarts playback at seekPosition each time the activity resumes, including the first
        // time after onCreate.
        playFrom(seekPosition);
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        // Drops pending result messages and the delayed 300 ms seek so neither touches views after
        // destruction.
        handler.removeCallbacksAndMessages(null);

        seekBar.setFrames(null);

        releasePlayer();

        // shutdown() stops new tasks but does not interrupt one already running; the task itself
        // checks isFinishing() before extracting.
        if (!frameExecutor.isShutdown()) {
            frameExecutor.shutdown();
        }

        try {
            if (retriever != null) {
                retriever.release();
                retriever = null;
            }
        } catch (Throwable e) {
            if (Logger.isDebugEnabled()) {
                Logger.warn(TAG, 2, "onDestroy mmr error1:" + e.getMessage());
            }
        }

    }

    @Override
    public void onClick(View v) {

        QAPMActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_close:
                // Calls BaseActivity's back handling directly, so the activity closes without
                // setting a result.
                super.onBackPressed();
                break;
            case R.id.btn_done:
                if (retriever == null) {
                    ToastHelper.makeInfoText(this, "生成封面失败！", Toast.LENGTH_SHORT).showToast();
                } else {
                    showProgressDialog();
                    // The seek bar runs from 0 to duration × 1000, and getFrameAtTime reads its
                    // time in microseconds, so the progress is passed unchanged.
                    extractFrame(retriever, seekBar.getProgress(), MODE_SAVE_COVER);
                }
                break;
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * The no-argument constructor binds to the looper of the thread that builds the activity, so
     * results sent from the extraction thread are handled there. Only MODE_SAVE_COVER messages are
     * acted on.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MODE_SAVE_COVER:
                    hideProgressDailog();
                    // A non-null obj is the saved JPEG path; null means the temp dir was empty,
                    // the frame was null or saving failed.
                    if (msg.obj != null) {
                        Intent intent = new Intent();
                        intent.putExtra("PhotoConst.VIDEO_COVER_PATH", (String) msg.obj);
                        intent.putExtra("PhotoConst.VIDEO_PATH", videoPath);
                        setResult(RESULT_OK, intent);
                        finish();
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2, "cover path:" + (String) msg.obj);
                        }
                    } else {
                        ToastHelper.makeInfoText(VideoCoverActivity.this, "生成封面失败！", Toast.LENGTH_SHORT).showToast();
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2, "failure");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Besides freeing the player, clears surfaceInited and duration. After the surface is
     * recreated and the player prepares again, initSurfaceView runs anew.
     */
    void releasePlayer() {
        if (player != null) {
            player.release();
        }
        surfaceInited = false;
        duration = 0;
    }

    protected int seekPosition = 0;

    void playFrom(int seekTo) {
        // If the file is missing, the player never starts, duration stays 0 and the surface is
        // never set up.
        if (!FileUtils.fileExists(videoPath)) {
            ToastHelper.makeInfoTextResource(this, R.string.photo_preview_shortvideo_no_exits, Toast.LENGTH_SHORT).showToast();
            return;
        }
        player.play(videoPath, seekTo);
    }

    protected boolean hasDuration() {
        return duration > 0;
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "onProgressChanged :  progress:" + progress + " fromUser:" + fromUser);
                }
            // Same value as progress. Dividing by 1000 undoes the ×1000 scale set in onPrepared;
            // with a duration of 5000, progress 2,500,000 seeks to 2500.
            int maxProgress = sb.getProgress();
            // User drags before the player is prepared are ignored, since duration is still 0.
            if (fromUser && hasDuration()) {
                player.seekTo(maxProgress / 1000);
            }
        }
    };


    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "surfaceDestroyed ");
            }
            // The player is tied to the destroyed surface, so it is fully released and the seek
            // bar returned to the start.
            releasePlayer();
            seekBar.setProgress(0);
        }

        @Override
        public void surfaceCreated(SurfaceHolder arg0) {
            if (Logger.isDebugEnabled()) {
                Logger.debug(TAG, 2, "surfaceCreated ");
            }
            // May run before onPrepared; it then returns early and onPrepared repeats the call
            // once duration is known.
            initSurfaceView();
        }

        @Override
        public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        }

    };

    /**
     * Fits the video into a default 240×180 dp box, keeping its aspect ratio, then centers it with
     * margins. The mask gets the same margins so it lies exactly over the video.
     */
    protected void resizeSurfaceView(SurfaceView surfaceView, int windowWidth, int windowHeight,
                                     int videoWidth, int videoHeight) {
        if (surfaceView == null) {
            Logger.error(TAG, 2,
                    "SurfaceViewUtil resetLayoutParams error: surfaceView==null");
            return;
        }

        // Zero sizes would divide by zero below; videoHeight and videoWidth are divisors.
        if (windowHeight <= 0 || windowWidth <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            Logger.error(TAG, 2,
                    "SurfaceViewUtil resetLayoutParams error: width height <= 0");
            return;
        }

        int padding = DisplayUtil.dpToPx(this, 20.0F);
        int defaultWidth = DisplayUtil.dpToPx(this, 240.0F);
        int defaultHeight = DisplayUtil.dpToPx(this, 180.0F);

        // For wider-than-tall video the 180 dp height is kept and the width derived, capped at the
        // window width minus 20 dp on each side. At density 3 (padding 60, height 540), a
        // 1920×1080 video gets width 540 × 1920 / 1080 = 960; in a 1080-wide window the cap is
        // 960, so it stays.
        if (videoWidth > videoHeight) { //宽大于高
            defaultWidth = defaultHeight * videoWidth / videoHeight;
            int windowWidthWithPadding = windowWidth - 2 * padding;
            if (defaultWidth > windowWidthWithPadding) {
                defaultWidth = windowWidthWithPadding;
                defaultHeight = videoHeight * windowWidthWithPadding / videoWidth;
            }
        } else {
            // For tall or square video the 240 dp width is kept and the height derived, capped at
            // the window height minus both paddings, with the width recomputed from the capped
            // height.
            defaultHeight = defaultWidth * videoHeight / videoWidth;
            int windowHeightWithPadding = windowHeight - 2 * padding;
            if (defaultHeight > windowHeightWithPadding) {
                defaultHeight = windowHeightWithPadding;
                defaultWidth = videoWidth * windowHeightWithPadding / videoHeight;
            }
        }

        int leftMargin = (windowWidth - defaultWidth) / 2;
        int topMargin = (windowHeight - defaultHeight) / 2;
        int rightMargin = leftMargin;
        // Taken as the remainder rather than halved, so an odd leftover pixel goes to the bottom.
        // For a 1500-high window and a 540 box, top is 480 and bottom 480.
        int bottomMargin = windowHeight - defaultHeight - topMargin;

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        surfaceView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 =
                (RelativeLayout.LayoutParams) mask.getLayoutParams();
        layoutParams2.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        mask.setLayoutParams(layoutParams2);
    }

    protected void initSurfaceView() {
        if (surfaceInited) {
            return;
        }
        if (surfaceWidth <= 0 || surfaceHeight <= 0 || surfaceView.getHolder() == null
                || hasDuration() == false) {
            return;
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug(TAG, 2, "initSurfaceViewWhenPrepared do init.");
        }
        // Set before the work below so a re-entrant call cannot attach the display twice.
        surfaceInited = true;
        resizeSurfaceView(surfaceView, surfaceWidth, surfaceHeight, player.getVideoWidth(),
                player.getVideoHeight());
        player.prepareDisplay();
        player.setDisplay(surfaceView.getHolder());
        // start() comes before the seek so the first frame shown is at seekPosition rather than
        // the beginning.
        player.start();
        player.seekTo(seekPosition);

        // Repeats the seek 300 ms later and only then applies the mask drawable over the video
        // box.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "initSurfaceViewWhenPrepared seek after 200ms");
                }
                player.seekTo(seekPosition);
                mask.setBackgroundDrawable(getResources().getDrawable(R.drawable.video_cover_video_mask));
            }
        }, 300);

    }

    private VideoPlayer.OnPreparedListener preparedListener =
            new VideoPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(VideoPlayer mp) {
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, 2, "mMediaPlayer onPrepared: ");
                    }
                    duration = mp.getDuration();
                    // Scales the seek bar ×1000 so its progress matches the microsecond time
                    // getFrameAtTime uses on Done.
                    seekBar.setMax(duration * 1000);
                    initSurfaceView();
                }

            };

    private VideoPlayer.OnPlayStateListener playStateListener =
            new VideoPlayer.OnPlayStateListener() {

                @Override
                public void onPlayStateChanged(int playState) {
                    // State 1 makes the hidden SurfaceView visible, which lets its surface be
                    // created and surfaceCreated fire. State 2 re-applies seekPosition.
                    if (playState == 1) {
                        if (surfaceView.getVisibility() != View.VISIBLE) {
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    } else if (playState == 2) {
                        player.seekTo(seekPosition);
                    }
                    if (Logger.isDebugEnabled()) {
                        Logger.debug(TAG, 2,
                                "changePlayState, playState => " + stateText(playState));
                    }
                }

            };

    protected String stateText(int status) {
        return PlayerController.stateToString(status);
    }

    /**
     * Carries a frame's time and bitmap in MODE_PREVIEW messages; this class does not set selected
     * or loaded.
     */
    public static class FrameInfo {
        public long time;
        public Bitmap frame;
        public boolean selected;
        public boolean loaded;
    }

    /**
     * Queues the extraction on frameExecutor and returns at once. The outcome reaches the handler
     * as a message whose what is the mode.
     */
    protected void extractFrame(final MediaMetadataRetriever retriever, final long time,
                                final int mode) {
        if (retriever == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                // Skips work queued before the activity began closing.
                if (isFinishing()) {
                    return;
                }
                if (Logger.isDebugEnabled()) {
                    Logger.debug(TAG, 2, "MediaMetadataRetriever start");
                }
                Bitmap frameBitmap = null;
                try {
                    frameBitmap = retriever
                            .getFrameAtTime(time,
                                    MediaMetadataRetriever.OPTION_CLOSEST);
                    // Only non-save modes shrink the frame; a saved cover keeps the retriever's
                    // full resolution.
                    if (frameBitmap != null && mode != MODE_SAVE_COVER) {
                        if (Logger.isDebugEnabled()) {
                            Logger.debug(TAG, 2,
                                    "MediaMetadataRetriever, frame time : size:"
                                            + frameBitmap.getWidth() + ","
                                            + frameBitmap.getHeight());
                        }

                        // Height is checked first. A 1280×720 frame scales by 200/720 ≈ 0.278 to
                        // about 356×200, so the width can still exceed MAX_THUMB_SIZE. The width
                        // branch runs only when the height is already within the limit.
                        if (frameBitmap.getHeight() > MAX_THUMB_SIZE) {
                            frameBitmap = BitmapUtils.scaleBitmap(frameBitmap, (float)  ((float)MAX_THUMB_SIZE / (float)frameBitmap.getHeight()), true);
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(TAG, 2,
                                        "MediaMetadataRetriever, resize frame time : size:"
                                                + frameBitmap.getWidth() + ","
                                                + frameBitmap.getHeight());
                            }
                        } else if (frameBitmap.getWidth() > MAX_THUMB_SIZE) {
                            frameBitmap = BitmapUtils.scaleBitmap(frameBitmap, (float)     ((float)MAX_THUMB_SIZE / (float)frameBitmap.getWidth()), true);
                            if (Logger.isDebugEnabled()) {
                                Logger.debug(TAG, 2,
                                        "MediaMetadataRetriever, resize frame time : size:"
                                                + frameBitmap.getWidth() + ","
                                                + frameBitmap.getHeight());
                            }
                        }

                    }
                } catch (Throwable e) {
                    if (Logger.isDebugEnabled()) {
                        Logger.error(TAG, 2,
                                "MediaMetadataRetriever err:" + e.getMessage());
                    }
                    frameBitmap = null;
                }
                if (mode == MODE_PREVIEW) {
                    FrameInfo frameInfo = new FrameInfo();
                    frameInfo.time = time;
                    frameInfo.frame = frameBitmap;
                    Message msg = Message.obtain();
                    msg.what = mode;
                    msg.obj = frameInfo;
                    handler.sendMessage(msg);
                } else if (mode == MODE_SAVE_COVER) {
                    String path = null;
                    boolean success = false;
                    String dir = FileUtils.getTempDir(VideoCoverActivity.this);
                    if (!TextUtils.isEmpty(dir) && frameBitmap != null) {
                        // A millisecond timestamp keeps successive saves in the temp dir from
                        // colliding; no extension is added.
                        path = dir + "cover_" + System.currentTimeMillis();
                        success = BitmapUtils.saveAsJpeg(frameBitmap, Bitmap.CompressFormat.JPEG, 100,
                                path);
                        // The bitmap is recycled once written, whether or not saving succeeded; no
                        // other code holds it.
                        frameBitmap.recycle();
                    }
                    // A null path is sent when saving fails, so the handler shows the failure
                    // toast instead of finishing.
                    handler.obtainMessage(mode, success ? path : null).sendToTarget();
                }
            }
        };
        frameExecutor.execute(runnable);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, this.getClass().getName());
        // Adds an instrumentation hook, then leaves key handling to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // Lifecycle hooks report to QAPM's state monitor around the superclass calls; they do not
        // affect the cover logic.
        QAPMApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
