/*
 * Exercises the group photo page, opened by name in a launched CmShowActivity with templateId 1
 * and the current user's uid. The first test taps finish and waits for an intent that starts
 * TakePhotoActivity. It then decodes the file named by the intent's photo_path extra and expects
 * it to be the size of the window's decor view. The second test first publishes a background list
 * with items 31 and 32, waits until ResourceCacheManager holds both, taps the tile at position 3
 * and expects item_id 32 in the intent. Both tests use FindExploreTopicTest's launch, handOn,
 * await and currentPage helpers.
 */
package com.tencent.kapu.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.TakePhotoActivity;
import com.tencent.kapu.discovery.FindExploreTopicTest;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.rscdata.ContentTestSupport;
import com.tencent.rscdata.ContentUpdateHandler;
import com.tencent.rscdata.ResourceCacheManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The group photo page: its finish button takes the engine's picture, and the picked background, to the photo page. */
@RunWith(RobolectricTestRunner.class)
public class GroupPhotoFragmentTest {

    @Test
    public void finishTakesTheEnginesPictureOfTheWindowToThePhotoPage() throws Exception {
        ActivityController<CmShowActivity> home = FindExploreTopicTest.launch("group-photo-user");
        // The uids array holds only the logged-in user's uid, which is read after launch has
        // logged in.
        JumpUtils.openPageByName(3, home.get(), "groupPhoto", new JSONObject().put("templateId", 1).put("uids",
                new org.json.JSONArray().put(new JSONObject().put("uid", AccountManager.getInstance().getUid()))), null);
        FindExploreTopicTest.handOn(home);
        FindExploreTopicTest.await(() -> home.get().fragmentLauncher.getCurrentFragment() instanceof GroupPhotoFragment
                && FindExploreTopicTest.currentPage(home) != null);
        FindExploreTopicTest.currentPage(home).findViewById(R.id.finish).performClick();

        Intent[] photo = new Intent[1];
        // getNextStartedActivity consumes one intent per call. The loop keeps polling, and the
        // array cell holds the latest intent, until a TakePhotoActivity intent appears; intents
        // for other activities are dropped.
        FindExploreTopicTest.await(() -> (photo[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && TakePhotoActivity.class.getName().equals(photo[0].getComponent().getClassName()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // Only the bounds are decoded: outWidth and outHeight give the saved picture's size.
        BitmapFactory.decodeFile(photo[0].getStringExtra("photo_path"), size);
        View window = home.get().getWindow().getDecorView();
        // Comparing WxH strings puts both dimensions into one failure message.
        assertEquals(window.getWidth() + "x" + window.getHeight(), size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void aPickedBackgroundGoesToThePhotoPage() throws Exception {
        // Both versions are the local ones plus one; for example, a local version of 2 makes the
        // published path use 3.
        int items = ContentUpdateHandler.getInstance().getLocalVersion(103, 1, "allItem") + 1;
        int backgrounds = ContentUpdateHandler.getInstance().getLocalVersion(100, 1, "all_photoBg3D") + 1;
        ContentTestSupport.publish("content/103/allItem/1/" + items + "/allItem.zip", ContentTestSupport.zip("all_item.json",
                "{\"sourceUpdataInfo\":[{\"bizId\":100,\"itemId\":1,\"itemName\":\"all_photoBg3D\",\"imPlat\":0}]}"));
        // itemMap has two entries, 31 and 32, each with one bg3DBaseInfo; the wait below expects
        // exactly 2 backgrounds from it.
        ContentTestSupport.publish("content/100/all_photoBg3D/1/" + backgrounds + "/all_photoBg3D.zip", ContentTestSupport.zip(
                "all_photoBg3D.json", "{\"data\":{\"downloadUrl\":\"" + CosFileServer.getInstance().getBaseUrl() + "bg/\",\"itemMap\":{"
                + "\"31\":{\"bg3DBaseInfo\":[{\"id\":31,\"miniPic\":\"m.png\",\"pic\":\"p.png\"}]},"
                + "\"32\":{\"bg3DBaseInfo\":[{\"id\":32,\"miniPic\":\"m.png\",\"pic\":\"p.png\"}]}}}}"));
        ActivityController<CmShowActivity> home = FindExploreTopicTest.launch("group-photo-background-user");
        // getBackgroundList can return null before the package is parsed, so it is checked before
        // size().
        FindExploreTopicTest.await(() -> ResourceCacheManager.getInstance().getBackgroundList() != null
                && ResourceCacheManager.getInstance().getBackgroundList().size() == 2);
        JumpUtils.openPageByName(3, home.get(), "groupPhoto", new JSONObject().put("templateId", 1).put("uids",
                new org.json.JSONArray().put(new JSONObject().put("uid", AccountManager.getInstance().getUid()))), null);
        FindExploreTopicTest.handOn(home);
        FindExploreTopicTest.await(() -> home.get().fragmentLauncher.getCurrentFragment() instanceof GroupPhotoFragment
                && FindExploreTopicTest.currentPage(home) != null);
        RecyclerView list = FindExploreTopicTest.currentPage(home).findViewById(R.id.recycler_view);
        // The tiles after the album and the default one are the backgrounds: the second is 32.
        FindExploreTopicTest.await(() -> list.getLayoutManager().findViewByPosition(3) != null);
        // findViewByPosition stays null until row 3 has been laid out, which is why the await
        // above waits before clicking.
        list.getLayoutManager().findViewByPosition(3).performClick();
        FindExploreTopicTest.currentPage(home).findViewById(R.id.finish).performClick();

        Intent[] photo = new Intent[1];
        FindExploreTopicTest.await(() -> (photo[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && TakePhotoActivity.class.getName().equals(photo[0].getComponent().getClassName()));
        // The picked background's id travels as a string extra.
        assertEquals("32", photo[0].getStringExtra("item_id"));
    }
}
