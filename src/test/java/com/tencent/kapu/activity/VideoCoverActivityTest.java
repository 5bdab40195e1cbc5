/*
 * Checks the video-cover page's done button against a faked media retriever: with a readable
 * video, the page finishes with RESULT_OK and hands back the video path and a saved cover image;
 * with a retriever that throws, the page stays open. Robolectric's ShadowMediaMetadataRetriever
 * answers only for the DataSource registered for the exact path the intent carries, so the file
 * path, the shadow registrations and the intent extra must agree.
 */
package com.tencent.kapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.tencent.kapu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoCoverActivityTest {

    @Test
    public void chosenFrameIsSavedAsTheCover() throws Exception {
        // A real file is written at the path so it exists on disk; the duration and frame the
        // activity reads come from the shadow registrations below, keyed by this same absolute
        // path.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // A 64×48 frame filled with blue; its width of 64 is what the decoded cover is checked
        // against at the end.
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // Duration is reported as "3000" (milliseconds, per the METADATA_KEY_DURATION convention)
        // and the frame is registered at time 0.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(source, 0, frame);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCoverActivity.class);
        intent.putExtra("PhotoConst.VIDEO_PATH", video.getAbsolutePath());
        VideoCoverActivity activity = Robolectric.buildActivity(VideoCoverActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_done).performClick();
        // The result is only set after work posted to the main looper runs, so the looper is idled
        // in a loop with short sleeps; after 10 s it gives up and the asserts below fail instead
        // of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(video.getAbsolutePath(), shadow.getResultIntent().getStringExtra("PhotoConst.VIDEO_PATH"));
        File cover = new File(shadow.getResultIntent().getStringExtra("PhotoConst.VIDEO_COVER_PATH"));
        assertTrue(cover.length() > 0);
        // With inJustDecodeBounds only the header is read, and outWidth of 64 shows the saved
        // cover carries the chosen frame's size.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cover.getPath(), bounds);
        assertEquals(64, bounds.outWidth);
    }

    @Test
    public void aMissingVideoLeavesThePageOpenWithoutACover() throws Exception {
        // No file is written at this path, and the retriever is set to throw for it, so reading
        // the video fails.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getAbsolutePath()),
                new IllegalArgumentException("file not found"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCoverActivity.class);
        intent.putExtra("PhotoConst.VIDEO_PATH", video.getAbsolutePath());
        VideoCoverActivity activity = Robolectric.buildActivity(VideoCoverActivity.class, intent).setup().get();

        activity.findViewById(R.id.btn_done).performClick();
        // One idle runs the click's posted work; the page must still be open afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }
}
