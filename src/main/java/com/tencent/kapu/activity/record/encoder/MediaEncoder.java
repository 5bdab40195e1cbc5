/*
 * Encodes one track of a recording on a thread of its own. Creating an encoder registers it with
 * the muxer; prepare builds the codec, and startRecording starts the thread. While recording is
 * true, the thread alternates feed and drain; stopRecording ends that loop, after which
 * signalEndOfInput is called and drain runs until end of stream. The codec's output format becomes
 * a muxer track. The codec is always released, and the muxer and listener are told, even when
 * encoding throws.
 */
package com.tencent.kapu.activity.record.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec encoder whose output a thread of its own drains into the
 * muxer until the end of the stream. The listener hears when it is ready and when it has stopped.
 */
public abstract class MediaEncoder implements Runnable {

    public interface EncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    /**
     * The dequeue timeout in microseconds, that is 10 ms for each wait for an input or output
     * buffer.
     */
    protected static final int TIMEOUT_US = 10000;

    protected final VideoMuxer muxer;
    protected final EncoderListener listener;
    protected MediaCodec codec;
    /**
     * Written by the thread that calls start or stop and read by the encoder's own thread, hence
     * volatile.
     */
    protected volatile boolean recording;
    /**
     * Set by drain when the codec flags end of stream, or by a subclass that cannot queue its
     * end-of-input buffer.
     */
    protected volatile boolean endOfStream;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * The muxer track index, -1 until the codec reports its output format; until then, encoded
     * samples are released without being written.
     */
    private int track = -1;

    protected MediaEncoder(VideoMuxer muxer, EncoderListener listener) {
        this.muxer = muxer;
        this.listener = listener;
        // Registering here lets the muxer count encoders, so every encoder of a recording must
        // exist before the muxer's prepare and start and before any of them adds a track.
        muxer.addEncoder(this);
    }

    /** Creates and starts the codec. */
    abstract void prepare() throws IOException;

    void startRecording() {
        recording = true;
        new Thread(this, getClass().getSimpleName()).start();
    }

    void stopRecording() {
        recording = false;
    }

    /** The end of the input; the thread drains what is left and stops. */
    protected abstract void signalEndOfInput();

    @Override
    public void run() {
        try {
            while (recording) {
                feed();
                drain();
            }
            // Reached once recording is false: the subclass signals the end, and the drain loop
            // then empties the codec until its end-of-stream buffer arrives.
            signalEndOfInput();
            while (!endOfStream) {
                drain();
            }
        } catch (RuntimeException e) {
            android.util.Log.e("MediaEncoder", "encoding stopped", e);
        } finally {
            codec.stop();
            codec.release();
            muxer.onEncoderStopped();
            listener.onStopped(this);
        }
    }

    /** Gives the codec input, if this track feeds it itself. */
    protected void feed() {
        // The default, for tracks whose input comes by another path, only sleeps 10 ms so that the
        // loop does not spin while drain finds nothing.
        try {
            Thread.sleep(10);
        } catch (InterruptedException ignored) {
        }
    }

    protected void drain() {
        int index = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
        // The output format arrives once, before the first data buffer, and it is what the muxer
        // needs to add the track.
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            track = muxer.addTrack(format);
        } else if (index >= 0) {
            ByteBuffer data = codec.getOutputBuffer(index);
            // Codec-config buffers are not written as samples, because the muxer gets that data
            // through the track's format.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                bufferInfo.size = 0;
            }
            if (bufferInfo.size > 0 && track >= 0 && data != null) {
                muxer.writeSampleData(track, data, bufferInfo);
            }
            // Every dequeued buffer goes back to the codec, whether it was written or not, so the
            // codec does not run out of output buffers.
            codec.releaseOutputBuffer(index, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                endOfStream = true;
            }
        }
    }
}
