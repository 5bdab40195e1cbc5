/*
 * Checks the crop screen both ways: a picked JPEG plus crop options comes back as a cropped file
 * and a thumbnail in the chosen folder, while a launch without options is cancelled at once.
 * cropIntent builds the shared input by writing a solid 400×200 image into the cache directory and
 * passing its path and the options as extras.
 */
package com.tencent.kapu.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.tencent.crop.data.ImagePickerCropParams;
import com.tencent.crop.data.ImagePickerOptions;
import com.tencent.kapu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageCropActivityTest {

    private static Intent cropIntent(ImagePickerOptions options) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        // 400×200 makes the source wider than tall, so a square crop has to cut width while
        // keeping the full 200-pixel height.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCropActivity.class);
        intent.putExtra("originPath", picture.getAbsolutePath());
        // options may be null, which the cancellation test relies on.
        intent.putExtra("options", options);
        return intent;
    }

    @Test
    public void pickedPictureIsCroppedToTheAspectAndSaved() throws Exception {
        File outDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop");
        ImagePickerOptions options = new ImagePickerOptions();
        // With these crop params the assertions below expect a square result and a thumbnail 50
        // pixels wide.
        options.setCropParams(new ImagePickerCropParams(1, 1, 0, 0, 0, true, 50));
        options.setOutputDir(outDir.getAbsolutePath());
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, cropIntent(options))
                .setup().get();

        activity.findViewById(R.id.tv_finish_crop).performClick();
        // The crop completes off the main thread, so the test polls isFinishing every 20 ms for up
        // to 10 seconds; on timeout it falls through and the assertions fail rather than hang.
        long deadline = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // Drains any work posted to the main looper before the result code and intent are read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        File cropped = new File(shadow.getResultIntent().getStringExtra("cropPath"));
        assertEquals(outDir, cropped.getParentFile());
        // inJustDecodeBounds fills only outWidth and outHeight without decoding pixels; the same
        // options object is reused for the thumbnail, overwriting those fields.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), bounds);
        // A 1:1 crop of a 400×200 source keeps the shorter side, giving 200×200.
        assertEquals(200, bounds.outWidth);
        assertEquals(200, bounds.outHeight);
        BitmapFactory.decodeFile(shadow.getResultIntent().getStringExtra("cropThumbnailPath"), bounds);
        assertEquals(50, bounds.outWidth);
    }

    @Test
    public void launchWithoutOptionsIsCancelled() throws Exception {
        ImageCropActivity activity = Robolectric.buildActivity(ImageCropActivity.class, cropIntent(null))
                .setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
