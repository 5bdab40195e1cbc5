package com.tencent.kapu.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Pair;

import com.tencent.common.log.Logger;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.video.VideoCompress;

import java.io.File;

/**
 * Background work that the publishers hand over by intent. req_code 1 compresses the video
 * req_data, scaled down by video_compress_fscale, with VideoCompress, and tells the intent's
 * "ResultReceiver" its progress as "compress_v2" events: 0 started, 1 progress
 * ("compress_process"), 2 finished ("isSuccess", "compressVideoPath").
 */
public class UtilsService extends IntentService {
    private static final String TAG = "UtilsService";
    public static final int REQ_COMPRESS_VIDEO = 1;

    public UtilsService() {
        super("UtilsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getIntExtra("req_code", 0) != REQ_COMPRESS_VIDEO) {
            return;
        }
        final ResultReceiver receiver = intent.getParcelableExtra("ResultReceiver");
        String src = intent.getStringExtra("req_data");
        float scale = intent.getFloatExtra("video_compress_fscale", 1f);
        int width = intent.getIntExtra("video_src_width", 720);
        int height = intent.getIntExtra("video_src_height", 1280);
        new File(StoragePaths.tmpDir).mkdirs();
        String dst = StoragePaths.tmpDir + "compress_" + System.currentTimeMillis() + ".mp4";
        try {
            Pair<Integer, Integer> wh = VideoCompress.getScaleWH(src, scale);
            int outWidth = wh != null ? wh.first : Math.round(width / scale);
            int outHeight = wh != null ? wh.second : Math.round(height / scale);
            int taskId = VideoCompress.doVideoTrim(src, dst, new VideoCompress.CompressCallback() {
                @Override
                public void onStart(int taskId) {
                    send(receiver, 0, null);
                }

                @Override
                public void onProgress(int taskId, int progress) {
                    Bundle b = new Bundle();
                    b.putInt("compress_process", progress);
                    send(receiver, 1, b);
                }

                @Override
                public void onFinish(int taskId, String dstFile) {
                    finish(receiver, dstFile != null && new File(dstFile).exists(), dstFile);
                }
            }, outWidth, outHeight, 24, 0);
            if (taskId <= 0 || taskId == 0xff) {
                finish(receiver, false, null);
            }
        } catch (Throwable e) {
            // The native transcoder is not there: the compression fails.
            Logger.error(TAG, 1, "compress video failed: ", e);
            finish(receiver, false, null);
        }
    }

    private static void finish(ResultReceiver receiver, boolean success, String path) {
        Bundle b = new Bundle();
        b.putBoolean("isSuccess", success);
        b.putString("compressVideoPath", path);
        send(receiver, 2, b);
    }

    private static void send(ResultReceiver receiver, int event, Bundle extra) {
        if (receiver == null) {
            return;
        }
        Bundle b = extra != null ? extra : new Bundle();
        b.putBoolean("compress_v2", true);
        b.putInt("compress_event", event);
        receiver.send(0, b);
    }
}
