/*
 * Shows a feed item's comments in a RecyclerView: an optional header built from the FeedDisplay,
 * then one row per comment entry or a single placeholder when there are none, and always a footer
 * last. getItemCount and getItemViewType share one position scheme, and onBindViewHolder subtracts
 * one from the position when a header exists to find the comment. Comment rows store their entry
 * as a view tag, and the adapter's own onClick reads it back to open profiles, toggle likes, offer
 * delete for the user's own comments or open the reply dialog for others. Feed, items, sender and
 * fromType are supplied by the caller through setters.
 */
package com.tencent.kapu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.tencent.common.BaseApplication;
import com.tencent.util.DisplayUtil;
import com.tencent.util.CountFormatter;
import com.tencent.util.GlideOptions;
import com.tencent.util.SystemInfo;
import com.tencent.kapu.R;
import com.tencent.kapu.activity.AddTopicActivity;
import com.tencent.kapu.dialog.ActionSheet;
import com.tencent.kapu.dialog.AssessInutDialog;
import com.tencent.kapu.fragment.TopicFragment;
import com.tencent.kapu.fragment.UserFragment;
import com.tencent.kapu.fragment.WorksPreviewFragment;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.managers.TopicManager;
import com.tencent.kapu.ssomodel.assess.CmtDisplay;
import com.tencent.kapu.ssomodel.assess.DeleteCmtReq;
import com.tencent.kapu.ssomodel.assess.LikeCmtReq;
import com.tencent.kapu.ssomodel.assess.LikeCmtRsp;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.kapu.feeds.view.CircleImageView;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestSender;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

