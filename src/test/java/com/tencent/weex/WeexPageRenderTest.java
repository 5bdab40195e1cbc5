/*
 * Adds a WeexPageFragment, given a page url in its arguments, to a CmShowActivity and checks the
 * result after running the main looper. The first test waits until the fragment's WeexInstance
 * reports mHadRender, then expects a container view and a Weex view. The second only needs the
 * fragment added with a view when the url carries a wv_bgColor query value.
 */
package com.tencent.weex;

import android.os.Bundle;

import com.tencent.kapu.StartApp;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.WeexPageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A Weex page renders through the app's own fragment and instance code. */
@RunWith(RobolectricTestRunner.class)
public class WeexPageRenderTest {

    @Test
    public void weexPageFragmentRendersItsUrl() throws Exception {
        // Each test sets up the host itself before building the activity, so neither test depends
        // on the other having run first.
        StartApp.setUpHost();
        CmShowActivity activity = Robolectric.buildActivity(CmShowActivity.class).setup().get();
        WeexPageFragment fragment = new WeexPageFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://h5.pages.example/cmshow-weex/dist/pages/home_v3/find/index.js");
        fragment.setArguments(args);
        // The fragment is marked visible before the commit, and commitNow attaches it
        // synchronously, so its view exists by the next statement.
        fragment.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The first load passes through the Weex bridge thread before it renders on the main thread.
        for (int i = 0; i < 100 && (fragment.getWeexInstance() == null || !fragment.getWeexInstance().mHadRender); i++) {
            // The loop allows at most 100 rounds of idling plus a 20 ms sleep, about two seconds,
            // before giving up; the asserts below then report a render that never came.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle runs anything posted after the loop's last check.
        ShadowLooper.idleMainLooper();

        WeexInstance instance = fragment.getWeexInstance();
        assertNotNull(instance);
        assertTrue(instance.mHadRender);
        assertNotNull(instance.getContainerView());
        assertNotNull(fragment.getWeexView());
    }

    @Test
    public void aPageGivingItsBackgroundInShortFormStillOpens() throws Exception {
        StartApp.setUpHost();
        CmShowActivity activity = Robolectric.buildActivity(CmShowActivity.class).setup().get();
        WeexPageFragment fragment = new WeexPageFragment();
        Bundle args = new Bundle();
        args.putString("url", "https://h5.pages.example/cmshow-weex/dist/pages/home_v3/find/index.js?wv_bgColor=fff");
        fragment.setArguments(args);
        fragment.setUserVisibleHint(true);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A single idle is enough here, since only isAdded and getView are checked, not the
        // render.
        ShadowLooper.idleMainLooper();

        assertTrue(fragment.isAdded());
        assertNotNull(fragment.getView());
    }
}
