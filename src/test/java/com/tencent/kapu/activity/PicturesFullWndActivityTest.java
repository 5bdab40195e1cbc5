/*
 * Checks the full-screen picture viewer: an image served by a MockWebServer is shown in the
 * gallery, a long press opens a sheet whose first button saves it into the fake media store, and
 * the back button closes the screen. The saved bytes are caught by an output stream registered on
 * the content URI of image row 1. The test polls that stream until it holds as many bytes as the
 * served PNG.
 */
package com.tencent.kapu.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.FakeMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturesFullWndActivityTest {

    @Test
    public void shownPictureIsSavedToTheAlbumAndBackLeaves() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] picture = png.toByteArray();
        MockWebServer server = new MockWebServer();
        // Every request gets the same 20×20 PNG, whatever its path.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(picture));
            }
        });
        server.start();

        FakeMediaStore.register();
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), album);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ArrayList<PicturesFullWndActivity.Item> items = new ArrayList<>();
        // One item pointing at the mock server; position 0 selects it.
        items.add(new PicturesFullWndActivity.Item(Uri.parse(server.url("/p.png").toString()), null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicturesFullWndActivity.class);
        intent.putParcelableArrayListExtra("items", items);
        intent.putExtra("position", 0);
        PicturesFullWndActivity activity = Robolectric.buildActivity(PicturesFullWndActivity.class, intent)
                .setup().get();

        AdapterView<?> gallery = activity.findViewById(R.id.gallery);
        assertEquals(1, gallery.getAdapter().getCount());
        // The listener is called directly for position 0 instead of simulating a press on a child
        // view.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's first child under the content frame holds its buttons, and index 0 is used
        // as the save button, so reordering the sheet breaks this test.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(0).performClick();

        long deadline = System.currentTimeMillis() + 10000;
        // Saving runs off the main thread, so this waits up to 10 seconds; the assertion then
        // needs album to hold exactly the served PNG's length.
        while (album.size() < picture.length && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(picture.length, album.size());
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        server.shutdown();
    }
}
