/*
 * Runs the app's managers against WnsBackend. Each test seeds the backend's BackendStore tables
 * directly, then checks what the app shows, sends or stores. Results are awaited with
 * FeedsTestSupport.await or with the local idle loop, which advances the main looper's clock in 10
 * ms steps. Some tests swap backend handlers for counting wrappers or raise the minimum version.
 * tearDown resets the minimum to 0 and registers a fresh start-manager handler so that later tests
 * see the default backend. The nested EventBus subscribers react to update-check and bubble events
 * so the tests can observe them.
 */
package com.tencent.kapu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.protobuf.ByteString;
import com.tencent.kapu.activity.AddTopicActivity;
import com.tencent.kapu.event.ExtraData;
import com.tencent.kapu.event.ForceUpdateCheckEvent;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.feeds.request.PublishCommentCommand;
import com.tencent.kapu.managers.FindTabConfigManager;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.managers.UpdateManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.tabbubble.TabBubbleDisplayer;
import com.tencent.kapu.tabbubble.TabBubbleInfo;
import com.tencent.util.FileUtils;
import com.tencent.wns.WnsRequestSender;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.WnsBackend;
import com.tencent.wns.backend.handler.CmshowarMallHandler;
import com.tencent.wns.backend.handler.CmshowarMessagePlatHandler;
import com.tencent.wns.backend.handler.CmshowarOperHandler;
import com.tencent.wns.backend.handler.CmshowarStartMngHandler;
import com.tencent.wns.backend.handler.CmshowarUserinfoHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import proto.cmshow.msgplat.BubbleProto.QueryBuilder;
import proto.cmshow.msgplat.BubbleProto.RecordRequest;
import proto.cmshow.msgplat.BubbleProto.RecordResponse;
import proto.cmshow.msgplat.BubbleProto.TabBubbleMessage;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedPublishResult;
import proto.feeds.model.FeedTemplatePost;
import proto.moments.core.CreateRequest;
import proto.moments.core.CreateResponse;
import proto.oper.CmshowOperProto.OperEntryItem;
import update.UpdateProto.UpdateInfo;

