package com.tencent.kapu.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.data.db.TicketInfo;
import com.tencent.kapu.R;
import com.tencent.kapu.StartApp;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;
import com.tencent.kapu.live.info.LiveDataManager;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.live.info.RoomListResult;
import com.tencent.kapu.live.pay.KapuPayHelper;
import com.tencent.kapu.utils.ResultCallback;
import com.tencent.livebackend.LiveServer;
import com.tencent.util.PermissionPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room's jobs on the live service stand-in, as LiveRoomController asks them. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataManagerTest {
    private LiveServer server;

    @Before
    public void setUp() throws Exception {
        server = LiveServer.start(0);
        PermissionPrefs.put(LiveDataManager.KEY_SERVER_URL, server.url());
        server.openRoom(7, "anchor7", "Nana", "Night show", "http://cdn.example/7.flv");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Collects a callback's result, or its error code as a Long. */
    private static class Result<T> implements ResultCallback<T> {
        final List<Object> got = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onSuccess(T result) {
            got.add(result);
        }

        @Override
        public void onFail(long errCode, String errMsg, Throwable error) {
            got.add(errCode);
        }

        Object await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (got.isEmpty()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(5);
            }
            return got.get(0);
        }
    }

    @Test
    public void liveRoomOpensFromItsDeepLinkAndShowsTheServiceRoom() throws Exception {
        StartApp.setUpHost();
        ActivityController<CmShowActivity> controller = Robolectric.buildActivity(CmShowActivity.class).setup();
        Activity home = controller.get();
        com.tencent.kapu.chat.ChatJobsTest.settle();
        // The link carries the room as the room list gives it; the hot score shows once the service answers that it is live.
        assertTrue(JumpUtils.openUri(Uri.parse("cmshowidol://ui_openPage?pageName=liveDetail&data="
                + Uri.encode("{\"uid\":\"anchor7\",\"anchorId\":7,\"nick\":\"Nana\"}")), home));
        final Activity[] page = {home};
        long end = System.currentTimeMillis() + 10000;
        TextView nick;
        while ((nick = page[0].findViewById(R.id.live_head_nick_tv)) == null || !"Nana".equals(nick.getText().toString())
                || !((TextView) page[0].findViewById(R.id.live_head_follow_number_tv)).getText().toString().endsWith("人气")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                // CmShowActivity is singleTask: the running one gets the intent.
                page[0] = controller.newIntent(started).get();
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void roomAndRankComeFromTheLiveService() throws Exception {
        Result<List<LiveRoom>> rooms = new Result<>();
        LiveDataManager.getInstance().queryLiveList(Collections.singletonList(7L), 0, 0, 10, 1, rooms);
        LiveRoom room = ((List<LiveRoom>) rooms.await()).get(0);
        assertEquals(7, room.anchorId);
        assertEquals("http://cdn.example/7.flv", room.getStreamInfo().flv_url);

        // The room's heartbeat asks the rank: the room comes back with its state.
        Result<RoomListResult> rank = new Result<>();
        LiveDataManager.getInstance().queryLiveRank(272, 7, room.beginTs, 0, 10, 0, rank);
        assertEquals(LiveServer.LIVE, ((RoomListResult) rank.await()).rooms.get(0).state);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sentDanmakuReachesTheRoomAndItsRank() throws Exception {
        DanmakuMessage message = new DanmakuMessage();
        message.anchorId = 7;
        message.pid = "viewer1";
        message.nick = "Vee";
        message.barrageInfo = "hello room";
        message.timestamp = System.currentTimeMillis();
        Result<DanmakuMessage> sent = new Result<>();
        LiveDataManager.getInstance().sendDanmaku(message, sent);
        assertFalse(((DanmakuMessage) sent.await()).messageId.isEmpty());

        Result<List<DanmakuMessage>> polled = new Result<>();
        LiveDataManager.getInstance().queryDanmaku(7, 0, 0, polled);
        assertEquals("hello room", ((List<DanmakuMessage>) polled.await()).get(0).barrageInfo);

        Result<RoomListResult> rank = new Result<>();
        LiveDataManager.getInstance().queryLiveRank(17, 7, 0, 0, 100, 0, rank);
        assertEquals("viewer1", ((RoomListResult) rank.await()).sortConfig.primaryItems.get(0).title);
    }

    @Test
    public void serviceErrorsReachOnFail() throws Exception {
        Result<RoomListResult> noRoom = new Result<>();
        LiveDataManager.getInstance().queryLiveRank(17, 99, 0, 0, 100, 0, noRoom);
        assertEquals(1001L, noRoom.await());

        server.stop();
        Result<List<LiveRoom>> down = new Result<>();
        LiveDataManager.getInstance().queryLiveList(Collections.singletonList(7L), 0, 0, 10, 1, down);
        assertEquals(-1L, down.await());
    }

    @Test
    public void giftPurchaseEndsUnpaid() throws Exception {
        TicketInfo ticket = new TicketInfo();
        ticket.uid = "70001";
        ticket.token = "token-70001";
        ticket.login_type = TicketInfo.ACCOUNT_TYPE_QQ;
        ticket.openid = "openid-70001";
        AccountManager.getInstance().setTicketInfo(ticket);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Result<String> paid = new Result<>();
        KapuPayHelper.payGoods(activity, "{\"type\":1,\"unit\":\"coin\",\"goodsId\":\"gift-rose\",\"goodsNum\":\"1\"}", paid);
        assertEquals(-2L, paid.await());
    }
}
