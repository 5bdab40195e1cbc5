/*
 * Robolectric tests of two self-checks: screens that finish as soon as they are created without
 * their input, and the safe-mode tag that one start writes and the next start reads. The first
 * test builds each screen straight from an intent and checks isFinishing right after create. The
 * second test runs a whole restart in one process. It writes the tag and a clear request through
 * the live manager, then nulls the manager's private singleton so the pre-init task group must
 * build and read a new one. StartApp.setUpHost must run before the manager is used.
 */
package com.tencent.kapu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.TakePhotoActivity;
import com.tencent.kapu.activity.VideoFullWndActivity;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.startup.TaskFactory;
import com.tencent.safemode.CrashTypes;
import com.tencent.safemode.SafeModeLog;
import com.tencent.safemode.SafeModeManager;
import com.tencent.safemode.SafeModePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Safe mode at the start, and the screens that close on their own check of a missing input. */
@RunWith(RobolectricTestRunner.class)
public class SafeModeAndScreensTest {

    @Test
    public void takePhotoLinkWithoutPhotoAndVideoWithoutSourceClose() {
        // setup() runs the main screen through create, start and resume, and idling the main
        // looper then runs its posted work, so the link is opened from a ready screen.
        Activity home = Robolectric.buildActivity(CmShowActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The link carries no data parameter, so the photo screen is started with no photo.
        assertTrue(JumpUtils.openUri(Uri.parse("cmshowidol://ui_openPage?pageName=takePhoto"), home));
        // Robolectric records started activities instead of running them, so the intent is taken
        // from the application's shadow and built by hand below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TakePhotoActivity.class.getName(), started.getComponent().getClassName());
        // Only create() is run, so isFinishing can be true only if the screen called finish during
        // onCreate.
        assertTrue(Robolectric.buildActivity(TakePhotoActivity.class, started).create().get().isFinishing());

        // An explicit intent with no extras, so the video screen has no source to play.
        Intent noSource = new Intent(home, VideoFullWndActivity.class);
        assertTrue(Robolectric.buildActivity(VideoFullWndActivity.class, noSource).create().get().isFinishing());
    }

    @Test
    public void safeModeTagWrittenBeforeAStartIsReadAtThatStart() throws Exception {
        // The host's device has its id, which the tag carries. The start of this run created the
        // manager: a crash writes the tag, and a clear of the app's data is asked.
        StartApp.setUpHost();
        // Entering safe mode here writes the tag that the next start must read.
        SafeModeManager.getInstance().enterSafeMode(3, CrashTypes.CrashType.START_CRASH_JAVA);
        SafeModeManager.getInstance().saveClearFlags(true, false);
        // createNewFile returns false if the file is already there, so the assertion also proves
        // the later delete is this test's doing.
        File data = new File(SafeModeManager.getContext().getFilesDir(), "biz.dat");
        assertTrue(data.createNewFile());
        // The log is still off in this run, so turning on later can only come from the next start
        // reading the tag.
        assertFalse(SafeModeLog.enabled);

        // The next start: its early group creates the manager again, which reads both.
        Field instance = SafeModeManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The early group is run synchronously, so its reads are done before the assertions.
        TaskFactory.createTask(TaskFactory.GROUP_PRE_INIT).run();

        assertTrue("the tag's log is on", SafeModeLog.enabled);
        assertFalse(data.exists());
        // The default passed is true, so false here means the flag was stored back as false after
        // the clear, not simply left unset.
        assertFalse(SafeModePrefs.getBoolean("clear-app-biz-data", true));
    }
}
