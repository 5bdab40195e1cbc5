/*
 * Shows one mood feed with its comments on a detail page, in three stages. The static
 * openFeedDetail first queries the feed by key, parks it in the static pendingFeeds map under a
 * fresh index, and starts the host activity with that index; onCreate then takes the feed back out
 * of the map. onActivityCreated binds the feed cell, restores cached comments on a background
 * thread, and then asks the server for pages of 30 comments, each result replacing the adapter's
 * list and being written back to the cache. EventBus comment events add or remove single comments,
 * while delete, praise and complaint actions go through a FeedOperationHandler and send analytics
 * reports.
 */
package com.tencent.kapu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tencent.common.BaseApplication;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.common.log.Logger;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.util.DisplayUtil;
import com.tencent.util.NotchUtils;
import com.tencent.util.net.NetworkUtil;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.R;
import com.tencent.kapu.complain.ComplainReply;
import com.tencent.kapu.event.CommentTarget;
import com.tencent.kapu.event.MapPayload;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.feeds.FeedComments;
import com.tencent.kapu.feeds.FeedComplain;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.FeedOperationHandler;
import com.tencent.kapu.feeds.comments.MoodCommentsRepo;
import com.tencent.kapu.feeds.view.CommentAdapter;
import com.tencent.kapu.feeds.view.FeedCellLayout;
import com.tencent.kapu.feeds.view.FeedCommentBar;
import com.tencent.kapu.feeds.view.FeedCustomDialog;
import com.tencent.kapu.feeds.view.ShareMoodDialog;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.MoodFeedManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.MoodRefreshFooter;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lifecycle order matters here: onCreate resolves mFeedItem and the comment helpers, onViewCreated
 * builds the views, and onActivityCreated sets userInfo and starts loading, so the praise handlers
 * and comment callbacks rely on state set in the earlier steps.
 */
@QAPMInstrumented
public class FeedDetailFragment extends BaseFragment {
    private static String logTag = "feed_FeedDetailFragment";

    /**
     * Source of the keys for pendingFeeds; it only grows, so each launch gets a key no earlier
     * launch used (0, then 1, and so on).
     */
    private static long nextIndex = 0;
    // feeds handed over to the detail page, keyed by the "index" extra of the launch intent
    private static Map<Long, FeedItem> pendingFeeds = new ArrayMap<>();

    private RecyclerView commentsList;
    private TextView commentsCountView;
    private AppBarLayout appBarLayout;
    private View noCommentView;

    private FeedItem mFeedItem;
    private UserInfo userInfo;

    private FeedCellLayout feedCellLayout;
    private FeedCommentBar commentBar;
    private LinearLayoutManager layoutManager;

    private String fromPage;
    private long feedIndex;
    private SmartRefreshLayout refreshLayout;
    private CommentAdapter commentAdapter;
    private FeedComments commentsFetcher;
    private MoodCommentsRepo.CommentsFile commentsLoader;

