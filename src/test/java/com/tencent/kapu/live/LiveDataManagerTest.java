package com.tencent.kapu.live;

import com.tencent.kapu.live.info.LiveDataManager;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.live.info.RoomListResult;
import com.tencent.kapu.utils.ResultCallback;
import com.tencent.util.PermissionPrefs;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveDataManagerTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        PermissionPrefs.put(LiveDataManager.KEY_SERVER_URL, server.url("/live/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static <T> T await(AtomicReference<T> ref, CountDownLatch latch) throws InterruptedException {
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return ref.get();
    }

    @Test
    public void roomAndRankComeFromTheLiveService() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"rooms\":[{\"uid\":\"u1\",\"anchor_id\":7,\"state\":3,"
                + "\"streams\":[{\"bitrate\":800,\"hls_url\":\"h1\"},{\"bitrate\":1500,\"flv_url\":\"f2\"}]}]}"));
        server.enqueue(new MockResponse().setBody("{\"ret\":0,\"rooms\":[],\"sort\":{\"primary\":"
                + "[{\"title\":\"u2\",\"heat\":9}],\"secondary\":[]}}"));
        final AtomicReference<List<LiveRoom>> rooms = new AtomicReference<>();
        final CountDownLatch roomsDone = new CountDownLatch(1);
        LiveDataManager.getInstance().queryLiveList(Collections.singletonList(7L), 100, 0, 10, 1,
                new ResultCallback<List<LiveRoom>>() {
                    @Override
                    public void onSuccess(List<LiveRoom> result) {
                        rooms.set(result);
                        roomsDone.countDown();
                    }

                    @Override
                    public void onFail(long errCode, String errMsg, Throwable error) {
                        roomsDone.countDown();
                    }
                });
        LiveRoom room = await(rooms, roomsDone).get(0);
        assertEquals(7, room.anchorId);
        assertEquals("f2", room.getStreamInfo().flv_url);
        RecordedRequest request = server.takeRequest();
        assertEquals("/live/room_list", request.getPath());
        assertEquals(7, new JSONObject(request.getBody().readUtf8()).getJSONArray("anchor_ids").getLong(0));

        final AtomicReference<RoomListResult> rank = new AtomicReference<>();
        final CountDownLatch rankDone = new CountDownLatch(1);
        LiveDataManager.getInstance().queryLiveRank(17, 7, 100, 0, 100, 0, new ResultCallback<RoomListResult>() {
            @Override
            public void onSuccess(RoomListResult result) {
                rank.set(result);
                rankDone.countDown();
            }

            @Override
            public void onFail(long errCode, String errMsg, Throwable error) {
                rankDone.countDown();
            }
        });
        assertEquals("u2", await(rank, rankDone).sortConfig.primaryItems.get(0).title);
    }

    @Test
    public void serviceErrorReachesOnFail() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ret\":1001,\"msg\":\"room closed\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        final AtomicReference<String> failures = new AtomicReference<>("");
        final CountDownLatch done = new CountDownLatch(2);
        ResultCallback<List<LiveRoom>> callback = new ResultCallback<List<LiveRoom>>() {
            @Override
            public void onSuccess(List<LiveRoom> result) {
                done.countDown();
            }

            @Override
            public void onFail(long errCode, String errMsg, Throwable error) {
                synchronized (failures) {
                    failures.set(failures.get() + errCode + ";");
                }
                done.countDown();
            }
        };
        LiveDataManager.getInstance().queryLiveList(Collections.singletonList(7L), 0, 0, 10, 1, callback);
        LiveDataManager.getInstance().queryLiveList(Collections.singletonList(7L), 0, 0, 10, 1, callback);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(failures.get(), failures.get().contains("1001;") && failures.get().contains("500;"));
    }
}
