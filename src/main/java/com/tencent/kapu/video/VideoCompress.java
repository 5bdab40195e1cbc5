/*
 * Starts video compression jobs in a native library and turns the library's event notifications
 * into calls on a caller's CompressCallback. doVideoTrim starts the native job and stores a
 * CompressTask under the returned id in sCompressTasks. compressNotity wraps each event in a
 * Message for sMsgHandler, which runs on sHandlerThread. That handler looks the task up under the
 * map's lock and reports start, progress and finish, removing the entry on finish. getScaleWH
 * separately works out scaled, rotation-aware output dimensions from a video's metadata.
 */
package com.tencent.kapu.video;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.tencent.common.log.Logger;

import java.io.File;
import java.nio.ByteBuffer;

public class VideoCompress {

    private static final String TAG = "VideoCompress";

    /**
     * Maps task id to its context; every read, put and remove synchronizes on this map because
     * entries are added on the caller's thread and read on the handler thread.
     */
    private static SparseArray<CompressTask> sCompressTasks = new SparseArray<CompressTask>(16);

    /**
     * Per-job context; progress holds the total reported with the start event and serves as the
     * denominator for later progress events.
     */
    public static class CompressTask {
        public int taskId;
        public String srcPath;
        public long srcLength;
        public String dstPath;
        public CompressCallback callback;

        public long startTime;
        public int progress;
        public long endTime;
    }

    /**
     * All three methods are invoked from the handler thread, not from the thread that called
     * doVideoTrim.
     */
    public interface CompressCallback {
        void onStart(int taskId);
        void onProgress(int taskId, int progress);
        void onFinish(int taskId, String dstFile);
    }

