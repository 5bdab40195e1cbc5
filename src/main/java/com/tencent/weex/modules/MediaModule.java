/*
 * Gives Weex script audio processing and voice recording. clipAudio, clipAudioToBuffer and
 * mp3ToPCM each check their input and then run an AudioClipper. Its listener streams "running"
 * progress through invokeAndKeepAlive and closes with one final invoke carrying either "success"
 * data or a "fail" map from errorCallback. Recording keeps shared state: startRecording checks the
 * microphone permission and either starts a LameRecorder or parks the callback until
 * onRequestPermissionsResult. stopRecording parks mStopCB and stops the recorder, and
 * onRecordFinish then reports, releases the recorder and clears the fields.
 */
package com.tencent.weex.modules;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.crop.PermissionChecker;
import com.tencent.kapu.StoragePaths;
import com.tencent.kapu.music.AudioClipper;
import com.tencent.kapu.managers.FileManager;
import com.tencent.kapu.service.Recorder;
import com.tencent.lame.LameRecorder;
import com.tencent.util.FileNameUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.PermissionUtils;

import java.io.File;
import java.util.HashMap;

public class MediaModule extends BaseModule {

    /**
     * Sent as errorCode in a "fail" map: missing source file, clipper failure, and an end that is
     * not after start.
     */
    private static final int ERROR_NO_FILE = -1;
    private static final int ERROR_CLIP_ERROR = -2;
    private static final int ERROR_TIME_ERROR = -3;

    private Recorder mRecording;
    /**
     * Set by genRecordPath; onRecordFinish checks that this file exists and then clears it.
     */
    private String mRecordingPath;
    /**
     * Null before the first start and again after onRecordFinish releases it.
     */
    private LameRecorder mLameRecorder;

    /**
     * Set by stopRecording. onRecordFinish answers only while this is non-null, so a finish
     * without a stop request is not reported.
     */
    private JSCallback mStopCB;
    /**
     * Held only while the microphone permission request is pending, and consumed by
     * onRequestPermissionsResult.
     */
    private JSCallback mRecordingCB;

    @JSMethod(uiThread = false)
    public void clipAudio(String path, final int start,
                          final int end, final JSCallback cb) {

        if (!FileUtils.fileExists(path)) {
            Logger.error(TAG, 1, "clipAudio fail path=" + path + ", file error");
            errorCallback(ERROR_NO_FILE, cb);
            return;
        }
        // Equal times also count as an error: start 5 and end 5 give -3 without creating a
        // clipper.
        if (end <= start) {
            Logger.error(TAG, 1, "clipAudio fail path=" + path + ", time error");
            errorCallback(ERROR_TIME_ERROR, cb);
            return;
        }
        final String ownerId = FileNameUtil.getFileName(path);
        // The output name joins the source file name with both times, so start 2 and end 5 give
        // <name>2_5, and repeating the same clip targets the same path.
        final String outPath = StoragePaths.audioClipDir + ownerId + start + "_" + end;
        // start and end are multiplied by 1000 before reaching the clipper, so 2 and 5 arrive as
        // 2000 and 5000.
        new AudioClipper(
                path, outPath,
                start * 1000, end * 1000,
                new AudioClipper.ClipListener() {

                    @Override
                    public void onStart() {
                        Logger.info(TAG, 1, "clipAudio start path=" + path + ",start=" +
                                start + ",end=" + end);
                    }

                    @Override
                    public void onProgress(int total, int cur) {
                        // Example: cur 30 of total 200 gives 15. With total 0, the float quotient
                        // is either infinite, which casts to Integer.MAX_VALUE and is capped to
                        // 100, or NaN for 0/0, which casts to 0.
                        int progress = (int) ((((float) cur) / total) * 100);
                        if (progress > 100) {
                            progress = 100;
                        }
                        HashMap<Object, Object> result = new HashMap<>();
                        result.put("state", "running");
                        result.put("progress", progress);
                        // invokeAndKeepAlive leaves the callback usable, so later progress updates
                        // and the final invoke still reach the script.
                        cb.invokeAndKeepAlive(result);
                    }

                    @Override
                    public void onSuccess(AudioClipper.ClipResult result) {
                        HashMap<Object, Object> bridgeResult = new HashMap<>();
                        bridgeResult.put("state", "success");
                        bridgeResult.put("sampleRate", result.sampleRate);
                        bridgeResult.put("bitDepth", result.bitDepth);
                        bridgeResult.put("channelCount", result.channelCount);
                        bridgeResult.put("path", result.path);
                        // A plain invoke is the last message on this callback.
                        cb.invoke(bridgeResult);

                        //下一次启动日删除剪切出来的音频
                        FileManager.getInstance().
                                deleteFileWhenNextAppStart(new File(result.path));
                    }

                    @Override
                    public void onError() {
                        Logger.error(TAG, 1, "clipAudio fail path=" + path);
                        errorCallback(ERROR_CLIP_ERROR, cb);

                    }
                }).start();

    }

