/*
 * Tests the topic page through a signed-in home screen and a fake backend: moods are created per
 * topic, the page is opened from a topic link, and the tests count how often topic lookups reach
 * the backend. publish and mood send requests through WnsRequestSender and then wait on a
 * FeedsTestSupport.Result for the reply. Tests that wrap a WnsBackend handler restore the plain
 * handler in a finally block, so a failure cannot leave a counting wrapper registered for later
 * tests.
 */
package com.tencent.kapu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.kapu.R;
import com.tencent.kapu.discovery.FindExploreTopicTest;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.create.PublishFeedReq;
import com.tencent.kapu.ssomodel.create.PublishFeedRsp;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.rscdata.ContentTestSupport;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.WnsRequestSender;
import com.tencent.wns.backend.WnsBackend;
import com.tencent.wns.backend.handler.CmshowarMomentsRdHandler;
import com.tencent.wns.backend.handler.CmshowarSrfProxyHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedTemplatePost;
import proto.moments.core.CreateRequest;
import proto.moments.core.CreateResponse;

/** The topic page (the topic link) lists the moods of its topic in its pager; a page without a topic closes. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {
    /**
     * Sends one publish request tagged with a single topic and one resource of type 2 whose url is
     * built from the description, then waits for the reply.
     */
    public static void publish(String description, int topic) throws InterruptedException {
        PublishFeedReq req = new PublishFeedReq();
        req.description = description;
        req.category_list = new ArrayList<>();
        req.category_list.add(topic);
        req.res = new ArrayList<>();
        FeedRes res = new FeedRes();
        res.type = 2;
        res.url = "https://cos.example/works/" + description + ".jpg";
        req.res.add(res);
        FeedsTestSupport.Result<PublishFeedRsp> rsp = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_PublishFeed",
                req, PublishFeedRsp.class, rsp);
        rsp.await();
    }

    /**
     * Creates one mood post under a topic with op type 1, content type 1, the text as template
     * text and mood id 3, then waits for the create reply.
     */
    static void mood(String text, int topic) throws InterruptedException {
        FeedsTestSupport.Result<CreateResponse> created = new FeedsTestSupport.Result<>();
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_moments_op_core.create",
                CreateRequest.newBuilder().setOpType(1).setPost(FeedPost.newBuilder().setContentType(1).addTopic(topic)
                        .setTemplatePost(FeedTemplatePost.newBuilder().setText(text).setMoodId(3))).build(),
                CreateResponse.getDefaultInstance(), created);
        created.await();
    }

    @Test
    public void topicLinkListsTheMoodsOfItsTopicInItsPager() throws Exception {
        ActivityController<CmShowActivity> home = FindExploreTopicTest.launch("topic-user");
        // Two of the three moods carry topic 77, so its page should list exactly 2.
        mood("cats", 77);
        mood("dogs", 78);
        mood("more cats", 77);

        // The topic id travels as URL-encoded JSON in the link's data parameter.
        JumpUtils.openUri(Uri.parse("cmshowidol://ui_openPage?pageName=topicDetail&data=" + Uri.encode("{\"topicId\":77}")), home.get());
        FindExploreTopicTest.handOn(home);
        // Polls until the current page has a mood list holding two items; a missing page or list
        // just means not ready yet.
        FindExploreTopicTest.await(() -> {
            View page = FindExploreTopicTest.currentPage(home);
            RecyclerView list = page == null ? null : page.findViewById(R.id.mood_list);
            return list != null && list.getAdapter().getItemCount() == 2;
        });
        View pager = FindExploreTopicTest.currentPage(home).findViewById(R.id.viewpager);
        // The pager must be taller than half the window: for a 1920-pixel decor view it needs more
        // than 960.
        assertTrue(pager.getHeight() > home.get().getWindow().getDecorView().getHeight() / 2);
    }

    /** A topic the loaded table does not hold is bound once, not again and again with a new table load each time. */
    @Test
    public void topicMissingFromTheTableIsAskedForOnce() throws Exception {
        ActivityController<CmShowActivity> home = FindExploreTopicTest.launch("topic-missing-user");
        // Points static content at the test file server so the topic table published below is
        // served from it.
        PermissionPrefs.put(AccountManager.KEY_STATIC_SERVER_URL, CosFileServer.getInstance().getBaseUrl());
        // The table holds only topic 77, so topic 4242 opened below is missing from it.
        ContentTestSupport.publish("xydata/app/topicTableInApps/xydata.json",
                "{\"topicTable\":[{\"topicId\":77,\"title\":\"cats\"}]}".getBytes("UTF-8"));
        AtomicInteger hotQueries = new AtomicInteger();
        CmshowarMomentsRdHandler moments = new CmshowarMomentsRdHandler();
        // Wraps the real moments handler to count qry_topic_hot calls while passing every call
        // through unchanged.
        WnsBackend.getInstance().register("cmshowar_moments_rd", call -> {
            if (call.cmd.endsWith(".qry_topic_hot")) {
                hotQueries.incrementAndGet();
            }
            return moments.handle(call);
        });
        try {
            JumpUtils.openUri(Uri.parse("cmshowidol://ui_openPage?pageName=topicDetail&data=" + Uri.encode("{\"topicId\":4242}")), home.get());
            FindExploreTopicTest.handOn(home);
            long end = System.currentTimeMillis() + 3000;
            // The condition turns true only after 3 seconds, so this keeps the app running long
            // enough for repeated queries to show up.
            FindExploreTopicTest.await(() -> System.currentTimeMillis() > end);
        } finally {
            // Restores the unwrapped handler even if the wait throws.
            WnsBackend.getInstance().register("cmshowar_moments_rd", moments);
        }
        // Exactly one hot query is required, so both zero and a repeated count fail.
        assertTrue("hot queries: " + hotQueries.get(), hotQueries.get() == 1);
    }

    @Test
    public void topicPageWithoutATopicCloses() {
        // Built with no extras, the page has no topic and must be finishing right after setup.
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTopicMissingFromTheTableFetchesTheTableOnce() throws Exception {
        PermissionPrefs.put(AccountManager.KEY_STATIC_SERVER_URL, CosFileServer.getInstance().getBaseUrl());
        ContentTestSupport.publish("xydata/app/topicTableInApps/xydata.json",
                "{\"topicTable\":[{\"topicId\":77,\"title\":\"cats\"}]}".getBytes(StandardCharsets.UTF_8));
        FeedsTestSupport.login("topic-missing");
        AtomicInteger counts = new AtomicInteger();
        CmshowarSrfProxyHandler proxy = new CmshowarSrfProxyHandler();
        // Counts HomePage_BatchGetTopicInfo calls and passes each call on to the real proxy
        // handler.
        WnsBackend.getInstance().register("cmshowar_srf_proxy", call -> {
            if ("HomePage_BatchGetTopicInfo".equals(call.method)) {
                counts.incrementAndGet();
            }
            return proxy.handle(call);
        });
        try {
            Robolectric.buildActivity(TopicActivity.class, new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class)
                    .putExtra("topicId", 99)).setup();
            // The page's count request, and one more after the table came without topic 99.
            ContentTestSupport.idleUntil(() -> counts.get() >= 2);
            // Keeps idling for another 1.5 seconds after the count reaches 2, so a third request
            // would have time to arrive and fail the exact check.
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                ContentTestSupport.idleUntil(() -> true);
                Thread.sleep(20);
            }
            assertEquals(2, counts.get());
        } finally {
            WnsBackend.getInstance().register("cmshowar_srf_proxy", proxy);
        }
    }
}
