/*
 * Exercises the media picker against a fake media store: rows inserted through the content
 * resolver become grid items, a tap returns or previews the chosen item, and a refused storage
 * permission closes the picker. Each listing test registers FakeMediaStore before inserting rows
 * and grants the storage permission before setup. It then waits in listed until the grid's adapter
 * holds the expected count, because the list fills in later. Taps that open PhotoPreviewActivity
 * are followed by building that activity from the intent the application recorded as started.
 */
package com.tencent.kapu.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.StartApp;
import com.tencent.kapu.activity.photo.FakeMediaStore;
import com.tencent.kapu.activity.photo.PhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaSelectorActivityTest {

    /**
     * The extra keys are plain strings, so they must match the ones the activity reads character
     * for character.
     */
    private static Intent pickOnePhoto() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelectorActivity.class);
        intent.putExtra("PhotoConst.PHOTOLIST_KEY_SHOW_MEDIA", 4);
        intent.putExtra("PhotoConst.IS_SINGLE_MODE", true);
        return intent;
    }

    /**
     * Inserts one JPEG row into the external images table under bucket id camera; the picking test
     * expects the row with the larger DATE_MODIFIED first.
     */
    private static void putPhoto(long id, String path, long modified) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, path);
        row.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, modified);
        row.put("bucket_id", "camera");
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Test
    public void devicePhotoIsListedAndPicked() throws Exception {
        // Registered before any insert so the rows land in the fake store.
        FakeMediaStore.register();
        putPhoto(1, "/sdcard/DCIM/old.jpg", 100);
        putPhoto(2, "/sdcard/DCIM/new.jpg", 200);
        // Granted before setup so the picker starts with storage access already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MediaSelectorActivity activity = Robolectric.buildActivity(MediaSelectorActivity.class, pickOnePhoto())
                .setup().get();
        GridView grid = listed(activity, 2);

        // Position 0 is new.jpg, modified at 200 against 100 for old.jpg, so the grid lists newest
        // first; in single mode the tap returns the path at once as the activity result.
        grid.performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<String> picked = shadow.getResultIntent().getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
        assertEquals("/sdcard/DCIM/new.jpg", picked.get(0));
    }

    /**
     * Polls for up to 10 seconds, idling the main looper between 20 ms sleeps so posted adapter
     * updates run. The final assertion needs exactly count items, so extra rows fail too and a
     * timeout reports the count reached.
     */
    private static GridView listed(Activity activity, int count) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.photo_list);
        long deadline = System.currentTimeMillis() + 10000;
        // A null adapter counts as not ready yet.
        while ((grid.getAdapter() == null || grid.getAdapter().getCount() < count) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, grid.getAdapter().getCount());
        return grid;
    }

    @Test
    public void videoPreviewPlaysOnItsSurface() throws Exception {
        StartApp.setUpHost();
        FakeMediaStore.register();
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // Eight zero bytes give the clip a real file on disk without any real video content.
        Files.write(clip.toPath(), new byte[8]);
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns._ID, 1L);
        row.put(MediaStore.MediaColumns.DATA, clip.getPath());
        row.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        row.put("bucket_id", "camera");
        // The clip goes into the video table with no DATE_MODIFIED, and the picker is opened with
        // the video-checkbox extra set.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MediaSelectorActivity.class);
        pick.putExtra("PhotoConst.IS_SUPPORT_VIDEO_CHECKBOX", true);
        MediaSelectorActivity activity = Robolectric.buildActivity(MediaSelectorActivity.class, pick).setup().get();
        listed(activity, 1).performItemClick(null, 0, 0);

        // The tap only records a start request in the Robolectric application; the preview is
        // built here from that recorded intent.
        Activity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        Gallery gallery = preview.findViewById(R.id.gallery);
        // A tap on the video's play button.
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        // Idling lets the click's posted work run before the surface's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.gallery_surfaceView).getVisibility());
        String failed = preview.getString(R.string.photo_preview_create_video_failed);
        // Passes when no shown toast carries the create-video-failed message in its toast_msg
        // text; toasts without a custom view or without that TextView are skipped.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().noneMatch(toast -> toast.getView() != null
                && toast.getView().findViewById(R.id.toast_msg) instanceof TextView
                && failed.contentEquals(((TextView) toast.getView().findViewById(R.id.toast_msg)).getText())));
    }

    @Test
    public void photoSelectedInThePreviewShowsItsNumber() throws Exception {
        FakeMediaStore.register();
        putPhoto(1, "/sdcard/DCIM/one.jpg", 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), MediaSelectorActivity.class);
        pick.putExtra("PhotoConst.MAXUM_SELECTED_NUM", 9);
        // Without single mode the tap on item 0 opens the preview, as the recorded started
        // activity below shows.
        MediaSelectorActivity activity = Robolectric.buildActivity(MediaSelectorActivity.class, pick).setup().get();
        listed(activity, 1).performItemClick(null, 0, 0);

        Activity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Selecting the shown photo in the preview numbers it as the first choice, so the button
        // reads 1.
        preview.findViewById(R.id.select_layout).performClick();
        assertEquals("1", ((TextView) preview.findViewById(R.id.selected_btn)).getText().toString());
    }

    @Test
    public void refusedStoragePermissionClosesThePicker() {
        MediaSelectorActivity activity = Robolectric.buildActivity(MediaSelectorActivity.class, pickOnePhoto())
                .setup().get();
        // The denial is delivered straight to the callback under request code 110; no permission
        // was granted in this test.
        activity.onRequestPermissionsResult(110, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