    private boolean scrollToComments;
    /**
     * Shared by the first query in onActivityCreated and by every load-more, so every server page
     * passes through the same replace, save and footer steps.
     */
    private FeedComments.QueryCallback commentsCallback = new FeedComments.QueryCallback() {
        @Override
        public boolean onResult(boolean success, boolean hasMore, List<FeedItem.Comment> comments,
                long commentSeq, boolean bManual) {
            if (success) {
                // The feed keeps its own copy of the comment list and seq as well, so later views
                // of this FeedItem see the reply too.
                mFeedItem.replaceComments(comments, commentSeq);
                // commentSeq is passed as the count argument, so the header shows this value
                // rather than the list size.
                updateComments(comments, commentSeq);
                postCommentsRefresh();
            }

            // Runs on failure as well, so the load-more footer never stays spinning after a failed
            // query.
            finishRefresh(hasMore, bManual);
            // Returns true when the query succeeded or when the adapter already shows comments,
            // for example those restored from the cache.
            return success || commentAdapter.getItemCount() > 0;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // All launch arguments come from the activity's intent, not from fragment arguments; when
        // an extra is absent, its default (false, null or 0) is kept.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            scrollToComments = intent.getBooleanExtra("scrollToComments", false);
            fromPage = intent.getStringExtra("fromPage");
            feedIndex = intent.getLongExtra("index", 0);
        }
        // remove rather than get, so each parked feed is taken once and the static map does not
        // keep holding it after the page opens.
        mFeedItem = pendingFeeds.remove(feedIndex);
        // Without a feed, the helpers and the EventBus registration are skipped, and
        // onActivityCreated handles the rest; the QAPM end call still runs so the trace started
        // above is closed on this path too.
        if (mFeedItem == null) {
            QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
            return;
        }

        commentsFetcher = new FeedComments(mFeedItem);
        // The cache is keyed by feed id, so reopening the same feed restores the comments saved on
        // its previous visit.
        commentsLoader = new MoodCommentsRepo(getContext()).forKey(mFeedItem.mFeedId);
        EventBus.getDefault().register(this);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.FeedDetailFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View itemView =
            inflater.inflate(R.layout.feed_detail_layout, container, false);
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.FeedDetailFragment");
        return itemView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        this.rootView = (ViewGroup) rootView;
        NotchUtils.adaptNotch(getActivity(), getActivity(), rootView.findViewById(R.id.view_notch));
        appBarLayout = rootView.findViewById(R.id.feed_detail_app_bar);
        noCommentView = rootView.findViewById(R.id.feed_detail_no_comment);

        commentBar = rootView.findViewById(R.id.feed_detail_comment_bar);
        // The comment bar's content view is not focusable, so tapping it does not put the caret
        // into it on this page.
        commentBar.getContentView().setFocusable(false);

        // Returning true consumes the long press, so apart from the instrumentation hooks, a long
        // press on the bar does nothing.
        commentBar.getContentView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                QAPMActionInstrumentation.onLongClickEventEnter(v, this);
                QAPMActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        refreshLayout = rootView.findViewById(R.id.feed_detail_refresh_layout);
        // Pull-down refresh is turned off; the layout is only used for its load-more footer, which
        // loads the next page of comments.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setRefreshFooter(new MoodRefreshFooter(getContext())
            .setNoMoreText(R.string.mood_feeds_no_more_comments));

        // Loading more even when the list does not fill the screen lets a short first page still
        // trigger the next query.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMore(true);

