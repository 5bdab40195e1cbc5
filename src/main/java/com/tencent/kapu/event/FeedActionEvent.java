/*
 * Value object for a feed action posted on EventBus. The short constructor sets the action, feed,
 * user and time. The longer ones also set a count, plus either the comment object or only its id.
 */
package com.tencent.kapu.event;

import com.tencent.kapu.ssomodel.assess.CmtDisplay;

/**
 * An action on a works feed, posted on EventBus: 1/2 like and unlike, 3/4 collect and uncollect,
 * 5/6/7 comment added, deleted or changed, 8 published, 9 deleted, 10/11 follow and unfollow of
 * uid, 12/13 like and unlike of a mood. createTime is the creation time of the screen that posted
 * it, so that screen can skip its own events.
 */
public class FeedActionEvent {
    public int action;
    public String feedId;
    public String uid;
    public long createTime;
    /**
     * Stays 0 under the four-argument constructor; comment and commentId stay null unless a
     * constructor sets them, and at most one of them is set.
     */
    public int count;
    public CmtDisplay comment;
    public String commentId;

    public FeedActionEvent(int action, String feedId, String uid, long createTime) {
        this.action = action;
        this.feedId = feedId;
        this.uid = uid;
        this.createTime = createTime;
    }

    public FeedActionEvent(int action, String feedId, String uid, long createTime, int count, CmtDisplay comment) {
        this(action, feedId, uid, createTime);
        this.count = count;
        this.comment = comment;
    }

    public FeedActionEvent(int action, String feedId, String uid, long createTime, int count, String commentId) {
        this(action, feedId, uid, createTime);
        this.count = count;
        this.commentId = commentId;
    }
}
