/*
 * Checks that a start-up crash recorded through SafeModeManager.enterSafeMode leaves a tag file in
 * the app's files directory for the next start to read, and that the preference to restart WNS is
 * set.
 */
package com.tencent.safemode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SafeModeManagerTest {
    @Test
    public void crashAtStartWritesTheEnterTagThatTheNextStartReads() {
        // The 3 is read back from the tag as displayTag.
        SafeModeManager.getInstance().enterSafeMode(3, CrashTypes.CrashType.START_CRASH_JAVA);

        File tagPath = new File(SafeModeManager.getContext().getFilesDir(), "SAFE_MODE_TAG_NEW.safe");
        SafeModeFile tag = new SafeModeFile(tagPath.getPath());
        assertTrue(tag.getBoolean("enterTag", false));
        assertEquals(3, tag.getLong("displayTag", 0));
        // The scene is stored as the enum constant's name, and qua holds the app's version name.
        assertEquals("START_CRASH_JAVA", tag.getString("scene", ""));
        assertEquals(SafeModeManager.getVersionName(SafeModeManager.getContext()), tag.getString("qua", ""));
        assertTrue(tag.getLong("recordTime", 0) > 0);
        // The main process wrote the tag, so WNS is to start again.
        assertTrue(SafeModePrefs.getBoolean("SHOULD_START_WNS", false));
    }
}
