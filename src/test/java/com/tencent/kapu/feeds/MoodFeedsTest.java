/*
 * Sends the mood feeds' requests through WnsRequestSender, the command classes and
 * MoodFeedManager, then checks the answers the WnsBackend tables produce. setUp logs in and
 * empties moments_feeds, so each test sees only its own moods. post creates a template mood and
 * builds its key from the response; list reads a first page of up to ten. Most tests post, act on
 * the mood's key, and then list again to read the stored counts.
 */
package com.tencent.kapu.feeds;

import static com.tencent.kapu.feeds.FeedsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.tencent.kapu.feeds.request.DelCommentCommand;
import com.tencent.kapu.feeds.request.FeedListCommand;
import com.tencent.kapu.feeds.request.PagingResult;
import com.tencent.kapu.feeds.request.PublishCommentCommand;
import com.tencent.kapu.feeds.request.TopicHotCommand;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.wns.WnsRequestSender;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.WnsBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedTemplatePost;
import proto.moments.core.CreateRequest;
import proto.moments.core.CreateResponse;
import proto.moments.topic.FeedsRequest;
import proto.moments.topic.FeedsResponse;

/** The mood feeds' requests, answered by the backend stand-in: list, praise, comments, topics. */
@RunWith(RobolectricTestRunner.class)
public class MoodFeedsTest {
    private BackendStore.Account account;

    @Before
    public void setUp() throws Exception {
        account = FeedsTestSupport.login("mood-user");
        WnsBackend.getInstance().store().table("moments_feeds").clear();
    }

