/*
 * Drives HMSCore instances end to end against the shared WnsBackend. Each test makes fresh users
 * with newUser and builds one core per user, whose network transfer calls the backend's handleRaw
 * in the same process. Results are checked through the callback API, with await and settle idling
 * Robolectric's main looper in a polling loop so callbacks posted there can run; they fail after
 * ten seconds. ok unwraps a Success or turns a Fail into an AssertionError. Every core made
 * through core is kept in cores and destroyed in tearDown, which also restores the heartbeat
 * interval that one test lowers.
 */
package com.tencent.hms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.hms.extension.android.HMSAndroidInitializeArgumentsBuilder;
import com.tencent.hms.internal.HMSExecutors;
import com.tencent.hms.extension.livedata.HMSObservableDataUtils;
import com.tencent.hms.internal.protocol.GetSessionListReq;
import com.tencent.hms.internal.protocol.HmsHeader;
import com.tencent.hms.internal.protocol.LoginReq;
import com.tencent.hms.internal.protocol.Message;
import com.tencent.hms.internal.protocol.MessageElement;
import com.tencent.hms.internal.protocol.SendMessageReq;
import com.tencent.hms.message.HMSMessage;
import com.tencent.hms.message.HMSMessageListLogic;
import com.tencent.hms.message.HMSMessageStatus;
import com.tencent.hms.message.HMSPlainMessage;
import com.tencent.hms.profile.HMSUser;
import com.tencent.hms.session.HMSSession;
import com.tencent.hms.session.HMSSessionListLogic;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.WnsBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import okio.ByteString;

