/*
 * Defines the feed tab, whose fragment is a MoodMainFragment and whose red dot shows whether new
 * feed content exists. It observes the host lifecycle to register with EventBus on create, recheck
 * the dot on resume, and release the feed manager and unregister on destroy. Dot checks go through
 * refreshVisibility, which is forced on init, resume and certain feed events, and otherwise runs
 * at most once per five seconds when triggered by tab switches or inner tab changes. initFragment
 * also fetches feeds and saves them.
 */
package com.tencent.kapu.fragment.home;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.tencent.common.BaseApplication;
import com.tencent.kapu.R;
import com.tencent.kapu.event.FeedEvent;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.fragment.MoodMainFragment;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicTab extends BaseTab<com.tencent.kapu.fragment.MoodMainFragment> implements LifecycleObserver, BaseTab.TabSwitchListener {

    /**
     * Selected by either "mood" or "recommend"; createMoodFragment treats only "mood" specially.
     */
    public static final BaseTab.TabConfig TAB_CONFIG = new BaseTab.TabConfig(1, new String[]{"mood", "recommend"},
            BaseApplication.getContext().getString(R.string.main_btn_text_mood), "lottie_res/tab_mood_pressed.json");

    @Override
    protected void onFragmentAttached(MoodMainFragment fragment) {
        attachMoodFragment(fragment);
    }

    @Override
    protected MoodMainFragment createFragment(Bundle savedInstanceState, String tag) {
        return createMoodFragment(savedInstanceState, tag);
    }

    @Override
    protected void onHostAttached(TabHost host) {
        // Registering with the host lifecycle is what delivers the annotated onCreate, onResume
        // and onDestroy calls.
        host.getLifecycle().addObserver(this);
    }

    @Override
    public BaseTab.TabConfig getConfig() {
        return TAB_CONFIG;
    }

    @Override
    public void initFragment(Bundle savedInstanceState, String tag) {
        super.initFragment(savedInstanceState, tag);
        // Forced, so the dot is checked regardless of when the last check ran.
        refreshVisibility(true);
        // When newFeeds is non-empty, users are filled in before the feeds are saved.
        // Otherwise feeds are saved only when refresh is true.
        feedLoader.fetchFeeds(true, 10, false, (List<FeedItem> allFeeds, int insertPos, List<FeedItem> newFeeds, boolean refresh, boolean noMore, long nextCursor) -> {
            if (newFeeds != null && newFeeds.size() > 0) {
                UserInfoManager.getInstance().fillUsersList(newFeeds, () -> {
                    feedLoader.saveFeeds();
                });
            } else if (refresh) {
                feedLoader.saveFeeds();
            }
        });
    }

    protected MoodMainFragment createMoodFragment(Bundle savedInstanceState, String tag) {
        MoodMainFragment delegate = new MoodMainFragment();
        // Only the "mood" tag pins the inner tab to index 0; other tags leave the fragment's
        // default.
        if ("mood".equals(tag)) {
            delegate.setCurrentTab(0);
        }
        return delegate;
    }

    @Override
    public void onTabSwitched(BaseTab newTab) {
        // Not forced, so a switch within five seconds of the last check does nothing.
        refreshVisibility(false);
    }

    @Override
    public void onSelected() {
        super.onSelected();
        ReportUtils.reportCommEvent("basicFunction", null, "allPage", null,
                "clickFeedTab", null, null, null, null, null, null, null);
    }

    /**
     * Starts at construction time, so an unforced refresh within five seconds of constructing the
     * tab is skipped.
     */
    private long lastRefreshTime = System.currentTimeMillis();

    /**
     * Obtained with an empty key and released in onDestroy.
     */
    private MoodFeedManager feedLoader = MoodFeedManager.getInstance("");

    protected void attachMoodFragment(MoodMainFragment fragment) {
        fragment.setOnTabChangeListener(new MoodMainFragment.OnTabChangeListener() {
            @Override
            public void onTabChanged(int tabType) {
                refreshVisibility(false);
            }
        });
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        // Paired with the unregister in onDestroy; EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        refreshVisibility(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        if (feedLoader != null) {
            feedLoader.release();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEvent(FeedEvent event) {
        // Only type 2 events matter, and only while the dot is showing; a forced recheck may then
        // hide it.
        if (event.type == 2) {
            if (getRedDot().getVisibility() == View.VISIBLE) {
                refreshVisibility(true);
            }
        }
    }

    private void refreshVisibility(boolean force) {
        long now = System.currentTimeMillis();
        // With the last check at t=0, a call at t=3000 is skipped and one at t=6000 runs and moves
        // lastRefreshTime to 6000; the time is stored before the async check, so a failed check
        // still counts toward the throttle.
        if (force || now - lastRefreshTime > 5000) {
            lastRefreshTime = now;
            MoodFeedManager.checkHasNew((success, hasNew) -> {
                // On failure nothing changes and the dot keeps its previous state.
                if (success) {
                    getRedDot().setVisibility(hasNew ? View.VISIBLE : View.GONE);
                    // The fragment is null until initFragment runs, so before then only the dot is
                    // updated.
                    if (getFragment() != null) {
                        getFragment().setReleaseDotVisible(hasNew);
                    }
                    if (hasNew) {
                        // The exposure event fires on every successful check that finds new
                        // content, not just the first.
                        ReportUtils.reportCommEvent("basicFunction", null, "allpage", null,
                                "dthdexpose", null, null, null, null, null, null, null);
                    }
                }
            });
        }
    }

    @Override
    public int getGroup() {
        return 0;
    }

    @Override
    public int getPageType() {
        return 18;
    }
}
