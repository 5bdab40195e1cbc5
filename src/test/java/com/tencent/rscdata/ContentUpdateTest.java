package com.tencent.rscdata;

import com.tencent.kapu.StoragePaths;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import io.sigpipe.jbsdiff.Diff;

import static com.tencent.rscdata.ContentTestSupport.idleUntil;
import static com.tencent.rscdata.ContentTestSupport.login;
import static com.tencent.rscdata.ContentTestSupport.publish;
import static com.tencent.rscdata.ContentTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentUpdateTest {
    private static final String ROOM_JSON = "{\"data\":{\"downloadUrl\":\"http://rooms/\",\"list\":{\"12\":{\"source_and\":\"room12.zip\",\"tab2\":0}}}}";

    @Before
    public void clearPublishedContent() {
        FileUtils.deleteRecursively(new File(CosFileServer.getInstance().getRoot(), "content").getPath());
    }

    private static void publishAllItem(int version) throws Exception {
        publish("content/103/allItem/1/" + version + "/allItem.zip", zip("all_item.json",
                "{\"sourceUpdataInfo\":[{\"bizId\":100,\"itemId\":1,\"itemName\":\"all_room3D\",\"imPlat\":0}]}"));
    }

    @Test
    public void startUnzipsTheBundledPackage() {
        File dir = new File(NoahSourceInfo.getDirPath(100, 1, "all_room3D"));
        assertTrue(new File(dir, "all_room3D.json").exists());
        assertTrue(new File(dir, "default.all_room3D.zip").exists());
        assertEquals(1, ContentUpdateHandler.getInstance().getLocalVersion(100, 1, "all_room3D"));
    }

    @Test
    public void loginChecksContentThenDownloadsAndUnzipsEachNewerPackage() throws Exception {
        publishAllItem(2);
        publish("content/100/all_room3D/1/5/all_room3D.zip", zip("all_room3D.json", ROOM_JSON));

        login("content-user");
        final File json = new File(StoragePaths.jsonConfigDir + "100_1_all_room3D/all_room3D.json");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContentUpdateHandler.getInstance().getLocalVersion(100, 1, "all_room3D") == 5;
            }
        });
        assertEquals(ROOM_JSON, new String(Files.readAllBytes(json.toPath()), "UTF-8"));
        assertTrue(new File(StoragePaths.jsonConfigDir + "103_1_allItem/all_item.json").exists());
        assertEquals(2, ContentUpdateHandler.getInstance().getLocalVersion(103, 1, "allItem"));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                KapuRscItem room = ResourceCacheManager.getInstance().roomItems.get(12);
                return room != null && "http://rooms/12/room12.zip".equals(room.getDownloadUrl());
            }
        });
    }

    @Test
    public void newerVersionArrivesAsAPatchOverTheBundledPackage() throws Exception {
        File bundled = new File(NoahSourceInfo.getDirPath(100, 1, "all_room3D"), "default.all_room3D.zip");
        byte[] newPackage = zip("all_room3D.json", ROOM_JSON);
        ByteArrayOutputStream patch = new ByteArrayOutputStream();
        Diff.diff(Files.readAllBytes(bundled.toPath()), newPackage, patch);
        publishAllItem(3);
        publish("content/100/all_room3D/1/6/all_room3D.zip", newPackage);
        publish("content/100/all_room3D/1/6/from_1.patch", patch.toByteArray());

        login("patch-user");
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContentUpdateHandler.getInstance().getLocalVersion(100, 1, "all_room3D") == 6;
            }
        });
        File dir = new File(NoahSourceInfo.getDirPath(100, 1, "all_room3D"));
        assertTrue(new File(dir, "from_1.patch").exists());
        assertEquals(ROOM_JSON, new String(Files.readAllBytes(new File(dir, "all_room3D.json").toPath()), "UTF-8"));
    }

    @Test
    public void checkWithNothingNewerTellsTheListenerItIsUpToDate() throws Exception {
        login("uptodate-user");
        final boolean[] answer = new boolean[3];
        ContentUpdateHandler.getInstance().addCheckListener(4242, new ContentUpdateHandler.ContentCheckListener() {
            @Override
            public void onCheckResult(boolean success, boolean isUpToDate, NoahSourceInfo result) {
                answer[0] = true;
                answer[1] = success;
                answer[2] = isUpToDate;
            }
        });
        assertTrue(ContentUpdateHandler.getInstance().checkContentUpdate(100, 1, "all_room3D", 4242, false));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0];
            }
        });
        assertFalse(answer[1]);
        assertTrue(answer[2]);
    }
}
