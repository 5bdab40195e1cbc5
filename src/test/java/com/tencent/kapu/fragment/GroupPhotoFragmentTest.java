package com.tencent.kapu.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.TakePhotoActivity;
import com.tencent.kapu.discovery.FindExploreTopicTest;
import com.tencent.kapu.managers.AccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The group photo page: its finish button takes the engine's picture to the photo page. */
@RunWith(RobolectricTestRunner.class)
public class GroupPhotoFragmentTest {

    @Test
    public void finishTakesTheEnginesPictureOfTheWindowToThePhotoPage() throws Exception {
        ActivityController<CmShowActivity> home = FindExploreTopicTest.launch("group-photo-user");
        JumpUtils.openPageByName(3, home.get(), "groupPhoto", new JSONObject().put("templateId", 1).put("uids",
                new org.json.JSONArray().put(new JSONObject().put("uid", AccountManager.getInstance().getUid()))), null);
        FindExploreTopicTest.handOn(home);
        FindExploreTopicTest.await(() -> home.get().fragmentLauncher.getCurrentFragment() instanceof GroupPhotoFragment
                && FindExploreTopicTest.currentPage(home) != null);
        FindExploreTopicTest.currentPage(home).findViewById(R.id.finish).performClick();

        Intent[] photo = new Intent[1];
        FindExploreTopicTest.await(() -> (photo[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && TakePhotoActivity.class.getName().equals(photo[0].getComponent().getClassName()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo[0].getStringExtra("photo_path"), size);
        View window = home.get().getWindow().getDecorView();
        assertEquals(window.getWidth() + "x" + window.getHeight(), size.outWidth + "x" + size.outHeight);
    }
}
