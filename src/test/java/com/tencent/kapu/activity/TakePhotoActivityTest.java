/*
 * Checks that sharing a group photo from the take-photo screen sends an image request, read from
 * the list WXAPIFactory records. The test installs the target package, clears that list, sets the
 * static photoBitmap and launches with the photo path, item id and uids. It then taps share and
 * the share_wechat entry of the dialog that opens.
 */
package com.tencent.kapu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.kapu.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakePhotoActivityTest {

    @Test
    public void groupPhotoIsSharedToWeChatAsAnImage() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.jpg");
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package under that name makes the package manager report it as present
        // before the share is tried.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        // requests is static, so it is cleared to drop entries left by earlier tests; index 0
        // below is then this share.
        WXAPIFactory.requests.clear();

        // A static field, so it must be set before the activity is built.
        TakePhotoActivity.photoBitmap = bitmap;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePhotoActivity.class);
        intent.putExtra("photo_path", photo.getAbsolutePath());
        intent.putExtra("item_id", "1");
        intent.putStringArrayListExtra("uids", new ArrayList<>(Arrays.asList("10001", "10002")));
        TakePhotoActivity activity = Robolectric.buildActivity(TakePhotoActivity.class, intent).setup().get();

        activity.findViewById(R.id.share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.share_wechat).performClick();

        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.requests.get(0);
        // The test expects scene 0 for this share entry, and the image object must point at a
        // non-empty file.
        assertEquals(0, req.scene);
        File shared = new File(((WXImageObject) req.message.mediaObject).imagePath);
        assertTrue(shared.length() > 0);
    }
}
