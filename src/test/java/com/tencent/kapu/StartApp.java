/*
 * This runs the app inside Robolectric as a plain program: main hands the class to JUnitCore,
 * whose single test, launch, starts the content host and then the device setup from setUpHost. It
 * builds the launcher activity, drives the main looper through the splash, builds each activity
 * the app starts, and prints the view tree of the last one. setUpHost is also used by other tests
 * and must run before an activity is built. It registers lifecycle callbacks that report OpenGL ES
 * 3 to each activity and hand surfaces to its TextureViews and SurfaceViews on every layout pass.
 * The surfaced set, weakly keyed, is shared state that makes each SurfaceView receive its surface
 * once.
 */
package com.tencent.kapu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.qcloud.server.CosFileServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;


/**
 * Starts the app in Robolectric as its host would: the manifest's Application (KapuApplication,
 * which hands its lifecycle to KapuApp), the content host (the COS stand-in), the device's part
 * ({@link #setUpHost}), then the launcher activity; it lets the splash run, opens each activity that the app starts and prints the screen
 * that shows. Run with `mvn -B -o -pl app exec:java` after a build (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * This entry point runs the test class outside a test runner and turns the JUnit result into
     * the process exit code.
     */
    public static void main(String[] args) {
        // Preinstrumented jars are turned off, so Robolectric instruments the Android classes
        // itself at run time.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The content host (the COS stand-in) listens where the setting static_server_url points by default.
        System.setProperty("kapu.cos.port", System.getProperty("kapu.cos.port", "8789"));
        // The only test in this class is launch, so this starts the app once.
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 when every test passed and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** How long each source plays: the host decodes no media. */
    private static final int PLAY_MS = 1000;

    /** The SurfaceViews that have their surface. */
    private static final Set<View> surfaced = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The device's part, to call before an activity starts: the device has its id, the device
     * configuration reports OpenGL ES 3, each TextureView that a window lays out gets its
     * SurfaceTexture (and its listener's onSurfaceTextureAvailable) and each SurfaceView its
     * surface (its holder hands a valid Surface, and its surfaceCreated and surfaceChanged are called), as a
     * device's window gives them on the first draw, the media player plays each source to its end, and the
     * external storage has free space.
     */
    public static void setUpHost() {
        // Every setting below is made on the single Robolectric application, so it holds for all
        // activities built afterwards in the same test.
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the app a device id to read.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c2e71d04b86");
        // Each media source reports a 1000 ms duration and a preparation delay of 0, so playback
        // completes after 1 s of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PLAY_MS, 0));
        // The application context gets ES 3 here, and each activity gets it again in
        // onActivityPreCreated.
        reportGlEs3(app);
        // The external storage directory reports 100000 blocks in total, 100000 free and 100000
        // available, so size checks before writing files pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Only activities created after this registration get the callbacks. Calling setUpHost
        // twice registers a second set, which giveSurfaces tolerates because it skips views it has
        // already served.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                // This runs before the activity's onCreate, so a lookup through the activity's own
                // context also reports ES 3.
                reportGlEs3(activity);
            }

            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                View decor = activity.getWindow().getDecorView();
                // The listener is never removed, so every later layout pass walks the tree again
                // and also catches surface views added afterwards.
                decor.getViewTreeObserver().addOnGlobalLayoutListener(() -> giveSurfaces(decor));
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
    }

    private static void reportGlEs3(Context context) {
        ConfigurationInfo info = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x00030000 reads as 3.0.
        info.reqGlEsVersion = 0x00030000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    private static void giveSurfaces(View view) {
        // Only a shown TextureView without a texture is served, so repeated layout passes never
        // replace a texture the app already uses.
        if (view instanceof TextureView && view.isShown() && ((TextureView) view).getSurfaceTexture() == null) {
            TextureView texture = (TextureView) view;
            texture.setSurfaceTexture(new SurfaceTexture(false));
            if (texture.getSurfaceTextureListener() != null) {
                // The listener receives the texture with the view's current laid-out size, as on a
                // first draw.
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(),
                        texture.getWidth(), texture.getHeight());
            }
        } else if (view instanceof SurfaceView && !(view instanceof GLSurfaceView) && view.isShown() && surfaced.add(view)) {
            // A GLSurfaceView gets none: this host has no GL. Robolectric's holder hands no Surface and has no
            // setter for one, so a holder that hands a valid one takes its place and its callbacks: an ImageReader's,
            // valid in either graphics mode (one on a SurfaceTexture is not valid in the native mode).
            ShadowSurfaceView shadow = shadowOf((SurfaceView) view);
            // ImageReader rejects a zero size, so a view not yet measured still gets a 1 × 1
            // reader, holding at most one image.
            ImageReader frames = ImageReader.newInstance(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                    PixelFormat.RGBA_8888, 1);
            // Only getSurface is overridden. Callbacks, format and events come from
            // FakeSurfaceHolder itself.
            ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Surface getSurface() {
                    return frames.getSurface();
                }
            };
            // The app's callbacks were added to the old holder, so they are copied before the swap
            // or they would never be called.
            shadow.getFakeSurfaceHolder().getCallbacks().forEach(holder::addCallback);
            // The format the app requested on the old holder is carried over to the new one.
            holder.setFormat(shadow.getFakeSurfaceHolder().getRequestedFormat());
            // There is no setter for the holder, so the shadow's private fakeSurfaceHolder field
            // is replaced by reflection.
            ReflectionHelpers.setField(shadow, "fakeSurfaceHolder", holder);
            // Each callback gets surfaceCreated first, then one surfaceChanged with RGB_565 and
            // the view's size, in the order a window gives them.
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
            holder.emitSurfaceChanged(PixelFormat.RGB_565, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                giveSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void launch() throws InterruptedException {
        // Creating the instance starts the content host before anything in the app fetches from
        // it.
        CosFileServer.getInstance();
        setUpHost();
        Activity activity = Robolectric.buildActivity(CmShowActivity.class).setup().get();
        // The output shows which Application class the manifest gave and whether KapuApp's
        // delegate runtime was set up.
        System.out.println("Application: " + activity.getApplication().getClass().getName()
                + ", delegate runtime: " + (KapuApp.getAppRuntime() != null));
        // The splash shows for 2 s (and a splash video to its end); each activity that the app starts meanwhile is started.
        for (int i = 0; i < 50; i++) {
            // Fifty rounds of 100 ms give 5 s of looper time, which covers the 2 s splash and a 1
            // s video under PLAY_MS.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            // Intents without a component are dropped from the queue and not started, because
            // start needs a class name.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The newest started activity replaces the current one, so the final print shows
                // the last screen reached.
                activity = start(next);
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            // The class named by the intent's component is loaded and assumed to be an Activity;
            // the cast is unchecked.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // An unknown class name stops the run with the cause attached.
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // Hidden and gone views are skipped together with their whole subtree, so only what is on
        // screen prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A resource name is printed only for a view that has an id and resources. Otherwise the
        // id part stays empty.
        String id = view.getId() != View.NO_ID && view.getResources() != null
                ? " #" + safeName(view) : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            // getResourceEntryName throws for ids that do not come from resources, such as
            // generated ones, and then the number is printed instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
