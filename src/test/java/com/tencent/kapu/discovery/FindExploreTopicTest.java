/*
 * Drives the launcher's main screen under Robolectric through three flows. The first opens the
 * Find tab's explore entry and then leaves Explore with Back. The second lets Explore show the one
 * stranger stored in the backend and acknowledge it. The third picks a topic and gets it back as a
 * result. The public helpers are shared: launch zeroes the screen's instance counter, logs in and
 * waits for the first page; handOn feeds intents the app started back into that same controller;
 * currentPage reads the top fragment's view. Login, backend tables and written cache files live
 * for the whole process, so each test writes the rows it later reads.
 */
package com.tencent.kapu.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tencent.kapu.R;
import com.tencent.kapu.StartApp;
import com.tencent.kapu.activity.AddTopicActivity;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.activity.TopicActivityTest;
import com.tencent.kapu.feeds.FeedsTestSupport;
import com.tencent.kapu.fragment.CmShowActivity;
import com.tencent.kapu.fragment.ExploreFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.rscdata.NoahSourceInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.FileUtils;
import com.tencent.wns.backend.WnsBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The Find tab and its explore entry, Explore picking a stranger, and the topic picker. */
@RunWith(RobolectricTestRunner.class)
public class FindExploreTopicTest {

    /**
     * Logs in, starts the launcher with the device's part and waits for the main screen's page.
     * Only one CmShowActivity may run: an earlier test's main screen in this JVM is let go.
     */
    public static ActivityController<CmShowActivity> launch(String openId) throws Exception {
        // The counter is static, so it outlives a test within one JVM. Setting it to zero by
        // reflection lets go of a main screen an earlier test left running before a new one is
        // built.
        java.lang.reflect.Field count = CmShowActivity.class.getDeclaredField("instanceCount");
        count.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicInteger) count.get(null)).set(0);
        // Login only returns once the account is ready, so the screen built next starts already
        // logged in.
        StartApp.setUpHost();
        FeedsTestSupport.login(openId);
        ActivityController<CmShowActivity> home = Robolectric.buildActivity(CmShowActivity.class).setup();
        // Polls instead of checking once, because the first page can be attached by work still
        // queued on the looper after setup returns.
        await(() -> {
            ViewGroup page = home.get().findViewById(R.id.main_fragment_root);
            return page != null && page.getChildCount() > 0;
        });
        return home;
    }

    /** Runs the main looper, its clock going forward, until done holds (thirty seconds at most). */
    public static void await(BooleanSupplier done) throws Exception {
        // The deadline is real time, but each pass moves the looper clock 100 ms ahead. A timer
        // set 3 s out therefore fires after about 30 passes, not 3 real seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            // done is tested before the deadline, so a condition that already holds returns at
            // once without running the looper. Otherwise the test fails with "timed out" after 30
            // real seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The short sleep gives work on other threads time to post back to the main looper
            // before the next check.
            Thread.sleep(5);
        }
    }

    /** Hands the pages the app started to the running main screen, as a singleTask activity gets them. */
    public static void handOn(ActivityController<CmShowActivity> home) {
        Intent next;
        // Drains every intent queued on the application. Only those aimed at CmShowActivity reach
        // the running screen through newIntent; any other is taken off the queue and never
        // started.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && CmShowActivity.class.getName().equals(next.getComponent().getClassName())) {
                home.newIntent(next);
            }
        }
        // Runs what the delivered intents posted, without moving the clock.
        ShadowLooper.idleMainLooper();
    }

    /** The view of the page on top of the main screen's stack. */
    public static View currentPage(ActivityController<CmShowActivity> home) {
        // Null when the launcher has no current fragment, and also when that fragment has no view
        // yet. Callers here check for null before searching the view.
        Fragment page = home.get().fragmentLauncher.getCurrentFragment();
        return page == null ? null : page.getView();
    }

    /**
     * Parent directories are made first; an existing file is overwritten, with the text stored as
     * UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void findTabOpensAndItsExploreEntryOpensExplore() throws Exception {
        ActivityController<CmShowActivity> home = launch("find-user");
        CmShowActivity main = home.get();
        ViewGroup tabs = main.findViewById(R.id.layout_tab);
        // Finds the tab by its shown title rather than its position. If no title matches, nothing
        // is clicked and the wait below times out.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView title = tabs.getChildAt(i).findViewById(R.id.tv_title);
            if (main.getString(R.string.main_btn_text_find).contentEquals(title.getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The entry must be shown and laid out with a height above zero, so a view that exists but
        // has not been measured does not count.
        await(() -> {
            View entry = main.findViewById(R.id.find_explore);
            return entry != null && entry.isShown() && entry.getHeight() > 0;
        });
        main.findViewById(R.id.find_explore).performClick();
        // The click only queues an intent; handOn passes it into the running screen so its page
        // stack can change.
        handOn(home);
        // Requires Explore to be both the top page and resumed, not merely added.
        await(() -> main.fragmentLauncher.getCurrentFragment() instanceof ExploreFragment
                && main.fragmentLauncher.getCurrentFragment().isResumed());
        // Back leaves Explore, which stops following the engine's notices (they are process-wide).
        Fragment explore = main.fragmentLauncher.getCurrentFragment();
        // The Explore instance is captured before Back so the wait can follow that exact fragment
        // until it is removed.
        main.onBackPressed();
        await(() -> !explore.isAdded());
    }

    @Test
    public void explorePicksAStrangerOnItsTimerAndAcksItOnceShown() throws Exception {
        ActivityController<CmShowActivity> home = launch("explore-user");
        // getCacheDir of this info decides where the config file goes. The name matches both the
        // file name and the key reloadConfig is given.
        NoahSourceInfo roles = new NoahSourceInfo();
        roles.bizId = 100;
        roles.itemId = 1;
        roles.name = "all_role3D";
        // The config's item key "1" lines up with the roleid 1 in the stranger profile stored
        // below.
        write(new File(roles.getCacheDir() + "all_role3D.json"), "{\"data\":{\"downloadUrl\":\"http://127.0.0.1/\","
                + "\"itemMap\":{\"1\":{\"roleInfo3D\":[{\"highSourceAndroid\":\"role1.zip\"}]}}}}");
        ResourceCacheManager.getInstance().reloadConfig("all_role3D");
        WnsBackend.getInstance().store().table("userinfo").clear(); // the only stranger: earlier logins made profiles
        // The key 90001 comes back in the acknowledgement key checked at the end.
        WnsBackend.getInstance().store().table("userinfo").put("90001",
                "{\"nick\":\"Momo\",\"gender\":2,\"roleid\":1,\"scenes\":[{\"gameObject\":[{\"id\":3}]}]}");

        // Queues the page's intent; handOn then delivers it to the main screen.
        JumpUtils.openPageByName(3, home.get(), "userExplore", null, null);
        handOn(home);
        // Passes only when the shown nick is the stored profile's, which is the only row in the
        // cleared table.
        await(() -> {
            View page = currentPage(home);
            TextView nick = page == null ? null : page.findViewById(R.id.user_nick);
            return nick != null && nick.isShown() && "Momo".contentEquals(nick.getText());
        });
        // The engine shows the stranger's home and tells it is done: the spinner stops, the backend gets the ack.
        String me = AccountManager.getInstance().getUid();
        // The ack key joins the viewer's uid and the stranger's id with "|"; for a uid of u1 it is
        // "u1|90001". The spinner state and the ack must both hold in the same pass.
        await(() -> currentPage(home).findViewById(R.id.loading_view).getVisibility() == View.GONE
                && WnsBackend.getInstance().store().table("recmd_acks").containsKey(me + "|90001"));
    }

    @Test
    public void topicPickerReturnsTheTappedTopic() throws Exception {
        // Topic 77 in this table is the topic the work is published under and the id asserted at
        // the end.
        write(new File(FileUtils.getTopicDir() + "xydata.json"),
                "{\"topicTable\":[{\"topicId\":77,\"title\":\"猫咪日常\",\"description\":\"晒出你家的猫\"}]}");
        FeedsTestSupport.login("picker-user");
        TopicActivityTest.publish("cats", 77);
        // The fetch runs with no callback, so the wait polls the manager until topic 77 is known.
        TopicManager.getInstance().fetchTopicTable(null);
        await(() -> TopicManager.getInstance().getTopicById(77) != null);

        // Built only after the table is loaded, so its hot list can include topic 77.
        AddTopicActivity picker = Robolectric.buildActivity(AddTopicActivity.class).setup().get();
        ViewGroup hots = picker.findViewById(R.id.flexbox_hots);
        await(() -> hots.getChildCount() > 0);
        // The written table holds just topic 77, so the first hot entry is that topic.
        hots.getChildAt(0).performClick();
        // Picking finishes the activity and sets a result intent that carries the topic serialized
        // under "TopicData".
        assertTrue(picker.isFinishing());
        TopicManager.Topic picked = (TopicManager.Topic) shadowOf(picker).getResultIntent().getSerializableExtra("TopicData");
        assertEquals(77, picked.mId);
    }
}
