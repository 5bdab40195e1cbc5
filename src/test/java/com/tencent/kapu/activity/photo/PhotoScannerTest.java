/*
 * Tests the photo picker's media queries against FakeMediaStore and the background duration
 * lookup. ActivityTransition.queryMediaList and queryAlbums read image and video rows seeded
 * through the ContentResolver. PhotoScanner.loadDuration reads a video's length through the
 * shadowed MediaMetadataRetriever, reports it to a listener and stores it in MediaDatabase.
 */
package com.tencent.kapu.activity.photo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhotoScannerTest {

    /**
     * Every row gets all the columns the queries project, with the bucket name doubling as both
     * bucket_id and bucket_display_name; images get a duration of 0.
     */
    private static void put(ContentResolver resolver, Uri table, long id, String path, String mime, long modified,
                            String bucket, long duration) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        row.put("bucket_id", bucket);
        row.put("bucket_display_name", bucket);
        row.put(MediaStore.Video.VideoColumns.DURATION, duration);
        resolver.insert(table, row);
    }

    @Test
    public void albumsListTheDeviceMediaNewestFirst() {
        FakeMediaStore.register();
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Modified times 100, 300, 200 and 400 fix the expected order; the videos last 5000 and
        // 90000 ms.
        put(resolver, images, 1, "/sdcard/DCIM/a.jpg", "image/jpeg", 100, "camera", 0);
        put(resolver, images, 2, "/sdcard/Pictures/b.png", "image/png", 300, "pictures", 0);
        put(resolver, videos, 3, "/sdcard/DCIM/c.mp4", "video/mp4", 200, "camera", 5000);
        put(resolver, videos, 4, "/sdcard/DCIM/long.mp4", "video/mp4", 400, "camera", 90000);

        // The 60000 limit is what drops long.mp4 (90000 ms), so three of the four rows remain.
        List<LocalMediaInfo> all = ActivityTransition.queryMediaList(context, "$RecentAlbumId", "all", -1,
                PhotoMediaType.types.get(3), 60000);
        assertEquals(3, all.size());
        // Newest first by DATE_MODIFIED: b.png (300), then c.mp4 (200), then a.jpg (100); long.mp4
        // (400) is already excluded.
        assertEquals("/sdcard/Pictures/b.png", all.get(0).path);
        assertEquals("/sdcard/DCIM/c.mp4", all.get(1).path);
        // The video row is typed 1 and keeps the duration read from the store.
        assertEquals(1, ActivityTransition.getItemType(all.get(1)));
        assertEquals(5000, all.get(1).mDuration);

        // With this media type and the "camera" bucket, only the camera image is returned, even
        // though both camera videos are in the same bucket.
        List<LocalMediaInfo> cameraPhotos = ActivityTransition.queryMediaList(context, "camera", "camera", -1,
                PhotoMediaType.types.get(4), Long.MAX_VALUE);
        assertEquals(1, cameraPhotos.size());
        assertEquals("/sdcard/DCIM/a.jpg", cameraPhotos.get(0).path);

        List<AlbumInfo> albums = ActivityTransition.queryAlbums(context, "all", PhotoMediaType.types.get(3));
        // The first album's count of 4 includes long.mp4, so the album query applies no duration
        // limit.
        assertEquals(3, albums.size());
        assertEquals(4, albums.get(0).count);
    }

    @Test
    public void emptyAlbumGivesNoItems() {
        // A freshly registered store has no rows in either table.
        FakeMediaStore.register();
        assertTrue(ActivityTransition.queryMediaList(RuntimeEnvironment.getApplication(), "$RecentAlbumId", "all",
                -1, PhotoMediaType.types.get(3), Long.MAX_VALUE).isEmpty());
    }

    @Test
    public void videoDurationIsReadOnceAndStored() throws Exception {
        String path = "/sdcard/DCIM/clip.mp4";
        // Only the shadow answers for this path; no file exists.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        LocalMediaInfo info = new LocalMediaInfo();
        info.path = path;
        final CountDownLatch loaded = new CountDownLatch(1);
        PhotoScanner.DurationListener listener = new PhotoScanner.DurationListener() {
            @Override
            public void onDurationLoaded(int position, LocalMediaInfo item) {
                loaded.countDown();
            }
        };
        PhotoScanner scanner = PhotoScanner.getInstance(RuntimeEnvironment.getApplication());
        // Position 7 is passed through to the listener's callback.
        scanner.loadDuration(listener, info, 7);
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        // The listener fires after the duration has been written into the same LocalMediaInfo
        // object.
        assertEquals(4200, info.mDuration);
        long deadline = System.currentTimeMillis() + 5000;
        // The database row can appear after the listener fires, so the count is polled for up to 5
        // s before reading it.
        while (MediaDatabase.getInstance(null).getCount() == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        PhotoItem stored = MediaDatabase.getInstance(null).queryMediaDetails(null).get(0);
        assertEquals(path, stored.path);
        assertEquals(4200, stored.duration);
    }
}
