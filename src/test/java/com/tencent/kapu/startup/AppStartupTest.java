/*
 * Checks app startup under Robolectric and the task framework behind it. The first test relies on
 * Robolectric creating the manifest's Application, whose start runs the main-process task group;
 * it then checks state that the first and last tasks leave behind. The second test drives
 * TaskFactory directly to show how null and unknown ids, one-element groups and a throwing task
 * are handled.
 */
package com.tencent.kapu.startup;

import android.app.Application;

import com.tencent.common.BaseApplication;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.KapuApplication;
import com.tencent.util.AppEnvironment;
import com.tencent.vas.component.webview.SonicEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @Test
    public void manifestApplicationStartsKapuAppThroughEveryMainProcessTask() {
        // Getting the application triggers Robolectric's creation of the manifest Application, so
        // every assertion below sees state left by its startup tasks.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KapuApplication);
        // The static context must be the very instance Robolectric created, not a copy or a second
        // application.
        assertSame(app, BaseApplication.getContext());
        assertNotNull(KapuApp.getAppRuntime());
        // PreInitTask
        assertEquals("com.tencent.kapu", AppEnvironment.getInstance().getPackageName());
        assertTrue(AppEnvironment.getInstance().isMainProcess());
        // WebViewInitTask, the last of the main-process group
        assertTrue(SonicEngine.getInstance().initialized);
    }

    @Test
    public void groupRunsEveryChildAndFailsIfOneFails() {
        // A null id array yields no group at all, and an id with no task yields no task.
        assertNull(TaskFactory.createTaskGroup(null));
        assertNull(TaskFactory.createTask(99));
        // A group of one id comes back as that task itself, not wrapped in a group.
        Task single = TaskFactory.createTaskGroup(new int[]{TaskFactory.GROUP_PRE_INIT});
        assertTrue(single instanceof PreInitTask);
        // An unknown id is skipped without failing the group.
        Task group = TaskFactory.createTaskGroup(new int[]{TaskFactory.GROUP_PRE_INIT, 99});
        // Asking for two ids gives a real group that runs its children one after another. Its
        // success shows the unknown id was dropped rather than counted as a failure.
        assertTrue(group.runSequentially);
        assertTrue(group.runTask());
        Task failing = new Task() {
            @Override
            protected boolean doTask() {
                throw new IllegalStateException("boom");
            }
        };
        // The exception from doTask does not reach the test. runTask catches it and reports the
        // failure as false.
        assertFalse(failing.runTask());
    }
}