    @JSMethod(uiThread = false)
    public void clipAudioToBuffer(String path, final int start,
                                  final int end, final JSCallback cb) {

        if (!FileUtils.fileExists(path)) {
            Logger.error(TAG, 1, "clipAudio fail path=" + path + ", file error");
            errorCallback(ERROR_NO_FILE, cb);
            return;
        }
        if (end <= start) {
            Logger.error(TAG, 1, "clipAudio fail path=" + path + ", time error");
            errorCallback(ERROR_TIME_ERROR, cb);
            return;
        }
        // No output path is passed here. The result carries a bufferId instead of a path, and no
        // file is queued for deletion.
        new AudioClipper(
                path,
                start * 1000, end * 1000,
                new AudioClipper.ClipListener() {

                    @Override
                    public void onStart() {
                        Logger.info(TAG, 1, "clipAudioToBuffer start path=" + path + ",start=" +
                                start + ",end=" + end);
                    }

                    @Override
                    public void onProgress(int total, int cur) {
                        int progress = (int) ((((float) cur) / total) * 100);
                        if (progress > 100) {
                            progress = 100;
                        }
                        HashMap<Object, Object> result = new HashMap<>();
                        result.put("state", "running");
                        result.put("progress", progress);
                        cb.invokeAndKeepAlive(result);
                    }

                    @Override
                    public void onSuccess(AudioClipper.ClipResult result) {
                        HashMap<Object, Object> bridgeResult = new HashMap<>();
                        bridgeResult.put("state", "success");
                        bridgeResult.put("sampleRate", result.sampleRate);
                        bridgeResult.put("bitDepth", result.bitDepth);
                        bridgeResult.put("channelCount", result.channelCount);
                        bridgeResult.put("bufferId", result.bufferId);
                        cb.invoke(bridgeResult);
                    }

                    @Override
                    public void onError() {
                        Logger.error(TAG, 1, "clipAudio fail path=" + path);
                        errorCallback(ERROR_CLIP_ERROR, cb);
                    }
                }).start();

    }

    @JSMethod(uiThread = false)
    public void mp3ToPCM(String path, final JSCallback cb) {
        if (!FileUtils.fileExists(path)) {
            Logger.error(TAG, 1, "mp3ToPCM fail path=" + path + ", file error");
            errorCallback(ERROR_NO_FILE, cb);
            return;
        }
        final String ownerId = FileNameUtil.getFileName(path);
        // Name is the source name, "_" and the current millis, so each conversion writes a new
        // file instead of reusing one.
        final String outPath = StoragePaths.audioClipDir +
                ownerId + "_" + System.currentTimeMillis();
        // Converts the whole file with no time range, calling startDecode in place of start. The
        // result and cleanup match clipAudio.
        new AudioClipper(path, outPath, new AudioClipper.ClipListener() {

            @Override
            public void onStart() {
                Logger.info(TAG, 1, "mp3ToPCM start path=" + path);
            }

            @Override
            public void onProgress(int total, int cur) {
                int progress = (int) ((((float) cur) / total) * 100);
                if (progress > 100) {
                    progress = 100;
                }
                HashMap<Object, Object> result = new HashMap<>();
                result.put("state", "running");
                result.put("progress", progress);
                cb.invokeAndKeepAlive(result);
            }

            @Override
            public void onSuccess(AudioClipper.ClipResult result) {
                HashMap<Object, Object> bridgeResult = new HashMap<>();
                bridgeResult.put("state", "success");
                bridgeResult.put("sampleRate", result.sampleRate);
                bridgeResult.put("bitDepth", result.bitDepth);
                bridgeResult.put("channelCount", result.channelCount);
                bridgeResult.put("path", result.path);
                cb.invoke(bridgeResult);

                //下一次启动日删除剪切出来的音频
                FileManager.getInstance().
                        deleteFileWhenNextAppStart(new File(result.path));
            }

            @Override
            public void onError() {
                Logger.error(TAG, 1, "mp3ToPCM fail path=" + path);
                errorCallback(ERROR_CLIP_ERROR, cb);

            }
        }).startDecode();

    }