    static {
        try {
            // A load failure is only printed, so the class still initializes and the error
            // surfaces later, when a native method is called.
            System.loadLibrary("fftrans");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Created here but started lazily by the first doVideoTrim call, which also builds sMsgHandler
     * on its looper.
     */
    private static HandlerThread sHandlerThread = new HandlerThread("VideoCompressHandler");

    /**
     * Divides the stored width and height by scale, rounds each up to an even number and swaps
     * them for 90 or 270 degree rotation; any other rotation value yields (0, 0). Example:
     * 1080x1920 with scale 1.5 gives 720x1280, or (1280, 720) when rotated 90.
     */
    public static Pair<Integer, Integer> getScaleWH(String videoPath, float scale) {
        String rotationString = "";
        String srcWidthString = "", srcHeightString = "";

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Any metadata error is swallowed, leaving the strings at their initial values.
            retriever.setDataSource(videoPath);
            rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            srcWidthString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            srcHeightString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Throwable e) {

        } finally {
            try {
                retriever.release();
            } catch (Throwable ignore) {

            }
        }

        int translateWidth = Integer.valueOf(srcWidthString);
        int translateHeight = Integer.valueOf(srcHeightString);

        // The cast truncates, so 1081 / 1.0 stays 1081 and the next lines round it up to 1082.
        int srcWidth = (int) (translateWidth / scale);
        int srcHeight = (int) (translateHeight / scale);

        if (srcHeight % 2 != 0) srcHeight += 1; //宽和高都需要是偶数
        if (srcWidth % 2 != 0) srcWidth += 1;

        int newWidth, newHeight;

        // For a quarter-turn rotation the displayed width is the stored height, so the pair is
        // swapped.
        if (rotationString.equals("90") || rotationString.equals("270")) {
            newWidth = srcHeight;
            newHeight = srcWidth;
        } else if (rotationString.equals("0") || rotationString.equals("180") || rotationString.equals("360")) {
            newWidth = srcWidth;
            newHeight = srcHeight;
        } else {
            newWidth = 0;
            newHeight = 0;
        }

        Logger.debug(TAG, 2, "scale WH srcWidth: " + srcWidthString + ", srcHeight: " + srcHeightString + ", rotation: " + rotationString + ", newWidth: " + newWidth + ", newHeight: " + newHeight);

        return new Pair<>(newWidth, newHeight);
    }

    private VideoCompress() {

    }

    public static int doVideoTrim(String srcPath, String dstPath, CompressCallback callback) {
        // Uses 720x1280 at 24 fps and passes 0 as the bitrate.
        return doVideoTrim(srcPath, dstPath, callback, 720, 1280, 24, 0);
    }

    public static int doVideoTrim(String srcPath, String dstPath, CompressCallback callback, int width, int height, int framerate, int bitrate) {
        // The thread is started and the handler created only on the first call; compressNotity
        // depends on this having happened.
        if (sMsgHandler == null) {
            sHandlerThread.start();
            sMsgHandler = getsMsgHandler();
        }
        // Returned unchanged when the source file does not exist; otherwise the native result is
        // returned, even when it is zero or negative.
        int taskId = 0xff;
        long length = 0l;
        File file = new File(srcPath);
        if (file.exists()) {
            length = file.length();
            synchronized (sCompressTasks) {
                // Only positive ids get a CompressTask, so events for other ids reach the handler
                // with no task.
                taskId = nativeCompressVideo(srcPath, dstPath, width, height, framerate, bitrate);
                if (taskId > 0) {
                    CompressTask task = new CompressTask();
                    task.startTime = System.currentTimeMillis();
                    task.taskId = taskId;
                    task.srcPath = srcPath;
                    task.srcLength = length;
                    task.dstPath = dstPath;
                    task.callback = callback;
                    // Registered while holding the map's lock across the native call, so the
                    // handler cannot look up this id before the put.
                    sCompressTasks.put(taskId, task);
                }
            }
        }
        Logger.verbose(TAG, 2, "doVideoTrim begin taskId:" + taskId + " " + length + ", width: " + width + ", height: " + height);
        return taskId;
    }

    /**
     * 外部接口调用，停止转码
     */
    public static void stopCompressTask(int taskId) {
        Logger.debug(TAG, 1, "stopCompressTask: " + taskId);
        // Only forwards to native code; the task entry is removed when the finish event is
        // handled.
        nativeStopTask(taskId);
    }

    /**
     * Runs on sHandlerThread. The task is read under the map's lock and may be null for an
     * unregistered id; each event then only acts when a task with a callback exists.
     */
    private static Handler getsMsgHandler() {
        return new Handler(sHandlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int what = msg.what;
                int taskId = msg.arg1;
                CompressTask task;
                synchronized (sCompressTasks) {
                    task = sCompressTasks.get(taskId);
                }
                if (task == null) {
                    Logger.info(TAG, 1, "handle compress notify task context is null");
                }
                switch(what) {
                    // Finish: stops the native task, logs timing and file sizes in debug builds,
                    // calls onFinish and removes the entry, which is removed even when there is no
                    // callback.
                    case 0:
                        if (taskId > 0) {
                            stopCompressTask(taskId);
                        }
                        //finish
                        if (task != null && task.callback != null) {
                            task.endTime = System.currentTimeMillis();
                            if (Logger.isDebugEnabled()) {
                                Logger.info(TAG, 1, "compress finish cost: " + (task.endTime - task.startTime) + ", src len: " + (TextUtils.isEmpty(task.srcPath) ? 0l : new File(task.srcPath).length())
                                        + ", dst len: " + (TextUtils.isEmpty(task.dstPath) ? 0l : new File(task.dstPath).length()) + ", dst file: " + task.dstPath);
                            }
                            task.callback.onFinish(taskId, task.dstPath);
                        }
                        synchronized (sCompressTasks) {
                            sCompressTasks.remove(taskId);
                        }
                        break;
                    case 1:
                        //start
                        if (task != null && task.callback != null) {
                            // The start event's arg2 is the total that later progress values are
                            // measured against.
                            task.progress = msg.arg2;
                            task.callback.onStart(taskId);
                        }
                        break;
                    case 2:
                        //progress
                        if (task != null && task.callback != null) {
                            if (task.progress != 0) {
                                // Example: total 200 and value 50 give 25; the result is capped at
                                // 99.
                                float percent = (float) msg.arg2 / task.progress * 100f;
                                task.callback.onProgress(taskId, (int) Math.min(percent, 99f));
                            } else {
                                // With no usable total, a fixed 30 is reported.
                                task.callback.onProgress(taskId, 30);
                            }
                        }
                        break;

                }
                return true;
            }
        });
    }

    /**
     * level and type are ignored; every message is logged at verbose level.
     */
    public static void printLog(int level, int type, String msg) {
        Logger.verbose(TAG, 2, msg);
    }

    private static Handler sMsgHandler;

    /**
     * 回调通知
     */
    public static void compressNotity(int taskId, int event, int param, ByteBuffer buf, int len) {
        Logger.debug(TAG, 1, "compressNotify taskId：" + taskId + ", eventId: " + event + "(0:finish, 1: start 2:process) value: " + param + ", report len: " + len);
        // obtain() reuses a pooled Message instead of allocating a new one.
        Message msg = Message.obtain();
        msg.what = event;
        msg.arg1 = taskId;
        switch (event) {
            // Finish needs only the task id in arg1.
            case 0:
                break;
            case 1:
                msg.arg2 = len;
                break;
            case 2:
                msg.arg2 = param;
                break;
        }
        sMsgHandler.sendMessage(msg);
    }

    /**
     * Returns the job id; only a positive value is registered by doVideoTrim.
     */
    private static native int nativeCompressVideo(String srcPath, String dstPath, int dstWidth, int dstHeight, int frameRate, int bitrate);

    private static native void nativeStopTask(int taskId);
}
