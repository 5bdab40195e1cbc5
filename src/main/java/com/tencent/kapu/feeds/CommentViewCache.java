/*
 * Lazily creates one CommentComposerModel per comment of a single feed and keeps it, so each reply
 * box keeps its own state.
 */
package com.tencent.kapu.feeds;

import java.util.HashMap;
import java.util.Map;

import com.tencent.kapu.feeds.view.CommentComposerModel;

/**
 * feed上可能有多个评论/回复框，所以需要一个cache管理每一个
 */
public class CommentViewCache {

    private final FeedItem feedItem;
    private Map<FeedItem.Comment, CommentComposerModel> views = new HashMap<>();

    public CommentViewCache(FeedItem feed) {
        feedItem = feed;
    }

    /**
     * Synchronized so concurrent callers get the same model. A null comment is a valid HashMap key
     * and yields a composer with an empty target uid and extra info.
     */
    public synchronized CommentComposerModel getView(FeedItem.Comment comment) {
        if (!views.containsKey(comment)) {
            views.put(comment, new CommentComposerModel()
                    .setTargetUid(comment == null ? "" : comment.mFromUid)
                    .setExtraInfo(comment == null ? "" : comment.mId)
                    .setFeedItem(feedItem));
        }
        return views.get(comment);
    }
}
