/*
 * Shows a feed item's comments in a RecyclerView, one FeedCommentView per row, each set up with
 * the adapter's source, page and feed item. setComments replaces the list, and addComment and
 * removeComment change it in place, each sending the matching RecyclerView notification. Binding a
 * row hands its comment to the holder and reports an exposure at most once per comment id for the
 * life of the adapter.
 */
package com.tencent.kapu.feeds.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.utils.ReportUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentAdapter extends RecyclerView.Adapter{

    /**
     * Can become null through setComments(null), so getItemCount, addComment and removeComment
     * check for null; with a count of 0, bind is never reached.
     */
    private List<FeedItem.Comment> comments = new ArrayList<>();

    private final String source;

    private final String fromPage;

    private final FeedItem feedItem;

    public CommentAdapter(FeedItem item, String fromView, String fromPage) {
        this.source = fromView;
        this.fromPage = fromPage;
        this.feedItem = item;
    }

    /**
     * Stores the caller's list itself, so later addComment and removeComment calls change that
     * same list.
     */
    public void setComments(List<FeedItem.Comment> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public List<FeedItem.Comment> getComments() {
        return this.comments;
    }

    /**
     * Returns the new row's index, which is also the one passed to notifyItemInserted; with 3
     * comments the new one lands at index 3.
     */
    public int addComment(FeedItem.Comment comment) {
        if (this.comments == null) {
            this.comments = new ArrayList<>();
        }
        this.comments.add(comment);
        notifyItemInserted(this.comments.size() - 1);
        return this.comments.size() - 1;
    }

    /**
     * Matches with indexOf, so equals decides which comment goes. Returns -1, and sends no
     * notification, when the list is null or holds no such comment.
     */
    public int removeComment(FeedItem.Comment comment) {
        int pos = this.comments == null ? -1 : this.comments.indexOf(comment);
        if (pos >= 0) {
            this.comments.remove(pos);
            notifyItemRemoved(pos);
        }
        return pos;
    }

    /**
     * Every row gets source, page and feed item before the subclass hook runs, so the hook sees a
     * fully set up view. Rows fill the parent's width and wrap their height.
     */
    public CommentViewHolder createCommentViewHolder(ViewGroup parent, int viewType) {
        FeedCommentView view = new FeedCommentView(parent.getContext());
        view.setSource(source);
        view.setFromPage(fromPage);
        view.setFeedItem(feedItem);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        onCommentViewCreated(view);
        return new CommentViewHolder(view);
    }

    public void bindViewHolder(CommentViewHolder holder, int position) {
        FeedItem.Comment comment = comments.get(position);
        holder.bind(comment);
        reportExpose(comment);
    }

    /**
     * Empty by default; subclasses override it to adjust each newly created row view.
     */
    protected void onCommentViewCreated(FeedCommentView view) {

    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        private FeedCommentView commentView;

        public CommentViewHolder(View v) {
            super(v);
            commentView = (FeedCommentView) v;
        }

        void bind(FeedItem.Comment comment) {
            commentView.setComment(comment);
        }
    }

    /**
     * Comment ids already reported by this adapter. Set.add returns false for a repeat, so
     * rebinding a recycled or scrolled-back row sends nothing new.
     */
    private Set<String> exposedIds = new HashSet<>();

    private void reportExpose(final FeedItem.Comment comment) {
        if (exposedIds.add(comment.mId)) {

            // The report runs as a task on TaskExecutor instead of inside the bind call.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ReportUtils.reportCommEvent("mood", null, "commentdetail",
                            null, null, null, "realExpose", null, null, feedItem.mFeedId, null, null, comment.mId, null);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createCommentViewHolder is the only place holders are made.
        bindViewHolder((CommentViewHolder) holder, position);
    }

}