    /** Sends a template mood the way FeedPublisher.sendRequest does; returns its key. */
    private FeedItem.Key post(String text, int topic) throws InterruptedException {
        // The content type and mood id are fixed. A topic is added only when it is above zero, so
        // 0 means no topic.
        FeedPost.Builder post = FeedPost.newBuilder().setContentType(1)
                .setTemplatePost(FeedTemplatePost.newBuilder().setText(text).setMoodId(3));
        if (topic > 0) {
            post.addTopic(topic);
        }
        FeedsTestSupport.Result<CreateResponse> created = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_moments_op_core.create",
                CreateRequest.newBuilder().setOpType(1).setPost(post).build(), CreateResponse.getDefaultInstance(), created);
        CreateResponse response = created.await();
        // The key combines the new feed id, its creation time and the logged-in uid. Praise,
        // comments and deletes below address the mood through it.
        return new FeedItem.Key(response.getResult().getFeedId(), response.getResult().getCtime(), account.uid);
    }

    private List<FeedItem> list() throws InterruptedException {
        FeedsTestSupport.Result<PagingResult<FeedItem>> page = new FeedsTestSupport.Result<>();
        new FeedListCommand("", "", 10, false).send(page);
        // await returns null when an error came first, so a failed list request throws here.
        return page.await().itemList;
    }

    @Test
    public void feedListPagesThePublishedMoodsNewestFirst() throws Exception {
        post("first mood", 0);
        post("second mood", 0);
        FeedsTestSupport.Result<PagingResult<FeedItem>> page = new FeedsTestSupport.Result<>();
        // With a page size of 1 and two moods, the first page holds only the newest, "second
        // mood", with total 2 and over false. Its roundParam then fetches "first mood", and that
        // page is marked over.
        new FeedListCommand("", "", 1, false).send(page);
        PagingResult<FeedItem> first = page.await();
        assertEquals(2, first.total);
        assertEquals(1, first.itemList.size());
        assertFalse(first.over);
        assertEquals("second mood", first.itemList.get(0).mContentText);
        assertEquals(account.uid, first.itemList.get(0).mUserId);

        FeedsTestSupport.Result<PagingResult<FeedItem>> next = new FeedsTestSupport.Result<>();
        new FeedListCommand("", first.roundParam, 1, false).send(next);
        assertEquals("first mood", next.await().itemList.get(0).mContentText);
        // values.get(0) is the same page that await returned.
        assertTrue(next.values.get(0).over);
    }

    @Test
    public void praiseCountsOncePerUserAndIsTakenBack() throws Exception {
        FeedItem.Key key = post("praise me", 0);
        final List<Object> done = new ArrayList<>();
        // Two praises from the same logged-in user, differing only in the second argument, still
        // leave a total of 1. Each callback adds to done, hence the wait for two entries.
        MoodFeedManager.addZan(key, 1, null, done::add);
        MoodFeedManager.addZan(key, 2, null, done::add);
        await(() -> done.size() == 2);
        // get(0) is this mood, because setUp emptied the table.
        assertEquals(1, list().get(0).mPraiseTotalCount);
        // Taking the praise back brings the total to 0; its callback makes done reach three.
        MoodFeedManager.cancelZan(key, done::add);
        await(() -> done.size() == 3);
        assertEquals(0, list().get(0).mPraiseTotalCount);
    }

    @Test
    public void commentIsPublishedAndDeleted() throws Exception {
        FeedItem.Key key = post("comment me", 0);
        FeedsTestSupport.Result<FeedItem.Comment> created = new FeedsTestSupport.Result<>();
        new PublishCommentCommand(key, account.uid, "nice mood", 0).send(created);
        FeedItem.Comment comment = created.await();
        FeedItem shown = list().get(0);
        assertEquals(1, shown.mCommentsCount);
        assertEquals("nice mood", shown.mCommentList.get(0).mContent);

        FeedsTestSupport.Result<Boolean> deleted = new FeedsTestSupport.Result<>();
        new DelCommentCommand(key, comment.mId).send(deleted);
        // await also returns on an error, so the errors list is checked separately.
        deleted.await();
        assertTrue(deleted.errors.isEmpty());
        assertEquals(0, list().get(0).mCommentsCount);
    }

    @Test
    public void emptyCommentIsRefused() throws Exception {
        FeedItem.Key key = post("no empty comments", 0);
        FeedsTestSupport.Result<FeedItem.Comment> created = new FeedsTestSupport.Result<>();
        // Text made only of spaces is refused: an error code is recorded and no comment is stored.
        new PublishCommentCommand(key, account.uid, "   ", 0).send(created);
        created.await();
        assertEquals(Long.valueOf(130002), created.errors.get(0));
        assertEquals(0, list().get(0).mCommentsCount);
    }

    @Test
    public void topicListsItsMoodsAndHeat() throws Exception {
        // Only the mood posted with topic 7 counts, so the heat for 7 is 1.
        post("in topic", 7);
        post("elsewhere", 0);
        FeedsTestSupport.Result<SparseArray<Integer>> hot = new FeedsTestSupport.Result<>();
        new TopicHotCommand(7).send(hot);
        assertEquals(Integer.valueOf(1), hot.await().get(7));

        FeedsTestSupport.Result<FeedsResponse> feeds = new FeedsTestSupport.Result<>();
        // Reads the topic's feeds by request name, then builds a FeedItem from the proto to
        // compare its text.
        WnsRequestSender.getInstance().sendRequest("cmshowar_moments_rd.qry_topic_feeds",
                FeedsRequest.newBuilder().setTopicType(1).setTopicId(7).setCount(10).build(),
                FeedsResponse.getDefaultInstance(), feeds);
        FeedsResponse topicFeeds = feeds.await();
        assertEquals(1, topicFeeds.getFeedsCount());
        assertEquals("in topic", new FeedItem(topicFeeds.getFeeds(0)).mContentText);
    }

    @Test
    public void deletedMoodLeavesTheList() throws Exception {
        post("delete me", 0);
        MoodFeedManager dynamic = MoodFeedManager.getInstance("");  // as the Dynamic tab starts it
        final List<Object> done = new ArrayList<>();
        // The first fetch adds one entry to done; the delete callback adds the second.
        dynamic.fetchFeeds(true, 10, false, (all, pos, added, refresh, noMore, total) -> done.add(all));
        await(() -> !done.isEmpty());
        MoodFeedManager.deleteFeed(dynamic.getFeeds().get(0), done::add);
        await(() -> done.size() == 2);
        // The manager's local list and a fresh server list must both be empty.
        assertTrue(dynamic.getFeeds().isEmpty());
        assertTrue(list().isEmpty());
    }
}
