/*
 * Checks following and unfollowing through FollowToggleAction. setUp logs in and registers the
 * test on the default EventBus, so every FeedActionEvent posted during the test lands in events in
 * posting order. tearDown unregisters it so that no later event reaches this instance. toggle runs
 * one request and returns the status it reports.
 */
package com.tencent.kapu.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.feeds.FeedsTestSupport;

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

/** Following and unfollowing a user through FollowToggleAction, and the events the pages hear. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    private final List<FeedActionEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        FeedsTestSupport.login("follower");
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
     * Blocks on the Result until toggleWithDialog delivers a status, and fails if any error was
     * recorded.
     */
    private int toggle(String uid, boolean follow) throws InterruptedException {
        FeedsTestSupport.Result<Integer> result = new FeedsTestSupport.Result<>();
        new FollowToggleAction(RuntimeEnvironment.getApplication(), new FollowRequest(uid, follow)).toggleWithDialog(result);
        Integer status = result.await();
        assertTrue(result.errors.isEmpty());
        return status;
    }

    @Test
    public void followAndUnfollowChangeTheStatusAndTellThePages() throws Exception {
        // Following uid 90001 gives status 1 and event action 10; unfollowing gives 3 and action
        // 11, so reading events.get(1) relies on exactly one event per toggle.
        assertEquals(1, toggle("90001", true));
        assertEquals(10, events.get(0).action);
        assertEquals("90001", events.get(0).uid);

        assertEquals(3, toggle("90001", false));
        assertEquals(11, events.get(1).action);
    }
}
