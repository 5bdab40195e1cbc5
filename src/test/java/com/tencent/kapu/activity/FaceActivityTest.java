/*
 * Robolectric tests of the face screen, its focus logic and its preview frame. The capture test
 * fakes a front camera at id 0, mounted storage and a media store, and starts a loopback HTTP
 * server in place of the face service, writing that server's URL to the prefs before building the
 * activity. It then hands the preview renderer a texture, taps the capture button, and waits until
 * the server thread has stored a POST body, whose JSON and the on-screen tips it checks. The
 * @Config annotation installs ShadowCameraProfile for every test in the class.
 */
package com.tencent.kapu.activity;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.activity.photo.FakeMediaStore;
import com.tencent.kapu.camera.FocusManager;
import com.tencent.kapu.camera.ui.PreviewFrameLayout;
import com.tencent.kapu.view.CameraCaptureButtonLayout;
import com.tencent.util.PermissionPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static com.tencent.rscdata.ContentTestSupport.idleUntil;
import static com.tencent.rscdata.ContentTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceActivityTest.ShadowCameraProfile.class)
public class FaceActivityTest {

    /** The device's JPEG quality levels (low, medium, high); Robolectric has no shadow of them. */
    @Implements(CameraProfile.class)
    public static class ShadowCameraProfile {
        @Implementation
        protected static int getJpegEncodingQualityParameter(int cameraId, int quality) {
            // The quality argument indexes the array directly: 0 gives 60, 1 gives 80, 2 gives 95,
            // and any other value throws ArrayIndexOutOfBoundsException.
            return new int[]{60, 80, 95}[quality];
        }
    }

    /** The face service on this machine: keeps the JSON body of the first POST. */
    private static ServerSocket faceService(final AtomicReference<String> body) throws Exception {
        // Port 0 lets the system pick a free port, read back later with getLocalPort; the backlog
        // is 1 and only the loopback address is bound.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The server runs on its own thread so the test can go on building the activity; it
        // accepts exactly one connection, and no later request is answered.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                    int length = 0;
                    // readLine strips the line ending, so the empty line that ends the HTTP
                    // headers stops the loop.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            // Fifteen characters is the length of "content-length:", so
                            // "Content-Length: 42" leaves " 42", which trims to 42; without the
                            // header the length stays 0.
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    char[] chars = new char[length];
                    int read = 0;
                    while (read < length) {
                        // A single read may return fewer characters than asked, so reading repeats
                        // until length characters are in.
                        read += in.read(chars, read, length - read);
                    }
                    OutputStream out = socket.getOutputStream();
                    // A complete response with a two-byte "{}" body and Connection: close lets the
                    // client's request finish.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}".getBytes("UTF-8"));
                    out.flush();
                    // The body is stored only after the reply is written; an exception on this
                    // thread is swallowed and leaves the reference null.
                    body.set(new String(chars));
                } catch (Exception ignored) {
                }
            }
        }).start();
        return server;
    }

    @Test
    public void facePhotoIsTakenUploadedAndPostedToTheFaceService() throws Exception {
        login("face-user");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera with orientation 270 is registered as id 0, so the assertion after setup
        // checks that the activity opened this camera.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore.register();
        AtomicReference<String> posted = new AtomicReference<>();
        ServerSocket server = faceService(posted);

        // The URL points at the local server and is stored before the activity is built.
        PermissionPrefs.put(FaceActivity.KEY_FACE_URL, "http://127.0.0.1:" + server.getLocalPort() + "/pinchapi/facepinch");
        // setup() runs the activity through create, start and resume.
        ActivityController<FaceActivity> controller = Robolectric.buildActivity(FaceActivity.class).setup();
        FaceActivity activity = controller.get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Robolectric has no GL: the preview view's renderer gets the camera texture it would make.
        Object preview = activity.findViewById(R.id.preview_glsurface_view);
        // The private field names renderer and surfaceTexture are reached by reflection, so
        // renaming either field breaks this test with NoSuchFieldException.
        Field rendererField = preview.getClass().getDeclaredField("renderer");
        rendererField.setAccessible(true);
        Object renderer = rendererField.get(preview);
        Field textureField = renderer.getClass().getDeclaredField("surfaceTexture");
        textureField.setAccessible(true);
        textureField.set(renderer, new SurfaceTexture(1));
        // Going back through pause and stop and forward to resume runs the resume steps again, now
        // with the renderer holding a texture.
        controller.pause().stop().start().resume();

        // A tap on the capture button takes the picture (the face screen takes photos only).
        CameraCaptureButtonLayout capture = activity.findViewById(R.id.capture_button);
        long now = SystemClock.uptimeMillis();
        // Down and up share the same down time and point (10, 10), 50 ms apart, which forms a tap.
        capture.captureButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        capture.captureButton.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        // Waits until the server thread has stored the posted body.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return posted.get() != null;
            }
        });
        server.close();
        JSONObject request = new JSONObject(posted.get());
        assertTrue(request.getString("url").endsWith(".jpg"));
        // The posted gender is expected to be -1, and the tips view must show the in-progress
        // text.
        assertEquals(-1, request.getInt("gender"));
        assertEquals("识别中...", ((TextView) activity.findViewById(R.id.face_result_tips)).getText().toString());
    }

    @Test
    public void tapOnTheFrontCameraSetsNoFocusArea() {
        // One allowed focus area and the auto mode are set up, so the empty result below cannot
        // come from unsupported focus.
        Camera.Parameters parameters = Camera.open().getParameters();
        shadowOf(parameters).setMaxNumFocusAreas(1);
        shadowOf(parameters).setSupportedFocusModes("auto", "continuous-picture");
        // Each proxied method returns false if it returns boolean and null otherwise.
        InvocationHandler none = (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null;
        ClassLoader loader = FocusManager.class.getClassLoader();
        // The fourth argument true is the case the test name calls the front camera.
        FocusManager focus = new FocusManager(null, parameters,
                (FocusManager.FocusTarget) Proxy.newProxyInstance(loader, new Class<?>[]{FocusManager.FocusTarget.class}, none),
                true, Looper.getMainLooper(),
                (FocusManager.FocusCallbacks) Proxy.newProxyInstance(loader, new Class<?>[]{FocusManager.FocusCallbacks.class}, none));
        // The tap point (540, 960) is the center of this 1080x1920 preview.
        focus.setPreviewSize(1080, 1920);

        focus.onTouchFocus(540, 960);
        assertNull(focus.getFocusAreas());
    }

    @Test
    public void previewFrameKeepsTheRatioItIsGiven() {
        PreviewFrameLayout frame = new PreviewFrameLayout(RuntimeEnvironment.getApplication(), null);
        frame.setAspectRatio(4.0 / 3.0);
        // Both sides are EXACTLY specs, yet the layout keeps the width and sets the height to 1080
        // × 4/3 = 1440 rather than the offered 1920.
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        assertEquals(1080, frame.getMeasuredWidth());
        assertEquals(1440, frame.getMeasuredHeight());
    }
}
