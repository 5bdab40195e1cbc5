/*
 * Shows a paged, pull-to-refresh list of the feeds that belong to one topic, chosen by a topic id
 * and topic type. requestFeeds sends a paged query over WNS, turns the reply into FeedItems, waits
 * for their user data to be filled in and then hands them to onFeedsLoaded. onFeedsLoaded either
 * replaces the list after a refresh or appends to it after a load-more, and stores the page token
 * and end flag that the next request reads. The fragment and its adapter share one feeds list, so
 * EventBus events, adapter updates and cell actions all edit the rows the RecyclerView shows. The
 * fragment is registered with EventBus from onCreate until onDestroy.
 */
package com.tencent.kapu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.R;
import com.tencent.kapu.event.CommentTarget;
import com.tencent.kapu.event.FeedEvent;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.FeedOperationHandler;
import com.tencent.kapu.feeds.view.FeedCellLayout;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.LoadingRefreshHeader;
import com.tencent.kapu.view.MoodRefreshFooter;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import proto.moments.topic.FeedsRequest;
import proto.moments.topic.FeedsResponse;

/**
 * 展示某一个话题下所有feed列表的fragment
 */
@QAPMInstrumented
public class TopicFeedsFragment extends BaseFragment {
    /**
     * The topic id and type are fixed at construction and go into every FeedsRequest; onFeedEvent
     * also uses them to decide whether a newly posted feed belongs here.
     */
    private final int topicId;
    private final int topicType;
    /**
     * The adapter keeps this same list instance as its feedList, so adding to or removing from it
     * here or in the adapter changes the same data.
     */
    private List<FeedItem> feeds = new ArrayList<>();
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private TopicFeedsAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * The cursor for the next load-more, taken from the last non-empty reply. It starts empty, and
     * a refresh always sends an empty token to start at the first page.
     */
    private String pageToken = "";
    /**
     * Set from the reply's isEnd flag. While it is true, a load-more returns at once without a
     * network call, but a refresh still runs.
     */
    private boolean noMore;

    public TopicFeedsFragment(int topicId, int topicType) {
        this.topicId = topicId;
        this.topicType = topicType;
    }

