/*
 * Shows a preview of a feed item's comments: up to two comment rows plus a "read all" line
 * carrying the total count. setSource and setFromPage forward their values to both rows, and
 * setComments decides which parts are visible and fills them.
 */
package com.tencent.kapu.feeds.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.kapu.R;
import com.tencent.kapu.feeds.FeedItem;

import java.util.List;

public class FeedCellCommentsView extends LinearLayout {
    private TextView commentCountView;
    private FeedCommentView firstCommentView;
    private FeedCommentView secondCommentView;
    private String source;
    private String fromPage;

    public FeedCellCommentsView(Context context) {
        super(context);

        initViews();
    }

    public FeedCellCommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {

        // Inflating with this view as root attaches the layout's children directly, so the lookups
        // below find the count view and both comment rows.
        LayoutInflater.from(getContext()).inflate(R.layout.feed_cell_comments_layout, this);

        commentCountView = (TextView) findViewById(R.id.feed_cell_comments_counts);
        firstCommentView = (FeedCommentView) findViewById(R.id.feed_cell_comments1);
        // Each preview row is kept to a single line.
        firstCommentView.getContentView().setSingleLine(true);
        secondCommentView = (FeedCommentView) findViewById(R.id.feed_cell_comments2);
        secondCommentView.getContentView().setSingleLine(true);

        setOrientation(VERTICAL);
    }

    public void setSource(String source) {
        this.source = source;
        firstCommentView.setSource(source);
        secondCommentView.setSource(source);
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
        firstCommentView.setFromPage(this.fromPage);
        secondCommentView.setFromPage(this.fromPage);
    }
    /**
     * comments is the previewed list and commentCount the overall total; they are checked
     * separately, so the count line depends only on commentCount.
     */
    public void setComments(List<FeedItem.Comment> comments, long commentCount) {
        // With no comments to preview, the whole block is hidden, even when commentCount is
        // positive.
        if (comments == null || comments.size() == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        // Up to two comments already appear as rows, so the "read all" line appears only beyond
        // that; e.g. commentCount 5 formats the string with "5", while 2 hides it.
        if (commentCount <= 2) {
            commentCountView.setVisibility(GONE);
        } else {
            commentCountView.setVisibility(VISIBLE);
            commentCountView.setText(String.format(getResources()
                    .getString(R.string.mood_feeds_read_all_comments), String.valueOf(commentCount)));
        }

        // The first row is not hidden here; only the second toggles, showing comments.get(1) when
        // the list has at least two entries. Entries past index 1 are not shown.
        firstCommentView.setComment(comments.get(0));
        if (comments.size() > 1) {
            secondCommentView.setVisibility(VISIBLE);
            secondCommentView.setComment(comments.get(1));
        } else {
            secondCommentView.setVisibility(GONE);
        }

    }
}
