/*
 * Each test calls WeexInstance.callModuleMethod the way the engine dispatches a page's JS module
 * call, then checks the messages the instance queues back toward JS through getJsMessages. Each
 * message is an Object[]: the first item is its kind ("callback" or "globalEvent"), the second is
 * the callback id or event method, and the third is the payload. Every test builds its own
 * Activity and WeexInstance. The event test, though, dispatches through the FollowStateManager
 * singleton, which every page shares, so it removes its listener and destroys both pages before it
 * ends.
 */
package com.tencent.weex;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.tencent.event.FollowStateManager;
import com.tencent.kapu.fragment.CmShowActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Module methods called as the engine calls them for a page's JS. */
@RunWith(RobolectricTestRunner.class)
public class WeexModuleCallTest {

    @Test
    public void navigatorPushOpensTheWeexPageAndAnswersTheCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeexInstance page = new WeexInstance(activity, null);

        // The options arrive as a JSON string and "cb7" is the callback id. The module must both
        // start CmShowActivity, carrying this instance's id and fragment info, and answer that id
        // with WX_SUCCESS.
        page.callModuleMethod("NavigatorModule", "push",
                "{\"url\":\"https://h5.pages.example/cmshow-weex/dist/pages/dress/index.js\",\"animated\":\"true\"}", "cb7");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CmShowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page.getInstanceId(), started.getStringExtra("instanceId"));
        assertNotNull(started.getParcelableExtra("key_CmShowFragmentInfo"));
        // Only the last queued message is checked, so anything the instance sends to JS before the
        // callback does not affect the test.
        List<Object[]> toJs = page.getJsMessages();
        Object[] last = toJs.get(toJs.size() - 1);
        assertEquals("callback", last[0]);
        assertEquals("cb7", last[1]);
        assertEquals("WX_SUCCESS", last[2]);
    }

    @Test
    public void notifyEventReachesOnlyThePagesThatAddedTheEvent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeexInstance listening = new WeexInstance(activity, null);
        WeexInstance other = new WeexInstance(activity, null);
        // Only `listening` registers the event, so `other` serves as the control that must get no
        // message at all.
        listening.callModuleMethod("NotifyEventModule", "addEvent", "followChanged");

        FollowStateManager.getInstance().dispatchEvent("followChanged", new JSONObject().put("uid", "42"));

        assertTrue(other.getJsMessages().isEmpty());
        Object[] received = listening.getJsMessages().get(0);
        assertEquals("globalEvent", received[0]);
        assertEquals("notifyEvent", received[1]);
        Map<?, ?> params = (Map<?, ?>) received[2];
        assertEquals("followChanged", params.get("eventName"));
        // The event data arrives in the payload as a JSON string rather than an object, so it is
        // parsed back to read uid "42".
        assertEquals("42", new JSONObject((String) params.get("data")).getString("uid"));

        listening.callModuleMethod("NotifyEventModule", "removeEvent", "followChanged");
        // After removeEvent, the second dispatch (uid "43") must add nothing, so the count stays
        // at the single earlier message.
        FollowStateManager.getInstance().dispatchEvent("followChanged", new JSONObject().put("uid", "43"));
        assertEquals(1, listening.getJsMessages().size());
        listening.destroy();
        other.destroy();
    }

    @Test
    public void fileSystemReadsAndWritesInsideTheAppFolderOnly() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeexInstance page = new WeexInstance(activity, null);
        // NO_WRAP keeps the Base64 text free of line breaks, so it can equal readFile's "data"
        // exactly.
        String data = Base64.encodeToString("hello".getBytes(), Base64.NO_WRAP);

        page.callModuleMethod("FileSystemModule", "writeFile", data, "kapuFile://note.txt", "w1");
        String path = (String) lastCallbackData(page).get("path");
        page.callModuleMethod("FileSystemModule", "readFile", path, "r1");
        assertEquals(data, lastCallbackData(page).get("data"));

        // A private file of the app, outside its folder.
        File own = new File(activity.getFilesDir(), "note.txt");
        Files.write(own.toPath(), "mine".getBytes());
        // The file sits in the app's own files dir but outside the module's folder. Both read and
        // write answer ret -1, and the content must still be "mine" afterwards.
        page.callModuleMethod("FileSystemModule", "readFile", own.getAbsolutePath(), "r2");
        assertEquals(-1, lastCallbackData(page).get("ret"));
        page.callModuleMethod("FileSystemModule", "writeFile", data, own.getAbsolutePath(), "w2");
        assertEquals(-1, lastCallbackData(page).get("ret"));
        assertEquals("mine", new String(Files.readAllBytes(own.toPath())));
    }

    /**
     * Takes the payload map of the most recent message to JS. It throws if none has been queued
     * yet.
     */
    private static Map<?, ?> lastCallbackData(WeexInstance page) {
        List<Object[]> toJs = page.getJsMessages();
        return (Map<?, ?>) toJs.get(toJs.size() - 1)[2];
    }
}