/**
 * The chat jobs as the app's ChatManager and HmsManager call them: each user is an HMSCore that
 * talks to the backend stand-in's HMS handler over an in-process transport.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HmsJobsTest {
    /**
     * Cores to destroy after each test. A test that destroys its own core removes it, so tearDown
     * does not destroy it again.
     */
    private final List<HMSCore> cores = new ArrayList<>();

    private static String newUser(String name) throws BackendException {
        // The System.nanoTime suffix makes each call's credential distinct, so two calls with the
        // same name still make different users.
        return WnsBackend.getInstance().login(3, null, name + System.nanoTime() + ".nonce").uid;
    }

    /**
     * Polls for up to 10 s, running the main looper's pending tasks and sleeping 5 ms each round.
     * The condition is checked once more at the end, so a timeout fails with "condition not
     * reached".
     */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * Hands the call a callback that records its result, waits until one has arrived, and returns
     * the first. The lambda returns Unit.INSTANCE because the callback takes a Kotlin function.
     */
    private static <T> HMSResult<T> await(Consumer<HMSDisposableCallback<HMSResult<T>>> call) throws InterruptedException {
        List<HMSResult<T>> result = new ArrayList<>();
        call.accept(new HMSDisposableCallback<>(r -> {
            result.add(r);
            return Unit.INSTANCE;
        }));
        settle(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * A Fail becomes an AssertionError that carries the failure's error as its cause, so the trace
     * shows why the call failed.
     */
    private static <T> T ok(Consumer<HMSDisposableCallback<HMSResult<T>>> call) throws InterruptedException {
        HMSResult<T> result = await(call);
        if (result instanceof HMSResult.Fail) {
            throw new AssertionError("failed", ((HMSResult.Fail<T>) result).getError());
        }
        return ((HMSResult.Success<T>) result).getData();
    }

    private HMSCore core(String uid) throws InterruptedException {
        // A transport that answers synchronously from the backend. A BackendException maps to its
        // retCode and any other exception to -1, with String.valueOf turning a null message into
        // "null".
        return core(uid, (type, request, callback) -> {
            try {
                callback.invoke(WnsBackend.getInstance().handleRaw(type.getCommand(), uid, request), null);
            } catch (Exception e) {
                int code = e instanceof BackendException ? (int) ((BackendException) e).retCode : -1;
                callback.invoke(null, new HMSNetworkException(code, String.valueOf(e.getMessage()), e));
            }
        });
    }

    private HMSCore core(String uid, HMSNetworkTransfer transfer) throws InterruptedException {
        // Fixed app id and TextSerializer. initialize goes through ok, so a failed start fails the
        // test before the core is tracked.
        HMSCore.InitializeArguments args = new HMSAndroidInitializeArgumentsBuilder(RuntimeEnvironment.getApplication())
                .appid("test").uid(uid).networkTransfer(transfer).serializer(new TextSerializer()).build();
        HMSCore core = HmsJobsTest.<HMSCore>ok(cb -> HMSCore.initialize(args, cb));
        cores.add(core);
        return core;
    }

    private static HMSMessage send(HMSCore core, String sid, String text) throws InterruptedException {
        // Every send uses the same fixed extra arguments; the test fails unless sending succeeds.
        return ok(cb -> core.sendMessage(sid, 0, text, null, text, Collections.emptyList(), null, false, cb));
    }

    private static String c2c(HMSCore core, String toUid) throws InterruptedException {
        // A C2C session with the one other user; only its sid is kept.
        HMSSession session = ok(cb -> core.createSession(HMSSession.Type.C2C, Collections.singletonList(toUid), "chat", null, null, cb));
        return session.getSid();
    }

    private static List<HMSSession> sync(HMSCore core, String sid) throws InterruptedException {
        // Returns the sessions the core reports for that one sid.
        return ok(cb -> core.getSessionListBySid(Collections.singletonList(sid), true, false, cb));
    }

    private static String text(HMSMessage message) {
        return ((HMSPlainMessage) message).getText();
    }

    @After
    public void tearDown() throws InterruptedException {
        for (HMSCore core : cores) {
            await(core::destroy);
        }
        // The backend comes from getInstance, so the 50 ms heartbeat one test sets is put back to
        // 60 s here before later tests run.
        WnsBackend.getInstance().setHeartbeatIntervalMillis(60 * 1000);
    }

    /**
     * Initialization signs the user in under the given uid. The core is taken out of cores after
     * its explicit destroy.
     */
    @Test
    public void initSignsInAndDestroyEnds() throws Exception {
        String uid = newUser("init");
        HMSCore core = core(uid);
        assertEquals(uid, core.getUid());
        assertTrue(await(core::destroy) instanceof HMSResult.Success);
        cores.remove(core);
    }

    /**
     * Every network call fails with -1, yet initialize still succeeds. A local-only message is
     * kept with LOCAL status, while a real send fails.
     */
    @Test
    public void initSucceedsOfflineAndKeepsWhatIsStored() throws Exception {
        HMSCore core = core(newUser("offline"), (type, request, callback) ->
                callback.invoke(null, new HMSNetworkException(-1, "unreachable", null)));
        HMSMessage local = ok(cb -> core.addLocalMessage("s1", 0, "kept", null, "kept", Collections.emptyList(), null, cb));
        assertEquals(HMSMessageStatus.LOCAL, local.getStatus());
        HMSResult<HMSMessage> sent = await(cb -> core.sendMessage("s1", 0, "lost", null, "lost", Collections.emptyList(), null, false, cb));
        assertTrue(sent instanceof HMSResult.Fail);
    }

    /**
     * The first message in a new session gets server sequence 1, and after syncing the receiver
     * sees one unread message with that text.
     */
    @Test
    public void sentMessageGetsServerSequenceAndReachesTheOtherUser() throws Exception {
        HMSCore a = core(newUser("a"));
        HMSCore b = core(newUser("b"));
        String sid = c2c(a, b.getUid());
        HMSMessage sent = send(a, sid, "hello");
        assertEquals(HMSMessageStatus.SUCCESS, sent.getStatus());
        assertEquals(Long.valueOf(1L), sent.getIndex().getSequence());
        assertTrue(sent.isMine());

        HMSSession seen = sync(b, sid).get(0);
        assertEquals(1L, seen.getUnreadCount());
        assertEquals("hello", text(seen.getLastMessage()));
    }

    /**
     * The list puts the newest message at index 0, and a later send reaches the update callback as
     * an insert at position 0.
     */
    @Test
    public void messageListShowsNewestFirstAndInsertsNewMessagesAtTheHead() throws Exception {
        HMSCore a = core(newUser("a"));
        HMSCore b = core(newUser("b"));
        String sid = c2c(a, b.getUid());
        send(a, sid, "one");
        send(a, sid, "two");
        HMSMessageListLogic list = a.createMessageListLogic(sid, null, 20, 0, Integer.MAX_VALUE, true, m -> true);
        List<int[]> inserts = new ArrayList<>();
        // The callback is attached before the first settle so each insert from then on is
        // recorded.
        list.setUpdateCallback(new HMSListUpdateCallback() {
            @Override public void onInserted(int position, int count) { inserts.add(new int[]{position, count}); }
            @Override public void onRemoved(int position, int count) { }
            @Override public void onChanged(int position, int count) { }
        });
        settle(() -> list.getSize() == 2);
        assertEquals("two", text(list.snapshot().get(0)));
        assertEquals("one", text(list.snapshot().get(1)));

        send(a, sid, "three");
        settle(() -> list.getSize() == 3);
        assertEquals("three", text(list.get(0)));
        assertEquals(0, inserts.get(inserts.size() - 1)[0]);
        list.dispose();
    }

    /**
     * With a 50 ms heartbeat, b's open list gains a's second message without b issuing any call.
     */
    @Test
    public void heartbeatBringsWhatTheOtherUserSentIntoAnOpenList() throws Exception {
        WnsBackend.getInstance().setHeartbeatIntervalMillis(50);
        HMSCore a = core(newUser("a"));
        HMSCore b = core(newUser("b"));
        String sid = c2c(a, b.getUid());
        send(a, sid, "first");
        HMSMessageListLogic list = b.createMessageListLogic(sid, null, 20, 0, Integer.MAX_VALUE, true, m -> true);
        settle(() -> list.getSize() == 1);

        send(a, sid, "second");
        settle(() -> list.getSize() == 2);
        assertEquals("second", text(list.get(0)));
        list.dispose();
    }

    @Test
    public void holesBelowTheNewestMessageAreFetchedInSequenceOrder() throws Exception {
        HMSCore a = core(newUser("a"));
        HMSCore b = core(newUser("b"));
        String sid = c2c(a, b.getUid());
        for (int i = 1; i <= 5; i++) {
            send(a, sid, "m" + i);
        }
        // The session list brings only the newest message; 1 to 4 are holes on this side.
        sync(b, sid);
        HMSMessageListLogic list = b.createMessageListLogic(sid, null, 2, 0, Integer.MAX_VALUE, true, m -> true);
        settle(() -> list.getSize() == 2);
        assertEquals(Arrays.asList("m5", "m4"), texts(list));

        List<HMSMessageListLogic.LoadStatus> statuses = new ArrayList<>();
        list.getHistoryMessageLoadStatus().observe(s -> {
            statuses.add(s);
            return Unit.INSTANCE;
        });
        // Waiting for IDLE as well as size 4 makes sure loading has ended before the order is
        // checked: the two fetched holes follow m4, newest first.
        list.loadMoreHistory();
        settle(() -> list.getSize() == 4 && statuses.get(statuses.size() - 1) == HMSMessageListLogic.LoadStatus.IDLE);
        assertEquals(Arrays.asList("m5", "m4", "m3", "m2"), texts(list));
        list.dispose();
    }

    private static List<String> texts(HMSMessageListLogic list) {
        List<String> texts = new ArrayList<>();
        for (HMSMessage message : list.snapshot()) {
            texts.add(text(message));
        }
        return texts;
    }

    @Test
    public void sessionListAndUnreadCountFollowNewMessagesAndRead() throws Exception {
        HMSCore a = core(newUser("a"));
        HMSCore b = core(newUser("b"));
        String sid = c2c(a, b.getUid());
        send(a, sid, "x");
        send(a, sid, "y");
        // The filter keeps only C2C sessions, so the one c2c created is the single entry expected.
        HMSSessionListLogic sessions = b.createSessionListLogic(s -> s.getType() == HMSSession.Type.C2C);
        List<Long> counts = new ArrayList<>();
        // Collects b's unread total across all sessions on each change. It reaches 2 after the two
        // sends and drops to 0 once b marks the session read.
        HMSObservableDataUtils.asLiveData(b.getAllSessionUnreadCount(s -> true)).observeForever(counts::add);
        settle(() -> sessions.getSize() == 1 && !counts.isEmpty() && counts.get(counts.size() - 1) == 2L);
        assertEquals(sid, sessions.get(0).getSid());

        HmsJobsTest.<Unit>ok(cb -> b.setSessionRead(sid, cb));
        settle(() -> counts.get(counts.size() - 1) == 0L);
        sessions.dispose();
    }

    /** A switchMap result follows the data picked by the newest upstream value, not the first one. */
    @Test
    public void switchMapFollowsTheDataOfEachNewUpstreamValue() {
        // These executors run every action at once on the calling thread and report it as main, so
        // values propagate without idling a looper.
        HMSExecutors executors = new HMSExecutors(new HMSExecutorDelegate() {
            @Override public boolean isMainThread() { return true; }
            @Override public void postToMainThread(Function0<Unit> action) { action.invoke(); }
            @Override public void postToWorker(Function0<Unit> action) { action.invoke(); }
        });
        HMSObservableData<String> picked = new HMSObservableData<>(executors, "a");
        HMSObservableData<String> a = new HMSObservableData<>(executors, "from a");
        HMSObservableData<String> b = new HMSObservableData<>(executors, "from b");
        HMSObservableData<String> shown = picked.switchMap$kapu_app(key -> key.equals("a") ? a : b);
        // An observer is attached before the upstream value changes; the values it receives are
        // ignored.
        shown.observe(value -> Unit.INSTANCE);
        picked.setData$kapu_app("b");
        assertEquals("from b", shown.getData());
    }

    @Test
    public void usersComeFromTheBackend() throws Exception {
        HMSCore a = core(newUser("a"));
        String other = newUser("other");
        List<HMSUser> users = ok(cb -> a.getUsers(Collections.singletonList(other), true, cb));
        assertEquals(1, users.size());
        assertEquals(other, users.get(0).getUid());
    }

    @Test
    public void blacklistStopsMessagesUntilRemoved() throws Exception {
        HMSCore a = core(newUser("a"));
        HMSCore b = core(newUser("b"));
        String sid = c2c(a, b.getUid());
        HmsJobsTest.<Unit>ok(cb -> a.addToBlackList(b.getUid(), cb));
        assertEquals(Collections.singletonList(b.getUid()), HmsJobsTest.<List<String>>ok(a::getBlackList));

        HMSResult<HMSMessage> refused = await(cb -> b.sendMessage(sid, 0, "hi", null, "hi", Collections.emptyList(), null, false, cb));
        assertTrue(refused instanceof HMSResult.Fail);

        HmsJobsTest.<Unit>ok(cb -> a.removeFromBlackList(b.getUid(), cb));
        assertEquals(HMSMessageStatus.SUCCESS, send(b, sid, "hi again").getStatus());
        assertTrue(HmsJobsTest.<List<String>>ok(a::getBlackList).isEmpty());
    }

    @Test
    public void wireCodecKeepsNestedMessagesMapsAndUnknownFields() throws Exception {
        Message message = new Message(null, null, null, "k", "s", null, null, null, null, "t", null,
                new MessageElement(new MessageElement.Element.Payload(ByteString.encodeUtf8("p")), ByteString.EMPTY),
                null, null, null, null, null, null, ByteString.EMPTY);
        SendMessageReq req = new SendMessageReq(new HmsHeader("a", null, ByteString.EMPTY),
                Collections.singletonList(new SendMessageReq.SendMessageStruct(message, 300L, ByteString.EMPTY)), ByteString.EMPTY);
        byte[] bytes = SendMessageReq.ADAPTER.encode(req);
        assertEquals(req, SendMessageReq.ADAPTER.decode(bytes));

        Map<String, Long> max = new HashMap<>();
        max.put("x", 1L);
        max.put("y", 200L);
        GetSessionListReq list = new GetSessionListReq(new HmsHeader("a", null, ByteString.EMPTY), max, ByteString.EMPTY);
        // Both map entries, 1 under "x" and 200 under "y", must survive encoding under their keys.
        assertEquals(max, GetSessionListReq.ADAPTER.decode(GetSessionListReq.ADAPTER.encode(list)).getSidWithMaxSequence());

        // A reader that models fewer fields keeps the rest and writes them back unchanged.
        LoginReq login = LoginReq.ADAPTER.decode(bytes);
        assertEquals(req, SendMessageReq.ADAPTER.decode(LoginReq.ADAPTER.encode(login)));
    }

    /** Payloads are the message text; nothing else is carried. */
    public static final class TextSerializer implements HMSSerializer {
        @Override public byte[] serializeUserBusinessBuffer(Object obj) { return null; }
        @Override public Object deserializeUserBusinessBuffer(byte[] bytes) { return null; }
        @Override public byte[] serializeSessionBusinessBuffer(Object obj) { return null; }
        @Override public Object deserializeSessionBusinessBuffer(byte[] bytes) { return null; }
        @Override public byte[] serializeMessageExtension(Object obj) { return null; }
        @Override public Object deserializeMessageExtension(byte[] bytes) { return null; }
        /**
         * Payload bytes are the object's toString in the platform default charset, decoded with
         * the same charset, so a String payload comes back equal; every other buffer is null both
         * ways.
         */
        @Override public byte[] serializeMessagePayload(int type, Object obj) { return obj.toString().getBytes(); }
        @Override public Object deserializeMessagePayload(int type, byte[] bytes) { return new String(bytes); }
        @Override public byte[] serializeSessionExtension(Object obj) { return null; }
        @Override public Object deserializeSessionExtension(byte[] bytes) { return null; }
        @Override public byte[] serializeUserInSessionBusinessBuffer(Object obj) { return null; }
        @Override public Object deserializeUserInSessionBusinessBuffer(byte[] bytes) { return null; }
    }
}
