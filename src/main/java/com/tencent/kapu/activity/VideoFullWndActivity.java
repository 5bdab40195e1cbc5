/*
 * Plays one video full screen in landscape and lets the user save it to the public Downloads
 * folder with a long press. onCreate builds the player view, reads the source and cover Uris from
 * the launching intent, then configures the player; the player callback enables the orientation
 * helper once the video is prepared, attaches the long-press save menu on entering full screen,
 * and closes the activity on leaving full screen. The ready flag gates the save menu, and the
 * downloading flag turns away a second save until the downloader's onDone clears it. Launch it
 * through start so the extras use the keys readIntentExtras reads.
 */
package com.tencent.kapu.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.download.DownloadListener;
import com.tencent.common.download.DownloadTask;
import com.tencent.common.download.Downloader;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.crop.PermissionChecker;
import com.tencent.ijkplayer.PlayerManager;
import com.tencent.ijkplayer.builder.VideoOptionsBuilder;
import com.tencent.ijkplayer.listener.PlayerCallback;
import com.tencent.ijkplayer.listener.PlayerCallbackAdapter;
import com.tencent.ijkplayer.utils.PlayerController;
import com.tencent.ijkplayer.video.StandardVideoPlayer;
import com.tencent.util.FileUtils;
import com.tencent.util.NotchUtils;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.dialog.ActionSheet;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.background.QAPMApplicationStateMonitor;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMAppInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@QAPMInstrumented
public class VideoFullWndActivity extends BaseActivity {

