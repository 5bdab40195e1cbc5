/*
 * Checks the works preview page in both of its entry modes. With a "WorkId" extra, the test first
 * publishes a work and two comments through the WNS JCE commands into the in-process WnsBackend,
 * then opens the page and waits until it has loaded the description and comment rows itself. With
 * a "FeedDisplay" extra, the feed object is handed in directly and its description is shown right
 * after setup. Login and the cleared "works_feeds" table isolate the data from other tests.
 */
package com.tencent.kapu.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.ssomodel.assess.PublishCmtReq;
import com.tencent.kapu.ssomodel.assess.PublishCmtRsp;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.create.PublishFeedReq;
import com.tencent.kapu.ssomodel.create.PublishFeedRsp;
import com.tencent.wns.WnsRequestSender;
import com.tencent.wns.backend.WnsBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A work opened by its id shows its author, description and comments from the backend. */
@RunWith(RobolectricTestRunner.class)
public class WorksPreviewActivityTest {
    @Test
    public void worksOpenedByIdShowsItsComments() throws Exception {
        // Login comes first so the publish and comment requests below are sent as this user.
        FeedsTestSupport.login("preview-user");
        // Clearing the table leaves this test's feed as the only one stored.
        WnsBackend.getInstance().store().table("works_feeds").clear();
        PublishFeedReq req = new PublishFeedReq();
        req.description = "sunset";
        req.res = new ArrayList<>();
        FeedRes res = new FeedRes();
        res.type = 2;
        res.url = "https://cos.example/works/sunset.jpg";
        req.res.add(res);
        FeedsTestSupport.Result<PublishFeedRsp> published = new FeedsTestSupport.Result<>();
        // The publish goes through the same JCE command the app uses; await blocks until the
        // backend's response with the new feed_id arrives.
        WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.FeedOperation_PublishFeed",
                req, PublishFeedRsp.class, published);
        String feedId = published.await().feed_id;
        // Comments are posted in the order "lovely" then "so red", each awaited before the next,
        // so their order on the backend is fixed.
        for (String text : new String[] {"lovely", "so red"}) {
            PublishCmtReq comment = new PublishCmtReq();
            comment.feed_id = feedId;
            comment.content = text;
            FeedsTestSupport.Result<PublishCmtRsp> sent = new FeedsTestSupport.Result<>();
            WnsRequestSender.getInstance().sendRequestJce(true, false, "cmshowar_srf_proxy.Comment_PublishCmt",
                    comment, PublishCmtRsp.class, sent);
            sent.await();
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorksPreviewActivity.class).putExtra("WorkId", feedId);
        WorksPreviewActivity activity = Robolectric.buildActivity(WorksPreviewActivity.class, intent).setup().get();
        // The page loads comments asynchronously; the wait ends once commentItemsLayout exists and
        // holds exactly two rows.
        FeedsTestSupport.await(() -> activity.commentItemsLayout != null && activity.commentItemsLayout.getChildCount() == 2);
        LinearLayout rows = activity.commentItemsLayout;
        // The rows come out in reverse posting order: the later comment "so red" is first and
        // "lovely" second.
        assertEquals("so red", ((TextView) rows.getChildAt(0).findViewById(R.id.user_assess_content)).getText().toString());
        assertEquals("lovely", ((TextView) rows.getChildAt(1).findViewById(R.id.user_assess_content)).getText().toString());
        assertEquals("sunset", activity.descriptionView.getText().toString());
        assertEquals(View.VISIBLE, activity.commentLayout.getVisibility());
    }

    @Test
    public void aWorkWithoutResourcesShowsItsDescription() throws Exception {
        FeedsTestSupport.login("preview-empty");
        FeedDisplay display = new FeedDisplay();
        display.description = "gone";
        display.res = new ArrayList<>();

        // A FeedDisplay with an empty resource list is passed in directly instead of a WorkId, so
        // no publish is needed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorksPreviewActivity.class).putExtra("FeedDisplay", display);
        WorksPreviewActivity activity = Robolectric.buildActivity(WorksPreviewActivity.class, intent).setup().get();
        // Checked right after setup with no waiting, so the description must be set during
        // creation.
        assertEquals("gone", activity.descriptionView.getText().toString());
    }
}
