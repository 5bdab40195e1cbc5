/*
 * This test checks that the topic picker's close control, the title bar's left text, is visible
 * and that clicking it finishes the picker with RESULT_OK.
 */
package com.tencent.kapu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The topic picker that the publish page's 添加话题 opens: its title bar's close control. */
@RunWith(RobolectricTestRunner.class)
public class AddTopicActivityTest {

    @Test
    public void closeControlShowsAndClosesThePicker() {
        AddTopicActivity picker = Robolectric.buildActivity(AddTopicActivity.class).setup().get();
        // The close control is the title bar's left text view, reached through the picker's
        // titleBar field.
        TextView close = picker.titleBar.getLeftText();
        assertTrue(close.isShown());
        close.performClick();
        assertTrue(picker.isFinishing());
        // Closing the picker still reports RESULT_OK to the caller, not RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