    /**
     * The performance-tracing call opens before super.onCreate and closes after it. Registering
     * here matches the unregister in onDestroy, so events can arrive before the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    /**
     * The list screen reuses the mood frame layout, which provides the refresh_layout and
     * mood_list views looked up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = null;
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.TopicFeedsFragment");
        fragmentView = inflater.inflate(R.layout.activity_mood_frame, container, false);
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.TopicFeedsFragment");
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = (ViewGroup) view;
        rootView.setBackgroundResource(R.color.white);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setRefreshHeader(new LoadingRefreshHeader(getContext()));
        refreshLayout.setRefreshFooter(new MoodRefreshFooter(getContext()));

        // Load-more runs only when the user pulls the footer: it does not start automatically, and
        // it is off while the list is shorter than the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(true);
        // A pull-down refresh reloads from the first page, while the footer pull asks for the page
        // after pageToken.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                requestFeeds(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                requestFeeds(false);
            }
        });

        recyclerView = rootView.findViewById(R.id.mood_list);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the fragment's feeds list itself, not a copy, which is why
        // onFeedsLoaded can edit feeds and then notify the adapter.
        adapter = new TopicFeedsAdapter(getActivity(), feeds);
        recyclerView.setAdapter(adapter);
        // 禁止item动画
        recyclerView.setItemAnimator(null);
    }

    /**
     * The first page is requested here, after onViewCreated has set up refreshLayout and adapter,
     * which the reply handling relies on.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestFeeds(true);

    }

    /**
     * Unregistering in onDestroy pairs with the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only event type 1 is handled. For a topic of type 1 whose id is in the feed's topic list,
     * the feed is put at the top of the list and the view scrolls to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedEvent(FeedEvent event) {
        if (event != null && event.type == 1 && event.feed != null) {
            if (topicType == 1 && event.feed.mTopicList.contains(topicId)) {
                feeds.add(0, event.feed);
                adapter.notifyItemInserted(0);
                layoutManager.scrollToPosition(0);
            }

        }
    }

    /**
     * When the adapter holds this very feed instance and the target position is 0, a success toast
     * is shown after the comment list has been refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedCommentEvent(CommentTarget target) {
        if (adapter.updateComment(target) && target.position == 0) {
            ToastHelper.makeTextResource(getActivity(), 2, R.string.mood_feeds_comment_succ, 1).showToast();
        }

    }

    /**
     * Sends one page query. fromBegin true means a refresh from the first page; false means a
     * load-more that continues from pageToken.
     */
    private void requestFeeds(boolean fromBegin) {
        // Even with no more pages, the footer still has to be finished, or its loading state would
        // stay on screen.
        if (noMore && !fromBegin) {
            refreshLayout.finishLoadMore();
            return;
        }
        // Each request asks for 10 feeds. For example, a load-more after a first page sends the
        // token stored from that page together with count 10.
        FeedsRequest request = (FeedsRequest) FeedsRequest.newBuilder()
                .setTopicType(topicType)
                .setTopicId(topicId)
                .setPageToken(fromBegin ? "" : pageToken)
                .setCount(10)
                .build();

        if (Logger.isDebugEnabled()) {
            Logger.log(tag, 2, "queryFeeds, fromBegin=", fromBegin);
        }

        // The reply arrives through the listener. The empty FeedsResponse passed here is the
        // message type the reply is parsed into.
        WnsRequestSender.getInstance().sendRequest("cmshowar_moments_rd.qry_topic_feeds", request, FeedsResponse.newBuilder()
                        .build(),
                new WnsRequestListener<FeedsResponse>() {

                    @Override
                    public void notifyResult(WnsRequestListener.RequestFlags reqFlags, int rspSeq, Object requestExtra, FeedsResponse response) {
                        // An empty reply skips the user-info step and finishes the load with the
                        // current token and end flag, so paging state stays the same.
                        int size = response.getFeedsCount();

                        if (size > 0) {
                            List<FeedItem> items = new ArrayList<>(size);

                            for (int i = 0; i < size; i++) {
                                FeedItem feed = new FeedItem(response.getFeeds(i));
                                items.add(feed);
                            }

                            // Token and end flag are copied into finals so the fillUsersList
                            // callback can read them. Any nonzero isEnd counts as the end.
                            final String nextToken = response.getPageToken();
                            final boolean isEnd = response.getIsEnd() != 0;
                            // onFeedsLoaded runs only once fillUsersList calls back, so feeds are
                            // never shown before their user data has been filled in.
                            UserInfoManager.getInstance().fillUsersList(items, new Runnable() {
                                @Override
                                public void run() {
                                    onFeedsLoaded(fromBegin, nextToken, isEnd, items);
                                }
                            });
                        } else {
                            onFeedsLoaded(fromBegin, pageToken, noMore, null);
                        }
                    }

                    // notifyEvent is handled the same way as an empty result: no items, and paging
                    // state is passed back unchanged, so the header or footer still finishes.
                    @Override
                    public void notifyEvent(WnsRequestListener.RequestFlags requestFlags, int rspSeq, long storageSize, String batchKey, Object extra) {
                        onFeedsLoaded(fromBegin, pageToken, noMore, null);
                    }

                    @Override
                    public int getStatus() {
                        return 0;
                    }
                }

        );
    }

    /**
     * Both reply paths end here. The noMore parameter shadows the field, so this.noMore is the
     * stored flag.
     */
    private void onFeedsLoaded(boolean fromBegin, String newPageToken, boolean noMore, List<FeedItem> feedItems) {
        // Token and flag are stored even when feedItems is null; the empty paths pass the current
        // values, so they stay unchanged.
        pageToken = newPageToken;
        this.noMore = noMore;
        // A null or empty page leaves the list as it is, even on a refresh, so the old rows stay
        // visible.
        if (feedItems != null && feedItems.size() > 0) {
            if (fromBegin) {
                feeds.clear();
                feeds.addAll(feedItems);
                adapter.notifyDataSetChanged();
            } else {
                // The new rows start at the current list length. For example, with 10 rows shown
                // and 10 arriving, positions 10 to 19 are reported as inserted.
                adapter.notifyItemRangeInserted(feeds.size(), feedItems.size());
                feeds.addAll(feedItems);
            }
        }

        // The third argument passes the end flag on to the refresh layout, so a refresh also
        // updates the footer's no-more state and not only a load-more.
        if (fromBegin) {
            refreshLayout.finishRefresh(0, true, Boolean.valueOf(this.noMore));
        } else {
            refreshLayout.finishLoadMore(0, true, this.noMore);
        }

    }