        // String concatenation turns a null fromPage into the text "null/feedDetail"; this tag is
        // handed to the comment bar, the cell, the adapter and the operation handler.
        String detailPage = fromPage + "/feedDetail";
        if (mFeedItem != null) {
            commentBar.setDelegateProvider(
                mFeedItem.getProviderPersister().getView(null).setCommentTag(detailPage));
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    // The empty-state view is hidden while a page is loading; updateCommentsCount
                    // shows it again if the reply's count is zero.
                    noCommentView.setVisibility(View.GONE);
                    commentsFetcher.queryComments(30, commentsCallback);
                }
            });
        }

        commentsList = rootView.findViewById(R.id.feed_detail_comments);
        commentsCountView = rootView.findViewById(R.id.feed_detail_comments_counts);
        feedCellLayout = rootView.findViewById(R.id.feed_detail_cell);

        feedCellLayout.setSource("4");
        feedCellLayout.setPageId("mooddetailPage");
        feedCellLayout.setFromPage(detailPage);
        feedCellLayout.setCommentsHidden(true);

        FeedOperationHandler feedOperationHandler = new FeedOperationHandler() {
            // A single ExtraParams instance is reused by every report from this handler; each use
            // clears it before filling it.
            final ReportUtils.ExtraParams extraParams = new ReportUtils.ExtraParams();

            @Override
            protected void applyDeleted(FeedCellLayout cell, FeedItem feedItem, boolean suc) {
                if (suc) {
                    InputMethodUtil.showToast("删除成功");

                    HashMap<String, Object> args = new HashMap<>();
                    args.put("feed_id", feedItem.mFeedId);
                    args.put("ctime", feedItem.mPublishTime);
                    args.put("uid", feedItem.mUserId);
                    // Event type 13 carries the deleted feed's id, publish time and user id;
                    // openFeedDetail posts the same shape when a queried feed is missing.
                    EventBus.getDefault().post(new MapPayload(13, args));

                    // This is the same call the back button makes once a deletion succeeds.
                    registerToActivity();

                    ReportUtils.reportCommEventWithCallback("mood",
                        null, "mooddetailPage",
                        "tips", "4", null, "delete", null, null,
                        feedItem.mFeedId, null, null,
                        extraParams.clear().putExtra(
                            2,
                            String.valueOf(feedItem.mFeedStyleId)));
                }
            }

            @Override
            protected void applyRetry(FeedCellLayout cell, FeedItem feedItem, boolean suc, long seq) {
            }

            @Override
            protected void applyPraiseRemoved(FeedCellLayout cell, FeedItem feedItem, boolean suc) {
                // The current user's praise is removed only on success, but the cell is rebound
                // either way so it always shows the feed's current state.
                if (suc) {
                    feedItem.removeZan(userInfo.uid);
                }
                if (feedItem != null) {
                    feedCellLayout.bindData(feedItem);
                }
            }

            @Override
            protected void applyPraiseAdded(FeedCellLayout cell, FeedItem feedItem, int pos, boolean like) {
                if (like) {
                    // Relies on userInfo, which onActivityCreated fills before any praise can be
                    // tapped on a bound cell.
                    feedItem.addZan(userInfo.uid, userInfo.figureurl, pos);
                    extraParams.clear()
                        .putExtra(2, userInfo.uid.equals(feedItem.mUserId) ? "1" : "0")
                        .putExtra(3, feedItem.getReportedId())
                        .putExtra(4, pos);

                    // Key 6 is set for only two content types: the resource count for type 3 and 0
                    // for type 4. Other types leave it unset, and the earlier clear() ensures no
                    // old value remains.
                    if (feedItem.mContentType == 3) {
                        extraParams.putExtra(6, feedItem.mFeedResList.size());
                    } else if (feedItem.mContentType == 4) {
                        extraParams.putExtra(6, 0);
                    }

                    ReportUtils.reportCommEventWithCallback("mood",
                        null, "mooddetailPage",
                        "LikeBtn", "4", null, "clkLike",
                        null, null,
                        feedItem.mFeedId, null, null,
                        extraParams);
                }

                if (feedItem != null) {
                    feedCellLayout.bindData(feedItem);
                }
            }
        };

        // The handler is tagged with the page tag that the cell and the adapter also use.
        feedOperationHandler.setUid(detailPage);
        feedCellLayout.setCellListener(feedOperationHandler);

        rootView.findViewById(R.id.feed_detail_back).setOnClickListener(backClickListener);

        layoutManager = new LinearLayoutManager(getContext());
        commentsList.setLayoutManager(layoutManager);
        // The adapter is built with the same source "4" and page tag as the cell, so reports from
        // comments and from the feed share them.
        commentAdapter = new CommentAdapter(mFeedItem, "4", detailPage);
        commentsList.setAdapter(commentAdapter);

        // Converted once, outside getItemOffsets; every comment row then gets 15dp of space below
        // it.
        final int offset = DisplayUtil.dpToPx(getContext(), 15f);
        commentsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                    RecyclerView.State state) {
                outRect.bottom = offset;
            }
        });
        // Fades the whole page in over 350 ms, from fully transparent to opaque.
        fadeIn(rootView);

        rootView.findViewById(R.id.btn_more).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                ShareMoodDialog dialog = new ShareMoodDialog(getContext()) {
                    @Override
                    protected void onDelete(FeedItem item) {
                        // Forwards to the same handler the cell uses, so a delete from this menu
                        // ends in applyDeleted above.
                        feedOperationHandler.onDelete(feedCellLayout, item);
                    }

                    @Override
                    protected void onComplain(FeedItem item) {
                        new FeedComplain(FeedDetailFragment.this).complainFeed(item)
                            .setUid(item.mUserId).setSource(item.mContentText)
                            .sendRequest(new ValueConsumer<ComplainReply>() {
                                @Override
                                public void accept(ComplainReply reply) {
                                    // Reports only when the reply's extra is non-zero; key 2 gets
                                    // extra minus one, so an extra of 3 is reported as "2".
                                    if (reply.extra != 0) {
                                        ReportUtils.reportCommEventWithCallback("mood",
                                            null, "mooddetailPage",
                                            "feedContent", "4",
                                            null, "jubao",
                                            null, null,
                                            item.mFeedId, null, null,
                                            new ReportUtils.ExtraParams()
                                                .putExtra(1, item.mContentText)
                                                .putExtra(2,
                                                    String.valueOf(reply.extra - 1))
                                                .putExtra(3, reply.message)
                                                .putExtra(5, item.mContentBg));
                                    }
                                }
                            });
                    }
                };
                // The dialog always acts on this page's feed, which is read when the button is
                // clicked.
                dialog.setData(mFeedItem);
                dialog.show();

                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        // Exposure is reported once per view creation, and only when a feed was resolved.
        if (mFeedItem != null) {
            ReportUtils.reportCommEvent(
                "mood", null,
                "mooddetailPage", null, null,
                fromPage, "expose", null, null,
                mFeedItem.mFeedId, null, null, mFeedItem.mUserId, null);
        }
    }

    /**
     * Runs on the main thread because it changes the adapter, the header and the scroll position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedCommentEvent(CommentTarget event) {
        // Events for other feeds are ignored; matching uses FeedItem.equals.
        if (mFeedItem != null && mFeedItem.equals(event.feed)) {
            // Position 0 means a new comment; any other position is handled as a removal of
            // event.comment.
            if (event.position == 0) {
                // The fetcher and the adapter are updated separately, so the count comes from the
                // fetcher and the scroll target from the adapter.
                commentsFetcher.addComment(event.comment);
                int pos = commentAdapter.addComment(event.comment);
                postCommentsRefresh();
                // Collapsing the app bar first moves the list to the top of the screen, so
                // scrolling to pos brings the new comment into view.
                collapseAppBar();
                updateCommentsCount(commentsFetcher.getCount());
                layoutManager.scrollToPosition(pos);
            } else {
                commentsFetcher.removeComment(event.comment);
                int remove = commentAdapter.removeComment(event.comment);
                // A negative result means the adapter did not hold the comment, so the count and
                // the cache are left unchanged.
                if (remove >= 0) {
                    updateCommentsCount(commentsFetcher.getCount());
                    postCommentsRefresh();
                }
            }
        }
    }

    //收起appbar，达到滚动到评论位置的效果
    private void collapseAppBar() {
        // The offset is set directly on the app bar's behavior, and only when it is an
        // AppBarLayout.Behavior; for any other behavior nothing happens.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior behavior2 = (AppBarLayout.Behavior) behavior;
            // A negative offset equal to the feed cell's height moves the bar up by that many
            // pixels; for example, a 600px cell gives -600 and hides the cell.
            behavior2.setTopAndBottomOffset(-1 * feedCellLayout.getHeight());
        }
    }

    private void fadeIn(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(350);

        view.startAnimation(anim);
    }

    /**
     * The fragment page name fPage is recorded in the intent next to the target fragment class
     * before the runtime opens it.
     */
    private static void gotoFeedDetail(Context context, Intent intent, String fPage) {
        if (context == null) {
            Logger.error(logTag, 1, "gotoFeedDetail context == null");
            return;
        }
        if (intent == null) {
            // When no intent is given, a bare one aimed at CmShowActivity is used, so only the
            // fragment info below goes with it.
            intent = new Intent(context,
                CmShowActivity.class);
        }
        // CLEAR_TOP means an existing instance of the target activity is brought forward, with the
        // activities above it cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // a context that is not an Activity needs a new task
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        CmShowFragmentInfo.putFragmentInfo(intent, FeedDetailFragment.class,
                false, null, fPage);
        KapuApp.getAppRuntime().getCmShowFragment().openPage(intent, context);

    }

    public static void openFeedDetail(Context context, FeedItem.Key feedKey, boolean isScrollComment, String fromPage) {
        // The check runs before any query, so with no network only a toast is shown and no lookup
        // is made.
        if (!NetworkUtil.isNetworkAvailable()) {
            ToastHelper.makeTextResource(context, 1,
                R.string.tips_network_invalid, 0).showToast();
            return;
        }

        Logger.info(logTag, 1, "queryFeed=" + feedKey);

        MoodFeedManager.queryFeedByKey(feedKey,
            new MoodFeedManager.FeedCallback() {
                @Override
                public void onFeed(FeedItem feedItem, long respCode) {
                    Logger.info(logTag, 1, "gotoFeelingDetail onResult=" + feedKey
                        + " ret:" + respCode);
                    // A feed opens only when the response code is 0 and a feed came back; any
                    // other code, or a null feed, is treated as deleted.
                    if (respCode == 0 && feedItem != null) {
                        openFeedDetailWithIndex(feedItem, feedKey, isScrollComment, fromPage);
                    } else {
                        // A dialog needs an Activity context, so other contexts fall back to a
                        // toast with the same text.
                        if (context instanceof Activity) {
                            FeedCustomDialog dialog = new FeedCustomDialog(context,
                                    R.style.NormalDialog);
                            dialog.setContentText("原文已删除");
                            dialog.setButtonVisibility(View.GONE, View.VISIBLE);
                            dialog.setRightButton("我知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                                    dialog.dismiss();
                                    QAPMActionInstrumentation.onClickEventExit();
                                }
                            });
                            dialog.setRightTextColor(0xFF5541E6);
                            dialog.show();
                        } else {
                            InputMethodUtil.showToast("原文已删除");
                        }

                        // Uses the same event type and keys as applyDeleted, built from the requested
                        // key because no feed came back.
                        HashMap<String, Object> args = new HashMap<>();
                        args.put("feed_id", feedKey.feedId);
                        args.put("ctime", feedKey.ctime);
                        args.put("uid", feedKey.uid);
                        EventBus.getDefault().post(new MapPayload(13, args));
                    }
                }
            });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (feedCellLayout != null) {
            feedCellLayout.release();
        }
        // Unregisters in every case, to match the registration made in onCreate when a feed was
        // found.
        EventBus.getDefault().unregister(this);
    }


    private void finishRefresh(boolean isHasMore, boolean isManual) {
        // isHasMore carries the callback's first-page flag and isManual its has-more flag; both
        // pages finish the load-more footer, and only a reply without more marks no more data
        refreshLayout.finishLoadMore(0, true, !isManual);
    }

    private void updateCommentsCount(long count) {
        // Formats the count in parentheses, so 12 is shown as "(12)".
        commentsCountView.setText(String.format("(%s)", String.valueOf(count)));
        // A count of zero or less shows the empty-state view; any positive count hides it.
        if (count > 0) noCommentView.setVisibility(View.GONE);
        else noCommentView.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            QAPMActionInstrumentation.onClickEventEnter(view, this);
            // The id check lets the listener run only for the back view, the one view it is
            // attached to.
            if (view.getId() == R.id.feed_detail_back) {
                registerToActivity();
            }
            QAPMActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read here, before the feed is bound, so the praise handlers have the current user by the
        // time the cell can be tapped.
        userInfo = UserInfoManager.getInstance().getCurrentUserInfo();

        // With no feed handed over, the page calls registerToActivity and binds nothing.
        if (mFeedItem == null) {
            registerToActivity();
            Logger.error(logTag, 1, "mFeedItem == null");
            return;
        }

        feedCellLayout.bindData(mFeedItem);

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Reads every cached comment off the main thread; Integer.MAX_VALUE means no limit
                // on how many are read.
                final List<FeedItem.Comment> cache = commentsLoader.restoreComments(Integer.MAX_VALUE);
                // Posting to the list puts the update back on the main thread; the server query
                // starts only after the cache is shown, so its reply replaces the cached list and
                // never the other way round.
                commentsList.post(new Runnable() {
                    @Override
                    public void run() {
                        // Until the server replies, the header shows the cache size as the count.
                        updateComments(cache, cache.size());
                        commentsFetcher.queryComments(30, commentsCallback);
                    }
                });
            }
        });

        // Collapses only when a scroll was asked for and the feed already has comments.
        if (scrollToComments && mFeedItem.mCommentsCount > 0) {
            appBarLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Runs at the first pre-draw, when feedCellLayout has a measured height to use
                    // as the offset.
                    collapseAppBar();
                    appBarLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The listener removes itself so this happens once; returning false cancels
                    // this frame, so the next frame is drawn with the bar already collapsed.
                    return false;
                }
            });
        }
    }

    private void updateComments(List<FeedItem.Comment> comments, long count) {
        updateCommentsCount(count);
        // The count is set before the list, using the caller's value rather than comments.size().
        commentAdapter.setComments(comments);
    }

    private Runnable commentsRefreshTask = new Runnable() {
        @Override
        public void run() {
            // Saves whatever the adapter holds when the task runs, so one run writes the latest
            // list.
            commentsLoader.saveComments(commentAdapter.getComments());
        }
    };

    private void postCommentsRefresh() {
        // Removing the queued task before queuing it again stops two saves of the same task from
        // piling up after quick changes.
        TaskExecutor.getInstance().remove(commentsRefreshTask);
        TaskExecutor.getInstance().execute(commentsRefreshTask);
    }

    private static void openFeedDetailWithIndex(final FeedItem feedItem,
            final FeedItem.Key feedKey, final boolean isScrollComment, final String fromPage) {

        // Users are filled in before the page opens, so the feed reaches the fragment with its
        // user data already loaded.
        UserInfoManager.getInstance().fillUsers(feedItem, new Runnable() {
            @Override
            public void run() {
                // Each launch gets a new key; for example, the first call parks the feed at 0 and
                // leaves nextIndex at 1.
                long index = nextIndex++;
                pendingFeeds.put(index, feedItem);

                // Built on the application context, so gotoFeedDetail adds FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent(BaseApplication.getContext(),
                    CmShowActivity.class);
                intent.putExtra("feed_id", feedKey.feedId);
                intent.putExtra("ctime", feedKey.ctime);
                intent.putExtra("uid", feedKey.uid);
                intent.putExtra("scrollToComments", isScrollComment);
                intent.putExtra("fromPage", fromPage);
                // Only this key carries the feed itself; the fragment's onCreate uses it to take
                // the feed out of pendingFeeds.
                intent.putExtra("index", index);
                // The key's text is used as the fragment page name.
                gotoFeedDetail(BaseApplication.getContext(), intent,
                    feedKey.toString());
            }
        });
    }

    @Override
    public void onResume() {
        // Each lifecycle override wraps the superclass call between matching QAPM begin and end
        // hooks.
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.FeedDetailFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.FeedDetailFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.FeedDetailFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.FeedDetailFragment");
    }
}
