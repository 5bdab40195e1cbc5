/*
 * Groups a list position with a feed and one of its comments; all three are set by the
 * constructor.
 */
package com.tencent.kapu.event;

import com.tencent.kapu.feeds.FeedItem;

public class CommentTarget {
    public FeedItem.Comment comment;

    public FeedItem feed;

    public int position;

    public CommentTarget(int position, FeedItem feed, FeedItem.Comment comment) {
        this.position = position;
        this.feed = feed;
        this.comment = comment;
    }

}
