/*
 * These tests check video playback against the host setup from StartApp.setUpHost, which gives
 * surfaces to views and a 1000 ms duration to every media source. The splash test publishes a
 * terminal config and a video file on the content host, starts CmShowActivity, and steps the
 * looper until the still picture hides and the login activity is started. The full-window test
 * opens VideoFullWndActivity through its start helper and checks that a long press offers an
 * ActionSheet.
 */
package com.tencent.kapu;

import static com.tencent.rscdata.ContentTestSupport.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.kapu.activity.LoginActivity;
import com.tencent.kapu.activity.VideoFullWndActivity;
import com.tencent.kapu.dialog.ActionSheet;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.util.PermissionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Videos play on the host's surfaces to their end: the splash video and the full-window player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    /**
     * The application's shadow records the activities started from any context, so the main
     * screen's next activity is read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashVideoPlaysToItsEndAndTheLoginFollows() throws Exception {
        // The static server URL setting is pointed at the content host, so the config and video
        // below are fetched from it.
        PermissionPrefs.put(AccountManager.KEY_STATIC_SERVER_URL, CosFileServer.getInstance().getBaseUrl());
        long now = System.currentTimeMillis();
        // The splash window runs from one minute before now to one hour after, so the splash is in
        // force. Its single entry is a 9 × 16 video at /splash/intro.mp4.
        publish("xydata/cmshow/app/kapuTerminalConf/xydata.json", ("{\"slashScreenTime\":[{\"startTs\":" + (now - 60000)
                + ",\"endTs\":" + (now + 3600000) + "}],\"splashScreen\":[{\"width\":9,\"height\":16,\"url\":\"/splash/intro.mp4\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // Eight zero bytes are enough for the file, because the media player shadow reports 1000
        // ms for any source and decodes nothing.
        publish("xydata/splash/intro.mp4", new byte[8]);
        // The setup must come before the activity, so the splash's surface view gets its surface
        // on the first layout.
        StartApp.setUpHost();
        Activity home = Robolectric.buildActivity(CmShowActivity.class).setup().get();

        // No tap on 跳过: the video starts (its still picture goes) and its end opens the login.
        boolean started = false;
        Intent next = null;
        // This waits up to 300 rounds of 50 ms looper time, about 15 s, stopping at the first
        // activity started.
        for (int i = 0; i < 300 && next == null; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
            View still = home.findViewById(R.id.staticSplash);
            // The |= latches the flag, so once the still picture has been seen gone it stays true
            // even if the view later changes.
            started |= still != null && still.getVisibility() == View.GONE;
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(started);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fullWindowPlayerOffersToSaveOncePrepared() {
        StartApp.setUpHost();
        // As a feed's video cell opens it.
        VideoFullWndActivity.start(Robolectric.buildActivity(Activity.class).setup().get(),
                Uri.parse("http://127.0.0.1:1/clip.mp4"), Uri.EMPTY, false, true);
        // The player is built from the intent that start() queued on the application's shadow.
        Activity video = Robolectric.buildActivity(VideoFullWndActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Idling runs the posted work, so the player is prepared before the long press.
        ShadowLooper.idleMainLooper();

        // A long press on the player view should open the save offer once the player is prepared.
        video.findViewById(R.id.full_id).performLongClick();
        // The latest dialog must be an ActionSheet and must still be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ActionSheet && ShadowDialog.getLatestDialog().isShowing());
    }
}
