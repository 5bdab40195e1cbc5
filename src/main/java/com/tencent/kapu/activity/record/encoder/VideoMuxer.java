/*
 * Owns one MediaMuxer writing an MPEG-4 file named after the current time. Encoders register
 * themselves on creation; prepare, start and stop pass on to each in order. Each encoder thread
 * calls addTrack, writeSampleData and onEncoderStopped, all synchronized on this object. The muxer
 * starts when the last encoder has added its track, drops samples until then, and is stopped and
 * released when the last encoder stops.
 */
package com.tencent.kapu.activity.record.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.tencent.kapu.camera.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the tracks of its encoders into one MP4 file under DCIM/Camera. The file is written once
 * every encoder has added its track, and closed when the last one stops.
 */
public class VideoMuxer {

    private final String outputPath;
    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    private int startedTracks;
    private int stoppedEncoders;
    private boolean started;

    public VideoMuxer(String ext) throws IOException {
        // The name is VID_ plus the current time in milliseconds plus the extension given, placed
        // in the directory from StorageUtil.getCameraDir.
        outputPath = new File(StorageUtil.getCameraDir(), "VID_" + System.currentTimeMillis() + ext).getAbsolutePath();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return outputPath;
    }

    void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void start() {
        for (MediaEncoder encoder : encoders) {
            encoder.startRecording();
        }
    }

    public void stop() {
        for (MediaEncoder encoder : encoders) {
            encoder.stopRecording();
        }
    }

    synchronized boolean isStarted() {
        return started;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        // The muxer starts only when every registered encoder has a track: with two encoders, the
        // first call adds track 0 and returns, and the second adds track 1 and starts the muxer.
        if (++startedTracks == encoders.size()) {
            muxer.start();
            started = true;
            // Wakes any thread waiting on this object for the start.
            notifyAll();
        }
        return track;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Samples from an encoder that finishes its format before the others are dropped until the
        // muxer has started.
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }

    synchronized void onEncoderStopped() {
        // The muxer is stopped only if it was ever started, and it is released either way once
        // every encoder has stopped.
        if (++stoppedEncoders == encoders.size()) {
            if (started) {
                muxer.stop();
            }
            muxer.release();
            started = false;
        }
    }
}
