/*
 * Runs HybridActivity under Robolectric and feeds URLs straight into its web view's WebViewClient,
 * then checks the JavaScript sent back through the shadow web view. openPage builds the activity
 * on PAGE and returns the platform WebView behind the activity's CustomWebView. navigate calls
 * shouldOverrideUrlLoading on it, as a navigation would. The bridge tests idle the main looper
 * after each call so posted work runs before the shadow is read. Other tests cover request
 * interception by a registered plugin, the title bar's padding, the engine's attached activity and
 * the web process service's notification.
 */
package com.tencent.hybrid;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.hybrid.plugin.JsPlugin;
import com.tencent.hybrid.plugin.PluginEngineImpl;
import com.tencent.hybrid.webview.HybridWebView;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.HybridActivity;
import com.tencent.kapu.webview.WebViewUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.vas.component.webview.ipc.WebProcessService;
import com.tencent.vas.component.webview.ui.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A page in HybridActivity calls the app's plugins through jsbridge:// URLs. */
@RunWith(RobolectricTestRunner.class)
public class HybridJsBridgeTest {
    /**
     * The address every test loads; openPage checks that it is the last URL the web view loaded.
     */
    private static final String PAGE = "https://h5.pages.example/web/index.html";

    private WebView openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HybridActivity.class).putExtra("url", PAGE);
        // setup takes the activity through its lifecycle up to resumed and visible; the looper is
        // then idled so work posted during it runs.
        HybridActivity activity = Robolectric.buildActivity(HybridActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        CustomWebView page = activity.getWebView();
        assertNotNull(page);
        WebView system = (WebView) page.getView();
        assertEquals(PAGE, shadowOf(system).getLastLoadedUrl());
        return system;
    }

    private static boolean navigate(WebView system, String url) {
        // Returns the client's answer, which is true when the client takes the URL itself instead
        // of letting the web view load it.
        WebViewClient client = shadowOf(system).getWebViewClient();
        return client.shouldOverrideUrlLoading(system, url);
    }

    @Test
    public void bridgeCallReachesThePluginAndItsCallback() {
        WebView system = openPage();
        // The arguments are URL-encoded JSON naming the page function the result goes to.
        String args = Uri.encode("{\"callback\":\"__cb_1\"}");

        // Query form: the arguments go in p, and the call's serial number follows "#".
        assertTrue(navigate(system, "jsbridge://data/getUserInfo?p=" + args + "#1"));
        ShadowLooper.idleMainLooper();

        String js = shadowOf(system).getLastEvaluatedJavascript();
        assertNotNull(js);
        // The script calls __cb_1 with a JSON object that includes a uid field.
        assertTrue(js, js.startsWith("__cb_1({"));
        assertTrue(js, js.contains("\"uid\""));

        // The path form: jsbridge://module/method/sn/args...
        assertTrue(navigate(system, "jsbridge://data/getUserInfo/2/" + args));
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(system).getLastEvaluatedJavascript().startsWith("__cb_1({"));
    }

    @Test
    public void callbackReachesAPageThatHasBackHistory() {
        WebView system = openPage();
        // The page went on to a second address, as a user following a link does.
        shadowOf(system).pushEntryToHistory(PAGE);
        shadowOf(system).pushEntryToHistory(PAGE + "?tab=2");
        assertTrue(system.canGoBack());
        String args = Uri.encode("{\"callback\":\"__cb_3\"}");

        // The same call as in the first test, made while the page can go back, must still get its
        // callback.
        assertTrue(navigate(system, "jsbridge://data/getUserInfo?p=" + args + "#4"));
        ShadowLooper.idleMainLooper();

        String js = shadowOf(system).getLastEvaluatedJavascript();
        assertNotNull(js);
        assertTrue(js, js.startsWith("__cb_3({"));
    }

    @Test
    public void malformedOrUnknownBridgeCallsReachNoPlugin() {
        WebView system = openPage();
        ShadowWebView shadow = shadowOf(system);
        String args = Uri.encode("{\"callback\":\"__cb_2\"}");

        // These cases have no method, an unknown module, and a serial number that is not a number.
        // None may produce any evaluated script, and the shadow has seen none since the page
        // opened.
        navigate(system, "jsbridge://data");
        navigate(system, "jsbridge://nosuch/getUserInfo?p=" + args + "#3");
        navigate(system, "jsbridge://data/getUserInfo?p=" + args + "#notanumber");
        ShadowLooper.idleMainLooper();

        assertNull(shadow.getLastEvaluatedJavascript());
    }

    @Test
    public void titleBarClearsTheStatusBarWhenThePageHidesTheShareButton() {
        // openUrl only starts an activity, so the started intent is taken from the shadow
        // application and built into a real activity.
        HybridActivity.openUrl(RuntimeEnvironment.getApplication(), PAGE + "?_kwv=2");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HybridActivity activity = Robolectric.buildActivity(HybridActivity.class, intent).setup().get();

        View bar = activity.findViewById(R.id.webview_action_bar);
        // A positive height keeps the padding check from passing as 0 equals 0.
        assertTrue(WebViewUtil.getStatusBarHeight(activity) > 0);
        assertEquals(WebViewUtil.getStatusBarHeight(activity), bar.getPaddingTop());
    }

    /** A subresource request, as the web view hands it to its client. */
    private static WebResourceRequest get(final String url) {
        // A subresource GET with no headers, not for the main frame and not a redirect.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void pluginAnswersAnInterceptedRequest() {
        WebView system = openPage();
        final InputStream css = new ByteArrayInputStream(new byte[0]);
        CustomWebView page = (CustomWebView) ((HybridActivity) system.getContext()).getWebView();
        ((PluginEngineImpl) page.getPluginEngine()).registerPlugin(new JsPlugin() {
            @Override
            public String getName() {
                return "offline";
            }

            @Override
            public Object handleEvent(HybridWebView webView, String url, int type) {
                // Answers only when the engine passes event type 18; otherwise null.
                return type == 18 ? new WebResourceResponse("text/css", "utf-8", css) : null;
            }
        });

        // The client's answer must come from the plugin: assertSame shows the platform response
        // carries the plugin's own stream.
        android.webkit.WebResourceResponse response = shadowOf(system).getWebViewClient()
                .shouldInterceptRequest(system, get(PAGE + "style.css"));
        assertNotNull(response);
        assertSame(css, response.getData());
    }

    @Test
    public void engineMadeBareTakesTheAttachedActivity() {
        // Built without setup, so the activity has not gone through its lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        PluginEngineImpl engine = new PluginEngineImpl();
        engine.attachActivity(activity);

        // Reads the private host field and its activityRef by reflection; the weak reference must
        // point at the attached activity.
        WeakReference<?> ref = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "host"), "activityRef");
        assertSame(activity, ref.get());
    }

    @Test
    public void webProcessServiceShowsAChannelledNotification() {
        // startCommand passes flags 0 and start id 1. The service must then show a foreground
        // notification on the "common" channel with a small icon.
        WebProcessService service = Robolectric.buildService(WebProcessService.class).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("common", notification.getChannelId());
        assertNotNull(notification.getSmallIcon());
    }
}
