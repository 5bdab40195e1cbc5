/*
 * Each test publishes a file on the content host and lets one feature fetch it through the static
 * server URL setting, which the @Before method points at the host's base URL. The topic test
 * fetches the topic table through TopicManager and then reads the picker's chips. The share test
 * installs the share target's package and checks the thumbnail bytes in the recorded request. The
 * photo-frame test feeds room JSON to CmShowUnityPlayer and reads the scaled thumbnail file
 * written to disk. idleUntil steps the looper until a condition holds, because every fetch
 * completes asynchronously.
 */
package com.tencent.kapu.activity;

import static com.tencent.rscdata.ContentTestSupport.idleUntil;
import static com.tencent.rscdata.ContentTestSupport.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.dialog.LiveShareDialog;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.live.info.LiveRoom;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.view.CmShowUnityPlayer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.server.CosFileServer;
import com.tencent.rscdata.PhotoFrameInfo;
import com.tencent.util.PermissionPrefs;
import com.tencent.wns.backend.WnsBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/** The static files (topic table, share thumbnails) come from the content host that the setting names. */
@RunWith(RobolectricTestRunner.class)
public class ContentHostTest {

    @Before
    public void pointTheSettingAtTheContentHost() {
        // This runs before each test, so every fetch in these tests goes to the content host's
        // base URL.
        PermissionPrefs.put(AccountManager.KEY_STATIC_SERVER_URL, CosFileServer.getInstance().getBaseUrl());
    }

    @Test
    public void topicPickerListsTheTopicsOfTheTableOnTheContentHost() throws Exception {
        // The table has one topic, id 77 with a title, stored at the path the table is fetched
        // from.
        publish("xydata/app/topicTableInApps/xydata.json",
                "{\"topicTable\":[{\"topicId\":77,\"title\":\"猫咪\"}]}".getBytes(StandardCharsets.UTF_8));
        FeedsTestSupport.login("content-host-user");
        // The works feed table is cleared, so the work published next is the only one in it.
        WnsBackend.getInstance().store().table("works_feeds").clear();
        // TopicActivityTest's helper publishes "cats" under topic 77, the id in the table above.
        TopicActivityTest.publish("cats", 77);
        // The main screen fetches the table at its start.
        AtomicBoolean loaded = new AtomicBoolean();
        // The flag is set only for a non-null table, so a failed fetch keeps the wait below going.
        TopicManager.getInstance().fetchTopicTable(table -> loaded.set(table != null));
        idleUntil(loaded::get);

        AddTopicActivity activity = Robolectric.buildActivity(AddTopicActivity.class).setup().get();
        ViewGroup hots = activity.findViewById(R.id.flexbox_hots);
        // Exactly one chip is expected, one per topic in the published table.
        idleUntil(() -> hots.getChildCount() == 1);
        assertEquals("猫咪", ((TextView) hots.getChildAt(0).findViewById(R.id.topic_content)).getText().toString());
    }

    @Test
    public void liveShareToWeChatCarriesTheThumbnailOfTheContentHost() throws Exception {
        Bitmap thumbnail = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The path carries 7, the same number as the anchor id set on the room below.
        publish("xydata/cmshow/devAct/7/341b864f0a884cd16f6eb6def2ce0883.png", png.toByteArray());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The share target's package is installed on the Robolectric package manager before
        // sharing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        LiveRoom room = new LiveRoom();
        room.anchorId = 7;
        room.nick = "Nana";

        LiveShareDialog dialog = new LiveShareDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.setShareData(room);
        dialog.show();
        dialog.findViewById(R.id.share_wechat).performClick();
        // WXAPIFactory.requests records each share request, so the test waits for the first one to
        // be sent.
        idleUntil(() -> !WXAPIFactory.requests.isEmpty());
        byte[] thumb = ((SendMessageToWX.Req) WXAPIFactory.requests.get(0)).message.thumbData;
        // The thumbnail bytes must decode as an image, which shows the PNG fetched from the host
        // was carried in the request.
        assertNotNull(BitmapFactory.decodeByteArray(thumb, 0, thumb.length));
    }

    @Test
    public void aPhotoFrameShowsTheContentHostsThumbnailOfItsPhoto() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The test photo is a 900 × 600 JPEG, in landscape orientation.
        ImageIO.write(new BufferedImage(900, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        publish("kapu/7/1/photo.jpg", jpeg.toByteArray());
        String url = CosFileServer.getInstance().getBaseUrl() + "kapu/7/1/photo.jpg";
        // The room's uid is "7", and it has one game object of type 10 with id 1, uid 101, and the
        // photo's URL in extInfo.
        CmShowUnityPlayer.checkPhotoFrame(new JSONObject("{\"uid\":\"7\",\"roomData\":{\"scenes\":[{\"gameObject\":["
                + "{\"type\":10,\"id\":1,\"uid\":101,\"extInfo\":{\"url\":\"" + url + "\"}}]}]}}"));
        // Frame infos are grouped under the room's uid "7", and the first entry names the file its
        // thumbnail is written to.
        File thumbnail = new File(PhotoFrameInfo.frameInfosByGroup.get("7").get(0).thumbnailPath);
        idleUntil(thumbnail::exists);
        BufferedImage shown = ImageIO.read(thumbnail);
        assertEquals(256, shown.getWidth());
        // The thumbnail is 256 wide and keeps the aspect ratio: 600 × 256 / 900 = 170.67, which
        // comes out as 171.
        assertEquals(171, shown.getHeight());
    }
}
