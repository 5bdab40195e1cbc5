/*
 * Drives the Tinker hot-patch flow from a patch JSON to an installed file. The test publishes a
 * patch file, then builds JSON whose download URL, item id and source name together point at that
 * file, and whose MD5 matches its bytes. It hands the JSON to TinkerManager.parsePatchJson and
 * waits, running the main looper, until the file appears under Tinker's patch directory in a
 * folder named after the MD5. Finally it checks the installed bytes match.
 */
package com.tencent.kapu.tinker;

import android.os.Environment;

import com.tencent.qcloud.server.CosFileServer;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.util.Md5Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static com.tencent.rscdata.ContentTestSupport.idleUntil;
import static com.tencent.rscdata.ContentTestSupport.publish;
import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class TinkerPatchTest {
    @Test
    public void patchOfThePatchJsonIsDownloadedCheckedAndInstalled() throws Exception {
        // Gives the data directory registered free-space figures so that Robolectric reports
        // available storage for it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        final byte[] patch = "patch apk bytes".getBytes("UTF-8");
        // The same MD5 serves both as the sourceMd5 the download is checked against and as part of
        // the installed folder name.
        String md5 = Md5Utils.getMd5(patch);
        // The path is the download base's "tinker/" prefix, then the item id 7 from newItemMap,
        // then the entry's source name. That is where the JSON below leads the downloader.
        publish("tinker/7/p.zip", patch);
        JSONObject entry = new JSONObject().put("appType", "nativePatch").put("platform", 1)
                .put("versionCode", "90").put("source", "p.zip").put("sourceMd5", md5);
        JSONObject json = new JSONObject().put("downloadUrl", CosFileServer.getInstance().getBaseUrl() + "tinker/")
                .put("newItemMap", new JSONObject().put("3.1.3", new JSONObject().put("id", 7)
                        .put("data", new JSONObject().put("hotUpdate", new JSONArray().put(entry)))));

        TinkerManager.parsePatchJson(json);
        // The install location is computed up front: Tinker's patch directory, then a "patch-"
        // folder named with the MD5, then patch.apk.
        final File installed = new File(Tinker.with(RuntimeEnvironment.getApplication()).getPatchDirectory(), "patch-" + md5 + "/patch.apk");
        // Download and install finish asynchronously, so the test polls until the file has reached
        // the full patch length before comparing its contents.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return installed.length() == patch.length;
            }
        });
        assertArrayEquals(patch, Files.readAllBytes(installed.toPath()));
    }
}