@QAPMInstrumented
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Entries backing the comment rows, in display order; null and empty both produce the single
     * placeholder row.
     */
    private ArrayList<WorksPreviewFragment.CommentEntry> items;
    /**
     * When null there is no header row and comment positions start at zero; the follow and
     * like-report paths in onClick read it directly.
     */
    private FeedDisplay feed;
    /**
     * Passed unchanged to the reply dialog; stays -1 until setFromType is called.
     */
    private int fromType = -1;
    private Context context;
    /**
     * Receives the response of delete requests only; like requests are sent with no listener.
     */
    private WnsRequestListener sender;
    /**
     * One dialog is created per adapter and reused for every reply.
     */
    private AssessInutDialog dialog;
    /**
     * Taken when the adapter is built and handed to followUser on each follow click.
     */
    public long startTime = System.currentTimeMillis();

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView userName;
        TextView createTime;
        TextView description;
        FlexboxLayout topics;
        TextView commentCount;
        LinearLayout followLayout;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.image_user_avatar);
            userName = itemView.findViewById(R.id.text_user_name);
            createTime = itemView.findViewById(R.id.text_create_time);
            description = itemView.findViewById(R.id.text_discription);
            topics = itemView.findViewById(R.id.flexbox_topics);
            commentCount = itemView.findViewById(R.id.text_comment_count);
            followLayout = itemView.findViewById(R.id.follow_layout);
        }
    }

    /**
     * likeLayout is the like click target, and onClick finds this row's like icon and count inside
     * it.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        View root;
        CircleImageView userIcon;
        TextView userNick;
        TextView time;
        TextView content;
        TextView likeCount;
        ImageView likeIcon;
        View likeLayout;
        public CommentViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            userIcon = itemView.findViewById(R.id.assess_user_icon);
            userNick = itemView.findViewById(R.id.assess_user_nick);
            time = itemView.findViewById(R.id.assess_time);
            content = itemView.findViewById(R.id.user_assess_content);
            likeCount = itemView.findViewById(R.id.assess_like_count);
            likeIcon = itemView.findViewById(R.id.assess_like_icon);
            likeLayout = itemView.findViewById(R.id.assess_like_layout);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    class NoCommentViewHolder extends RecyclerView.ViewHolder {
        public NoCommentViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The dialog is built from this context, and header binding later casts it to Activity, so a
     * non-Activity context only works until a header row is bound.
     */
    public CommentAdapter(Context context) {
        this.context = context;
        dialog = new AssessInutDialog(context);
    }

    public void setFromType(int type){
        fromType = type;
    }

    /**
     * Returns without showing anything when ensureLogin returns false; otherwise the shared dialog
     * gets the current feed and fromType, is shown, and is then given the comment being replied
     * to.
     */
    private void showReplyDialog(CmtDisplay replyTo) {
        // 检查账号是否已登录
        if (!AccountManager.getInstance().ensureLogin()) {
            return;
        }

        dialog.setFeedDisplay(feed)
                .setFromType(fromType)
                .show();
        dialog.replayAssess(replyTo);
    }

    public void setFeedDisplay(FeedDisplay feed) {
        this.feed = feed;
    }

    /**
     * Position 0 is the header only when a feed is set, so without one there is nothing to
     * refresh.
     */
    public void refreshHeader() {
        if (feed != null) {
            notifyItemChanged(0);
        }
    }

    /**
     * Stores the caller's list itself and does not notify, so the caller must trigger a notify for
     * the RecyclerView to see the change; the raw type accepts any ArrayList, and a wrong element
     * type only fails at the cast in onBindViewHolder.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public void setSender(WnsRequestListener sender) {
        this.sender = sender;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 0) {
            holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ugc_comment_header, parent, false));
        } else if (viewType == 3){
            holder = new NoCommentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.assess_no_comment, parent, false));
        } else if (viewType == 2) {
            holder = new FooterViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.assess_footer, parent, false));
        } else {
            holder = new CommentViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.assess_item_layout, parent, false));
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order, so the header wins at position 0 and the footer always takes the
        // last position. Example: a feed with two comments gives four positions typed 0, 1, 1, 2;
        // a feed with no comments gives 0, 3, 2.
        if (feed != null && position == 0) {
            return 0;
        }

        if (position == getItemCount() - 1) {
            return 2;
        }

        if (items != null && items.size() != 0) {
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            // Every header field comes from feed, which is non-null whenever type 0 is returned.
            Glide.with(context)
                    .load(feed.author_avatar).apply(GlideOptions.defaultAvatarOptions()).into(vh.avatar);
            vh.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QAPMActionInstrumentation.onClickEventEnter(view, this);
                    UserFragment.start(view.getContext(), feed.author_id, 2);
                    ReportUtils.reportCommEvent("Discover",null, "ContentPage","CreatorImg",null,null,"clkImg",null,
                            null,null,null,null,feed.id,feed.author_id);
                    QAPMActionInstrumentation.onClickEventExit();
                }
            });
            vh.userName.setText(feed.author_name);
            vh.createTime.setText(feed.pub_time);
            vh.description.setText(feed.description);
            vh.commentCount.setText("(" + CountFormatter.format(feed.cmt_cnt) + ")");
            // Hidden first so a feed without categories shows no topic area; chips added below
            // stay in the container until onViewRecycled clears it.
            vh.topics.setVisibility(View.GONE);
            updateFollowViewState(feed.is_follow == 1, vh.followLayout);
            vh.followLayout.setOnClickListener(this);
            if (feed.category_list != null && feed.category_list.size() > 0){
                vh.topics.setVisibility(View.VISIBLE);
                for (int i = 0; i < feed.category_list.size(); i++){
                    // Category ids unknown to TopicManager, and topic views that come back null,
                    // are skipped, so fewer chips than ids can appear.
                    final TopicManager.Topic topic = TopicManager.getInstance().getTopicById(feed.category_list.get(i));
                    if (topic != null) {
                        final View view = AddTopicActivity.createTopicView((Activity)context, topic);
                        if (view != null) {
                            vh.topics.addView(view);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QAPMActionInstrumentation.onClickEventEnter(v, this);
                                    // Launches with the application context rather than the
                                    // adapter's context.
                                    TopicFragment.launch(BaseApplication.getContext(), topic.mId);
                                    QAPMActionInstrumentation.onClickEventExit();
                                }
                            });
                        }
                    }
                }
            }
        } else if (type == 1) {
            // The index is shifted by one only when a feed is set, because the header then occupies position 0.
            WorksPreviewFragment.CommentEntry entry = items.get(feed != null ? position - 1 : position);
            CommentViewHolder vh = (CommentViewHolder) holder;
            vh.time.setText(entry.comment.time);
            vh.content.setText(entry.comment.content);
            vh.userNick.setText(entry.comment.author_name);
            Glide.with(context)
                     .load(entry.comment.avatar_url)
                    .apply(GlideOptions.defaultAvatarOptions())
                    .into(vh.userIcon);
            vh.likeCount.setText("" + entry.comment.like_cnt);
            // The width budget is the screen's short edge minus two fixed dp margins converted to
            // pixels; the content may use all of it, while the nickname gets what remains after
            // the time text's measured width, so nickname and time together stay within the
            // budget.
            int range = (int)(SystemInfo.getScreenShortEdge() - DisplayUtil.dpToPx(BaseApplication.getContext(), 76) - DisplayUtil.dpToPx(BaseApplication.getContext(), 81));
            vh.userNick.setMaxWidth((int)(range - DisplayUtil.getTextWidth(BaseApplication.getContext(), vh.time)));
            vh.content.setMaxWidth(range);
            bindLikeState(vh.likeCount, vh.likeIcon, entry.comment);

            // The entry is attached as a tag to each clickable view so the shared onClick knows
            // which comment was touched without tracking positions.
            vh.root.setTag(R.id.tag_comment_data, entry);
            vh.root.setOnClickListener(this);
            vh.userIcon.setTag(R.id.tag_comment_data, entry);
            vh.userIcon.setOnClickListener(this);
            vh.likeLayout.setTag(R.id.tag_comment_data, entry);
            vh.likeLayout.setOnClickListener(this);
            // The flag lives on the entry, not the view, so the view event goes out once per entry
            // however often the row is rebound.
            if (!entry.reported){
                ReportUtils.reportCommEvent("Discover",null, "ContentPage","comment","viewComment",null,null,feed.id,
                        null,null,entry.comment.id,entry.comment.author_id);
                entry.reported = true;
            }
        }

    }

    protected void bindLikeState(TextView likeCount, ImageView likeIcon, CmtDisplay reply) {
        // INVISIBLE keeps the count's layout space, unlike GONE, when there are no likes.
        if (reply.like_cnt == 0) {
            likeCount.setVisibility(View.INVISIBLE);
        } else {
            likeCount.setVisibility(View.VISIBLE);
        }
        likeCount.setText(CountFormatter.format(reply.like_cnt));
        // Any nonzero is_liked is shown as liked.
        if (reply.is_liked == 0) {
            likeIcon.setImageResource(R.drawable.feeds_no_like);
        } else {
            likeIcon.setImageResource(R.drawable.feeds_opr_liked);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the topic chips from the last header bind so a reused header holder starts with
        // an empty container.
        if (holder instanceof HeaderViewHolder){
            ((HeaderViewHolder) holder).topics.removeAllViews();
        }
    }

    @Override
    public int getItemCount() {
        // The base of 2 is header plus footer and 1 is the footer alone; in the empty case one
        // more slot holds the placeholder. Example: a feed with 5 comments gives 7, and no feed
        // with no comments gives 2.
        int size = feed != null ? 2 : 1;
        return items != null && items.size() > 0 ? size + items.size() : size + 1;
    }

    private void updateFollowViewState(boolean isFollowed, LinearLayout layout) {
        // The follow control is hidden when the feed's author is the signed-in user.
        if (AccountManager.getInstance().getUid().equals(feed.author_id)) {
            layout.setVisibility(View.GONE);
        } else {
            FeedOperationUtils.updateFollowViewByState(isFollowed, layout);
        }
    }

    @Override
    public void onClick(final View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        // Only comment rows carry this tag, so entry is null for the follow button, and that
        // branch uses feed alone.
        final WorksPreviewFragment.CommentEntry entry = (WorksPreviewFragment.CommentEntry) view.getTag(R.id.tag_comment_data);
        switch (view.getId()) {
            case R.id.assess_user_icon:
                UserFragment.start(view.getContext(), entry.comment.author_id, 2);
                break;
            case R.id.assess_like_layout:
                if (!AccountManager.getInstance().ensureLogin()) {
                    break;
                }
                LikeCmtReq likeReq = new LikeCmtReq();
                likeReq.cmt_id = entry.commentId;
                // Counts change locally before the request is sent: liking adds one, unliking
                // subtracts one but never below zero, and is_liked is set to the value being sent.
                // Example: like_cnt 3 and not liked becomes 4 with like 1; a second click returns
                // to 3 with like 0.
                if (entry.comment.is_liked == 0) {
                    entry.comment.like_cnt++;
                } else {
                    entry.comment.like_cnt--;
                    if (entry.comment.like_cnt < 0) {
                        entry.comment.like_cnt = 0;
                    }
                }
                likeReq.like = entry.comment.is_liked == 0 ? 1 : 0;
                entry.comment.is_liked = likeReq.like;

                // view is the like layout here, so the icon and count are found inside it rather
                // than through the holder.
                ImageView likeIcon = view.findViewById(R.id.assess_like_icon);
                TextView likeCount = view.findViewById(R.id.assess_like_count);
                bindLikeState(likeCount, likeIcon, entry.comment);
                // With no listener the response is not handled here, so the count and state
                // already shown stay as they are whatever the server returns.
                WnsRequestSender.getInstance().sendRequestJce(true,
                        false,
                        "cmshowar_srf_proxy.Comment_LikeCmt",
                        likeReq,
                        LikeCmtRsp.class,
                        null);
                // Only liking is reported, not unliking.
                if (likeReq.like == 1){
                    ReportUtils.reportCommEvent("Discover",null, "ContentPage","comment","likeComment",null,null,feed.id,
                            null,null,entry.comment.id,entry.comment.author_id);
                }
                break;
            case R.id.follow_layout:
                FeedOperationUtils.followUser(feed.author_id, (LinearLayout) view, feed, startTime, view.isActivated());
                // is_follow is read after followUser returns, so the report sees whatever state
                // followUser left on the feed.
                if (feed.is_follow == 0){
                    ReportUtils.reportCommEvent("Discover",null, "ContentPage","FollowBtn","clkFollow",null,null,feed.author_id,
                            null,null,feed.id,null);
                }
                break;
            default:
                // Reached by a tap on a comment row's root view; own comments get a delete sheet,
                // anyone else's opens the reply dialog.
                if (entry.comment.author_id.equals(AccountManager.getInstance().getUid())) {
                    // 检查账号是否已登录
                    if (!AccountManager.getInstance().ensureLogin()) {
                        break;
                    }
                    final ActionSheet sheet = ActionSheet.create(context);
                    sheet.addCancelButton(R.string.button_cancel);
                    sheet.addButton(R.string.content_desc_delete);
                    sheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, int position) {
                            // The handler ignores position; the delete result goes to sender, and
                            // this class never removes the entry from items itself.
                            DeleteCmtReq req = new DeleteCmtReq();
                            req.cmt_id = entry.commentId;
                            WnsRequestSender.getInstance().sendRequestJce(true,
                                    false,
                                    "cmshowar_srf_proxy.Comment_DeleteCmt",
                                    req,
                                    null,
                                    sender);
                            sheet.dismiss();
                            ReportUtils.reportCommEvent("Discover",null, "ContentPage",null,null,null,"DelComment",null,
                                    null,null,null,null,null,null);
                        }
                    });
                    sheet.show();
                } else {
                    showReplyDialog(entry.comment);
                }
                break;
        }
        // Every case ends in break, so this exit runs after each matching enter call.
        QAPMActionInstrumentation.onClickEventExit();
    }
}
