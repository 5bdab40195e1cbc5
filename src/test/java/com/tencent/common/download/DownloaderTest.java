/*
 * Tests the app's downloader, reached through the cache manager of KapuApp's runtime, against a
 * MockWebServer under Robolectric. The cases are a plain download, an HTTP failure and the resume
 * of a partial file. Each test queues the server's reply, clears its target file, and runs the
 * task through run. It then checks the callbacks seen, the task's fields, the file on disk and the
 * request the server received.
 */
package com.tencent.common.download;

import com.tencent.kapu.KapuApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    /**
     * The JUnit rule starts a fresh server before each test and shuts it down afterwards.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    /** Runs a task on the app's downloader and waits for its end; returns the callbacks seen. */
    private static String run(DownloadTask task) throws Exception {
        // Only onDone counts down, so run returns once the task has fully ended, whichever path it
        // took.
        final CountDownLatch done = new CountDownLatch(1);
        // Records the callback order as text, for example "file,fail,done" for a failed download.
        final StringBuilder calls = new StringBuilder();
        KapuApp.getAppRuntime().getCacheManager().download(task, new DownloadListener() {
            @Override
            public void onDoneFile(DownloadTask task) {
                calls.append("file,");
            }

            @Override
            public void onFail(DownloadTask task) {
                calls.append("fail,");
            }

            @Override
            public void onDone(DownloadTask task) {
                calls.append("done");
                done.countDown();
            }
        }, null);
        // Fails the test if onDone does not arrive within 10 seconds, instead of hanging.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return calls.toString();
    }

    private static File target(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/" + name);
        // Deleting the file and its .tmp partial first keeps leftovers from an earlier run from
        // turning a fresh download into a resume.
        file.delete();
        new File(file.getPath() + ".tmp").delete();
        return file;
    }

    @Test
    public void downloadsTheFileFromTheServer() throws Exception {
        server.enqueue(new MockResponse().setBody("content package"));
        File file = target("ok.txt");
        DownloadTask task = new DownloadTask(server.url("/pkg/ok.txt").toString(), file);

        assertEquals("file,done", run(task));
        assertEquals(DownloadTask.STATUS_DONE, task.getStatus());
        assertEquals(200, task.httpCode);
        assertEquals(100f, task.progress, 0f);
        assertEquals("content package", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals("/pkg/ok.txt", server.takeRequest().getPath());
    }

    @Test
    public void failedDownloadReportsItsHttpCodeAndLeavesNoFile() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        File file = target("missing.txt");
        DownloadTask task = new DownloadTask(server.url("/pkg/missing.txt").toString(), file);

        // onDoneFile is expected even on failure, before onFail and onDone.
        assertEquals("file,fail,done", run(task));
        assertEquals(DownloadTask.STATUS_FAILED, task.getStatus());
        assertEquals(404, task.errorCode);
        assertFalse(file.exists());
    }

    @Test
    public void resumableTaskContinuesAPartialFile() throws Exception {
        File file = target("resume.txt");
        // The dl folder may not exist yet, and the partial file has to be written before the task
        // runs.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file.getPath() + ".tmp")) {
            out.write("first half, ".getBytes(StandardCharsets.UTF_8));
        }
        server.enqueue(new MockResponse().setResponseCode(206).setBody("second half"));
        DownloadTask task = new DownloadTask(server.url("/pkg/resume.txt").toString(), file);
        task.supportResume = true;

        run(task);
        RecordedRequest request = server.takeRequest();
        // The partial text "first half, " is 12 bytes, so the downloader asks for the bytes from
        // offset 12 on; the 206 body is then appended after them.
        assertEquals("bytes=12-", request.getHeader("Range"));
        assertEquals("first half, second half", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
