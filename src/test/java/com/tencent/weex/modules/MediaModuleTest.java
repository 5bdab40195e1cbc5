/*
 * Runs MediaModule.clipAudio on an empty file that Robolectric's media extractor reports as a
 * 3-second, 44100 Hz, two-channel mpeg track. Each answer is read from a queue that the JS
 * callback fills. The arguments 2, 1 must be refused with error code -3. The arguments 0, 1 must
 * succeed with the track's sample rate, its channel count and a non-empty output file.
 */
package com.tencent.weex.modules;

import android.media.MediaFormat;

import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MediaModuleTest {

    /**
     * A blocking queue lets the test wait with poll for an answer that may arrive from another
     * thread.
     */
    private final BlockingQueue<Map<?, ?>> results = new LinkedBlockingQueue<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            results.add((Map<?, ?>) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
        }
    };

    @Test
    public void audioIsClippedToPcmAndBadSpansAreRefused() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        assertTrue(song.createNewFile());
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        // KEY_DURATION is in microseconds, so 3000000 makes the track 3 seconds long.
        format.setLong(MediaFormat.KEY_DURATION, 3000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[4096]);
        MediaModule module = new MediaModule();

        module.clipAudio(song.getPath(), 2, 1, callback);
        // poll returns null after 5 seconds without an answer, so a missing callback fails with a
        // NullPointerException on the next line.
        Map<?, ?> refused = results.poll(5, TimeUnit.SECONDS);
        assertEquals("fail", refused.get("state"));
        assertEquals(-3, refused.get("errorCode"));

        module.clipAudio(song.getPath(), 0, 1, callback);
        Map<?, ?> clipped = results.poll(10, TimeUnit.SECONDS);
        assertEquals("success", clipped.get("state"));
        assertEquals(44100, clipped.get("sampleRate"));
        assertEquals(2, clipped.get("channelCount"));
        assertTrue(new File((String) clipped.get("path")).length() > 0);
    }
}
