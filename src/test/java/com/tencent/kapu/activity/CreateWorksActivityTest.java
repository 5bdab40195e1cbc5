/*
 * Robolectric tests of publishing from the works editor. A picked video or picture reaches
 * CreateWorksActivity as a LocalMediaInfo list under PhotoConst.SELECTED_PATHS, and a click on the
 * title bar's right text publishes it. Results are read from the WnsBackend works_feeds table, the
 * CosFileServer upload root and local LocalWorksInfo storage. Video length, size and frames come
 * from Robolectric's media shadows keyed by the file path, so each test registers them before
 * building the editor. The cover test also runs VideoCoverActivity from the editor's started
 * intent and hands its result back with receiveResult.
 */
package com.tencent.kapu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.View;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.data.db.LocalWorksInfo;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.wns.backend.WnsBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video's cover, picked in the works editor with 编辑封面, is published with the work. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorksActivityTest {

    @After
    public void logOut() {
        // Resets the account singleton so the next test's login starts from no account.
        AccountManager.reset();
    }

    @Test
    public void theCoverPickedAtTwoSecondsIsPublishedWithTheVideo() throws Exception {
        FeedsTestSupport.login("works-cover");
        Map<String, Object> feeds = WnsBackend.getInstance().store().table("works_feeds");
        // The table is shared, so it is cleared to make a size of 1 mean this test's feed.
        feeds.clear();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // A small file on disk, so the video path exists for the code that opens it.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // Registers a 5000 ms duration with no preparation delay for the player shadow.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // Registers one frame per second at 0–4 s; timestamps are in microseconds (second ×
        // 1,000,000). Only the frame at 2 s is blue, so a blue cover proves that frame was chosen.
        for (int second = 0; second < 5; second++) {
            Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(second == 2 ? Color.BLUE : Color.RED);
            ShadowMediaMetadataRetriever.addFrame(source, second * 1000000L, frame);
        }
        LocalMediaInfo media = new LocalMediaInfo();
        media.path = video.getAbsolutePath();
        media.mMimeType = "video/mp4";
        ArrayList<LocalMediaInfo> picked = new ArrayList<>();
        picked.add(media);
        CreateWorksActivity works = Robolectric.buildActivity(CreateWorksActivity.class,
                new Intent().putExtra("PhotoConst.SELECTED_PATHS", picked)).setup().get();

        works.findViewById(R.id.btn_edit).performClick();
        Intent request = shadowOf(works).getNextStartedActivity();
        VideoCoverActivity cover = Robolectric.buildActivity(VideoCoverActivity.class, request).setup().get();
        SeekBar bar = cover.findViewById(R.id.seekBar);
        // The bar's maximum matches the 5 s length in microseconds, the same unit as the frame
        // times.
        FeedsTestSupport.await(() -> bar.getMax() == 5000000);
        // A drag of the knob to two fifths of the bar: 2 s.
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // All three events share one timestamp. Moving from x 0 to 0.4 of the width maps to 0.4 ×
        // 5,000,000 = 2,000,000 µs, the blue frame.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.4f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.getWidth() * 0.4f, y, 0));
        cover.findViewById(R.id.btn_done).performClick();
        FeedsTestSupport.await(cover::isFinishing);
        // The cover screen was built on its own, so its result code and data are handed to the
        // editor by hand.
        shadowOf(works).receiveResult(request, shadowOf(cover).getResultCode(), shadowOf(cover).getResultIntent());
        works.titleBar.getRightText().performClick();

        FeedsTestSupport.await(() -> feeds.size() == 1);
        // The cover URL of the first resource of the one stored feed.
        String url = ((FeedDisplay) feeds.values().iterator().next()).res.get(0).cover;
        // Maps the URL to the uploaded file by stripping the server's base URL and resolving the
        // rest under its root; baseUrl plus a/b.jpg maps to root/a/b.jpg.
        File uploaded = new File(CosFileServer.getInstance().getRoot(), url.substring(CosFileServer.getInstance().getBaseUrl().length()));
        Bitmap published = BitmapFactory.decodeFile(uploaded.getPath());
        // (32, 24) is the centre of the 64×48 frame. Mostly blue with little red means the 2 s
        // frame became the cover, and the hex value is shown on failure.
        int colour = published.getPixel(32, 24);
        assertTrue(Integer.toHexString(colour), Color.blue(colour) > 200 && Color.red(colour) < 50);
    }

    @Test
    public void aPublishedWorkIsDeletedFromTheLocalStore() throws Exception {
        FeedsTestSupport.login("works-stored");
        Map<String, Object> feeds = WnsBackend.getInstance().store().table("works_feeds");
        feeds.clear();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sky.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Writes a real JPEG so the picked picture decodes.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMediaInfo media = new LocalMediaInfo();
        media.path = picture.getAbsolutePath();
        media.mMimeType = "image/jpeg";
        ArrayList<LocalMediaInfo> picked = new ArrayList<>();
        picked.add(media);
        CreateWorksActivity works = Robolectric.buildActivity(CreateWorksActivity.class,
                new Intent().putExtra("PhotoConst.SELECTED_PATHS", picked)).setup().get();

        works.titleBar.getRightText().performClick();

        FeedsTestSupport.await(() -> feeds.size() == 1);
        // After publishing, no LocalWorksInfo rows may remain in local storage.
        FeedsTestSupport.await(() -> KapuApp.getAppRuntime().getStorage().queryAll(LocalWorksInfo.class).isEmpty());
    }

    @Test
    public void aVideoWithoutADurationIsAddedWithoutOne() throws Exception {
        FeedsTestSupport.login("works-no-duration");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plain.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        DataSource source = DataSource.toDataSource(video.getAbsolutePath());
        // Width and height are registered but no duration, so the editor still offers cover
        // editing and hides the duration label.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        LocalMediaInfo media = new LocalMediaInfo();
        media.path = video.getAbsolutePath();
        media.mMimeType = "video/mp4";
        ArrayList<LocalMediaInfo> picked = new ArrayList<>();
        picked.add(media);

        CreateWorksActivity works = Robolectric.buildActivity(CreateWorksActivity.class,
                new Intent().putExtra("PhotoConst.SELECTED_PATHS", picked)).setup().get();
        assertEquals(View.VISIBLE, works.findViewById(R.id.btn_edit).getVisibility());
        assertEquals(View.GONE, works.findViewById(R.id.video_duration).getVisibility());
    }
}
