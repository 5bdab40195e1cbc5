/*
 * Shows mood feeds in a RecyclerView, with an optional header view in adapter position 0 ahead of
 * the feed rows. The view holders bind FeedItem data into FeedCellLayout cells. A shared
 * CellEventListener takes the delete, resend and praise results from those cells and updates the
 * list rows, the feed manager's saved feeds and the report events. The host fragment forwards
 * published-feed and comment-change events here. Each feed is reported as exposed at most once, on
 * a background task, when it is bound.
 */
package com.tencent.kapu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.event.CommentTarget;
import com.tencent.kapu.event.FeedEvent;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.FeedOperationHandler;
import com.tencent.kapu.feeds.view.FeedCellLayout;
import com.tencent.kapu.fragment.MoodFeedsFragment;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MoodFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "feed_MoodFeedsAdapter";

    /**
     * When set, it takes adapter position 0 with view type 1, and every feed row shifts down by
     * one.
     */
    private View headerView;

    /**
     * Holds the header view: onCreateViewHolder returns it for view type 1, and onBindViewHolder
     * binds nothing to it.
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class FeedViewHolder extends RecyclerView.ViewHolder {
        private FeedCellLayout cellLayout;

        public FeedViewHolder(View itemView) {
            super(itemView);

            cellLayout = (FeedCellLayout) itemView;
            // Every cell shares the single cellListener, so one handler's callbacks serve all
            // rows.
            cellLayout.setCellListener(cellListener);
        }

        public void bind(FeedItem feedItem) {
            cellLayout.bindData(feedItem);
        }

    }

    // Event listener for feed cell layout
    private class CellEventListener extends FeedOperationHandler implements FeedOperationHandler.OperationListener {

        /**
         * The feed is removed and the delete reported only on success and only while the feed is
         * still in the list; indexOf matches by equals.
         */
        @Override
        protected void applyDeleted(FeedCellLayout cellLayout, FeedItem feedItem, boolean succ) {
            if (succ) {
                int position = feedItems.indexOf(feedItem);
                if (position >= 0) {
                    feedItems.remove(position);
                    // The data index is shifted to the adapter position, so with a header, data
                    // index 0 is notified as position 1.
                    notifyItemRemoved(toAdapterPosition(position));

                    ReportUtils.reportCommEventWithCallback("mood", null, feedFragment
                            .getFeedSource(),
                            "tips", feedFragment.getFeedTag(), null,
                            "delete", null, null, feedItem.mFeedId, null, null,
                            reporter
                                    .clear()
                                    .putExtra(2, feedItem.mFeedStyleId + ""));
                }

            }
        }

        /**
         * The feed is dropped from the list whatever succ is; a feed that is already gone is only
         * logged.
         */
        @Override
        protected void applyRetry(FeedCellLayout cellLayout, FeedItem feedItem, boolean succ, long uin) {
            int position = feedItems.indexOf(feedItem);
            if (position >= 0) {
                feedItems.remove(position);
                notifyItemRemoved(toAdapterPosition(position));
            }

            Logger.log(TAG, 1, "onReSendResult, succ=", succ, ", pos=", position, ", ", feedItem);
            if (position < 0) {
                Logger.log(TAG, 1, "onReSendResult miss feed! mList=", feedItems);
            }
        }

        /**
         * The reports and the fragment callback happen only when like is true, but the row is
         * refreshed whenever the feed is in the list.
         */
        @Override
        protected void applyPraiseAdded(FeedCellLayout cellLayout, FeedItem feedItem, int praiseType, boolean like) {
            int position = feedItems.indexOf(feedItem);
            if (position >= 0) {
                if (like) {
                    FeedItem.PraiseItem item = feedItem.addZan(currentUser.uid, currentUser.figureurl, praiseType);
                    feedManager.saveFeeds();
                    // Reports only when addZan returns null or a praise of another type, so
                    // repeating the same praise type sends no event.
                    if (item == null || item.mPraiseType != praiseType) {
                        reporter.clear()
                                .putExtra(2, currentUser.uid.equals(feedItem.mUserId) ? "1" : "0")
                                .putExtra(3, feedItem.getReportedId())
                                .putExtra(4, praiseType);

                        // Extra slot 6 holds the resource count for content type 3 and 0 for
                        // content type 4; other types leave it unset.
                        if (feedItem.mContentType == 3) {
                            reporter.putExtra(6, feedItem.mFeedResList.size());
                        }
                        else if (feedItem.mContentType == 4) {
                            reporter.putExtra(6, 0);
                        }

                        // A feed tag of "0" sends the moodClkLike event, and any other tag, null
                        // included, sends clkLike.
                        if (feedFragment.getFeedTag() != null && feedFragment.getFeedTag().equals("0")) {
                            ReportUtils.reportCommEventWithCallback("mood", null, feedFragment.getFeedSource(),
                                    "LikeBtn", feedFragment.getFeedTag(), null,
                                    "moodClkLike", null, null, feedItem.mFeedId, null, null, reporter);
                        } else {
                            ReportUtils.reportCommEventWithCallback("mood", null, feedFragment.getFeedSource(),
                                    "LikeBtn", feedFragment.getFeedTag(), null,
                                    "clkLike", null, null, feedItem.mFeedId, null, null, reporter);
                        }

                    }

                    feedFragment.notifyItemClick(feedItem);
                }

                notifyItemChanged(toAdapterPosition(position));
            }
        }

        @Override
        protected void applyPraiseRemoved(FeedCellLayout cellLayout, FeedItem feedItem, boolean succ) {
            int position = feedItems.indexOf(feedItem);
            if (position >= 0) {
                if (succ) {
                    // Saving and reporting happen only when removeZan returns an item for the
                    // current user's uid.
                    FeedItem.PraiseItem item = feedItem.removeZan(currentUser.uid);
                    if (item != null) {
                        feedManager.saveFeeds();

                        //report like;
                        ReportUtils.reportCommEventWithCallback("mood", null, feedFragment
                                        .getFeedSource(),
                                "LikeBtn", feedFragment.getFeedTag(), null,
                                "cancelLike", null, null, feedItem.mFeedId, null, null,
                                reporter
                                        .clear()
                                        .putExtra(2, feedItem.mFeedStyleId)
                                        .putExtra(4,
                                                currentUser.uid.equals(feedItem.mUserId) ? "1" : "0"));
                    }

                    feedFragment.notifyItemUpdate(feedItem);

                }

                notifyItemChanged(toAdapterPosition(position));
            }
        }

        @Override
        public void onStart() {
            feedFragment.showDefaultLoading();
        }

        @Override
        public void onEnd() {
            feedFragment.dismissLoadingDialog();
        }
    }


    /**
     * Read once in the constructor, and used as the praise owner and to tell whether a feed is the
     * user's own.
     */
    private UserInfo currentUser;
    /**
     * The list passed in by the caller, changed in place by the removals and insertions here.
     */
    private List<FeedItem> feedItems;
    private final Context context;
    private final MoodFeedManager feedManager;
    private final MoodFeedsFragment feedFragment;
    private FeedOperationHandler cellListener = new CellEventListener();
    /**
     * One set of extras shared by all reports; each report calls clear() before putting its own
     * slots.
     */
    private ReportUtils.ExtraParams reporter = new ReportUtils.ExtraParams();

    /**
     * Feed ids already reported as exposed; Set.add returning false blocks a second report.
     */
    private Set<String> exposedFeedIds = new HashSet<>();

    public MoodFeedsAdapter(Context context, List<FeedItem> feedList,
                            MoodFeedsFragment fragment) {
        this.context = context;
        this.currentUser = UserInfoManager.getInstance().getCurrentUserInfo();
        this.feedItems = feedList;
        this.feedFragment = fragment;
        this.feedManager = fragment.getFeedManager();

        // The fragment's extra info is given to the operation handler through setUid.
        cellListener.setUid(fragment.getExtraInfo());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 only ever comes from the header position, so headerView is not null when
        // this branch runs.
        if (viewType == 1) {
            return new FooterViewHolder(headerView);
        }
        FeedCellLayout cellLayout = new FeedCellLayout(context);
        //pageId & source
        cellLayout.setPageId(feedFragment.getFeedSource());
        cellLayout.setSource(feedFragment.getFeedTag());
        cellLayout.setFromPage(feedFragment.getExtraInfo());
        return new FeedViewHolder(cellLayout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no feed data to bind.
        if (getItemViewType(position) == 1) {
            return;
        }
        int dataPos = toDataPosition(position);

        FeedItem feedItem = feedItems.get(dataPos);
        ((FeedViewHolder) holder).bind(feedItem);

        reportExposure(feedItem);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerView == null) {
            return 0;
        }

        // For example, with a header and 3 feeds, position 0 is type 1 and positions 1 to 3 are
        // type 0.
        return (position == 0) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return headerView == null ? feedItems.size() : feedItems.size() + 1;
    }

    public void setHeaderView(View view) {
        this.headerView = view;
        // The header is announced as a new row at position 0, which shifts every feed row down.
        notifyItemInserted(0);
    }

    private int toDataPosition(int position) {
        return headerView != null ? position - 1 : position;
    }

    private int toAdapterPosition(int position) {
        return headerView != null ? position + 1 : position;
    }

    // Event callback
    public boolean onFeedPublished(FeedEvent event) {
        // Only a feed with status 0 goes to the feed manager, but every published feed is put at
        // the top of the list.
        if (event.feed.mStatus == 0L) {
            feedManager.addFeed(0, event.feed, true);
        }
        feedItems.add(0, event.feed);
        notifyItemInserted(toAdapterPosition(0));

        Logger.log(TAG, 1, "onFeedPublished, ", event.feed);
        return true;
    }

    /**
     * Copies the target's comments and count into the listed feed that equals it, refreshes that
     * row and saves; the result is true only when that listed feed is the same instance as
     * target.feed.
     */
    public boolean onFeedCommentsChanged(CommentTarget target) {
        boolean change = false;
        int position = feedItems.indexOf(target.feed);
        if (position >= 0) {
            FeedItem feedItem = feedItems.get(position);
            // The comment list goes in as a new ArrayList, so the listed feed does not share the
            // target's list object.
            feedItem.replaceComments(new ArrayList<>(target.feed.mCommentList),
                    target.feed.mCommentsCount);
            notifyItemChanged(toAdapterPosition(position));

            feedManager.saveFeeds();

            change = (feedItem == target.feed);
        }
        return change;
    }

    /**
     * Runs on a TaskExecutor task, so binding does not wait on the reports; any Throwable is
     * logged and not rethrown.
     */
    private void reportExposure(final FeedItem item) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (item == null || exposedFeedIds == null || feedFragment == null) {
                        //no point continue
                        return;
                    }
                    // Only status-0 feeds are reported; the add also marks the id, so a feed seen
                    // again after scrolling is skipped.
                    if (item.mStatus != 0L || !exposedFeedIds.add(item.mFeedId)) {
                        //not a normal feed, or already reported
                        return;
                    }
                    //report exposure
                    String feedId = item.mFeedId;

                    //feed style
                    int feedStyle = item.mFeedStyleId;

                    //mood feed exposure report,
                    ReportUtils.reportCommEventWithCallback("mood", null,
                            feedFragment.getFeedSource(), "feedContent",
                            feedFragment.getFeedTag(), null, "realExpose",
                            null, null, feedId, null, null,
                            reporter.clear().putExtra(2, item.getReportedId()));

                    //Extra exposure report for first two comments
                    String comment1Id = null, comment2Id = null;
                    // Up to the first two comments get their own exposure event, and a comment
                    // with an empty or null id is skipped.
                    if (item.mCommentList.size() > 0) {
                        comment1Id = item.mCommentList.get(0).mId;
                    }
                    if (item.mCommentList.size() > 1) {
                        comment2Id = item.mCommentList.get(1).mId;
                    }

                    if (!TextUtils.isEmpty(comment1Id)) {
                        ReportUtils.reportCommEvent("mood", null, "commenttab", null, null,
                                feedFragment.getFeedTag(), "realExpose",
                                null, null, feedId, null, null, comment1Id, null);
                    }
                    if (!TextUtils.isEmpty(comment2Id)) {
                        ReportUtils.reportCommEvent("mood", null, "commenttab", null, null,
                                feedFragment.getFeedTag(), "realExpose",
                                null, null, feedId, null, null, comment2Id,  null);
                    }


                } catch (Throwable e) {
                    Logger.exception(TAG, 1, e);
                }
            }
        });
    }
}
