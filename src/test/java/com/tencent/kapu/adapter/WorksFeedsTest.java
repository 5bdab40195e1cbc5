/*
 * Exercises the works feed commands end to end through WnsRequestSender and the in-process
 * WnsBackend: publish, home list, like and comment. Each test logs in and clears "works_feeds"
 * first, and the test object is registered on the default EventBus so FeedActionEvents posted by
 * FeedOperationUtils collect in events. The helpers block on FeedsTestSupport.Result.await until
 * each response arrives, so every step sees the backend state left by the one before.
 */
package com.tencent.kapu.adapter;

import static org.junit.Assert.assertEquals;

import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListRsp;
import com.tencent.kapu.ssomodel.assess.PublishCmtReq;
import com.tencent.kapu.ssomodel.assess.PublishCmtRsp;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.create.PublishFeedReq;
import com.tencent.kapu.ssomodel.create.PublishFeedRsp;
import com.tencent.kapu.ssomodel.feeds.GetHomeFeedListReq;
import com.tencent.kapu.ssomodel.feeds.GetHomeFeedListRsp;
import com.tencent.wns.WnsRequestSender;
import com.tencent.wns.backend.WnsBackend;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The works feeds through JCE: published works listed, liked through FeedOperationUtils, commented. */
@RunWith(RobolectricTestRunner.class)
public class WorksFeedsTest {
    /**
     * Filled by onFeedAction; read directly in the tests.
     */
    private final List<FeedActionEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FeedsTestSupport.login("works-user");
        WnsBackend.getInstance().store().table("works_feeds").clear();
        // Registration happens after the table is cleared; tearDown removes it so events never
        // reach an earlier test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFeedAction(FeedActionEvent event) {
        events.add(event);
    }

    /**
     * Publishes one work with a single type 2 resource and returns the backend's feed_id once the
     * response has arrived.
     */
    private String publish(String description) throws InterruptedException {
        PublishFeedReq req = new PublishFeedReq();
        req.description = description;
        req.res = new ArrayList<>();
        FeedRes res = new FeedRes();
        res.type = 2;
        res.url = "https://cos.example/works/1.jpg";
        req.res.add(res);
        FeedsTestSupport.Result<PublishFeedRsp> rsp = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_PublishFeed",
                req, PublishFeedRsp.class, rsp);
        return rsp.await().feed_id;
    }

    /**
     * Fetches the home feed list with the request values the works list uses and blocks for the
     * response.
     */
    private GetHomeFeedListRsp homeList() throws InterruptedException {
        GetHomeFeedListReq req = new GetHomeFeedListReq();
        req.category = Integer.MIN_VALUE;
        req.list_type = 2;
        FeedsTestSupport.Result<GetHomeFeedListRsp> rsp = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.HomePage_GetHomeFeedList",
                req, GetHomeFeedListRsp.class, rsp);
        return rsp.await();
    }

    @Test
    public void publishedWorksAreListedAndLiked() throws Exception {
        String id = publish("my works");
        GetHomeFeedListRsp list = homeList();
        // The cleared table means the published work is the only entry.
        assertEquals(1, list.total_cnt);
        assertEquals("my works", list.feed_list.get(0).description);
        assertEquals(0, list.feed_list.get(0).is_liked);

        // Action 1 on the published feed, with the author taken from the listed entry.
        FeedOperationUtils.interactWithFeed(RuntimeEnvironment.getApplication(), 1, id,
                list.feed_list.get(0).author_id, 5L);
        // Read without waiting, so the event has to be posted before interactWithFeed returns.
        assertEquals(1, events.get(0).action);
        // The WNS client and service take requests in order: the list is read after the like.
        GetHomeFeedListRsp liked = homeList();
        // Both the like count and this user's liked flag change from 0 to 1.
        assertEquals(1, liked.feed_list.get(0).like_cnt);
        assertEquals(1, liked.feed_list.get(0).is_liked);
    }

    @Test
    public void commentOnWorksIsListed() throws Exception {
        String id = publish("comment my works");
        PublishCmtReq req = new PublishCmtReq();
        req.feed_id = id;
        req.content = "lovely";
        FeedsTestSupport.Result<PublishCmtRsp> published = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_PublishCmt",
                req, PublishCmtRsp.class, published);
        // The returned cmt_id is the key used below to find the comment in the list response's
        // map.
        String cmtId = published.await().cmt_id;

        GetFeedCmtListReq listReq = new GetFeedCmtListReq();
        listReq.feed_id = id;
        listReq.count = 10;
        FeedsTestSupport.Result<GetFeedCmtListRsp> comments = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_GetFeedCmtList",
                listReq, GetFeedCmtListRsp.class, comments);
        // With one comment posted, total_cnt is 1 and cmt_content maps its id to the text.
        GetFeedCmtListRsp rsp = comments.await();
        assertEquals(1, rsp.total_cnt);
        assertEquals("lovely", rsp.cmt_content.get(cmtId).content);
    }
}
