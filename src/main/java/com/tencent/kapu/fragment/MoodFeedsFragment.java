/*
 * Shows a paged, pull-to-refresh list of mood feeds for one user id, using the MoodFeedManager
 * instance for that id. The adapter is handed the manager's feed list and displays it directly. A
 * pull-down resets paging and loads with refreshing set, while a pull-up loads without it. The
 * manager's callback records the paging state, fills in user info for the new items, copies the
 * items into the shared list and then finishes the refresh or load-more animation. FragmentBuilder
 * must set all options before the fragment is shown, because onViewCreated reads them. EventBus
 * events for published feeds and comments, plus an optional FragmentListener, connect the list to
 * the rest of the app.
 */
package com.tencent.kapu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.JumpUtils;
import com.tencent.kapu.adapter.MoodFeedsAdapter;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.event.CommentTarget;
import com.tencent.kapu.event.FeedEvent;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.publish.FeedPublisherManager;
import com.tencent.kapu.feeds.request.FeedListCommand;
import com.tencent.kapu.feeds.request.PagingResult;
import com.tencent.kapu.follow.FollowCallbacks;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.DurationTracker;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.LoadingRefreshHeader;
import com.tencent.kapu.view.MoodRefreshFooter;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.util.net.NetworkUtil;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.ResourceCacheManager;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Instances are created only through FragmentBuilder, because the constructor is private and
 * build() is its only caller in this class.
 */
@QAPMInstrumented
public class MoodFeedsFragment extends BaseFragment {
    private String userId;
    private String extraInfo;
    private MoodFeedsAdapter adapter;
    private MoodFeedManager feedManager;
    /**
     * Taken once from the manager and handed to the adapter. Loads clear and refill this same
     * object instead of replacing it, so the adapter and the manager keep seeing the current
     * contents.
     */
    private List<FeedItem> feeds;
    /**
     * Read once at construction, so a later change of the logged-in user is not picked up by this
     * instance.
     */
    private UserInfo currentUser;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SmartRefreshLayout refreshLayout;
    private View noMoodView;
    private View noNetView;
    private boolean showCreateButton;
    private View adapterHeader;
    private Drawable background;
    /**
     * When null, onViewCreated installs a LoadingRefreshHeader instead; refreshFooter falls back
     * to a MoodRefreshFooter in the same way.
     */
    private RefreshHeader refreshHeader;
    private RefreshFooter refreshFooter;
    private String feedSource;
    private String feedTag;
    /**
     * Lets the first automatic refresh start even while getUserVisibleHint() is false, for example
     * when the fragment is not hosted in a pager.
     */
    private boolean autoLoad;
    private FragmentListener listener;

    public static Bitmap sharedBitmap = null;

    /**
     * The builder assigns its options after this returns, so nothing here may depend on them.
     */
    private MoodFeedsFragment(String userId) {
        this.userId = userId;
        feedManager = MoodFeedManager.getInstance(userId);
        feeds = feedManager.getFeeds();

        currentUser = UserInfoManager.getInstance().getCurrentUserInfo();
    }

    /**
     * Each duration handed to onDurationElapsed is reported as a stayTime event, with the value as
     * extra parameter 1. The tracker is switched on and off by the visibility hint and by
     * onStart/onStop.
     */
    private DurationTracker stayTimeTracker = new DurationTracker() {
        @Override
        protected void onDurationElapsed(long duration) {
            ReportUtils.reportCommEventWithCallback("mood", null, getFeedSource(), null,
                    getFeedTag(), null, "stayTime", null, null, null, null, null,
                    new ReportUtils.ExtraParams().putExtra(1, String.valueOf(duration)));
        }
    };

