package com.tencent.common.log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.tencent.rscdata.ContentTestSupport.idleUntil;
import static com.tencent.rscdata.ContentTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private static String readEntry(ZipFile zip, ZipEntry entry) throws Exception {
        try (InputStream in = zip.getInputStream(entry)) {
            byte[] data = new byte[(int) entry.getSize()];
            int off = 0;
            while (off < data.length) {
                off += in.read(data, off, data.length - off);
            }
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    @Test
    public void hourLogIsZippedAndUploadedToCos() throws Exception {
        login("log-user");
        Logger.info("LogUploadTest", 1, "marker line for the upload");
        Calendar now = Calendar.getInstance();
        int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH), h = now.get(Calendar.HOUR_OF_DAY);
        final LogManager.ReportLogInfoContext info = new LogManager.ReportLogInfoContext();

        File zipFile = new File(LogManager.zipLogs(y, m, d, h, y, m, d, h, "report-1", info));
        assertEquals(0, info.failCode);
        assertTrue(info.logSize > 0);
        assertEquals(zipFile.length(), info.zipLogSize);
        boolean found = false;
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                if (entry.getName().startsWith(Logger.logPrefix) && readEntry(zip, entry).contains("marker line for the upload")) {
                    found = true;
                }
            }
        }
        assertTrue(found);

        LogManager.sendLogFile(zipFile, "report-1", info);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.logUrl != null;
            }
        });
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(info.logUrl).build()).execute()) {
            assertEquals(200, response.code());
            assertArrayEquals(Files.readAllBytes(zipFile.toPath()), response.body().bytes());
        }
    }
}
