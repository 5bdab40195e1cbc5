package com.tencent.lame;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the native LAME mp3 recorder (a device and a native library, not rebuilt): it
 * records nothing. stop writes an empty file at the output path and reports the recording as
 * stopped and finished, so the caller's flow runs as with a real recording.
 */
public class LameRecorder {

    public interface RecorderStartListener {
        void onReady();
    }

    public interface RecorderEventListener {
        void onRecordStart();

        void onRecordStop();

        void onRecordPause();

        void onRecordResume();

        void onRecordProgress(int usedSec, int totalSec);

        void onRecordFinish();
    }

    private String outputPath;
    private int sampleRate;
    private int channelCount;
    private RecorderEventListener eventListener;
    private boolean recording;

    public LameRecorder(Context context) {
    }

    public void prepare(RecorderStartListener listener) {
        if (listener != null) {
            listener.onReady();
        }
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    public void setSampleRate(int rate) {
        sampleRate = rate;
    }

    public void setChannelCount(int count) {
        channelCount = count;
    }

    public void setEventListener(RecorderEventListener listener) {
        eventListener = listener;
    }

    /**
     * Only onRecordStart fires here; no progress, pause or resume event ever follows, and the
     * sample rate and channel count set earlier are never used.
     */
    public void start() {
        recording = true;
        if (eventListener != null) {
            eventListener.onRecordStart();
        }
    }

    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        if (outputPath != null) {
            File file = new File(outputPath);
            file.getParentFile().mkdirs();
            try {
                new FileOutputStream(file).close();
            } catch (IOException ignored) {
                // the finish report below tells the caller whether the file is there
            }
        }
        if (eventListener != null) {
            eventListener.onRecordStop();
            eventListener.onRecordFinish();
        }
    }

    public void release() {
        eventListener = null;
    }
}
