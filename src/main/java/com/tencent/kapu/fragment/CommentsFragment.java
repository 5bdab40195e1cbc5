/*
 * Shows comment and reply notifications as a paged, load-more list. queryMessages sends one record
 * request, and its listener takes the first type-24 record. CommentItem.create turns each message
 * in that record into a row model, and showComments has UserInfoManager fill in sender profiles
 * before CommentAdapter appends the rows. lastCommentTime is the shared cursor: it starts at -1,
 * and after each non-empty page it holds the time of that page's last row, so the next load-more
 * request continues from there. updateEmptyState then switches between the list, a no-network view
 * and a no-comment view. Row models bind themselves into recycled CommentVH holders and handle
 * taps to open the feed, reply in a dialog or open the sender's profile.
 */
package com.tencent.kapu.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.data.db.UserInfo;
import com.tencent.kapu.event.CommentTarget;
import com.tencent.kapu.event.FeedActionEvent;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.feeds.view.FeedCommentDialog;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.FlowerConfigManager;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.utils.ProfileNavigator;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.view.MoodRefreshFooter;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMFragmentSession;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMTraceEngine;
import com.tencent.rscdata.FeedsTemplateInfo;
import com.tencent.rscdata.ResourceCacheManager;
import com.tencent.util.DisplayUtil;
import com.tencent.util.GlideOptions;
import com.tencent.util.NotchUtils;
import com.tencent.util.net.NetworkUtil;
import com.tencent.kapu.feeds.view.CircleImageView;
import com.tencent.view.ClipPathFrameLayout;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pb.message.feed.FeedMsgProto.MessageData;
import pb.message.feed.FeedMsgProto.MessageKey;
import pb.message.feed.FeedMsgProto.ResourceData;
import proto.cmshow.msgplat.BubbleProto.QueryBuilder;
import proto.cmshow.msgplat.BubbleProto.RecordItem;
import proto.cmshow.msgplat.BubbleProto.RecordList;
import proto.cmshow.msgplat.BubbleProto.RecordRequest;
import proto.cmshow.msgplat.BubbleProto.RecordResponse;
import proto.cmshow.msgplat.BubbleProto.TabBubbleMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose lifecycle methods wrap the superclass calls in performance-tracing begin/end
 * calls. Its only data state is the adapter's rows and the lastCommentTime cursor.
 */
