/*
 * Records the microphone as 16-bit mono PCM at 44100 Hz and feeds it to an AAC-LC encoder at 64
 * kbit/s. The base class's thread calls feed and drain in turn, and each read is stamped with the
 * microseconds since startRecording. At the end, the recorder is stopped and an end-of-stream
 * buffer is queued, so the drain loop can finish.
 */
package com.tencent.kapu.activity.record.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/** The sound track of a recording: the microphone's PCM, encoded to AAC. */
public class AudioEncoder extends MediaEncoder {

    private static final int SAMPLE_RATE = 44100;
    private AudioRecord audioRecord;
    private long startNanos;

    public AudioEncoder(VideoMuxer muxer, EncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // The recorder's buffer is at least 4096 bytes, even when the device's minimum is smaller.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, 4096));
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        // The recorder starts and the clock is taken before the base class starts the thread, so
        // the first feed already has a start time to measure from.
        audioRecord.startRecording();
        startNanos = System.nanoTime();
        super.startRecording();
    }

    @Override
    protected void feed() {
        // This waits at most TIMEOUT_US for a free input buffer; when there is none, this round
        // gives no input and the loop goes on to drain.
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        int read = audioRecord.read(buffer, buffer.capacity());
        // A negative read is an error code, so it is queued as an empty buffer. The timestamp is
        // in microseconds: a read 0.5 s after the start is stamped 500000.
        codec.queueInputBuffer(index, 0, Math.max(read, 0), (System.nanoTime() - startNanos) / 1000, 0);
    }

    @Override
    protected void signalEndOfInput() {
        audioRecord.stop();
        audioRecord.release();
        // The recorder is released before the end is signalled, so no read can follow. When no
        // input buffer comes free within the timeout, endOfStream is set directly, and the drain
        // loop in run stops without waiting for the codec's end-of-stream flag.
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            codec.queueInputBuffer(index, 0, 0, (System.nanoTime() - startNanos) / 1000,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            endOfStream = true;
        }
    }
}
