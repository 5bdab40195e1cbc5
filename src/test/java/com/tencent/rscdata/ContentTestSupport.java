/*
 * Helpers shared by the content tests. They log in and wait for the account to settle, pump the
 * main looper until a condition holds, place files on the file server's root, and build one-entry
 * zip packages. login depends on idleUntil; the tests combine publish and zip to stage packages
 * that the app will later find.
 */
package com.tencent.rscdata;

import com.tencent.kapu.managers.AccountManager;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.wns.WnsLoginManager;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.WnsBackend;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.fail;

/**
 * Shared steps of the content tests: a QQ login against the backend stand-in, waiting while the
 * main looper runs, and packages put on the COS stand-in.
 */
public final class ContentTestSupport {
    private ContentTestSupport() {
    }

    /** Logs in with QQ and waits until the app holds the backend's account of openId. */
    public static void login(final String openId) throws Exception {
        // The token from before the login is kept so the wait can tell the new session from one
        // left by an earlier login in the same JVM.
        final String before = AccountManager.getInstance().getToken();
        WnsLoginManager.getInstance().loginByQq("qq-access-token", openId, 7200, null);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AccountManager manager = AccountManager.getInstance();
                BackendStore.Account account = WnsBackend.getInstance().store().account(manager.getUid());
                // The login is done only when four things agree: the manager is ready, the backend
                // has an account for its uid with this openId, that account's token equals the
                // app's token, and the token changed from before.
                return manager.isReady() && account != null && openId.equals(account.openId)
                        && account.token != null && account.token.equals(manager.getToken())
                        && !account.token.equals(before);
            }
        });
    }

    /**
     * Polls for up to 20 seconds, otherwise failing the test. Each round first drains the main
     * looper so posted callbacks run, then checks the condition. The 20 ms sleep lets background
     * threads make progress between rounds.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Puts a file on the COS stand-in under path. */
    public static File publish(String path, byte[] data) throws Exception {
        // Paths are relative to the file server's root. Parent folders are created first, and an
        // existing file is overwritten.
        File file = new File(CosFileServer.getInstance().getRoot(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * Builds an in-memory zip with a single entry holding content as UTF-8. The zip stream is
     * closed before the bytes are read so the central directory is written.
     */
    public static byte[] zip(String entryName, String content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entryName));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
