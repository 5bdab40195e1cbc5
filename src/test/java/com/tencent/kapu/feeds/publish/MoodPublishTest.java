/*
 * Drives a mood post from publishing to listing. setUp logs in a user and empties the
 * moments_feeds table in the WnsBackend store. The test writes a small red PNG to the cache
 * directory, wraps it in a LocalMediaInfo and builds a FeedPublisher through PublisherFactory. An
 * anonymous PublishObserver records either the feed id or the failure code, and
 * FeedsTestSupport.await polls until one of them arrives. A FeedListCommand then must return the
 * new feed first, with its text, its type and one uploaded resource.
 */
package com.tencent.kapu.feeds.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.kapu.activity.photo.LocalMediaInfo;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.feeds.request.FeedListCommand;
import com.tencent.kapu.feeds.request.PagingResult;
import com.tencent.wns.backend.WnsBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Publishing a mood with a picture, as FeedsPublishFragment does, until the list shows it. */
@RunWith(RobolectricTestRunner.class)
public class MoodPublishTest {

    @Before
    public void setUp() throws Exception {
        FeedsTestSupport.login("publish-user");
        // With the table empty, the published feed is the only one, so index 0 of the listed page
        // can only be it.
        WnsBackend.getInstance().store().table("moments_feeds").clear();
    }

    @Test
    public void moodWithAPictureIsPublishedAndListed() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mood.png");
        // The 16x8 size is repeated in mediaWidth and mediaHeight below, so the media info matches
        // the file on disk.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMediaInfo media = new LocalMediaInfo();
        media.path = picture.getAbsolutePath();
        media.mMimeType = "image/png";
        media.mediaWidth = 16;
        media.mediaHeight = 8;
        // atUids gets one empty inner list, the same count as the single-item media list.
        List<List<String>> atUids = new ArrayList<>();
        atUids.add(new ArrayList<String>());

        FeedPublisher publisher = new PublisherFactory(RuntimeEnvironment.getApplication())
                .create(3, "a sunny day", Collections.singletonList(media), atUids, null);
        // These are final so the anonymous observer can capture them; the callbacks fill them and
        // await's condition reads them.
        final List<String> published = new ArrayList<>();
        final List<Long> failed = new ArrayList<>();
        publisher.addObserver(new FeedPublisher.PublishObserver() {
            @Override
            public void onStatusChanged(FeedPublisher pub, int progress) {
            }

            @Override
            public void onSucceeded(FeedPublisher pub, String feedId, long time, String msg, String shareId) {
                published.add(feedId);
            }

            @Override
            public void onFailed(FeedPublisher pub, int stage, long code, String message) {
                failed.add(code);
            }
        });
        publisher.publish(true);
        // The wait ends as soon as either callback fires, so a failure stops it early and the next
        // assert reports the recorded codes.
        FeedsTestSupport.await(() -> !published.isEmpty() || !failed.isEmpty());
        assertTrue("failed: " + failed, failed.isEmpty());

        FeedsTestSupport.Result<PagingResult<FeedItem>> page = new FeedsTestSupport.Result<>();
        // page.await() blocks until the command delivers its PagingResult.
        new FeedListCommand("", "", 10, false).send(page);
        FeedItem shown = page.await().itemList.get(0);
        assertEquals(published.get(0), shown.mFeedId);
        assertEquals("a sunny day", shown.mContentText);
        // The 3 given to create comes back as the listed feed's content type.
        assertEquals(3, shown.mContentType);
        assertEquals(1, shown.mFeedResList.size());
        // The picture counts as uploaded only if its resource carries a non-empty url.
        assertFalse(shown.mFeedResList.get(0).url.isEmpty());
    }
}