    /**
     * The tracing calls come around super.onResume, starting before it and ending after it, the
     * same pattern used in onCreate and onStart.
     */
    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.TopicFeedsFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.TopicFeedsFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.TopicFeedsFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.TopicFeedsFragment");
    }

    /**
     * Binds each feed to a FeedCellLayout and reports each feed's first exposure. Like, delete and
     * resend results come back through one shared TopicCellListener.
     */
    private class TopicFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * Read once when the adapter is created; the like and unlike handlers use its uid and
         * figureurl.
         */
        private UserInfo loginUser;
        private List<FeedItem> feedList;
        /**
         * Holds the ids of feeds already reported as exposed; add returns false for an id already
         * in the set, which limits each feed to one report.
         */
        private Set<String> exposedIds = new HashSet<>();
        /**
         * One params object is reused for every exposure report and cleared before each use.
         */
        private ReportUtils.ExtraParams exposeReporter = new ReportUtils.ExtraParams();
        private FeedOperationHandler cellListener = new TopicCellListener();

        public TopicFeedsAdapter(Context context, List<FeedItem> feedItems) {
            this.context = context;
            loginUser = UserInfoManager.getInstance().getCurrentUserInfo();
            this.feedList = feedItems;
            cellListener.setUid("topic");
        }


        /**
         * Each cell is tagged with the "topic" page and the detail page id that its own reports
         * use.
         */
        @Override
        public FeedViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            FeedCellLayout feedCellLayout = new FeedCellLayout(context);
            feedCellLayout.setFromPage("topic");
            feedCellLayout.setPageId("huatidetailPage");
            return new FeedViewHolder(feedCellLayout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            FeedViewHolder feedViewHolder = (FeedViewHolder) holder;
            FeedItem item = feedList.get(position);
            feedViewHolder.bind(item);
            // Binding happens each time a row scrolls into view, so exposure is checked on every
            // bind, and reportExpose filters out repeats.
            reportExpose(item);
        }

        @Override
        public int getItemCount() {
            return feedList.size();
        }

        /**
         * Finds the feed with indexOf, which compares with equals, copies the target's comments
         * and count into that row and redraws it.
         */
        public boolean updateComment(CommentTarget target) {
            int index = feedList.indexOf(target.feed);
            boolean changed = false;
            if (index >= 0) {
                FeedItem feedItem = feedList.get(index);
                feedItem.replaceComments(new ArrayList<>(target.feed.mCommentList), target.feed.mCommentsCount);
                notifyItemChanged(index);
                // Returns true only when the stored item is the same object as the event's feed,
                // not merely equal to it.
                changed = feedItem == target.feed;
            }
            return changed;
        }

        /**
         * The report runs on a TaskExecutor thread. Errors are caught and logged so that a failed
         * report cannot break binding.
         */
        private void reportExpose(final FeedItem item) {

            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (item == null) {
                            return;
                        }
                        // 每个feed只上报一次曝光
                        if (item.mStatus == 0 && exposedIds.add(item.mFeedId)) {
                            // The report is sent only for feeds with mStatus 0 whose id is new to
                            // exposedIds.
                            ReportUtils.reportCommEventWithCallback("mood", null, "huatidetailPage",
                                    "feedContent", null, null, "realExpose", null, null,
                                    item.mFeedId, null, null, exposeReporter.clear().putExtra(2, item.getReportedId()));
                        }
                    } catch (Throwable te) {
                        Logger.exception("feed_MoodFeedsAdapter", 1, te);
                    }
                }
            });
        }


        /**
         * Every holder wires its cell to the adapter's single cellListener, so all cell actions
         * come back to the same list.
         */
        class FeedViewHolder extends RecyclerView.ViewHolder {
            private FeedCellLayout cellLayout;

            public FeedViewHolder(View itemView) {
                super(itemView);
                cellLayout = (FeedCellLayout) itemView;
                cellLayout.setCellListener(cellListener);
            }

            public void bind(FeedItem item) {
                cellLayout.bindData(item);
            }
        }

        private class TopicCellListener extends FeedOperationHandler implements FeedOperationHandler.OperationListener {
            /**
             * After a resend result the feed is taken out of the list whether the resend succeeded
             * or not. The second log line records a feed that could not be found.
             */
            @Override
            protected void applyRetry(FeedCellLayout cellLayout, FeedItem feedItem, boolean succ, long errorCode) {
                int pos = feedList.indexOf(feedItem);

                if (pos >= 0) {
                    feedList.remove(pos);
                    notifyItemRemoved(pos);
                }

                Logger.log("feed_MoodFeedsAdapter", 1, "onReSendResult, succ=", succ, ", pos=", pos, ", ", feedItem);

                if (pos < 0) {
                    Logger.log("feed_MoodFeedsAdapter", 1, "onReSendResult miss feed! mList=", feedList);
                }
            }

            /**
             * The row is removed only when the delete succeeded and the feed is still in the list.
             */
            @Override
            protected void applyDeleted(FeedCellLayout cellLayout, FeedItem feedItem, boolean succ) {
                if (succ) {
                    int pos = feedList.indexOf(feedItem);
                    if (pos >= 0) {
                        feedList.remove(pos);
                        notifyItemRemoved(pos);
                    }
                }
            }

            /**
             * The row is redrawn even when the like failed, so it shows the real state again. The
             * report is sent only for a feed still in the list.
             */
            @Override
            protected void applyPraiseAdded(FeedCellLayout cellLayout, FeedItem feedItem, int commentIndex, boolean succ) {
                int pos = feedList.indexOf(feedItem);
                if (pos >= 0) {
                    if (succ) {
                        feedItem.addZan(loginUser.uid, loginUser.figureurl, commentIndex);
                    }

                    notifyItemChanged(pos);
                    ReportUtils.ExtraParams params = new ReportUtils.ExtraParams();
                    // Extra 2 is "1" when the logged-in user wrote the feed, otherwise "0".
                    // Content type 3 also adds its resource count as extra 6, and type 4 adds 0.
                    params.putExtra(2, loginUser.uid.equals(feedItem.mUserId) ? "1" : "0").
                            putExtra(3, feedItem.getReportedId()).
                            putExtra(4, commentIndex);
                    if (feedItem.mContentType == 3) {
                        params.putExtra(6, feedItem.mFeedResList.size());
                    } else if (feedItem.mContentType == 4) {
                        params.putExtra(6, 0);
                    }

                    ReportUtils.reportCommEventWithCallback("mood", null, "huatidetailPage",
                            "LikeBtn", null, null, "clkLike", null, null,
                            feedItem.mFeedId, null, null, params);
                }

            }

            /**
             * This mirrors the like handler: the row is always redrawn, the user's like is removed
             * only on success, and a cancelLike event is reported.
             */
            @Override
            protected void applyPraiseRemoved(FeedCellLayout cellLayout, FeedItem feedItem, boolean succ) {
                int pos = feedList.indexOf(feedItem);
                if (pos >= 0) {
                    if (succ) {
                        feedItem.removeZan(loginUser.uid);
                    }

                    notifyItemChanged(pos);
                    ReportUtils.reportCommEventWithCallback("mood", null, "huatidetailPage",
                            "LikeBtn", null, null, "cancelLike", null, null,
                            feedItem.mFeedId, null, null,
                            new ReportUtils.ExtraParams().putExtra(2, feedItem.mFeedStyleId).putExtra(4, loginUser
                                    .uid.equals(feedItem.mUserId) ? "1" : "0"));
                }
            }

            /**
             * Called when a cell operation starts and ends, so the fragment's loading dialog is
             * shown for as long as the operation runs.
             */
            @Override
            public void onStart() {
                TopicFeedsFragment.this.showDefaultLoading();
            }

            @Override
            public void onEnd() {
                TopicFeedsFragment.this.dismissLoadingDialog();
            }
        }

    }
}