    /**
     * Player view that is also the whole content view; it is created first in onCreate, before the
     * helper and options that reference it.
     */
    private StandardVideoPlayer player;
    private Uri videoUri;
    private Uri coverUri;
    /**
     * Orientation helper bound to the player; it starts disabled and onPrepared turns it on.
     */
    private PlayerController fullScreenHelper;
    private boolean showWifiTip;
    /**
     * Set once the player reports onPrepared; a long press before then shows no menu.
     */
    private boolean ready;
    /**
     * True while a save download runs; set on the sheet's click and cleared in the download
     * listener's onDone, so it is volatile.
     */
    private volatile boolean downloading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);

        player = new StandardVideoPlayer(this);
        player.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 初始化功能类
        fullScreenHelper = new PlayerController(this, player);
        // Rotation handling stays off until the video is prepared.
        fullScreenHelper.setEnabled(false);

        setContentView(player);

        // readIntentExtras calls finish when there is no "src" Uri; the isFinishing check keeps
        // initPlayer from calling toString on a null videoUri.
        readIntentExtras();
        if (isFinishing()) return;
        initPlayer();
        QAPMAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Reads the three extras written by start; the Wi-Fi tip defaults to true. A missing cover
     * becomes Uri.EMPTY so initPlayer can call toString on it, and a missing source finishes the
     * activity.
     */
    protected void readIntentExtras() {
        Intent intent = getIntent();
        if (null == intent) return;
        videoUri = intent.getParcelableExtra("src");
        coverUri = intent.getParcelableExtra("cover");
        showWifiTip = intent.getBooleanExtra("needShowWifiTip", true);
        if (coverUri == null) {
            coverUri = Uri.EMPTY;
        }
        if (null == videoUri) {
            finish();
            return;
        }
    }

    protected void initPlayer() {
        NotchUtils.adaptNotch(this, this, findViewById(R.id.view_notch));

        // Mute state is set on the shared PlayerManager instance, so it is reset explicitly here
        // rather than taken from earlier playback.
        PlayerManager.getInstance().setMuted(false);
        String url = videoUri.toString();
        VideoOptionsBuilder builder = new VideoOptionsBuilder();

        Logger.log("VideoFullWndActivity", 1, "initUI url=", url);

        // Enters full screen automatically, locked to landscape, with no entry animation or
        // auto-rotation, starting at position 0 while caching. The Wi-Fi tip follows the caller's
        // flag, and the callback routes the player's state changes back into this activity.
        builder.setAutoFullscreen(true)
                .setLockLand(true)
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setRotateViewAuto(false)
                .setShowDragProgress(true)
                .setUrl(url)
                .setCacheWithPlay(true).setPlayPosition(0)
                .setShowPauseCover(false)
                .setCoverUrl(coverUri.toString())
                .setNeedShowWifiTip(showWifiTip).setVideoCallback(new PlayerCallbackAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                super.onPrepared(url, objects);
                // Only now that the stream is prepared do rotation handling and the save menu
                // become active.
                fullScreenHelper.setEnabled(true);
                ready = true;
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                super.onQuitFullscreen(url, objects);
                if (null != fullScreenHelper) {
                    // Leaving full screen ends this screen, so the helper restores orientation
                    // before finish.
                    fullScreenHelper.restoreOrientation();
                }
                finish();
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                super.onEnterFullscreen(url, objects);
                // Runs on every entry to full screen; each call sets a new listener on the full_id
                // view, replacing the previous one.
                initLongClickListener();
            }

        }).build(player);
    }

    /**
     * The sheet currently shown, or null; dismissActionSheet dismisses and clears it, and
     * onDestroy calls that so the sheet does not outlive the activity.
     */
    private ActionSheet actionSheet;

    /**
     * A long press shows a two-button sheet: position 0 starts the save, any other position only
     * dismisses the sheet.
     */
    private void initLongClickListener() {
        findViewById(R.id.full_id).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                QAPMActionInstrumentation.onLongClickEventEnter(v, this);
                // Before onPrepared the press is returned unhandled and no sheet is built.
                if (!ready) {
                    QAPMActionInstrumentation.onLongClickEventExit();
                    return false;
                }
                actionSheet = ActionSheet.create(VideoFullWndActivity.this);
                actionSheet.addButton("保存视频");
                actionSheet.addButton("取消");
                actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View sheet, int position) {
                        if (position == 0) {
                            // Without storage permission the handler returns before any download
                            // starts.
                            if (!PermissionChecker.checkStoragePermission(VideoFullWndActivity.this)) {
                                return;
                            }
                            Downloader downloader = KapuApp.getAppRuntime().getCacheManager();
                            // With no downloader, or a save already running, the tap only closes
                            // the sheet.
                            if (null == downloader || downloading) {
                                // 非法情况，只关闭ActionSheet
                                dismissActionSheet();
                                return;
                            }

                            // Set before the asynchronous start so a repeated tap during the
                            // download hits the check above.
                            downloading = true;

                            // 先下载到临时文件目录，完成后移动到下载目录
                            File save_path = new File(FileUtils.getTempDir(sheet.getContext()));
                            save_path.mkdirs();
                            // The timestamp prefix keeps repeated saves of one video apart; a
                            // source ending in clip.mp4 yields a name like kapu_<millis>_clip.mp4.
                            final File target = new File(save_path, "kapu_" + System.currentTimeMillis() + "_" + videoUri.getLastPathSegment());

                            DownloadTask task = new DownloadTask(videoUri.toString(), target);
                            // A single-threaded, resumable download that bypasses the cache, may
                            // use mobile data and overwrites any file already at the target path.
                            task.overwrite = true;
                            task.allowMobileNetwork = true;
                            task.threadCount = 1;
                            task.resumable = true;
                            task.ignoreCache = true;

                            if (Logger.isDebugEnabled()) {
                                Logger.log("VideoFullWndActivity", 2, "startDownload: ", videoUri.toString(), ", dst: ", target.getAbsolutePath());
                            }
                            downloader.startDownload(task, new DownloadListener() {
                                @Override
                                public void onDone(DownloadTask task) {
                                    super.onDone(task);
                                    if (Logger.isDebugEnabled()) {
                                        Logger.log("VideoFullWndActivity", 2, "onDone: ", task.getResultCode());
                                    }
                                    boolean saved = false;
                                    try {
                                        if (target.exists()) {
                                            // 移动到下载目录，写入媒体库并通知媒体扫描
                                            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                            dir.mkdirs();
                                            File dst = new File(dir, target.getName());
                                            // File.renameTo can fail, for example across storage
                                            // volumes, so the fallback copies the file and deletes
                                            // the temporary one.
                                            if (!target.renameTo(dst)) {
                                                copyFile(target, dst);
                                                target.delete();
                                            }

                                            // The file is both inserted into MediaStore and
                                            // announced with a scan broadcast so gallery apps list
                                            // it.
                                            insertVideoToMediaStore(dst);
                                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(dst.getPath()))));
                                            saved = true;
                                            if (Logger.isDebugEnabled()) {
                                                Logger.log("VideoFullWndActivity", 2, "save succ: ", dst.getAbsolutePath());
                                            }
                                        }

                                    } catch (Exception e) {
                                        Logger.error("VideoFullWndActivity", 1, "save failed!", e);
                                    }

                                    if (saved) {
                                        TaskExecutor.getInstance().postToMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.makeInfoText(VideoFullWndActivity.this, "已保存到系统相册！", 1).showToast();
                                            }
                                        });
                                    } else {
                                        TaskExecutor.getInstance().postToMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastHelper.makeInfoText(VideoFullWndActivity.this, "保存图片失败！", 1).showToast();
                                            }
                                        });
                                    }
                                    // Cleared on every outcome so the next long press can start
                                    // another save.
                                    downloading = false;
                                }
                            }, null);
                        }

                        // Reached after a started save, after a cancel tap, or after any other
                        // button; only the permission return above skips it.
                        dismissActionSheet();
                    }
                });
                actionSheet.show();
                QAPMActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are forwarded to the player only while it is in full screen.
        if (player.isFullscreen()) {
            player.onConfigurationChanged(this, newConfig, fullScreenHelper, true, true);
        }
    }

    @Override
    protected boolean shouldUseCustomTitle() {
        return true;
    }

    @Override
    protected boolean shouldFullScreen() {
        return true;
    }

    @Override
    protected void onResume() {
        QAPMAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        // Resumes the playback that onPause paused through releasePlayer, then reapplies full
        // screen.
        player.onVideoResume();
        player.resumeFullscreen(this, true);
        QAPMAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onDestroy() {
        // The helper is released only inside the player check; the sheet is dismissed in every
        // case.
        super.onDestroy();
        if (null != player) {
            player.releaseVideo();
            if (null != fullScreenHelper) {
                fullScreenHelper.release();
            }
        }
        dismissActionSheet();
    }

    private void dismissActionSheet() {
        if (actionSheet != null) {
            actionSheet.dismiss();
            actionSheet = null;
        }
    }

    /**
     * Pauses the video and clears PlayerManager's listener only if it still points at this player,
     * leaving a listener set by another player untouched.
     */
    private void releasePlayer() {
        if (null != player) {
            player.onVideoPause();
            if (PlayerManager.getInstance().getListener() == player) {
                PlayerManager.getInstance().setListener((PlayerCallback) null);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * Extra keys must match readIntentExtras. When newTask is true the intent gets
     * FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing instance of this screen.
     */
    public static void start(Context context, Uri uri, Uri cover, boolean needShowWifiTip, boolean newTask) {
        Intent intent = new Intent(context, VideoFullWndActivity.class);
        if (newTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra("src", uri);
        intent.putExtra("cover", cover);
        intent.putExtra("needShowWifiTip", needShowWifiTip);
        context.startActivity(intent);
    }

    /**
     * Registers the file under its absolute path with MIME type video/mp4 and returns the Uri from
     * ContentResolver.insert.
     */
    private Uri insertVideoToMediaStore(final File mediaFile) {
        final ContentValues values = new ContentValues(2);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, mediaFile.getAbsolutePath());

        return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Copies in 8 KB chunks; the nested finally blocks close the output and then the input even
     * when a read or write throws, and the exception propagates to the caller.
     */
    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    @Override
    public int getStatuBarColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        QAPMActionInstrumentation.onKeyDownAction(keyCode, getClass().getName());
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onRestart() {
        QAPMAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        QAPMAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        QAPMApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        QAPMAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        QAPMApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
