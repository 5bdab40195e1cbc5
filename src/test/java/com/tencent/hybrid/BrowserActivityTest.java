/*
 * Launches BrowserActivity with a url extra through Robolectric, searches its view tree for the
 * WebView, and checks through the Robolectric shadow that the last URL loaded is the one from the
 * intent.
 */
package com.tencent.hybrid;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.kapu.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    /**
     * Depth-first search through the view tree that returns the first WebView in child order, or
     * null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void opensTheUrlOfItsIntent() {
        String url = "https://h5.pages.example/web/help.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class).putExtra("url", url);
        // setup runs the activity through create, start and resume, so the page load has been
        // issued before the check.
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();

        WebView webView = findWebView(activity.getWindow().getDecorView());
        assertNotNull(webView);
        // The shadow records the loadUrl argument without fetching anything, so the URL does not
        // need to be reachable.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }
}