@QAPMInstrumented
public class CommentsFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView commentsList;
    private CommentAdapter commentAdapter;
    private View noCommentView;
    private TextView reloadView;
    private View noNetView;

    /**
     * Paging cursor sent as the query's last time. It stays -1 until the first non-empty page
     * arrives, then holds that page's last row time. Example: a page whose rows have times 900,
     * 700 and 500 leaves 500 here for the next request. Empty pages and errors leave it unchanged.
     */
    private long lastCommentTime = -1L;

    /**
     * Shared by the back button only; it checks the view id, so clicks from any other view do
     * nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QAPMActionInstrumentation.onClickEventEnter(v, this);
            if (v.getId() == R.id.back) {
                // Delegates to the fragment's registerToActivity(); this class does nothing else
                // on back.
                registerToActivity();
            }
            QAPMActionInstrumentation.onClickEventExit();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        QAPMTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister(this) in onDestroy(). Both @Subscribe
        // handlers rely on it, and the bus keeps a reference to the fragment until it is
        // unregistered.
        EventBus.getDefault().register(this);
        QAPMFragmentSession.fragmentOnCreateEnd(getClass().getName());
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        QAPMFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.tencent.kapu.fragment.CommentsFragment");
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without attaching (false), since the fragment machinery adds the returned view
        // to container itself.
        View view = inflater.inflate(R.layout.comments_main, container, false);
        QAPMFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), container, "com.tencent.kapu.fragment.CommentsFragment");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView is not declared in this class; it is set here so the lookups below and other
        // code using it see this layout.
        rootView = (ViewGroup) view;

        NotchUtils.adaptNotch(getActivity(), getActivity(), rootView.findViewById(R.id.view_notch));

        // back
        rootView.findViewById(R.id.back).setOnClickListener(backClickListener);

        refreshLayout = rootView.findViewById(R.id.comments_list_parent);
        // Pull-to-refresh is off, so the layout is used only for its load-more footer, which
        // drives all paging after the first query.
        refreshLayout.setEnableRefresh(false);
        // The footer shows this no-more text once finishLoadMore is called with noMoreData set to
        // true after an empty page.
        refreshLayout.setRefreshFooter(new MoodRefreshFooter(getContext()).setNoMoreText(R.string.mood_feeds_no_more_comments));
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableLoadMore(true);
        // Requests from this listener pass true, so the result handlers call
        // refreshLayout.finishLoadMore(0, ...) for them. The first query in onActivityCreated()
        // passes false and does not.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                queryMessages(true);
            }
        });

        commentsList = rootView.findViewById(R.id.comments_list);
        // Rows are only appended through notifyItemRangeInserted. With the item animator removed,
        // new pages appear without insert animations.
        commentsList.setHasFixedSize(true);
        commentsList.setItemAnimator(null);
        commentsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        commentAdapter = new CommentAdapter();
        commentsList.setAdapter(commentAdapter);

        noCommentView = rootView.findViewById(R.id.comment_no_comment);
        noNetView = rootView.findViewById(R.id.comment_no_net);
        reloadView = rootView.findViewById(R.id.comment_reload);
        // showList runs first because updateEmptyState disables refreshLayout while an empty view
        // is shown. The layout is enabled again before autoLoadMore() is called on it.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                showList();
                refreshLayout.autoLoadMore();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });
        // Sends a page-view report each time the view is created, not once per fragment instance.
        ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "pageView", null, null, null, null, null, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first page is requested here rather than in onCreate because the result handlers use
        // refreshLayout, the adapter and the empty-state views, which exist only after
        // onViewCreated.
        queryMessages(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering after super.onDestroy() means no further comment or action events reach
        // this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for up to 64 records of type 24 starting at lastCommentTime. isFromRefresh only decides
     * whether refreshLayout.finishLoadMore(0, ...) is called once the answer arrives.
     */
    private void queryMessages(final boolean isFromRefresh) {
        // The uid is only logged; the request below does not carry it.
        String uid = AccountManager.getInstance().getUid();
        if (Logger.isDebugEnabled()) {
            Logger.info("CommentsFragment", 2,
                "[queryMsgPlatform], uid:" + uid);
        }

        // One query per request. lastCommentTime is -1 on the first call and a row time
        // afterwards.
        QueryBuilder queryBuilder = QueryBuilder.newBuilder()
            .setType(24)
            .setCount(64)
            .setLastTime(lastCommentTime)
            .build();

        RecordRequest req = RecordRequest.newBuilder()
            .setPlatform(1)
            .addQuery(queryBuilder)
            .build();

        WnsRequestSender.getInstance().sendRequest(false,
            "cmshowar_message_plat.get_recrd",
            req, RecordResponse.newBuilder().build(), new WnsRequestListener<RecordResponse>() {
                @Override
                public void notifyResult(WnsRequestListener.RequestFlags requestFlags,
                        int idf, Object ins, RecordResponse response) {
                    // Only the first record of type 24 is used; the return below stops the scan. A
                    // null response, or one without data or without such a record, is handled as
                    // an empty page.
                    if (response != null && response.hasData()) {
                        RecordList recordList = response.getData();
                        if (recordList.getRecordsList() != null) {
                            int recordCount = recordList.getRecordsCount();
                            for (int i = 0; i < recordCount; i++) {
                                RecordItem recordItem = recordList.getRecords(i);
                                // Records of other types are skipped; only the first type-24
                                // record is turned into rows.
                                if (recordItem.getType() == 24) {
                                    // The record's last-read time becomes the threshold for each
                                    // row's isNew flag in parseFromJson.
                                    long ts = recordItem.getLastReadTime();
                                    int count = recordItem.getMsgsCount();
                                    List<CommentItem> comments = null;
                                    if (count > 0 && recordItem.getMsgsList() != null) {
                                        // Loops over getMsgsCount(). Messages whose type create()
                                        // does not recognise produce null and are dropped.
                                        // comments stays null if none are kept, which showComments
                                        // treats like an empty page.
                                        for (int j = 0; j < count; j++) {
                                            TabBubbleMessage msg = recordItem.getMsgs(j);
                                            CommentItem item = CommentItem.create(msg.getMsgType());
                                            if (item != null) {
                                                item.parseFromJson(ts, msg);
                                                if (comments == null) {
                                                    comments = new ArrayList<>();
                                                }
                                                comments.add(item);
                                            }
                                        }
                                    }

                                    showComments(isFromRefresh, comments);
                                    return;
                                }
                            }
                        }
                    }
                    showComments(isFromRefresh, null);
                }

                @Override
                public void notifyEvent(WnsRequestListener.RequestFlags requestFlags,
                        int i, long retCode, final String errMsg, Object o) {
                    Logger.error("CommentsFragment", 1,
                        "[queryMessages], retCode:" + retCode + ",errMsg:" + errMsg);
                    // The error path makes the same finishLoadMore(0, true, false) call as a non-empty
                    // page, not the (0, true, true) used for an empty one. updateEmptyState then picks
                    // the list, the no-network view or the no-comment view.
                    if (isFromRefresh) {
                        refreshLayout.finishLoadMore(0, true, false);
                    }
                    updateEmptyState();
                }

                @Override
                public int getStatus() {
                    return 0;
                }
            });
    }

    /**
     * Non-empty pages go through UserInfoManager so rows have profiles before they are shown.
     * Empty or null pages end load-more with noMoreData true, which makes the footer show its
     * no-more text.
     */
    private void showComments(final boolean isFromRefresh, final List<CommentItem> comments) {
        if (comments != null && comments.size() > 0) {
            UserInfoManager.getInstance().fillUsersList(comments, new Runnable() {
                @Override
                public void run() {
                    // The cursor, the appended rows and the footer state all change inside the
                    // callback, so they change together only after user infos are filled. Example:
                    // 20 existing rows plus a 5-row page gives adapter positions 20 to 24 and the
                    // 5th row's time as the cursor.
                    lastCommentTime = comments.get(comments.size() - 1).time;
                    commentAdapter.addItems(comments);

                    if (isFromRefresh) {
                        refreshLayout.finishLoadMore(0, true, false);
                    }

                    updateEmptyState();
                }
            });
        } else {
            if (isFromRefresh) {
                refreshLayout.finishLoadMore(0, true, true);
            }
            updateEmptyState();
        }
    }

    /**
     * Picks one of three states: any row shows the list; no rows and no network shows the
     * no-network view; no rows with network shows the no-comment view. In both empty states
     * refreshLayout is disabled, so load-more cannot fire until showList() enables it again.
     */
    private void updateEmptyState() {
        if (commentAdapter.getItemCount() > 0) {
            showList();
        } else if (!NetworkUtil.isNetworkAvailable()) {
            refreshLayout.setEnabled(false);
            noNetView.setVisibility(View.VISIBLE);
            noCommentView.setVisibility(View.GONE);
        } else {
            refreshLayout.setEnabled(false);
            noNetView.setVisibility(View.GONE);
            noCommentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-enables the refresh layout and hides both empty views. Used for a non-empty adapter and
     * before the reload view's autoLoadMore().
     */
    private void showList() {
        refreshLayout.setEnabled(true);
        noCommentView.setVisibility(View.GONE);
        noNetView.setVisibility(View.GONE);
    }

    /**
     * Delivered on the main thread while the fragment is registered. Only events with position 0
     * show the reply-success toast and send a report carrying the target comment's mToUid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedCommentEvent(CommentTarget target) {
        if (target.position == 0) {
            ToastHelper.makeTextResource(getContext(),
                2, R.string.reply_succ,
                1).showToast();
            ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "clickSendReplyButton",
                null, "0", target.comment.mToUid, null, "1", null
            );
        }
    }

    /**
     * Also main-thread. Only action 5 leads to the same toast. Its report passes "1" where
     * onFeedCommentEvent passes "0", and it carries no uid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWorkEvent(FeedActionEvent event) {
        if (event.action == 5) {
            ToastHelper.makeTextResource(getContext(),
                2, R.string.reply_succ,
                1).showToast();
            ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "clickSendReplyButton",
                null, "1", null, null, "1", null);
        }
    }

    @Override
    public void onResume() {
        QAPMFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.tencent.kapu.fragment.CommentsFragment");
        super.onResume();
        QAPMFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.tencent.kapu.fragment.CommentsFragment");
    }

    @Override
    public void onPause() {
        QAPMFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), isHidden());
        super.onPause();
    }

    @Override
    public void onStart() {
        QAPMFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.tencent.kapu.fragment.CommentsFragment");
        super.onStart();
        QAPMFragmentSession.fragmentStartEnd(getClass().getName(), "com.tencent.kapu.fragment.CommentsFragment");
    }


    /**
     * Holds rows in arrival order and only grows. No method removes or replaces rows, and
     * getItemViewType keeps the default, so every row uses the same layout and holder.
     */
    private static class CommentAdapter extends RecyclerView.Adapter<CommentVH> {

        private List<CommentItem> items = new ArrayList<>();

        @Override
        public CommentVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommentVH(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.message_comment_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(CommentVH holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        /**
         * Notifies insertion starting at the old size, so existing rows are not rebound. Example:
         * with 12 rows, adding 4 calls notifyItemRangeInserted(12, 4).
         */
        public void addItems(List<CommentItem> items) {
            int count = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(count, items.size());
        }
    }

    /**
     * Caches view lookups for one message_comment_layout row. Row models write directly into these
     * fields in their bind methods.
     */
    private static class CommentVH extends RecyclerView.ViewHolder {

        private CircleImageView avatarView;
        private TextView nickView;
        private ImageView genderView;
        private ImageView rankView;
        private TextView commentView;
        private TextView timeView;
        private View replyView;
        private ClipPathFrameLayout contentParent;
        private TextView contentText;
        private View contentTextBgView;
        private ImageView contentBgView;
        private ImageView playButtonView;
        private View redDotView;

        public CommentVH(View itemView) {
            super(itemView);

            initViews(itemView);
        }

        private void initViews(View view) {
            avatarView = view.findViewById(R.id.comment_avatar);
            redDotView = view.findViewById(R.id.comment_red_dot);
            nickView = view.findViewById(R.id.user_nick);
            genderView = view.findViewById(R.id.image_gender);
            rankView = view.findViewById(R.id.image_rank);
            commentView = view.findViewById(R.id.comment_main);
            timeView = view.findViewById(R.id.comment_time);
            replyView = view.findViewById(R.id.comment_reply);
            contentParent = view.findViewById(R.id.content_parent);
            contentText = view.findViewById(R.id.content_text);
            contentTextBgView = view.findViewById(R.id.content_text_bg);
            contentBgView = view.findViewById(R.id.content_bg);
            playButtonView = view.findViewById(R.id.content_play_btn);

            // Clips the content area to a rounded rectangle with a 4dp radius.
            contentParent.setMode(1);
            contentParent.setPathProvider(new ClipPathFrameLayout.PathProvider() {
                @Override
                public void buildPath(ClipPathFrameLayout layout, Path path) {
                    // The path is rebuilt from the layout's current width and height each time the
                    // provider is asked, so it follows size changes.
                    int round = DisplayUtil.dpToPx(view.getContext(), 4.0F);
                    RectF rect = new RectF(0, 0, layout.getWidth(), layout.getHeight());
                    path.addRoundRect(rect, round, round, Path.Direction.CW);
                }
            });
        }

        /**
         * Binding is left to the row model, so each CommentItem subclass decides how its views are
         * shown.
         */
        public void bind(CommentItem item) {
            item.bind(this);
        }
    }

    /**
     * Base row model. parseFromJson fills the common fields from the message, UserInfoManager
     * later fills userInfo via the two holder methods, and bind writes the header into a holder.
     * create() maps the four known message types to subclasses.
     */
    private static abstract class CommentItem implements UserInfoManager.UserInfoHolder {

        int type;
        long time;
        String uid;
        UserInfo userInfo;
        boolean isNew;

        /**
         * Holder from the most recent bind. The subclasses' click listeners use it to hide the red
         * dot after opening the feed.
         */
        CommentVH holder;

        /**
         * Subclasses call this first. The avatar listener is reattached on every bind because
         * holders are recycled between rows.
         */
        protected void bind(CommentVH holder) {
            this.holder = holder;

            holder.avatarView.setOnClickListener(avatarClickListener);

            // Avatar, gender, nick and rank are only set when a profile was filled in. The gender
            // icon is female for sex 2 and male for any other value. The rank image loads only
            // when the flower level resolves and has a non-empty image.
            if (userInfo != null) {
                Glide.with(holder.avatarView).load(userInfo.figureurl).into(holder.avatarView);
                holder.genderView.setImageResource(userInfo.sex == 2
                        ? R.drawable.feed_cell_female : R.drawable.feed_cell_male);
                holder.nickView.setText(userInfo.nickname);
                FlowerConfigManager.FlowerLevel level = FlowerConfigManager.getInstance().getLevelBySubLevel(userInfo.flowerSubLevel);
                if (level != null && !TextUtils.isEmpty(level.mMixImg)) {
                    Glide.with(holder.rankView).load(GlideOptions.glideUrlWithCookie(level.mMixImg))
                            .into(holder.rankView);
                }
            }
            holder.redDotView.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Sets the fields every row type shares. Example: with ts 1000, a message timed 1200 is
         * new (red dot visible), and one timed 1000 is not.
         */
        protected void parseFromJson(long ts, TabBubbleMessage msg) {
            type = msg.getMsgType();
            time = msg.getTime();
            uid = msg.getFromUid();
            isNew = time > ts;
        }

        /**
         * The item adds its sender uid to the set and later reads its profile from the map under
         * that same uid. A uid missing from the map leaves userInfo null and is logged.
         */
        @Override
        public final void collectUids(Set<String> uids) {
            uids.add(uid);
        }

        @Override
        public final void fillUserInfo(Map<String, UserInfo> usersInfo) {
            userInfo = usersInfo.get(uid);
            if (userInfo == null) {
                Logger.log("CommentsFragment", 1,
                        new Object[]{"fromUserInfo == null for ", uid});
            }
        }

        private View.OnClickListener avatarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                // Compares the signed-in account's uid with the sender: one's own avatar opens the
                // own-profile page, any other opens that user's profile.
                if (AccountManager.getInstance().getUid().equals(uid)) {
                    ProfileNavigator.openMyProfile(v.getContext());
                } else {
                    ProfileNavigator.openUserProfile(v.getContext(), uid, "CommentsFragment");
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        };

        /**
         * Only these four message types produce rows; any other type returns null and is skipped
         * by the query loop.
         */
        public static CommentItem create(int msgType) {
            if (msgType == 36) {
                return new FeedCommentItem();
            } else if (msgType == 37) {
                return new FeedReplyCommentItem();
            } else if (msgType == 480) {
                return new MoodCommentItem();
            } else if (msgType == 481) {
                return new MoodReplyCommentItem();
            } else{
                return null;
            }
        }
    }

    /**
     * Row built from the protobuf feed message. Its background comes from the resource bytes, and
     * its comment and reply actions use the "2|" id prefix.
     */
    private static class FeedCommentItem extends CommentItem {
        String feedId;
        String commentId;
        long replyTime;
        String text;

        String bgUrl;
        String content;
        long ctime;

        /**
         * This row type always hides the content text, its background and the play button. Only
         * the background image, the time and the prefixed comment text vary.
         */
        @Override
        public void bind(final CommentVH holder) {
            super.bind(holder);

            if (!TextUtils.isEmpty(bgUrl)) {
                holder.contentBgView.setVisibility(View.VISIBLE);
                Glide.with(holder.contentBgView).load(bgUrl).into(holder.contentBgView);
            } else{
                holder.contentBgView.setVisibility(View.GONE);
            }

            holder.playButtonView.setVisibility(View.GONE);

            holder.timeView.setText(ProfileNavigator.formatTime(replyTime));
            holder.replyView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            holder.contentTextBgView.setVisibility(View.GONE);
            bindCommentText(holder);
            holder.contentParent.setOnClickListener(itemClickListener);
            holder.commentView.setOnClickListener(itemClickListener);
            holder.replyView.setOnClickListener(itemClickListener);
        }

        @Override
        public void parseFromJson(final long ts, final TabBubbleMessage msg) {
            super.parseFromJson(ts, msg);

            MessageData message = msg.getFeedMsg();
            MessageKey key = message.getKey();
            feedId = key.getFeedId();
            commentId = key.getCommentId();
            ctime = key.getCtime();
            text = message.getComment().getText();
            // replyTime comes from the send time and is what the row shows, while time (set in the
            // base class) drives paging and the red dot.
            replyTime = msg.getSendTime();

            ResourceData resourceData = message.getResource();
            // The background bytes are read as a UTF-8 string and treated as an image URL; an
            // empty string hides the background view in bind.
            bgUrl = resourceData.getBg().toStringUtf8();
            content = resourceData.getText();
        }

        /**
         * Puts a resource prefix before the comment text. FeedReplyCommentItem overrides this only
         * to use a different prefix.
         */
        protected void bindCommentText(final CommentVH holder) {
            holder.commentView.setText(holder.commentView.getResources()
                .getString(R.string.comment_your_mood) + text);
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                switch (v.getId()) {

                    case R.id.content_parent:
                    case R.id.comment_main:
                        // Opens the feed detail with a "2|" key, ctime 0 and an empty uid. It then
                        // clears isNew and the red dot on the last bound holder, so the row stays
                        // read when rebound.
                        FeedDetailFragment.openFeedDetail(v.getContext(), new FeedItem.Key(
                            FeedItem.toNewFormat(feedId, "2|"), 0L, ""), false, "message");
                        isNew = false;
                        holder.redDotView.setVisibility(View.INVISIBLE);
                        ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "clickToComment", null, "1", uid, null, null, null);
                        break;

                    case R.id.comment_reply:

                        {
                            // Builds a throwaway feed and comment on each reply click, so the
                            // dialog targets this comment id from this sender.
                            FeedItem feedItem = new FeedItem("2|" + feedId, 0L, "");
                            FeedItem.Comment comment = new FeedItem.Comment();
                            comment.mId = commentId;
                            comment.mFromUid = uid;

                            FeedCommentDialog dlg = new FeedCommentDialog(v.getContext(),
                                feedItem.getProviderPersister().getView(comment).setEnabled(false).setCommentTag("message"));
                            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(final DialogInterface dialog) {
                                    // 关闭评论 pop 框
                                    ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "clickCancelReplyButton", null, "1", null, null, null, null);
                                }
                            });
                            // The show report and the cancel report both pass "1" here, where the
                            // mood rows pass "0".
                            dlg.show();
                            ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "clickReplyButton", null, "1", uid, null, null, null);
                            break;
                        }
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        };
    }

    /**
     * Same row as FeedCommentItem, with a different text prefix.
     */
    private static class FeedReplyCommentItem extends FeedCommentItem {

        @Override
        protected void bindCommentText(final CommentVH holder) {
            holder.commentView.setText(holder.commentView.getResources()
                .getString(R.string.reply_your_mood_comment) + text);
        }
    }

    /**
     * Row built from JSON in the message's ext data. Its detail key uses the "1|" prefix with the
     * parsed ctime and feedUid.
     */
    private static class MoodCommentItem extends CommentItem {

        String feedId;
        long ctime;
        String feedUid;
        String text;
        long replyTime;

        String bgUrl;
        String content;
        int contentType;
        int templateId;
        /**
         * Dark text color, used when the text background is hidden; white is used over the
         * background.
         */
        private static final int textColor = Color.parseColor("#02081B");

        @Override
        public void bind(final CommentVH holder) {
            super.bind(holder);

            // Background source in order: an explicit bgUrl, then the cached template's background
            // for a positive templateId, otherwise hidden. When a template is found it is shown
            // even if its URL is empty. Example: bgUrl "" and templateId 0 hides it.
            if (!TextUtils.isEmpty(bgUrl)) {
                holder.contentBgView.setVisibility(View.VISIBLE);
                Glide.with(holder.contentBgView).load(bgUrl).into(holder.contentBgView);
            } else if (templateId > 0) {
                FeedsTemplateInfo te = ResourceCacheManager.getInstance().getFeedsTemplate(templateId);
                if (te != null && !TextUtils.isEmpty(te.backgroundUrl)) {
                    Glide.with(holder.contentBgView).load(GlideOptions.glideUrlWithCookie(te.backgroundUrl)).into(holder.contentBgView);
                }
                holder.contentBgView.setVisibility(te != null ? View.VISIBLE : View.GONE);
            } else{
                holder.contentBgView.setVisibility(View.GONE);
            }

            // The play button is shown only for contentType 4.
            holder.playButtonView.setVisibility(contentType == 4
                ? View.VISIBLE : View.GONE);

            holder.timeView.setText(ProfileNavigator.formatTime(replyTime));
            holder.replyView.setVisibility(View.VISIBLE);
            // Content text is hidden only when there is a bgUrl and contentType is neither 1 nor
            // 2. Example: bgUrl set with type 4 hides the text and shows the play button; without
            // bgUrl the text is always shown.
            if (!TextUtils.isEmpty(bgUrl)
                && contentType != 1
                && contentType != 2) {
                holder.contentText.setVisibility(View.GONE);
            } else{
                holder.contentText.setVisibility(View.VISIBLE);
            }
            // Must run after both visibilities above are set, because bindTextStyle derives the
            // text background from them.
            bindTextStyle(holder);
            holder.contentText.setText(content);
            bindCommentText(holder);
            holder.contentParent.setOnClickListener(itemClickListener);
            holder.commentView.setOnClickListener(itemClickListener);
            holder.replyView.setOnClickListener(itemClickListener);
        }

        @Override
        public void parseFromJson(final long ts, final TabBubbleMessage msg) {
            super.parseFromJson(ts, msg);

            try {
                // getJSONObject throws when a key is missing, and the catch only logs. Fields
                // parsed before the failure keep their values and later ones keep defaults.
                // Example: without "fcont", feed and comment fields are set but bgUrl stays null
                // and contentType 0.
                JSONObject jsonObject = new JSONObject(msg.getExtData().toStringUtf8());
                JSONObject jsonObjectFeedKey = jsonObject.getJSONObject("feed_key");
                feedId = jsonObjectFeedKey.optString("feed_id", "");
                feedUid = jsonObjectFeedKey.optString("uid", "");
                // ctime and ts arrive as strings and are parsed to long, with "0" when absent.
                ctime = Long.parseLong(jsonObjectFeedKey.optString("ctime", "0"));

                JSONObject jsonObjectCmt = jsonObject.getJSONObject("cmt");
                text = jsonObjectCmt.optString("txt");
                replyTime = Long.parseLong(jsonObjectCmt.optString("ts", "0"));

                JSONObject jsonObjectFcont = jsonObject.getJSONObject("fcont");
                bgUrl = jsonObjectFcont.optString("bg", "");
                content = jsonObjectFcont.optString("txt", "");
                contentType = jsonObjectFcont.optInt("type", 0);
                templateId = jsonObjectFcont.optInt("tpl", 0);
            } catch (JSONException e) {
                Logger.exception("MomentsCmt", 1, e, new Object[0]);
            }

        }

        /**
         * Same prefix as FeedCommentItem, but this text comes from the JSON "cmt" object.
         */
        protected void bindCommentText(final CommentVH holder) {
            holder.commentView.setText(holder.commentView.getResources()
                    .getString(R.string.comment_your_mood) + text);
        }

        private void bindTextStyle(CommentVH holder) {
            // VISIBLE is 0, so the text background is visible only when both the image and the text are
            int compositeFlags = 0;
            compositeFlags |= holder.contentBgView.getVisibility();
            compositeFlags |= holder.contentText.getVisibility();

            holder.contentTextBgView.setVisibility(compositeFlags);

            // Example: bg VISIBLE (0) and text VISIBLE (0) give 0, so white text over the text
            // background; bg GONE (8) gives 8, so the dark color without a background.
            if (holder.contentTextBgView.getVisibility() == View.VISIBLE) {
                holder.contentText.setTextColor(
                    holder.contentText.getResources().getColor(R.color.white));

            } else{
                holder.contentText.setTextColor(textColor);
            }
        }

        /**
         * Unlike the feed row, this listener keeps the reply FeedItem and Comment it creates on
         * the first reply click and reuses them on later clicks.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            FeedItem feedItem;
            FeedItem.Comment comment;

            @Override
            public void onClick(View v) {
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                switch (v.getId()) {

                    case R.id.content_parent:
                    case R.id.comment_main:
                        // Opens the detail with the "1|" prefix plus the parsed ctime and feedUid,
                        // then clears isNew and the red dot like the feed row.
                        FeedDetailFragment.openFeedDetail(v.getContext(), new FeedItem.Key(
                            FeedItem.toNewFormat(feedId, "1|"), ctime, feedUid), false, "message");
                        isNew = false;
                        holder.redDotView.setVisibility(View.INVISIBLE);
                        ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "clickToComment", null, "0", uid, null, null, null);
                        break;

                    case R.id.comment_reply:
                        if (feedItem == null) {
                            // The reply target uses the bare feedId (no prefix) with an empty
                            // comment id and the sender uid.
                            feedItem = new FeedItem(feedId, ctime, feedUid);
                            comment = new FeedItem.Comment();
                            comment.mId = "";
                            comment.mFromUid = uid;
                        }

                        FeedCommentDialog dlg = new FeedCommentDialog(v.getContext(),
                            feedItem.getProviderPersister().getView(comment).setEnabled(false).setCommentTag("message"));
                        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                // 关闭评论 pop 框
                                ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "clickCancelReplyButton", null, "0", null, null, null, null);
                            }
                        });
                        dlg.show();
                        ReportUtils.reportCommEventWithCallback("notification", null, "newCommentPage", null, null, null, "clickReplyButton", null, "0", uid, null, null, null);
                        break;
                }
                QAPMActionInstrumentation.onClickEventExit();
            }
        };
    }

    /**
     * Same row as MoodCommentItem, with the reply text prefix.
     */
    private static class MoodReplyCommentItem extends MoodCommentItem {

        @Override
        protected void bindCommentText(final CommentVH holder) {
            holder.commentView.setText(holder.commentView.getResources()
                .getString(R.string.reply_your_mood_comment) + text);
        }
    }
}