    /**
     * This can be called before the view exists. In that case refreshIfNeeded does nothing, and
     * onActivityCreated retries the check later.
     */
    @Override
    public void setUserVisibleHint(boolean userVisible) {
        super.setUserVisibleHint(userVisible);
        stayTimeTracker.setActive(userVisible);

        refreshIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.MoodFeedsFragment");
        View view = inflater.inflate(R.layout.activity_mood_frame, container, false);
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.MoodFeedsFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (ViewGroup) view;

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(refreshHeader != null ? refreshHeader : new LoadingRefreshHeader(getActivity()));
        refreshLayout.setRefreshFooter(refreshFooter != null ? refreshFooter : new MoodRefreshFooter(getActivity()));
        // Load-more is triggered only by an explicit pull-up. It never fires automatically, and it
        // never fires while the list is shorter than the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(true);
        noMoodView = rootView.findViewById(R.id.mood_feeds_no_mood);
        noNetView = rootView.findViewById(R.id.mood_feeds_no_net);
        // Paging is reset before the load, so loadFeeds(true) starts again from the first page.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                resetPaging();
                loadFeeds(true);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadFeeds(false);
            }
        });

        recyclerView = rootView.findViewById(R.id.mood_list);
        recyclerView.setHasFixedSize(true);
        if (background != null) {
            recyclerView.setBackground(background);
            noMoodView.setBackground(background);
            noNetView.setBackground(background);
        }
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MoodFeedsAdapter(getActivity(), feeds, this);
        if (adapterHeader != null) {
            adapter.setHeaderView(adapterHeader);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (listener != null) {
                    listener.onScrollStateChanged(MoodFeedsFragment.this, newState);
                }
            }
        });

        View noMoodBtn = rootView.findViewById(R.id.mood_feeds_no_mood_btn);
        TextView noMoodText = rootView.findViewById(R.id.mood_feeds_no_mood_text);
        noMoodBtn.setOnClickListener(clickListener);
        // With the create button hidden, the empty-state text depends on whether the viewer owns
        // this feed: owners get the host wording and everyone else gets the client wording.
        if (!showCreateButton) {
            noMoodBtn.setVisibility(View.GONE);
            if (!currentUser.uid.equals(userId)) {
                noMoodText.setText(R.string.mood_feeds_no_mood_client);
            } else {
                noMoodText.setText(R.string.mood_feeds_no_mood_host);
            }
        }

        // beHostId is set only when a known current user is viewing another user's feed. It stays
        // null for the owner and when uid is null.
        String beHostId = null;
        if (currentUser.uid != null && !currentUser.uid.equals(userId)) {
            beHostId = userId;
        }
        ReportUtils.reportCommEventWithCallback("mood", null, getFeedSource(), null,
                getFeedTag(), null, "PageView", null, null, beHostId, null,
                null, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Retaining the instance is requested before super.onActivityCreated runs.
        setRetainInstance(true);

        super.onActivityCreated(savedInstanceState);

        refreshIfNeeded();
    }

    /**
     * At most one automatic refresh runs per instance. It needs the view to exist, and either getUserVisibleHint()
     * returning true or autoLoad set. firstLoad stays true until a refresh actually starts, so
     * whichever of the two callers meets the conditions first triggers it.
     */
    private void refreshIfNeeded() {
        if (rootView != null && firstLoad) {
            if (getUserVisibleHint() || autoLoad) {
                scrollToTopAndRefresh();
                firstLoad = false;
            }
        }
    }

    /**
     * Scrolls back only when the first fully visible item is past position 0, so a list already at
     * the top, or one with no fully visible item (-1), is left alone. autoRefresh then shows the
     * header and fires the refresh listener, which resets paging and calls loadFeeds(true).
     */
    public void scrollToTopAndRefresh() {
        if (refreshLayout != null) {
            if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
                scrollToPosition(0);
            }
            refreshLayout.autoRefresh();
        }
    }

    public MoodFeedManager getFeedManager() {
        return feedManager;
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Each path through onClick calls onClickEventExit exactly once, which pairs it with the enter
     * call. That includes the early return used while a publish is still in progress.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.mood_feeds_no_mood_btn) {
                if (FeedPublisherManager.getInstance().isBusy()) {
                    ToastHelper.makeTextResource(getContext(), 0, R.string.mood_feeds_publishing, 1).showToast();
                    QAPMActionInstrumentation.onClickEventExit();
                    return;
                }
                openPublish();
                ReportUtils.reportCommEventWithCallback("mood", null, getFeedSource(), "writeFeed", getFeedTag(), null,
                        "clickwriteFeed", null, null, null, null, null,
                        new ReportUtils.ExtraParams().putExtra(1, ""));
            }
            QAPMActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.MoodFeedsFragment");
        super.onResume();
        // Clearing the flag here lets prepareResources request another resource update.
        updatingResources = false;

        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.MoodFeedsFragment");
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.MoodFeedsFragment");
        super.onStart();
        stayTimeTracker.setActive(true);

        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.MoodFeedsFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        stayTimeTracker.setActive(false);
    }

    /**
     * Opens the publisher with empty default wording. feedSource is passed as the from-page and
     * feedTag as the source.
     */
    private void openPublish() {
        FeedsPublishFragment.FeedsPublishBuilder builder = new FeedsPublishFragment.FeedsPublishBuilder(getContext());
        builder.setFromPage(feedSource);
        builder.setSource(feedTag);
        builder.setDefaultWording("");
        builder.launch();
    }

    /**
     * hasMore and lastTimestamp are overwritten by every feed callback. refreshing records the
     * mode of the latest request so that onFeedsLoaded finishes the matching animation.
     */
    private boolean hasMore;
    private long lastTimestamp;
    private boolean refreshing;

    /**
     * A load runs when refreshing is true or hasMore is false; in every other case only
     * refreshLayout.finishLoadMore() is called. Each request asks for 10 items. Trace 67 starts here, and its
     * step 1 is ended in feedLoadCallback.
     */
    private void loadFeeds(final boolean refreshing) {
        // Stored before the request is sent, because the callback reads the field rather than the
        // parameter.
        this.refreshing = refreshing;
        if (!hasMore || this.refreshing) {
            if (refreshing) {
                // Only refresh loads notify the listener of a start; the matching end is sent from
                // onFeedsLoaded.
                dispatchAttach();
                ReportUtils.reportCommEventWithCallback("mood", null, getFeedSource(), null,
                        getFeedTag(), null, "xiala", null, null, null,
                        null, null, null);
            } else {
                ReportUtils.reportCommEventWithCallback("mood", null, getFeedSource(), null,
                        getFeedTag(), null, "shanghua", null, null, null,
                        null, null, null);
            }
            TraceReporter.start(67);
            // The single trace parameter is 1 when userId is the empty string and 0 for any other
            // id.
            TraceReporter.setParams(67, "", new int[]{"".equals(userId) ? 1 : 0});
            TraceReporter.startStep(67, 1);

            // Requests 10 items, with the refresh flag deciding whether the manager starts over.
            feedManager.fetchFeeds(this.refreshing, 10, true, feedLoadCallback);

        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Ends trace 67, optionally redraws the list, and then closes whichever animation matches the
     * stored refreshing mode. Both callers in this file pass true for success and for notifyData.
     */
    private void onFeedsLoaded(boolean success, boolean notifyData) {
        TraceReporter.end(67);
        if (notifyData) {
            adapter.notifyDataSetChanged();
        }
        if (refreshing) {
            // The delay is 0; the last argument passes hasMore through unchanged as the layout's
            // boolean flag.
            refreshLayout.finishRefresh(0, success, Boolean.valueOf(hasMore));
            dispatchDetach();
        } else {
            refreshLayout.finishLoadMore(0, success, hasMore);
        }

        // Only UserInfoManager's user cache is filled from this result; the displayed list is not
        // touched, and a failure is ignored.
        if (!hasMore) {
            // Prefetch the user info of the next page.
            new FeedListCommand(userId, feedManager.getCursor(), 10, false).send(new FollowCallbacks.Callback<PagingResult<FeedItem>>() {
                @Override
                public void onSuccess(PagingResult<FeedItem> pagingResult) {
                    UserInfoManager.getInstance().fillUsersList(pagingResult.itemList, null);
                }

                @Override
                public void onFailure(long datetime, String msg) {
                }
            });
        }
        // Runs after every load, so the placeholders and the enabled state of the refresh layout
        // follow the final list size.
        updateEmptyState();
    }

    private boolean firstLoad = true;
    /**
     * Called by the manager when a fetch completes. Both branches end with the shared list
     * replaced by items and with onFeedsLoaded(true, true).
     */
    private MoodFeedManager.FeedsCallback feedLoadCallback = new MoodFeedManager.FeedsCallback() {
        @Override
        public void onFeeds(final List<FeedItem> items, int totalUpdates, List<FeedItem> newItems,
                            boolean reset, boolean more, long timestamp) {
            TraceReporter.endStep(67, 1,
                    (int) feedManager.getErrorCode(),
                    feedManager.getErrorMessage() == null ? "" : feedManager.getErrorMessage());
            // Paging state is recorded before any early return, so both branches see the same
            // values.
            hasMore = more;
            lastTimestamp = timestamp;

            // With no new items there is no user info to fetch. The feeds are saved only when the
            // manager reports a reset, and the list is copied at once.
            if (newItems == null || newItems.size() == 0) {
                if (reset) {
                    feedManager.saveFeeds();
                }
                feeds.clear();
                feeds.addAll(items);
                onFeedsLoaded(true, true);
                return;
            }

            // Checks the new items' resources; this may start one resource-cache update.
            prepareResources(newItems);

            // Step 2 spans the user-info fill. It is ended either inside the Runnable or in the
            // fallback branch below.
            TraceReporter.startStep(67, 2);

            // When fillUsersList returns false, the Runnable is not used here. This branch saves
            // the feeds, copies the list from items and reports success, as the Runnable does.
            if (!UserInfoManager.getInstance().fillUsersList(newItems, new Runnable() {
                @Override
                public void run() {
                    TraceReporter.endStep(67, 2,
                            0, "");
                    feedManager.saveFeeds();
                    feeds.clear();
                    feeds.addAll(items);
                    onFeedsLoaded(true, true);
                }
            })) {
                TraceReporter.endStep(67, 2,
                        0, "");
                feedManager.saveFeeds();
                feeds.clear();
                feeds.addAll(items);
                onFeedsLoaded(true, true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // The subscribe methods receive events only between this registration and the unregister
        // call in onDestroy().
        EventBus.getDefault().register(this);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread. Only type 1 events are handled, and only by a fragment built
     * with the create button shown. A successful insert scrolls to the top, refreshes the
     * placeholders and opens the reward page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEvent(FeedEvent event) {
        if (event == null || event.feed == null) {
            return;
        }

        if (event.type == 1 && showCreateButton) {
            if (adapter.onFeedPublished(event)) {
                layoutManager.scrollToPosition(0);
                updateEmptyState();
                openRewardPage(event.feed.mFeedId, event.text);
            }
        }
    }

    /**
     * Shows the success toast only when the adapter applied the change and the event's position is
     * 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedCommentEvent(CommentTarget event) {
        if (adapter.onFeedCommentsChanged(event)) {
            if (event.position == 0) {
                ToastHelper.makeTextResource(getContext(), 2, R.string.mood_feeds_comment_succ, 1).showToast();
            }
        }
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    /**
     * Skips empty or null gift info. Otherwise it opens the reward page after 300 ms on the main
     * handler. Only giftInfo is URL-encoded; feedId is appended as given. For feedId a1 and
     * giftInfo "x y", the url is pages/mood_reward/index.js?feedId=a1&giftInfo=x+y.
     */
    private void openRewardPage(final String feedId, final String giftInfo) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(tag, 2, "giftInfo:", giftInfo);
        }

        if (TextUtils.isEmpty(giftInfo)) {
            return;
        }

        TaskExecutor.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder url = new StringBuilder(500);
                    url.append("pages/mood_reward/index.js?feedId=")
                            .append(feedId)
                            .append("&giftInfo=")
                            .append(URLEncoder.encode(giftInfo));
                    Intent intent = new Intent(BaseApplication.getContext(), CmShowActivity.class);
                    intent.putExtra("bundle_key_is_from_feed_gift", true);
                    intent.putExtra("extra_key_weex_bg_transparent", true);
                    intent.putExtra("extra_key_anim_in", 0);
                    intent.putExtra("extra_key_anim_out", 0);
                    CmShowFragmentInfo.addTaggedFragmentInfo(intent, WeexPageFragment.class, url.toString());
                    JumpUtils.startIntent(BaseApplication.getContext(), intent);
                } catch (Throwable t) {
                    Logger.error(tag, 1, t, new Object[0]);
                }
            }
        }, 300L);

    }

    /**
     * Puts paging back to the first page: hasMore false and timestamp 0.
     */
    private void resetPaging() {
        hasMore = false;
        lastTimestamp = 0;
    }

    /**
     * A non-empty list hides both placeholders. An empty list disables pull-to-refresh and shows
     * the no-network view when the network is unavailable, or the no-mood view otherwise.
     */
    private void updateEmptyState() {
        if (feeds.size() > 0) {
            refreshLayout.setEnabled(true);
            noMoodView.setVisibility(View.GONE);
            noNetView.setVisibility(View.GONE);
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                refreshLayout.setEnabled(false);
                noNetView.setVisibility(View.VISIBLE);
                noMoodView.setVisibility(View.GONE);
            } else {
                refreshLayout.setEnabled(false);
                noNetView.setVisibility(View.GONE);
                noMoodView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Set when a resource-cache update is requested, and cleared only in onResume().
     */
    private boolean updatingResources;

    /**
     * On a true result, every feed in the list is prepared again, not just the ones that triggered
     * the request. The list is then redrawn and saved. On false, only the end of the update is
     * logged.
     */
    private ValueConsumer<Boolean> resourcesCallback = new ValueConsumer<Boolean>() {
        @Override
        public void accept(Boolean value) {
            if (value) {
                for (int i = 0; i < feeds.size(); i++) {
                    feeds.get(i).prepareResources();
                }
                adapter.notifyDataSetChanged();
                feedManager.saveFeeds();
            }
            Logger.info(tag, 1, "updateResources end!");
        }
    };

    /**
     * While an update is pending, no second update is requested. If any new item fails to prepare,
     * exactly one cache update is started for moodKey. The updatingResources flag is cleared only
     * in onResume().
     */
    private void prepareResources(List<FeedItem> newItems) {
        if (updatingResources) {
            return;
        }
        // Starts as true and uses the non-short-circuit &=, so prepareResources runs on every item
        // even after one fails. For results true, false, true the flag ends false and all three
        // items were prepared.
        boolean updated = true;
        for (int i = 0; i < newItems.size(); i++) {
            updated &= newItems.get(i).prepareResources();
        }

        if (!updated) {
            Logger.info(tag, 1, "updateResources begin!");
            ResourceCacheManager.getInstance().requestResource(ResourceCacheManager.moodKey, resourcesCallback);
            updatingResources = true;
        }
    }

    public String getFeedSource() {
        return feedSource;
    }

    public String getFeedTag() {
        return feedTag;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * The two dispatch methods forward refresh start and end to the listener and do nothing when
     * no listener is set.
     */
    private void dispatchAttach() {
        if (listener != null) {
            listener.onRefreshStart(this);
        }
    }

    private void dispatchDetach() {
        if (listener != null) {
            listener.onRefreshEnd(this);
        }
    }

    /**
     * notifyItemClick and notifyItemUpdate forward item events to the listener with this fragment
     * attached; without a listener they do nothing.
     */
    public void notifyItemClick(FeedItem feed) {
        if (listener != null) {
            listener.onItemClick(this, feed);
        }
    }

    public void notifyItemUpdate(FeedItem target) {
        if (listener != null) {
            listener.onItemUpdate(this, target);
        }
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    /**
     * Collects the options and copies them into a new fragment on each build() call. Options left
     * unset stay null or false, which the fragment treats as its defaults.
     */
    public static class FragmentBuilder {
        private final String userId;
        private View headerView;
        private Drawable background;
        private RefreshHeader refreshHeader;
        private RefreshFooter refreshFooter;
        private boolean showCreateButton;
        private String feedSource;
        private String feedTag;
        private FragmentListener listener;
        private String extraInfo;
        private boolean autoLoad;


        public FragmentBuilder(String userId) {
            this.userId = userId;
        }

        public FragmentBuilder setAutoLoad(boolean autoLoad) {
            this.autoLoad = autoLoad;
            return this;
        }

        public FragmentBuilder setShowCreateButton(boolean showCreateButton) {
            this.showCreateButton = showCreateButton;
            return this;
        }

        public FragmentBuilder setListener(FragmentListener listener) {
            this.listener = listener;
            return this;
        }

        public FragmentBuilder setFeedSource(String feedSource) {
            this.feedSource = feedSource;
            return this;
        }

        public FragmentBuilder setFeedTag(String feedTag) {
            this.feedTag = feedTag;
            return this;
        }

        public FragmentBuilder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }


        public MoodFeedsFragment build() {
            MoodFeedsFragment fragment = new MoodFeedsFragment(userId);
            fragment.userId = userId;
            fragment.adapterHeader = headerView;
            fragment.background = background;
            fragment.refreshHeader = refreshHeader;
            fragment.refreshFooter = refreshFooter;
            fragment.showCreateButton = showCreateButton;
            fragment.feedSource = feedSource;
            fragment.feedTag = feedTag;
            fragment.extraInfo = extraInfo;
            fragment.autoLoad = autoLoad;
            fragment.listener = listener;
            return fragment;
        }
    }

    /**
     * Every callback has an empty default body, so a subclass overrides only the events it needs.
     */
    public static abstract class FragmentListener {
        public void onRefreshStart(MoodFeedsFragment fragment) {
        }

        public void onRefreshEnd(MoodFeedsFragment fragment) {
        }

        public void onScrollStateChanged(MoodFeedsFragment fragment, int newState) {
        }

        public void onItemClick(MoodFeedsFragment fragment, FeedItem feed) {
        }

        public void onItemUpdate(MoodFeedsFragment fragment, FeedItem target) {
        }
    }
}
