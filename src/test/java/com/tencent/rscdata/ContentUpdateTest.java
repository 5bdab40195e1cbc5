/*
 * Exercises ContentUpdateHandler from the network check to files on disk. Each test publishes
 * versioned packages on the file server under content/<bizId>/<name>/<itemId>/<version>/. It
 * usually logs in first, then waits until getLocalVersion or a listener shows the result. The
 * handler is a JVM-wide singleton, so @Before clears the published content tree and resets its
 * allChecking flag before each test. Cases cover the bundled package unzipped at start, the
 * allItem index leading to downloads, patch-based upgrades, an up-to-date answer, and a check
 * asked while offline.
 */
package com.tencent.rscdata;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.kapu.StoragePaths;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import io.sigpipe.jbsdiff.Diff;

import static com.tencent.rscdata.ContentTestSupport.idleUntil;
import static com.tencent.rscdata.ContentTestSupport.login;
import static com.tencent.rscdata.ContentTestSupport.publish;
import static com.tencent.rscdata.ContentTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {
    /**
     * A room list keyed by id 12. It is what the patched package must unzip to.
     */
    private static final String ROOM_JSON = "{\"data\":{\"downloadUrl\":\"http://rooms/\",\"list\":{\"12\":{\"source_and\":\"room12.zip\",\"tab2\":0}}}}";
    /**
     * Page data naming video item 21 and its zip. Parsing it later yields a download URL made of
     * downloadUrl, "roomVideoTpl/", the id and the zip name.
     */
    private static final String ROOM_VIDEO_JSON = "{\"data\":{\"downloadUrl\":\"http://rooms/\",\"pageData\":[{\"idListConf\":[{\"id\":21,\"androidZip\":\"video21.zip\"}]}]}}";

    private final ContentUpdateHandler handler = ContentUpdateHandler.getInstance();

    @Before
    public void startFromAnEmptyStore() throws Exception {
        // Removes packages published by earlier tests so the server holds only what this test
        // publishes.
        FileUtils.deleteRecursively(new File(CosFileServer.getInstance().getRoot(), "content").getPath());
        // The handler outlives the app of an earlier test in this JVM, whose last check may have
        // gone unanswered.
        Field checking = ContentUpdateHandler.class.getDeclaredField("allChecking");
        checking.setAccessible(true);
        checking.setBoolean(handler, false);
    }

    /** Waits for the listener of requestId and returns {success, isUpToDate}. */
    private boolean[] awaitCheck(int requestId) throws Exception {
        // Index 0 is written last, as the arrival flag. Once a waiter sees it true, index 1
        // (success) and index 2 (isUpToDate) are already filled. The listener is registered before
        // the check starts so a quick answer is not missed.
        final boolean[] answer = new boolean[3];
        handler.addCheckListener(requestId, new ContentUpdateHandler.ContentCheckListener() {
            @Override
            public void onCheckResult(boolean success, boolean isUpToDate, NoahSourceInfo result) {
                answer[1] = success;
                answer[2] = isUpToDate;
                answer[0] = true;
            }
        });
        return answer;
    }

    @Test
    public void startUnzipsTheBundledPackage() {
        // The bundled package for biz 100, item 1, all_room3D is unpacked during app start,
        // leaving both the default zip and its extracted JSON.
        File dir = new File(NoahSourceInfo.getDirPath(100, 1, "all_room3D"));
        assertTrue(new File(dir, "default.all_room3D.zip").exists());
        assertTrue(new File(dir, "all_room3D.json").exists());
    }

    @Test
    public void loginChecksContentThenDownloadsAndUnzipsEachNewerPackage() throws Exception {
        // One more than the local version, so the published packages count as newer.
        final int allItemVersion = handler.getLocalVersion(103, 1, "allItem") + 1;
        final int videoVersion = handler.getLocalVersion(100, 1, "all_roomVideo3D") + 1;
        // The allItem index lists all_roomVideo3D. Updating the index is what leads the handler on
        // to check and download the video item.
        publish("content/103/allItem/1/" + allItemVersion + "/allItem.zip", zip("all_item.json",
                "{\"sourceUpdataInfo\":[{\"bizId\":100,\"itemId\":1,\"itemName\":\"all_roomVideo3D\",\"imPlat\":0}]}"));
        publish("content/100/all_roomVideo3D/1/" + videoVersion + "/all_roomVideo3D.zip", zip("all_roomVideo3D.json", ROOM_VIDEO_JSON));

        // Login starts the content check. The wait below covers the whole chain: allItem
        // downloaded, then the video package fetched and its version recorded.
        login("content-user");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return handler.getLocalVersion(100, 1, "all_roomVideo3D") == videoVersion;
            }
        });
        // Packages are unzipped under jsonConfigDir in a folder named <bizId>_<itemId>_<name>.
        File json = new File(StoragePaths.jsonConfigDir + "100_1_all_roomVideo3D/all_roomVideo3D.json");
        assertEquals(ROOM_VIDEO_JSON, new String(Files.readAllBytes(json.toPath()), "UTF-8"));
        assertTrue(new File(StoragePaths.jsonConfigDir + "103_1_allItem/all_item.json").exists());
        assertEquals(allItemVersion, handler.getLocalVersion(103, 1, "allItem"));
        // ResourceCacheManager parses the video JSON separately, so the test polls until item 21
        // appears with the URL built from downloadUrl.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                KapuRscItem video = ResourceCacheManager.getInstance().roomVideoItems.get(21);
                return video != null && "http://rooms/roomVideoTpl/21/video21.zip".equals(video.getDownloadUrl());
            }
        });
    }

    @Test
    public void newerVersionArrivesAsAPatchOverTheBundledPackage() throws Exception {
        login("patch-user");
        File dir = new File(NoahSourceInfo.getDirPath(100, 1, "all_room3D"));
        int localVersion = handler.getLocalVersion(100, 1, "all_room3D");
        final int newVersion = localVersion + 1;
        byte[] newPackage = zip("all_room3D.json", ROOM_JSON);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        // Builds a bsdiff patch from the bundled zip to the new zip. It is published as
        // from_<localVersion>.patch next to the full package.
        Diff.diff(Files.readAllBytes(new File(dir, "default.all_room3D.zip").toPath()), newPackage, patch);
        publish("content/100/all_room3D/1/" + newVersion + "/all_room3D.zip", newPackage);
        publish("content/100/all_room3D/1/" + newVersion + "/from_" + localVersion + ".patch", patch.toByteArray());

        ResourceCacheManager.ItemInfo room = new ResourceCacheManager.ItemInfo();
        room.bizId = 100;
        room.itemId = 1;
        room.name = "all_room3D";
        final boolean[] answer = awaitCheck(7001);
        // The same request id as the listener registered above, so the result is delivered to it.
        handler.checkItemsUpdate(false, Collections.singletonList(room), 7001, false);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0];
            }
        });
        assertTrue(answer[1]);
        assertEquals(newVersion, handler.getLocalVersion(100, 1, "all_room3D"));
        // Finding the patch in the package folder shows the upgrade went through the patch and not
        // only the full zip.
        assertTrue(new File(dir, "from_" + localVersion + ".patch").exists());
        // The patched zip was unpacked, replacing the bundled JSON with ROOM_JSON.
        assertEquals(ROOM_JSON, new String(Files.readAllBytes(new File(dir, "all_room3D.json").toPath()), "UTF-8"));
    }

    @Test
    public void checkWithNothingNewerTellsTheListenerItIsUpToDate() throws Exception {
        login("uptodate-user");
        final boolean[] answer = awaitCheck(4242);
        // Nothing newer is published, so the check is sent and the listener reports success false
        // together with isUpToDate true.
        assertTrue(handler.checkContentUpdate(100, 1, "all_room3D", 4242, false));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0];
            }
        });
        assertFalse(answer[1]);
        assertTrue(answer[2]);
    }

    @Test
    public void fullCheckAfterLoginRunsEvenIfAnItemsCheckWasAskedOffline() throws Exception {
        ResourceCacheManager.ItemInfo room = new ResourceCacheManager.ItemInfo();
        room.bizId = 100;
        room.itemId = 1;
        room.name = "all_room3D";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored right after the offline call.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Made with no active network. The full check that login starts afterwards must still run
        // and update allItem; otherwise the wait below times out.
        handler.checkItemsUpdate(true, Collections.singletonList(room), 7002, false);
        shadowOf(cm).setActiveNetworkInfo(online);

        final int allItemVersion = handler.getLocalVersion(103, 1, "allItem") + 1;
        publish("content/103/allItem/1/" + allItemVersion + "/allItem.zip", zip("all_item.json", "{\"sourceUpdataInfo\":[]}"));
        login("offline-user");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return handler.getLocalVersion(103, 1, "allItem") == allItemVersion;
            }
        });
    }
}