    /**
     * Produces StoragePaths.recordingDir + recoding_<millis>.mp3 and also stores it in
     * mRecordingPath, so a second call overwrites the path that onRecordFinish will check.
     */
    private String genRecordPath() {
        String filename = "recoding_" + System.currentTimeMillis() + ".mp3";
        String path = StoragePaths.recordingDir + filename;
        FileUtils.ensureFile(path);
        mRecordingPath = path;
        return path;
    }

    /**
     * Has no JSMethod annotation, so script reaches it only through startRecording or the
     * permission result.
     */
    public void startLameRecorder(JSCallback recordingCB) {
        final String recordPath = genRecordPath();
        mLameRecorder = new LameRecorder(mWXSDKInstance.getUIContext());
        // Configuration and start wait for onReady. The script receives the output path with
        // errorCode 0 just before start() is called.
        mLameRecorder.prepare(new LameRecorder.RecorderStartListener() {
            @Override
            public void onReady() {
                mLameRecorder.setOutputPath(recordPath);
                // Records one channel at sample rate 16000 into the path chosen above.
                mLameRecorder.setSampleRate(16000);
                mLameRecorder.setChannelCount(1);
                mLameRecorder.setEventListener(new LameRecorder.RecorderEventListener() {
                    @Override
                    public void onRecordStart() {
                        Logger.info(TAG, 1, "onRecordStart");
                    }

                    @Override
                    public void onRecordStop() {
                        Logger.info(TAG, 1, "onRecordStop");
                    }

                    @Override
                    public void onRecordPause() {

                    }

                    @Override
                    public void onRecordResume() {

                    }

                    @Override
                    public void onRecordProgress(int usedSec, int totalSec) {

                    }

                    @Override
                    public void onRecordFinish() {
                        Logger.info(TAG, 1, "onRecordFinish");
                        // Only a finish that follows stopRecording is reported: errorCode 0 if the
                        // recorded file exists, otherwise -200 through errorCallback. Afterwards
                        // the recorder is released and the recording fields are cleared, so the
                        // next startRecording begins from scratch.
                        if (mStopCB != null) {
                            if (FileUtils.fileExists(mRecordingPath)) {
                                HashMap<Object, Object> result = new HashMap<>();
                                result.put("errorCode", 0);
                                mStopCB.invoke(result);
                            } else {
                                errorCallback(-200, mStopCB);
                            }
                            mLameRecorder.release();
                            mLameRecorder = null;
                            mRecordingPath = null;
                            mStopCB = null;
                        }
                    }
                });
                HashMap<Object, Object> result = new HashMap<>();
                result.put("path", recordPath);
                result.put("errorCode", 0);
                recordingCB.invoke(result);
                mLameRecorder.start();
            }
        });


    }

    @JSMethod(uiThread = false)
    public void startRecording(JSCallback recordingCB) {
        // When the permission is denied, the callback waits in mRecordingCB, and request code 0
        // ties the system answer back to onRequestPermissionsResult.
        int permission = ContextCompat.checkSelfPermission(BaseApplication.getContext(), Manifest.permission.RECORD_AUDIO);
        boolean permitted = permission == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            mRecordingCB = recordingCB;
            PermissionUtils.requestPermission((Activity) mWXSDKInstance.getUIContext(), 0);
        } else {
            startLameRecorder(recordingCB);
        }
    }

    @JSMethod(uiThread = false)
    public void stopRecording(JSCallback stopCB) {
        // mStopCB is stored before stop() so onRecordFinish can find it whenever it fires.
        // Clearing mRecordingCB means a permission grant arriving after this call no longer starts
        // a recorder.
        mStopCB = stopCB;
        if (mLameRecorder != null) {
            mLameRecorder.stop();
        }
        mRecordingCB = null;
        mRecording = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // result[0] decides the outcome. A grant starts recording with the parked callback, and a
        // refusal answers it with errorCode -1000; either way the parked callback is used once and
        // cleared.
        if (requestCode == 0) {
            boolean[] result = PermissionChecker.checkRequestResult((Activity) mWXSDKInstance.getUIContext(), permissions, grantResults);
            if (result[0]) {
                if (mRecordingCB != null) {
                    startLameRecorder(mRecordingCB);
                    mRecordingCB = null;
                }
            } else {
                if (mRecordingCB != null) {
                    HashMap<Object, Object> result1 = new HashMap<>();
                    result1.put("errorCode", -1000);
                    mRecordingCB.invoke(result1);
                    mRecordingCB = null;
                }
            }
        }
    }

    /**
     * Every failure takes the form state "fail" plus errorCode, and cb must be non-null.
     */
    public void errorCallback(int errorCode, JSCallback cb) {
        HashMap<Object, Object> result = new HashMap<>();
        result.put("state", "fail");
        result.put("errorCode", errorCode);
        cb.invoke(result);
    }


}
