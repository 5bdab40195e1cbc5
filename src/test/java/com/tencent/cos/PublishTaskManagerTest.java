/*
 * Drives PublishTaskManager end to end. publish builds a request for file type 2 and blocks
 * through idleUntil until the listener's completion callback fills a one-slot array, then returns
 * that result. fetch downloads a returned URL with OkHttp and requires HTTP 200. The tests check
 * three things: uploaded files land under the logged-in uid and file type in the URL path, they
 * come back byte for byte, and a missing file ends the whole publish with a nonzero code.
 */
package com.tencent.cos;

import com.tencent.kapu.managers.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.tencent.rscdata.ContentTestSupport.idleUntil;
import static com.tencent.rscdata.ContentTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PublishTaskManagerTest {
    private static PublishResult publish(List<String> paths) throws Exception {
        PublishRequest request = new PublishRequest();
        request.fileType = 2;
        request.filePaths = paths;
        request.cmd = "cmshowar_cos_auth.apply_upload_file";
        // The one-element array lets the anonymous listener store the result, because captured
        // locals must be effectively final. A null slot means completion has not arrived yet.
        final PublishResult[] result = new PublishResult[1];
        PublishTaskManager.getInstance().publishFile(RuntimeEnvironment.getApplication(), request, new PublishListener() {
            // Progress updates are ignored; only the single completion callback decides the
            // outcome.
            @Override
            public void onPublishProgress(int requestId, String filePath, int currentProgress, long allProgress) {
            }

            @Override
            public void onPublishComplete(int requestId, PublishResult publishResult) {
                result[0] = publishResult;
            }
        });
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    private static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the response and its body even when the status assertion
        // throws.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().bytes();
        }
    }

    @Test
    public void filesAreUploadedUnderTheGrantAndServedBack() throws Exception {
        login("avatar-user");
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        byte[] first = "avatar bytes".getBytes("UTF-8");
        byte[] second = "second picture".getBytes("UTF-8");
        File a = new File(dir, "a.png");
        File b = new File(dir, "b.jpg");
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write(first);
        }
        try (FileOutputStream out = new FileOutputStream(b)) {
            out.write(second);
        }

        // The paths are copied into an ArrayList, so the manager receives a modifiable list rather
        // than the fixed-size view that Arrays.asList returns.
        PublishResult result = publish(new ArrayList<>(Arrays.asList(a.getPath(), b.getPath())));
        assertEquals(0, result.code);
        // result.urls is keyed by the local path given in the request, so each file's URL is
        // looked up by its own path.
        String url = result.urls.get(a.getPath());
        // The URL path carries the uid followed by the request's fileType 2, and the original .png
        // extension is kept.
        assertTrue(url.contains("/" + AccountManager.getInstance().getUid() + "/2/"));
        assertTrue(url.endsWith(".png"));
        assertArrayEquals(first, fetch(url));
        assertArrayEquals(second, fetch(result.urls.get(b.getPath())));
    }

    @Test
    public void missingFilesEndWithTheirErrorCode() throws Exception {
        login("avatar-user");
        PublishResult result = publish(new ArrayList<>(Arrays.asList("/no/such/file.png")));
        // The exact code the manager reports for an unreadable path is expected; any other failure
        // code fails this test.
        assertEquals(1014, result.code);
    }
}
