/*
 * Walks the avatar-template flow in a launched CmShowActivity. saveTemplate publishes content
 * packages to the CosFileServer so ContentUpdateHandler fetches a head-action list holding
 * templates 8 and 10. It also registers an installed Tencent.QQ_PACKAGE through the Robolectric
 * package manager, opens the changeAvatar page, taps the template's tile, then taps save and waits
 * for a Tencent.Request of the wanted kind. One test expects a 960x960 image from the static
 * template and the other a non-empty file from the dynamic one. tearDown clears the recorded
 * requests and the account, so each run starts logged out.
 */
package com.tencent.kapu.fragment;

import static com.tencent.kapu.discovery.FindExploreTopicTest.await;
import static com.tencent.kapu.discovery.FindExploreTopicTest.currentPage;
import static com.tencent.kapu.discovery.FindExploreTopicTest.handOn;
import static com.tencent.rscdata.ContentTestSupport.publish;
import static com.tencent.rscdata.ContentTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.discovery.FindExploreTopicTest;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.rscdata.ContentUpdateHandler;
import com.tencent.rscdata.KapuRscItem;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.tauth.Tencent;
import com.tencent.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The avatar templates (changeAvatar): a template's picture opens the editor, whose save hands the avatar to QQ. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTemplateTest {

    @After
    public void tearDown() {
        // Requests accumulate in a static list, so clearing it keeps one test's saves out of the
        // next test's wait.
        Tencent.requests.clear();
        AccountManager.reset();
    }

    /** Publishes template 8 (static) and 10 (dynamic), logs in with QQ installed, taps template id and saves. */
    private Tencent.Request saveTemplate(int id, String kind) throws Exception {
        // An earlier run's packages on this JVM's content host name another port.
        FileUtils.deleteRecursively(new File(CosFileServer.getInstance().getRoot(), "content").getPath());
        // Each package path uses the locally held version plus one; for example, a local version
        // of 4 gives a path ending in /1/5/allItem.zip.
        ContentUpdateHandler content = ContentUpdateHandler.getInstance();
        // The allItem index names the item all_headAction3D under bizId 100, which the next
        // package supplies.
        publish("content/103/allItem/1/" + (content.getLocalVersion(103, 1, "allItem") + 1) + "/allItem.zip", zip("all_item.json",
                "{\"sourceUpdataInfo\":[{\"bizId\":100,\"itemId\":1,\"itemName\":\"all_headAction3D\",\"imPlat\":0}]}"));
        // Its list maps id 8 to a static source and id 10 to a dynamic one, both under downloadUrl
        // on the server's base URL, which is where the next two zips are published.
        publish("content/100/all_headAction3D/1/" + (content.getLocalVersion(100, 1, "all_headAction3D") + 1)
                + "/all_headAction3D.zip", zip("all_headAction3D.json", "{\"data\":{\"downloadUrl\":\""
                + CosFileServer.getInstance().getBaseUrl() + "res/head/\",\"list\":{\"8\":{\"type\":\"static\",\"source\":\"head8.zip\"},"
                + "\"10\":{\"type\":\"dynamic\",\"dynaSourceAndroid\":\"dyna10.zip\"}}}}"));
        publish("res/head/8/head8.zip", zip("head8.txt", "wave"));
        publish("res/head/10/dyna10.zip", zip("dyna10.txt", "dance"));
        // The package needs both a packageName and an applicationInfo with the same name before
        // the shadow package manager will list it as installed.
        PackageInfo qq = new PackageInfo();
        qq.packageName = Tencent.QQ_PACKAGE;
        qq.versionName = "8.2.0";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = Tencent.QQ_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);

        // Each id logs in its own user, so the two tests never share an account.
        ActivityController<CmShowActivity> home = FindExploreTopicTest.launch("avatar-user-" + id);
        // The page is opened only after headActionItems holds this id, so the page can list the
        // template.
        await(() -> ResourceCacheManager.getInstance().headActionItems.get(id) != null);
        JumpUtils.openPageByName(3, home.get(), "changeAvatar", null, null);
        handOn(home);
        await(() -> home.get().fragmentLauncher.getCurrentFragment() instanceof SelectAvatarTemplateFragment
                && currentPage(home) != null);
        // The page asks the engine for each template's picture, one at a time.
        KapuRscItem template = ResourceCacheManager.getInstance().headActionItems.get(id);
        // All three must hold: the engine has written localImagePath into the item's mData, that
        // file exists, and the page has a view tagged with the id.
        await(() -> template.mData.has("localImagePath") && new File(template.mData.optString("localImagePath")).exists()
                && currentPage(home).findViewWithTag(id) != null);
        currentPage(home).findViewWithTag(id).performClick();
        handOn(home);
        // For template 8 the wait also needs two children in layout_photocrop; for any other id,
        // the check id != 8 skips that condition.
        await(() -> home.get().fragmentLauncher.getCurrentFragment() instanceof ChangeAvatarFragment
                && currentPage(home) != null && (id != 8
                || ((ViewGroup) currentPage(home).findViewById(R.id.layout_photocrop)).getChildCount() == 2));
        currentPage(home).findViewById(R.id.save_head).performClick();
        // Only the newest recorded request is compared, so the wait ends once a request of the
        // wanted kind is the latest one.
        await(() -> Tencent.requests.size() > 0 && kind.equals(Tencent.requests.get(Tencent.requests.size() - 1).kind));
        return Tencent.requests.get(Tencent.requests.size() - 1);
    }

    @Test
    public void staticTemplateSavesItsCroppedPictureToQQ() throws Exception {
        // The file behind the uri param is decoded with inJustDecodeBounds, which reads only its
        // size and no pixels.
        Uri picture = saveTemplate(8, "setAvatarByQQ").params.getParcelable("uri");
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), size);
        assertEquals("960x960", size.outWidth + "x" + size.outHeight);
    }

    @Test
    public void dynamicTemplateHandsTheEnginesFileToQQ() throws Exception {
        // The dynamic save only has to point at a non-empty file.
        Uri avatar = saveTemplate(10, "setDynamicAvatar").params.getParcelable("uri");
        assertTrue(new File(avatar.getPath()).length() > 0);
    }
}
