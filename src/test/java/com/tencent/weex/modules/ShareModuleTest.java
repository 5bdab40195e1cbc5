/*
 * The tests drive ShareModule and the WeChat and QQ share builders, then inspect the requests
 * recorded in the static lists WXAPIFactory.requests and Tencent.requests. setUp clears these
 * lists, because otherwise they would carry requests from one test into the next. A client counts
 * as present only once its package is installed in the shadow package manager, so each test
 * installs before it shares. Results reach the module's JSCallback, which appends every payload
 * map to `results`. The tests read each result under the empty-string key.
 */
package com.tencent.weex.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.kapu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.share.qq.QQShareSdk;
import com.tencent.share.wechat.WeChatShare;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareModuleTest {

    private Activity activity;
    private ShareModule module;
    private final List<Map<?, ?>> results = new ArrayList<>();
    /**
     * invokeAndKeepAlive forwards to invoke, so a result is collected the same way whichever
     * method the module uses.
     */
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            results.add((Map<?, ?>) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new ShareModule();
        // Gives the module a Weex instance bound to the test activity before any share call.
        module.mWXSDKInstance = new WXSDKInstance(activity);
        WXAPIFactory.requests.clear();
        Tencent.requests.clear();
    }

    /**
     * Registers a package with the given version code, so share code that looks the client up
     * finds it installed.
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void imageReachesWeChatSession() {
        module.shareImageToWXSession("/sdcard/photo.jpg", callback);
        // Without WeChat the share fails before any request is sent.
        assertEquals(3, results.get(0).get(""));
        // Nothing was recorded, so the later request is at index 0.
        assertTrue(WXAPIFactory.requests.isEmpty());

        install("com.tencent.mm", 1);
        module.shareImageToWXSession("/sdcard/photo.jpg", callback);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.requests.get(0);
        assertEquals(0, req.scene);
        assertEquals("/sdcard/photo.jpg", ((WXImageObject) req.message.mediaObject).imagePath);
        // The transaction id must start with "img". A WeChat response is matched back to its
        // request through this id, as the third test shows.
        assertTrue(req.transaction.startsWith("img"));
    }

    @Test
    public void linkReachesQQWithItsTextAndImage() {
        install("com.tencent.mobileqq", 1);
        module.shareToQQ("title", "summary", "https://example.com/a", "https://example.com/a.png", callback);
        Tencent.Request request = Tencent.requests.get(0);
        assertEquals("shareToQQ", request.kind);
        assertEquals("title", request.params.getString("title"));
        assertEquals("summary", request.params.getString("summary"));
        assertEquals("https://example.com/a", request.params.getString("targetUrl"));
        assertEquals("https://example.com/a.png", request.params.getString("imageUrl"));
        // req_type is 1 for this link share, alongside the four text and URL fields.
        assertEquals(1, request.params.getInt("req_type"));

        // Feeds a result back through the static onActivityResultData with request code 10103 and
        // RESULT_OK. The module's callback then receives 0.
        Tencent.onActivityResultData(10103, Activity.RESULT_OK, new Intent(), null);
        assertEquals(0, results.get(0).get(""));
    }

    @Test
    public void aShareResultArrivesAfterTheScreenOfTheFirstShareIsGone() throws Exception {
        // The WeChat client is made once a process: start with none, as a fresh process does.
        ReflectionHelpers.setStaticField(Class.forName("com.tencent.share.wechat.WeChatShareImpl$WeChatApi"), "instance", null);
        install("com.tencent.mm", 1);
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        // Sharing from `first` registers receivers with that screen. Destroying it unregisters
        // them, as Screen's onDestroy does.
        WeChatShare.webpageShare().webpageShare().setWebpageUrl("https://example.com/a").share(first.get());
        first.destroy();

        module.shareImageToWXSession("/sdcard/photo.jpg", callback);
        // Index 1, because the first share's request sits at index 0.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.requests.get(1);
        // Starts WXEntryActivity as WeChat would, with a response carrying errcode 0 and the
        // second request's transaction. The result must still reach the module's callback, even
        // though the screen that made the WeChat client is gone.
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(activity, WXEntryActivity.class)
                .putExtra("_wxapi_command_type", SendMessageToWX.TYPE)
                .putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_baseresp_transaction", req.transaction)).setup();
        // Runs any work the result delivery posted to the main looper before the callback is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, results.get(0).get(""));
    }

    /** A screen whose receivers go when it is destroyed, as the system drops them on a device. */
    public static class Screen extends Activity {
        /**
         * Holds every receiver registered through the four-argument overload, so that onDestroy
         * can unregister each one.
         */
        private final List<BroadcastReceiver> registered = new ArrayList<>();

        @Override
        public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
            registered.add(receiver);
            return super.registerReceiver(receiver, filter, permission, handler);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            for (BroadcastReceiver receiver : registered) {
                unregisterReceiver(receiver);
            }
        }
    }

    @Test
    public void aVideoReachesQzoneWithItsSummary() throws Exception {
        install("com.tencent.mobileqq", 1);
        // Builds a Qzone video share. The text passed to setVideo must arrive as "summary" and the
        // path as "videoPath".
        QQShareSdk.qzoneFactory().videoShare().setVideo("my clip", "/sdcard/clip.mp4").share(activity);
        Tencent.Request request = Tencent.requests.get(0);
        assertEquals("publishToQzone", request.kind);
        assertEquals("my clip", request.params.getString("summary"));
        assertEquals("/sdcard/clip.mp4", request.params.getString("videoPath"));
    }

    @Test
    public void aVideoThatCannotBeReadLeavesTheAppRunning() throws Exception {
        File video = File.createTempFile("clip", ".mp4", activity.getCacheDir());
        // Makes MediaMetadataRetriever throw for this file, so reading the video's metadata fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()),
                new IllegalArgumentException("not a media file"));

        module.shareVideoToUGC(video.getPath(), callback);
        // Advances the main looper clock by one second, so that posted and delayed work runs. The
        // callback must then have received 0, and the test process must not have crashed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(0, results.get(0).get(""));
    }
}
