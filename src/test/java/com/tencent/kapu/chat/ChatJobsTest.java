/*
 * Robolectric tests that drive chat features through the app's own entry points: a QQ login,
 * cmshowidol deep links handed to JumpUtils, clicks and touches on the pages, and a second user's
 * HMSCore that talks to the in-process WnsBackend. Nearly every step waits through await, which
 * polls a condition while running main-looper tasks and fails after 10 seconds. open stores the
 * main screen's controller in home, and opened delivers each newly started intent to it, since
 * CmShowActivity is singleTask. After each test, forgetMainScreen resets CmShowActivity's instance
 * counter. The assertions read either the views or the backend store's tables.
 */
package com.tencent.kapu.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.badge.BadgeCountSetter;
import com.tencent.hms.ChatRoomManager;
import com.tencent.hms.HMSCore;
import com.tencent.hms.HMSDisposableCallback;
import com.tencent.hms.HMSNetworkException;
import com.tencent.hms.HMSNetworkTransfer;
import com.tencent.hms.HMSResult;
import com.tencent.hms.HmsJobsTest;
import com.tencent.hms.HmsManager;
import com.tencent.hms.extension.android.HMSAndroidInitializeArgumentsBuilder;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.session.HMSSession;
import com.tencent.kapu.R;
import com.tencent.kapu.StartApp;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.chat.item.ChatItemViewHolder;
import com.tencent.kapu.chat.list.MessageEntry;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.weex.modules.UserInfoModule;
import com.tencent.wns.WnsLoginManager;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.WnsBackend;
import com.tencent.wns.backend.handler.ChatroomHandler;

import org.junit.After;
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
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import proto.feeds.model.CommentContent;
import proto.feeds.model.FeedPost;
import proto.moments.core.CreateRequest;
import proto.moments.core.CreateResponse;
import proto.moments.messages.CreateCommentReq;

