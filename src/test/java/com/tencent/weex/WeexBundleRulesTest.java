/*
 * Checks the rules for Weex bundle sources and page storage. JsonConverter decides which URLs may
 * serve bundles and extracts the path after the dist folder. A page rendered from a host outside
 * that set reports an error and never creates a view. WeexStorage splits items into per-page
 * entries, keyed by page URL, a '|' and the key, and common entries kept under a plain key.
 */
package com.tencent.weex;

import android.app.Activity;
import android.view.View;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXRenderStrategy;
import com.tencent.weex.storage.WeexStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Where Weex bundles may come from, and the storage that pages get. */
@RunWith(RobolectricTestRunner.class)
public class WeexBundleRulesTest {

    @Test
    public void onlyTheAppsHostsServeBundles() {
        // Only the app's hosts with a /cmshow-weex/dist/ path pass. A host that merely ends in the
        // same letters, a file URL and null are all refused, and null does not throw.
        assertTrue(JsonConverter.isAllowedUrl("https://h5.pages.example/cmshow-weex/dist/pages/a/index.js"));
        assertTrue(JsonConverter.isAllowedUrl("https://cmshow.qq.com/cmshow-weex/dist/web/a.js"));
        assertFalse(JsonConverter.isAllowedUrl("https://evilqq.com/a.js"));
        assertFalse(JsonConverter.isAllowedUrl("file:///sdcard/a.js"));
        assertFalse(JsonConverter.isAllowedUrl(null));
        // The sub path is everything after dist/, and the query string is kept.
        assertEquals("pages/a/index.js?uid=1",
                JsonConverter.getSubPath("https://h5.pages.example/cmshow-weex/dist/pages/a/index.js?uid=1"));
    }

    @Test
    public void aPageFromAnotherHostIsStoppedBeforeItRenders() {
        // A fully set up activity gives the Weex instance a live context to render into.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance page = new WXSDKInstance(activity);
        final String[] error = new String[1];
        final View[] shown = new View[1];
        page.registerRenderListener(new IWXRenderListener() {
            public void onViewCreated(WXSDKInstance instance, View view) {
                shown[0] = view;
            }

            public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
            }

            public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
            }

            public void onException(WXSDKInstance instance, String errCode, String msg) {
                error[0] = msg;
            }
        });

        // The URL's host is outside the allowed set. The exception callback gets the URL itself as
        // its message, and onViewCreated never fires.
        page.renderByUrl("a", "https://evil.example/a.js", null, null, WXRenderStrategy.APPEND_ASYNC);
        // Render callbacks are posted to the main looper, so it is drained before the assertions.
        ShadowLooper.idleMainLooper();

        assertEquals("https://evil.example/a.js", error[0]);
        assertNull(shown[0]);
    }

    @Test
    public void pagesGetTheirOwnAndTheCommonItems() {
        WeexStorage storage = (WeexStorage) WXSDKManager.getInstance().getIWXStorageAdapter();
        storage.setItem("theme", "dark", null);
        // A key made of a page URL, '|' and a name belongs to that page. A key without this form
        // is common.
        storage.setItem("https://h5.pages.example/a.js|draft", "hello", null);

        assertEquals("hello", storage.getPageStorage("https://h5.pages.example/a.js").get("draft"));
        // Items stay with their own page: a different page URL does not see them, and common
        // storage does not list them.
        assertNull(storage.getPageStorage("https://h5.pages.example/b.js").get("draft"));
        assertEquals("dark", storage.getCommonStorage().get("theme"));
        assertNull(storage.getCommonStorage().get("https://h5.pages.example/a.js|draft"));
    }
}
