/*
 * Logs a marker line, asks ProfileNavigator.sendLogs to upload the logs, then polls the
 * CosFileServer upload folder for the current uid until one of its zip archives holds an hour-log
 * entry containing that marker. uploadedWithMarker is the predicate handed to idleUntil. It treats
 * any failure to open or read a file as "not yet", so archives that are still being written are
 * retried on the next poll.
 */
package com.tencent.common.log;

import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static com.tencent.rscdata.ContentTestSupport.idleUntil;
import static com.tencent.rscdata.ContentTestSupport.login;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    /** Whether a complete uploaded zip in dir holds an hour log with the marker. */
    private static boolean uploadedWithMarker(File dir, String marker) {
        // listFiles returns null while the folder does not exist, which is the normal state before
        // the upload lands, so that counts as not found rather than as an error.
        File[] files = dir.listFiles();
        if (files == null) {
            return false;
        }
        for (File file : files) {
            try (ZipFile zip = new ZipFile(file)) {
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                    ZipEntry entry = e.nextElement();
                    // Each entry is read fully before it is decoded as UTF-8, so a multi-byte
                    // character split across 4096-byte reads still matches the marker.
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    try (InputStream in = zip.getInputStream(entry)) {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            text.write(buffer, 0, n);
                        }
                    }
                    // Only entries whose names start with Logger.logPrefix count, so the marker
                    // appearing in some other bundled file does not satisfy the test.
                    if (entry.getName().startsWith(Logger.logPrefix)
                            && new String(text.toByteArray(), StandardCharsets.UTF_8).contains(marker)) {
                        return true;
                    }
                }
            } catch (Exception stillWriting) {
                // not a complete zip yet
            }
        }
        return false;
    }

    @Test
    public void sentLogsAreZippedAndUploadedToCos() throws Exception {
        login("log-user");
        Logger.info("LogUploadTest", 1, "marker line for the upload");
        final File uploads = new File(CosFileServer.getInstance().getRoot(), "kapu/" + AccountManager.getInstance().getUid() + "/0");
        // Clearing root/kapu/<uid>/0 first means a zip left by an earlier run cannot make the poll
        // succeed before this upload happens.
        FileUtils.deleteRecursively(uploads.getPath());

        // The upload does not finish within this call, so the result is polled for rather than
        // checked right after it.
        ProfileNavigator.sendLogs(null, 1);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uploadedWithMarker(uploads, "marker line for the upload");
            }
        });
    }
}