/** The chat jobs, each started as the app starts it: deep links, the chat page's own buttons. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Used by opened to read the activities the app has asked to start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Polls done, timing out after 10 seconds of wall-clock time; it is public static so other
     * test classes can use it.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each round, so a condition still false after 10
            // seconds fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs pending main-looper tasks and then sleeps 5 ms, letting background
            // threads such as the backend and chat core make progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    /** Logs in as the login screen does; the login also starts this user's chat core. */
    public static String login() throws InterruptedException {
        // The token from before the login is kept, so the wait below needs a new token, not one
        // left over from an earlier test.
        String before = AccountManager.getInstance().getToken();
        // The nanoTime suffix makes the openid unique, so each call logs in as a new account.
        WnsLoginManager.getInstance().loginByQq("qq-token", "qq-openid-chat" + System.nanoTime(), 7776000L, new Bundle());
        // String.valueOf lets a null token be compared without throwing.
        await(() -> AccountManager.getInstance().isReady() && HmsManager.getInstance().getHmsCore() != null
                && !String.valueOf(AccountManager.getInstance().getToken()).equals(String.valueOf(before)));
        return AccountManager.getInstance().getUid();
    }

    private static String otherUser() throws BackendException {
        // The nonce is made unique by nanoTime, so each call registers a distinct user, known only
        // to the backend; its uid is returned.
        return WnsBackend.getInstance().login(3, null, "friend" + System.nanoTime() + ".nonce").uid;
    }

    /** Opens a deep link from the running app; returns the activity that shows the page with viewId. */
    private ActivityController<CmShowActivity> home;

    /**
     * Only one CmShowActivity runs at a time, and the last one to close ends the process: the
     * earlier test's main screen is let go without closing it.
     */
    @After
    public void forgetMainScreen() throws Exception {
        // instanceCount is a private static AtomicInteger; setting it to 0 makes the next test's
        // screen count as the only one.
        java.lang.reflect.Field count = CmShowActivity.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) count.get(null)).set(0);
    }

    Activity open(String pageName, String data, int viewId) throws InterruptedException {
        StartApp.setUpHost();
        // home is kept so that opened can deliver later intents to this same activity.
        home = Robolectric.buildActivity(CmShowActivity.class).setup();
        Activity current = home.get();
        // The deep link is opened only after the main screen's first page has had time to open.
        settle();
        Uri uri = Uri.parse("cmshowidol://ui_openPage?pageName=" + pageName + (data == null ? "" : "&data=" + Uri.encode(data)));
        // openUri must report that it handled the link.
        assertTrue(JumpUtils.openUri(uri, current));
        return opened(current, viewId);
    }

    /** Lets the main screen finish its start (its first page opens after the launch). */
    public static void settle() throws InterruptedException {
        // A fixed 100 rounds of idling and 10 ms sleeps, about a second, with no condition to end
        // them early.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The app opens a page in a new CmShowActivity, or in the current one when that is on top. */
    Activity opened(Activity current, int viewId) throws InterruptedException {
        // A one-element array lets the lambda replace the page it reports.
        final Activity[] page = {current};
        await(() -> {
            // Each poll takes the next intent the app started; without one, the current activity
            // is searched again.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                // CmShowActivity is singleTask: the running one gets the intent.
                page[0] = home.newIntent(started).get();
            }
            // The wait ends once the page holding viewId is showing.
            return page[0].findViewById(viewId) != null;
        });
        return page[0];
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills the input box and clicks send, the same way a user would send a message.
     */
    private static void type(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.input_et)).setText(text);
        chat.findViewById(R.id.input_send_btn).performClick();
    }

    private Activity openC2C(String friend) throws InterruptedException {
        // The c2cSession page takes the friend's uid as the JSON {"uid": friend}; the page counts
        // as open once its input box exists.
        Activity chat = open("c2cSession", "{\"uid\":\"" + friend + "\"}", R.id.input_et);
        RecyclerView list = chat.findViewById(R.id.chat_list_rv);
        // Rows can only be looked for once the list has an adapter.
        await(() -> list.getAdapter() != null);
        return chat;
    }

    @Test
    public void c2cChatOpensFromItsDeepLinkAndShowsTheTypedMessage() throws Exception {
        login();
        Activity chat = openC2C(otherUser());
        type(chat, "hello friend");
        RecyclerView list = chat.findViewById(R.id.chat_list_rv);
        await(() -> shows(list, "hello friend"));
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        login();
        Activity chat = openC2C(otherUser());
        RecyclerView list = chat.findViewById(R.id.chat_list_rv);
        int before = list.getAdapter().getItemCount();
        ((EditText) chat.findViewById(R.id.input_et)).setText("   ");
        // Blank input disables the send button, and after idling the list's item count must be
        // unchanged.
        assertFalse(chat.findViewById(R.id.input_send_btn).isEnabled());
        ShadowLooper.idleMainLooper();
        assertEquals(before, list.getAdapter().getItemCount());
    }

    /** A row holder reused for a reply whose quoted message had no text shows no earlier quote text. */
    @Test
    public void aReusedRowDropsTheQuoteTextOfItsEarlierReply() throws Exception {
        String me = login();
        String friend = otherUser();
        HMSCore other = friendCore(friend);
        // The friend sends me a message with empty text; it becomes the row whose content text is
        // "".
        other.sendMessage(c2cSession(other, me), 0, "", null, "", Collections.emptyList(), null, false, null);
        Activity chat = openC2C(friend);
        RecyclerView list = chat.findViewById(R.id.chat_list_rv);
        await(() -> row(list, "") != null);
        // Replying to the empty message makes the next message quote a message with no text.
        reply(list, row(list, ""));
        type(chat, "no quote text");
        await(() -> row(list, "no quote text") != null);
        // This message is kept so its binding can be replayed on another row's holder at the end.
        HMSMessage noQuoteText = messageOf(row(list, "no quote text"));
        // The chat page refuses a send within 500 ms of the last one.
        Thread.sleep(500);
        type(chat, "quoted words");
        await(() -> row(list, "quoted words") != null);
        // This reply makes the next message quote "quoted words", a message that does have text.
        reply(list, row(list, "quoted words"));
        Thread.sleep(500);
        type(chat, "with quote text");
        await(() -> row(list, "with quote text") != null);
        // The adapter binds a reused holder the same way: the earlier row's holder gets the other message.
        View reused = row(list, "with quote text");
        ((ChatItemViewHolder) list.getChildViewHolder(reused)).bind(noQuoteText, 0);
        // After the rebind, the quote text left by the earlier message must have been cleared.
        assertEquals("", ((TextView) reused.findViewById(R.id.text_item_builder_top_content)).getText().toString());
    }

    /**
     * Looks only at the rows the RecyclerView currently has attached and returns the first one
     * whose content text matches, or null.
     */
    private static View row(RecyclerView list, String content) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text_item_builder_content_text);
            if (text != null && content.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static HMSMessage messageOf(View row) {
        // Each row carries its MessageEntry as a tag under chat_item_message.
        return ((MessageEntry) row.getTag(R.id.chat_item_message)).getMessage();
    }

    /** The reply item of the row's long-press menu. */
    private static void reply(RecyclerView list, View row) {
        ((ChatItemViewHolder) list.getChildViewHolder(row)).onMenuItemClicked(R.id.chat_menu_reply, row.getContext(), messageOf(row));
    }

    @Test
    public void messagePageShowsTheSessionWithItsUnreadCountAndASwipeDeletesIt() throws Exception {
        String me = login();
        String friend = otherUser();
        HMSCore other = friendCore(friend);
        String sid = c2cSession(other, me);
        List<Object> sent = new ArrayList<>();
        // The wait below ends on any result of the send, success or failure.
        other.sendMessage(sid, 0, "hi there", null, "hi there", Collections.emptyList(), null, false,
                new HMSDisposableCallback<>(r -> { sent.add(r); return Unit.INSTANCE; }));
        await(() -> !sent.isEmpty());

        Activity page = open("message", "{}", R.id.session_list_rv);
        RecyclerView sessions = page.findViewById(R.id.session_list_rv);
        // Exactly one session row must show, with an unread count of "1".
        await(() -> sessions.getChildCount() == 1
                && "1".equals(((TextView) sessions.getChildAt(0).findViewById(R.id.tv_unread)).getText().toString()));
        // The row is swiped left, and the delete control that the swipe reveals is tapped.
        View row = sessions.getChildAt(0);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The swipe starts at 90% of the row's width, halfway down it.
        float x = at[0] + row.getWidth() * 0.9f, y = at[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Eleven events: a down at i = 0, moves for i = 1 to 9 and an up at i = 10, each 40 px
        // further left, for a 400 px swipe.
        for (int i = 0; i <= 10; i++) {
            touch(page, down, i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x - i * 40, y);
        }
        // Half a second of main-looper work runs, so the swipe can settle before the delete
        // control is located.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        View delete = row.findViewById(R.id.ll_delete);
        // The control's window position is read again after the swipe, and the tap goes to its
        // center.
        delete.getLocationInWindow(at);
        down = SystemClock.uptimeMillis();
        touch(page, down, MotionEvent.ACTION_DOWN, at[0] + delete.getWidth() / 2f, at[1] + delete.getHeight() / 2f);
        touch(page, down, MotionEvent.ACTION_UP, at[0] + delete.getWidth() / 2f, at[1] + delete.getHeight() / 2f);
        await(() -> sessions.getAdapter().getItemCount() == 0);
    }

    /** One step of a finger on the screen, in window coordinates; 16 ms pass after it. */
    private static void touch(Activity page, long down, int action, float x, float y) {
        // All events of one gesture share down as their down time, and each event is recycled
        // after dispatch.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        page.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
    }

    @Test
    public void blockingAFriendFromTheProfileReachesTheBlackList() throws Exception {
        String me = login();
        String friend = otherUser();
        Activity chat = openC2C(friend);
        type(chat, "before the block");
        await(() -> shows(chat.findViewById(R.id.chat_list_rv), "before the block"));
        chat.findViewById(R.id.chat_profile_btn).performClick();
        Activity profile = opened(chat, R.id.chat_profile_shield_sb);
        // Tapping the shield switch must add the friend to the set stored under my uid in the
        // backend's hms.blacklist table.
        profile.findViewById(R.id.chat_profile_shield_sb).performClick();
        Map<String, Object> lists = WnsBackend.getInstance().store().table("hms.blacklist");
        await(() -> lists.get(me) != null && ((Set<?>) lists.get(me)).contains(friend));
    }

    @Test
    public void aComplaintFromTheProfileReachesTheBackend() throws Exception {
        login();
        String friend = otherUser();
        Activity chat = openC2C(friend);
        type(chat, "something rude");
        await(() -> shows(chat.findViewById(R.id.chat_list_rv), "something rude"));
        chat.findViewById(R.id.chat_profile_btn).performClick();
        Activity profile = opened(chat, R.id.chat_profile_shield_sb);
        profile.findViewById(R.id.chat_profile_complaint_ll).performClick();
        Activity complaint = opened(profile, R.id.tv_commit);
        ((RadioButton) complaint.findViewById(R.id.chat_complaint_harry)).setChecked(true);
        complaint.findViewById(R.id.tv_commit).performClick();
        Map<String, Object> room = WnsBackend.getInstance().store().table(ChatroomHandler.TABLE);
        await(() -> room.keySet().stream().anyMatch(k -> k.startsWith("complaint.")));
    }

    @Test
    public void theWorldRoomJoinsAndShowsAMessage() throws Exception {
        login();
        Activity world = open("worldSession", "{}", R.id.input_et);
        RecyclerView list = world.findViewById(R.id.chat_list_rv);
        await(() -> list.getAdapter() != null);
        type(world, "hello world");
        await(() -> shows(list, "hello world"));
    }

    /** Two unread messages of a friend and a notice make the app's badge 3 (the chat entry shows). */
    @Test
    public void theBadgeCountsTheUnreadChatMessagesWithTheNotices() throws Exception {
        // The heartbeat interval is shortened before the login.
        WnsBackend.getInstance().setHeartbeatIntervalMillis(500);
        new UserInfoModule().setTabEntryInfo("{\"c2c\":1}");
        String me = login();
        String friend = otherUser();
        CreateResponse mood = CreateResponse.parseFrom(WnsBackend.getInstance().handleRaw("cmshowar_moments_op_core.create", me,
                CreateRequest.newBuilder().setPost(FeedPost.newBuilder().setContentType(1)).build().toByteArray()));
        WnsBackend.getInstance().handleRaw("cmshowar_moments_op_extend.create_cmt", friend, CreateCommentReq.newBuilder()
                .setFeedKey(mood.getResult()).setContent(CommentContent.newBuilder().setText("so true")).build().toByteArray());
        HMSCore other = friendCore(friend);
        String sid = c2cSession(other, me);
        for (String text : new String[]{"hi", "are you there?"}) {
            // The friend's two messages, sent without a callback, bring the badge to 2 + 1 = 3.
            other.sendMessage(sid, 0, text, null, text, Collections.emptyList(), null, false, null);
        }
        await(() -> BadgeCountSetter.getCount() == 3);
    }

    /** A failed lookup of my own chat avatar answers the waiting caller, and a later lookup asks again. */
    @Test
    public void myAvatarLookupIsAnsweredWhenTheServerFailsAndAskedAgainAfter() throws Exception {
        login();
        ChatRoomManager.getInstance().onUpdate(new MapPayload(1, Collections.singletonMap("eventName", "WEEX_DRESS_CHANGE")));
        List<String> first = Collections.synchronizedList(new ArrayList<>());
        List<String> second = Collections.synchronizedList(new ArrayList<>());
        // Every chatroom call now fails with code -1; the finally block puts the real handler
        // back, so the second lookup and later tests reach the working one.
        WnsBackend.getInstance().register("chatroom", call -> { throw new BackendException(-1, "server down"); });
        try {
            // The result lists are synchronized because the callbacks may run on another thread
            // than the test.
            ChatRoomManager.getInstance().fetchUrl(first::add);
            await(() -> !first.isEmpty());
        } finally {
            WnsBackend.getInstance().register("chatroom", new ChatroomHandler());
        }
        // This second lookup runs with the working handler and must also be answered.
        ChatRoomManager.getInstance().fetchUrl(second::add);
        await(() -> !second.isEmpty());
    }

    /** A C2C session that the other user's core opens with me; its sid. */
    private static String c2cSession(HMSCore other, String me) throws InterruptedException {
        List<HMSResult<HMSSession>> created = new ArrayList<>();
        other.createSession(HMSSession.Type.C2C, Collections.singletonList(me), "chat", null, null,
                new HMSDisposableCallback<>(r -> { created.add(r); return Unit.INSTANCE; }));
        await(() -> !created.isEmpty());
        // A failed result makes this cast throw, which fails the test.
        return ((HMSResult.Success<HMSSession>) created.get(0)).getData().getSid();
    }

    /** The other user's chat core, talking to the same backend. */
    private static HMSCore friendCore(String uid) throws InterruptedException {
        // Each request of the friend's core is answered at once by WnsBackend under the friend's
        // uid; a BackendException keeps its retCode, other exceptions map to -1, and a null
        // message becomes "null".
        HMSNetworkTransfer transfer = (type, request, callback) -> {
            try {
                callback.invoke(WnsBackend.getInstance().handleRaw(type.getCommand(), uid, request), null);
            } catch (Exception e) {
                int code = e instanceof BackendException ? (int) ((BackendException) e).retCode : -1;
                callback.invoke(null, new HMSNetworkException(code, String.valueOf(e.getMessage()), e));
            }
        };
        // The friend's core uses appid "test" and HmsJobsTest's text serializer.
        HMSCore.InitializeArguments args = new HMSAndroidInitializeArgumentsBuilder(RuntimeEnvironment.getApplication())
                .appid("test").uid(uid).networkTransfer(transfer).serializer(new HmsJobsTest.TextSerializer()).build();
        List<HMSResult<HMSCore>> core = new ArrayList<>();
        HMSCore.initialize(args, new HMSDisposableCallback<>(r -> { core.add(r); return Unit.INSTANCE; }));
        await(() -> !core.isEmpty());
        // The core is returned only if initialization succeeded; a failure result makes the cast
        // throw.
        return ((HMSResult.Success<HMSCore>) core.get(0)).getData();
    }
}