/** The backend's jobs that the app reaches through its own managers: update check, bubbles, profiles, feeds, badge. */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {
    /**
     * The shared backend's store; tests write table rows here to set what the handlers return.
     */
    private final BackendStore store = WnsBackend.getInstance().store();

    @After
    public void tearDown() {
        // Undoes what aMinimumAboveTheAppsVersionForcesTheUpdateWithoutALoop changes. The
        // message-plat handler is restored in that test's own finally block.
        WnsBackend.getInstance().setMinVersionCode(0);
        WnsBackend.getInstance().register("cmshowar_start_mng", new CmshowarStartMngHandler());
    }

    /** Runs the main looper, its clock included, for about millis. */
    private static void idle(int millis) throws InterruptedException {
        // Each round advances the looper clock 10 ms and sleeps 2 ms for other threads. idle(2000)
        // is therefore 200 rounds: 2000 ms of looper time and about 400 ms of wall time plus the
        // work done.
        for (int i = 0; i < millis / 10; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    private static TextView text(android.app.Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private void offerVersion95() {
        // Seeds the update row that CmshowarStartMngHandler serves; both update tests read version
        // 95 and the description back from the dialog and from UpdateManager.
        store.table(CmshowarStartMngHandler.TABLE).put("update", UpdateInfo.newBuilder().setVersionCode(95).setVersion("1.7.0")
                .setUrl("http://127.0.0.1:1/app-95.apk").setMd5("0123456789abcdef0123456789abcdef").setUpdateDesc("faster start")
                .setIsNeedAlter(1).build());
    }

    /** Publishes a mood as FeedPublisher does; returns its key as the backend gave it. */
    private static FeedPublishResult mood(String text, int topic) throws InterruptedException {
        FeedsTestSupport.Result<CreateResponse> created = new FeedsTestSupport.Result<>();
        // Blocks on the create response and returns only its publish result, whose feed id and
        // ctime the tests use to address the mood.
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_moments_op_core.create", CreateRequest.newBuilder().setOpType(1)
                .setPost(FeedPost.newBuilder().setContentType(1).addTopic(topic)
                        .setTemplatePost(FeedTemplatePost.newBuilder().setText(text).setMoodId(3))).build(),
                CreateResponse.getDefaultInstance(), created);
        return created.await().getResult();
    }

    @Test
    public void theUpdateCheckOffersTheOperatorsNewerVersion() throws Exception {
        FeedsTestSupport.login("update-user");
        offerVersion95();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        // The check answers asynchronously by showing a dialog, so the test waits until a dialog
        // exists.
        UpdateManager.getInstance().requestUpdateInfo(activity);
        FeedsTestSupport.await(() -> ShadowDialog.getLatestDialog() != null);

        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("faster start", text(dialog, R.id.tv_message).getText().toString());
        // The left button is visible here; the forced-update test expects it to be GONE.
        assertEquals(View.VISIBLE, text(dialog, R.id.btn_left).getVisibility());
        assertEquals(95, UpdateManager.getInstance().getUpdateInfo().getVersionCode());
    }

    /** Checks the update as CmShowActivity does on each ForceUpdateCheckEvent. */
    public static class UpdateChecker {
        /**
         * The activity each re-check is run with.
         */
        final FragmentActivity activity;

        UpdateChecker(FragmentActivity activity) {
            this.activity = activity;
        }

        @Subscribe
        public void onForceUpdateCheckEvent(ForceUpdateCheckEvent event) {
            // Each event triggers another check, and the forced test counts these checks to prove
            // they do not repeat without end.
            UpdateManager.getInstance().requestUpdateInfo(activity);
        }
    }

    @Test
    public void aMinimumAboveTheAppsVersionForcesTheUpdateWithoutALoop() throws Exception {
        FeedsTestSupport.login("forced-user");
        idle(2000); // the login's own follow-ups (the chat core's first unread query) end before the minimum rises
        offerVersion95();
        AtomicInteger checks = new AtomicInteger();
        AtomicInteger bubbleQueries = new AtomicInteger();
        CmshowarStartMngHandler startMng = new CmshowarStartMngHandler();
        CmshowarMessagePlatHandler messagePlat = new CmshowarMessagePlatHandler();
        // The wrappers count calls and then delegate to real handlers, so the test can see how
        // many update checks and bubble queries the app made.
        WnsBackend.getInstance().register("cmshowar_start_mng", call -> {
            checks.incrementAndGet();
            return startMng.handle(call);
        });
        WnsBackend.getInstance().register("cmshowar_message_plat", call -> {
            bubbleQueries.incrementAndGet();
            return messagePlat.handle(call);
        });
        // A minimum of 93, below the offered 95, is what turns the offer into a forced one in this
        // test.
        WnsBackend.getInstance().setMinVersionCode(93);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UpdateChecker checker = new UpdateChecker(activity);
        EventBus.getDefault().register(checker);
        try {
            UpdateManager.getInstance().requestUpdateInfo(activity);
            // After the direct check, this profile request is the only other traffic. Two checks
            // are expected in total, so it may lead to at most one more check through
            // ForceUpdateCheckEvent.
            UserInfoManager.getInstance().fetchUserInfos("10001", null);
            idle(2000);
        } finally {
            // Unregistering the subscriber and restoring the real message-plat handler sit in
            // finally, so a failure does not leave the counting wrapper or the subscriber in
            // place.
            EventBus.getDefault().unregister(checker);
            WnsBackend.getInstance().register("cmshowar_message_plat", messagePlat);
        }

        assertEquals(2, checks.get());
        // No request reached message-plat while the update was forced.
        assertEquals(0, bubbleQueries.get());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, UpdateManager.getInstance().getUpdateInfo().getIsNeedForceUpdate());
        // The latest dialog hides the left button, and the stored update info is flagged as
        // forced.
        assertEquals(View.GONE, text(dialog, R.id.btn_left).getVisibility());
    }

    /** Keeps the bubbles that TabBubbleMsgManager hands to the main page. */
    public static class BubbleListener {
        final List<TabBubbleInfo> shown = new ArrayList<>();

        @Subscribe
        public void onEvent(ExtraData event) {
            // Only ExtraData events that carry a TabBubbleInfo are kept; other payloads are
            // ignored.
            if (event.payload instanceof TabBubbleInfo) {
                shown.add((TabBubbleInfo) event.payload);
            }
        }
    }

    @Test
    public void aQueuedBubbleShowsOnItsTabAndItsAckRemovesIt() throws Exception {
        String uid = FeedsTestSupport.login("bubble-user").uid;
        List<TabBubbleMessage> queue = new ArrayList<>();
        queue.add(TabBubbleMessage.newBuilder().setShowSecs(30).setWording(ByteString.copyFromUtf8("new moods")).build());
        // Bubble queues are keyed uid|tab id, and 18 matches the tab registered with the displayer
        // below.
        store.table(CmshowarMessagePlatHandler.BUBBLES).put(uid + "|18", queue);
        BubbleListener listener = new BubbleListener();
        List<TabBubbleInfo> shown = listener.shown;
        EventBus.getDefault().register(listener);
        try {
            UpdateManager.getInstance().queryMessagePlatform(null);
            long end = System.currentTimeMillis() + 10000;
            // Polls in 100 ms idle steps, for up to ten seconds of wall time, until a bubble event
            // arrives.
            while (shown.isEmpty() && System.currentTimeMillis() < end) {
                idle(100);
            }
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals("new moods", shown.get(0).wording);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout tab = new FrameLayout(activity);
        // The FrameLayout is set as the activity's content, so the popup is anchored to an
        // attached view.
        activity.setContentView(tab);
        HashMap<Integer, View> tabs = new HashMap<>();
        tabs.put(18, tab);
        // The displayer maps tab id 18 to that FrameLayout, which is where the bubble is shown.
        TabBubbleDisplayer displayer = new TabBubbleDisplayer(tabs);
        displayer.showTabBubble(shown.get(0));
        idle(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        displayer.dismissBubble();
        // Dismissing the bubble sends its ack, and the test waits until the seeded queue is empty.
        FeedsTestSupport.await(queue::isEmpty);
    }

    @Test
    public void aSplashAckRemovesOnlyTheMessageOfItsId() throws Exception {
        String uid = FeedsTestSupport.login("splash-user").uid;
        List<TabBubbleMessage> queue = new ArrayList<>();
        queue.add(TabBubbleMessage.newBuilder().setJumpType(7).build());
        queue.add(TabBubbleMessage.newBuilder().setJumpType(8).build());
        // Two messages with jump types 7 and 8 share one queue.
        store.table(CmshowarMessagePlatHandler.BUBBLES).put(uid + "|14", queue);

        // Acking 7 must remove only the message with jump type 7, leaving the one with 8.
        UpdateManager.getInstance().ackMessage(7);
        FeedsTestSupport.await(() -> queue.size() == 1);
        assertEquals(8, queue.get(0).getJumpType());
    }

    @Test
    public void aNewAccountHasItsProfileAndALaterLoginKeepsItsChanges() throws Exception {
        String uid = FeedsTestSupport.login("newcomer").uid;
        List<com.tencent.kapu.data.db.UserInfo> got = new ArrayList<>();
        UserInfoManager.getInstance().fetchUserInfos(uid, (success, infos) -> got.addAll(infos));
        FeedsTestSupport.await(() -> !got.isEmpty());
        // A fresh account gets a default nickname made of a fixed prefix followed by its uid.
        assertEquals("用户" + uid, got.get(0).nickname);

        // Writes a changed profile straight into the backend. Logging in as another user and back
        // must not reset it to the default.
        store.table(CmshowarUserinfoHandler.TABLE).put(uid, "{\"nick\":\"Momo\",\"dressids\":[]}");
        FeedsTestSupport.login("someone-else");
        FeedsTestSupport.login("newcomer");
        assertEquals("{\"nick\":\"Momo\",\"dressids\":[]}", store.table(CmshowarUserinfoHandler.TABLE).get(uid));
    }

    @Test
    public void aMoodIsFoundByTheIdThatLinksAndNoticesSend() throws Exception {
        String uid = FeedsTestSupport.login("linked-user").uid;
        FeedPublishResult key = mood("by the lake", 0);
        List<FeedItem> found = new ArrayList<>();
        List<Long> codes = new ArrayList<>();

        // The key is built with toNewFormat from the feed id, plus the ctime and the author's uid,
        // the same form that links and notices carry. A code of 0 is expected.
        MoodFeedManager.queryFeedByKey(new FeedItem.Key(FeedItem.toNewFormat(key.getFeedId(), "1|"), key.getCtime(), uid),
                (item, code) -> {
                    found.add(item);
                    codes.add(code);
                });
        FeedsTestSupport.await(() -> !codes.isEmpty());

        assertEquals(Long.valueOf(0), codes.get(0));
        assertEquals("by the lake", found.get(0).mContentText);
    }

    private static int badge() {
        // -1 means no badge broadcast was seen. The last matching intent wins, so the newest count
        // is returned.
        int count = -1;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                count = intent.getIntExtra("badge_count", -1);
            }
        }
        return count;
    }

    @Test
    public void theBadgeCountsUnreadNoticesUntilTheNoticeListReadsThem() throws Exception {
        String author = FeedsTestSupport.login("badge-author").uid;
        FeedPublishResult key = mood("count me", 0);
        FeedsTestSupport.login("badge-reader");
        FeedsTestSupport.Result<FeedItem.Comment> comment = new FeedsTestSupport.Result<>();
        // The reader comments on the author's mood, which gives the author one unread notice.
        new PublishCommentCommand(new FeedItem.Key(key.getFeedId(), key.getCtime(), author), author, "nice", 0).send(comment);
        comment.await();
        FeedsTestSupport.login("badge-author");

        // The query runs twice to show that counting alone does not consume the notice: each query
        // still broadcasts 1.
        for (int i = 0; i < 2; i++) {
            // Clearing the broadcasts first makes badge() see only the intent from this query.
            shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
            UserInfoManager.getInstance().queryUnreadCount(null, null);
            FeedsTestSupport.await(() -> badge() >= 0);
            assertEquals(1, badge());
        }

        // the notice list's first page (as CommentsFragment asks) reads them
        FeedsTestSupport.Result<RecordResponse> page = new FeedsTestSupport.Result<>();
        // Fetching the notice list's first page marks the notices read, after which the badge
        // query broadcasts 0.
        WnsRequestSender.getInstance().sendRequest(false, "cmshowar_message_plat.get_recrd", RecordRequest.newBuilder().setPlatform(1)
                .addQuery(QueryBuilder.newBuilder().setType(24).setCount(64).setLastTime(-1)).build(), RecordResponse.getDefaultInstance(), page);
        page.await();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        UserInfoManager.getInstance().queryUnreadCount(null, null);
        FeedsTestSupport.await(() -> badge() >= 0);
        assertEquals(0, badge());
    }

    @Test
    public void theFindTabsEntriesAreTheOperatorsEntries() throws Exception {
        FeedsTestSupport.login("find-user");
        List<OperEntryItem> entries = new ArrayList<>();
        // Two operator entries for the find tab. The first one's extra JSON carries the anchor id
        // that the manager is expected to parse into liveAnchorId.
        entries.add(OperEntryItem.newBuilder().setTabId(10).setTitle("Live now").setExtraJson("{\"anchorId\":7}").build());
        entries.add(OperEntryItem.newBuilder().setTabId(11).setTitle("Topics").build());
        store.table(CmshowarOperHandler.TABLE).put("16", entries);

        FindTabConfigManager.getInstance().fetchSubTabsFromServer();
        // The fetch is asynchronous, so the test waits until both entries have become tabs, in the
        // order they were stored.
        FeedsTestSupport.await(() -> FindTabConfigManager.getInstance().getTabs().size() == 2);

        assertEquals("Live now", FindTabConfigManager.getInstance().getTabs().get(0).title);
        assertEquals(7, FindTabConfigManager.getInstance().getTabs().get(0).liveAnchorId);
    }

    @Test
    public void thePhotoWallsRoomIsSaved() throws Exception {
        String uid = FeedsTestSupport.login("wall-user").uid;
        FeedsTestSupport.Result<byte[]> saved = new FeedsTestSupport.Result<>();
        // the room JSON that PhotoWallWindow.saveRoomData sends
        WnsRequestSender.getInstance().sendRequestBytes("cmshowar_mall.save_space_json",
                "{\"scenes\":[],\"spaceid\":2}".getBytes("UTF-8"), saved);
        // A non-null reply confirms the save. The row is stored under uid|spaceid, where the
        // spaceid is 2 from the JSON.
        assertNotNull(saved.await());
        assertEquals("{\"scenes\":[],\"spaceid\":2}", store.table(CmshowarMallHandler.TABLE).get(uid + "|2"));
    }

    @Test
    public void aMoodsTopicIsOfferedByTheTopicPicker() throws Exception {
        FeedsTestSupport.login("topic-user");
        mood("lake again", 5);
        // Topic 5 matches the mood just published and topic 9 matches none, so exactly one
        // recommendation, Lake days, is expected.
        File table = new File(FileUtils.getTopicDir() + "xydata.json");
        // mkdirs creates the topic directory in case it does not exist yet.
        table.getParentFile().mkdirs();
        Files.write(table.toPath(), "{\"topicTable\":[{\"topicId\":5,\"title\":\"Lake days\"},{\"topicId\":9,\"title\":\"Nobody\"}]}".getBytes("UTF-8"));

        AddTopicActivity picker = Robolectric.buildActivity(AddTopicActivity.class).setup().get();
        // Waits until the hot topics area has children, which marks the picker's load as done
        // before the recommendations are checked.
        FeedsTestSupport.await(() -> ((android.view.ViewGroup) picker.findViewById(R.id.flexbox_hots)).getChildCount() > 0);

        android.view.ViewGroup recommended = picker.findViewById(R.id.flexbox_recommends);
        assertEquals(1, recommended.getChildCount());
        assertEquals("Lake days", ((TextView) recommended.getChildAt(0).findViewById(R.id.topic_content)).getText().toString());
    }
}
