/*
 * Gives MusicModule a JSON list of two tracks whose urls Robolectric's media player knows as 3000
 * ms long. It then drives the shared KapuMusicPlayer with playControl codes while advancing the
 * main looper's clock. Code 1 starts playback. Code 3 stops it and clears the current track. When
 * the first track ends, the player moves on to the second. A first track flagged isPlayForbidden 1
 * never plays.
 */
package com.tencent.weex.modules;

import android.os.Looper;

import com.tencent.kapu.music.KapuMusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicModuleTest {

    private final MusicModule module = new MusicModule();

    @Before
    public void setUp() {
        // MediaInfo(3000, 0) means a 3000 ms duration and no preparation delay, so each url
        // prepares at once and completes after 3 seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://music.example/a.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://music.example/b.mp3"),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Only the first track's isPlayForbidden value varies; the second track has no such key at
     * all.
     */
    private static String list(int forbidden) {
        return "{\"from\":1,\"pageId\":\"p\",\"musicInfo\":["
                + "{\"musicId\":\"a\",\"songName\":\"A\",\"musicUrl\":\"https://music.example/a.mp3\",\"isPlayForbidden\":" + forbidden + "},"
                + "{\"musicId\":\"b\",\"songName\":\"B\",\"musicUrl\":\"https://music.example/b.mp3\"}]}";
    }

    @Test
    public void musicPlaysMovesOnAtTheEndAndStops() {
        module.setMusicInfoList(list(0), null);
        // KapuMusicPlayer comes from getInstance, so it is the same player the module drives.
        KapuMusicPlayer player = KapuMusicPlayer.getInstance();
        assertEquals("a", player.getCurrentMusic().musicId);

        module.playControl(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlayerPlaying());

        // At the end of the first track the second one is loaded and played.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        // The 3100 ms idle above runs 100 ms past track a's 3000 ms end, so the index has moved to
        // 1.
        assertEquals(1, player.getCurrentIndex());
        assertEquals("b", player.getCurrentMusic().musicId);
        // Another idle runs the work the track change posted before playing is checked, as was
        // done after the first playControl.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlayerPlaying());

        module.playControl(3);
        assertFalse(player.isPlayerPlaying());
        assertNull(player.getCurrentMusic());
    }

    @Test
    public void forbiddenMusicIsNotPlayed() {
        module.setMusicInfoList(list(1), null);
        module.playControl(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(KapuMusicPlayer.getInstance().isPlayerPlaying());
    }
}
