package com.tencent.kapu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.kapu.R;
import com.tencent.kapu.feeds.FeedsTestSupport;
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
import java.util.Arrays;

/** The topic page lists the works of its topic, and its heat, from the backend. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {
    static void publish(String description, int topic) throws InterruptedException {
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

    @Test
    public void topicPageListsTheWorksOfItsTopic() throws Exception {
        FeedsTestSupport.login("topic-user");
        WnsBackend.getInstance().store().table("works_feeds").clear();
        publish("cats", 77);
        publish("dogs", 78);
        publish("more cats", 77);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicActivity.class).putExtra("topicId", 77);
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.content_list);
        TextView heat = activity.findViewById(R.id.join_tips);
        FeedsTestSupport.await(() -> list.getAdapter().getItemCount() >= 2 && "2".equals(heat.getText().toString()));
        String[] shown = {texts(list, 0), texts(list, 1), texts(list, 2)};
        Arrays.sort(shown);
        assertEquals(Arrays.asList("", "cats", "more cats"), Arrays.asList(shown));
    }

    @Test
    public void topicPageWithoutATopicCloses() {
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class).setup().get();
        assertTrue(activity.isFinishing());
    }

    /** The description shown by the list's row at position, "" for a row that is no work. */
    private static String texts(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        TextView description = holder.itemView.findViewById(R.id.feeds_desc);
        return description == null ? "" : description.getText().toString();
    }
}
