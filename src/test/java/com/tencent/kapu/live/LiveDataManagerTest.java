package com.tencent.kapu.live;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tencent.common.thread.TaskExecutor;

import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.data.db.TicketInfo;
import com.tencent.kapu.R;
import com.tencent.kapu.StartApp;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.CmShowFragmentInfo;
import com.tencent.kapu.live.anim.LiveGiftAnimation;
import com.tencent.kapu.live.danmaku.message.DanmakuMessage;
import com.tencent.kapu.live.info.GiftOrder;
import com.tencent.kapu.live.info.LiveDataManager;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.live.info.RoomListResult;
import com.tencent.kapu.live.info.SortItem;
import com.tencent.kapu.live.pay.KapuPayHelper;
import com.tencent.kapu.live.rank.LiveGiftRank;
import com.tencent.kapu.live.rank.RankDialog;
import com.tencent.kapu.utils.ResultCallback;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.livebackend.LiveServer;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.WnsLoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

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

    /**
     * Only one main screen runs at a time, and the last one to close ends the process: a test's
     * main screen is let go without closing it (as ChatJobsTest does). A test's login does not
     * outlive it: the backend does not know giftPurchaseEndsUnpaid's ticket, so the next main
     * screen's auto-login would fail, log out and start the login screen, an intent that
     * openRoomLoggedIn hands to the main screen while the room's own intent is being opened.
     */
    @After
    public void tearDown() throws Exception {
        server.stop();
        AccountManager.reset();
        java.lang.reflect.Field count = CmShowActivity.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) count.get(null)).set(0);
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

    /** The room page opened with no arguments (no room given) opens on an empty room. */
    @Test
    public void liveRoomOpensWithNoRoomGiven() throws Exception {
        StartApp.setUpHost();
        ActivityController<CmShowActivity> controller = Robolectric.buildActivity(CmShowActivity.class).setup();
        com.tencent.kapu.chat.ChatJobsTest.settle();
        Intent intent = new Intent(controller.get(), CmShowActivity.class);
        CmShowFragmentInfo.addFragmentInfoWithOrientation(intent, LiveFragment.class, false);
        controller.newIntent(intent);
        run(50);
        assertTrue(controller.get().findViewById(R.id.live_head_nick_tv).isShown());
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

    /** Sends a danmaku as the room page makes it: pid is the room's, open_id the sender's. */
    private static DanmakuMessage send(long openId, String nick, String text) throws Exception {
        DanmakuMessage message = new DanmakuMessage();
        message.anchorId = 7;
        message.pid = "7";
        message.openId = openId;
        message.nick = nick;
        message.barrageInfo = text;
        message.timestamp = System.currentTimeMillis();
        Result<DanmakuMessage> sent = new Result<>();
        LiveDataManager.getInstance().sendDanmaku(message, sent);
        return (DanmakuMessage) sent.await();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sentDanmakuReachesTheRoomAndItsRankBySender() throws Exception {
        assertFalse(send(70001, "Vee", "hello room").messageId.isEmpty());
        send(70002, "Bo", "hi");
        send(70001, "Vee", "again");

        Result<List<DanmakuMessage>> polled = new Result<>();
        LiveDataManager.getInstance().queryDanmaku(7, 0, 0, polled);
        assertEquals("hello room", ((List<DanmakuMessage>) polled.await()).get(0).barrageInfo);

        Result<RoomListResult> rank = new Result<>();
        LiveDataManager.getInstance().queryLiveRank(17, 7, 0, 0, 100, 0, rank);
        List<SortItem> rows = ((RoomListResult) rank.await()).sortConfig.secondaryItems;
        assertEquals(2, rows.size());
        assertEquals("70001", rows.get(0).title);
        assertEquals(2, rows.get(0).heat);
        assertEquals(1, rows.get(0).flags);
        assertEquals("Bo", rows.get(1).jumpUrl);
    }

    /** Logs in as the login screen does and opens the room from its link; returns the room page. */
    private Activity openRoomLoggedIn() throws Exception {
        ActivityController<CmShowActivity> controller = Robolectric.buildActivity(CmShowActivity.class).setup();
        run(100);
        WnsLoginManager.getInstance().loginByQq("qq-token", "qq-openid-live", 7776000L, new Bundle());
        awaitTrue(() -> AccountManager.getInstance().isReady());
        run(50);
        assertTrue(JumpUtils.openUri(Uri.parse("cmshowidol://ui_openPage?pageName=liveDetail&data="
                + Uri.encode("{\"uid\":\"anchor7\",\"anchorId\":7,\"nick\":\"Nana\"}")), controller.get()));
        final Activity[] page = {controller.get()};
        awaitTrue(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                page[0] = controller.newIntent(started).get();
            }
            return page[0].findViewById(R.id.live_danmaku_rv) != null;
        });
        return page[0];
    }

    /** Runs the main looper with its clock, so that posted and delayed work (the room's polls) runs. */
    private static void awaitTrue(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    private static void run(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    private static boolean shows(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.live_danmaku_item_tv);
            if (row.getText().toString().endsWith(text) && row.getHeight() > 0 && row.isShown()) {
                return true;
            }
        }
        return false;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    /** The room's jobs in one visit: its danmaku, its rank and a gift from the engine's panel. */
    @Test
    public void roomShowsDanmakuAndRankAndEndsAGiftUnpaid() throws Exception {
        send(70002, "Bo", "held for the room");
        Activity room = openRoomLoggedIn();
        ((EditText) room.findViewById(R.id.live_input_et)).setText("from me");
        room.findViewById(R.id.live_input_send_btn).performClick();
        RecyclerView list = room.findViewById(R.id.live_danmaku_rv);
        awaitTrue(() -> shows(list, "Bo: held for the room") && shows(list, "from me"));
        // The user's own danmaku comes back with the room's next polls: it shows once.
        run(400);
        assertEquals(2, list.getAdapter().getItemCount());

        // The rank: no gift is paid, so the gift rank is empty; the user sent one more danmaku
        // than Bo, so the user's own row on the activity rank is first.
        send(Long.parseLong(AccountManager.getInstance().getUid()), "Me", "two");
        room.findViewById(R.id.live_rank_iv).performClick();
        awaitTrue(() -> ShadowDialog.getLatestDialog() instanceof RankDialog);
        RankDialog dialog = (RankDialog) ShadowDialog.getLatestDialog();
        ViewGroup pages = dialog.findViewById(R.id.rank_view_pager);
        awaitTrue(() -> pages.getChildCount() == 2);
        assertTrue(pages.getChildAt(0).findViewById(R.id.rank_gift_empty_rl).isShown());
        TabLayout tabs = dialog.findViewById(R.id.rank_tab_indicator);
        ((View) tabs.getTabAt(1).getCustomView().getParent()).performClick();
        run(50);
        View active = pages.getChildAt(1);
        assertTrue(active.isShown());
        assertEquals("活跃值 2", ((TextView) active.findViewById(R.id.rank_bottom_active_tv)).getText().toString());
        assertTrue(active.findViewById(R.id.rank_bottom_number_iv).isShown());
        TextView row = active.findViewById(R.id.rank_item_nick_tv);
        assertTrue(row.isShown() && row.getHeight() > 0);
        dialog.dismiss();

        // A gift: the engine's notice from its panel, handed to the player as the engine does.
        room.findViewById(R.id.live_input_gift_btn).performClick();
        awaitTrue(() -> room.findViewById(R.id.cmshowunityplayer) != null);
        CmShowUnityPlayer player = room.findViewById(R.id.cmshowunityplayer);
        player.handleUnityMessage("{\"cmd\":\"CmMsg.Base_Notification\",\"notification\":\"Event_Notify\",\"notify_data\":"
                + "{\"eventName\":\"LiveSendGift\",\"orderId\":\"o1\",\"actionType\":0,\"giftId\":3,\"giftNum\":1,\"price\":10,\"giftName\":\"rose\"}}");
        awaitTrue(() -> "扣款失败，请重试～".equals(toast()));
    }

    /** A second sender in the room's top rank: the avatars move on the main thread, and the worker thread lives on. */
    @Test
    public void topRankMovesItsAvatarsForASecondSender() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fragment_live);
        LiveGiftRank rank = new LiveGiftRank(null, activity.findViewById(android.R.id.content));
        rank.updateRank(new ArrayList<>(Collections.singletonList(sender("70001", 1))));
        run(10);
        rank.updateRank(new ArrayList<>(Arrays.asList(sender("70001", 1), sender("70002", 3))));
        ViewGroup strip = activity.findViewById(R.id.live_gift_rank_ll);
        awaitTrue(() -> strip.getChildAt(0).getLeft() > 0 && strip.getChildAt(1).getLeft() == 0);
        AtomicBoolean ran = new AtomicBoolean();
        TaskExecutor.getInstance().post(() -> ran.set(true));
        awaitTrue(ran::get);
    }

    /** A 2D gift whose folder holds only its archive, not unpacked yet: the card shows and the room runs on. */
    @Test
    public void giftCardShowsBeforeItsArchiveIsUnpacked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.fragment_live);
        KapuRscItem rose = new KapuRscItem();
        rose.mResType = 15;
        rose.mId = 3;
        rose.mDownFileName = "rose.zip";
        File folder = new File(rose.getRscRootPath() + rose.getRscFolderName());
        folder.mkdirs();
        new File(folder, "rose.zip").createNewFile();
        GiftOrder order = new GiftOrder();
        order.orderId = "o1";
        order.giftName = "rose";
        order.num = 1;
        LiveGiftAnimation card = new LiveGiftAnimation(activity);
        card.attach((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), R.id.live_input, true, 2);
        card.playGiftAnim(rose, order, R.id.live_input, true);
        run(50);
        assertTrue(card.isShown());
    }

    private static SortItem sender(String uid, int heat) {
        SortItem item = new SortItem();
        item.title = uid;
        item.heat = heat;
        return item;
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
