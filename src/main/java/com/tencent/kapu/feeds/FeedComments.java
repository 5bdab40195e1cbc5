/*
 * Keeps a paged, locally accumulated list of comments for one feed, together with a running total.
 * queryComments sends the stored cursor to the comment-list service. Each reply overwrites the
 * total, the more-flag and the cursor, appends the new comments, fills in user info for them and
 * then reports the whole list. addComment and removeComment change the same list and count between
 * queries, so the count stays local only until the next reply replaces it with the server total.
 */
package com.tencent.kapu.feeds;

import android.text.TextUtils;

import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.kit.util.InputMethodUtil;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestListener.RequestFlags;

import java.util.ArrayList;
import java.util.List;

import proto.feeds.model.FeedPublishResult;
import proto.moments.messages.QueryCommentListReq;
import proto.moments.messages.QueryCommentListRsp;

public class FeedComments {
	private final FeedPublishResult feedKey;
	private boolean hasMore;
	/**
	 * An empty cursor marks the first page, and queryComments reports such a request to its
	 * callback as forced.
	 */
	private String cursor = "";
	/**
	 * Grows across pages and local edits; replies append to it and nothing here clears it.
	 */
	private List<FeedItem.Comment> comments = new ArrayList();
	private long count;

	public FeedComments(FeedItem feed) {
		this.feedKey = feed.createFeedKey();
	}

	/**
	 * Appends at the end and returns the new index, e.g. 3 when three comments were already held.
	 */
	public int addComment(FeedItem.Comment comment) {
		comments.add(comment);
		count++;
		return comments.size() - 1;
	}

	public int removeComment(FeedItem.Comment comment) {
		// Matched with equals; when the comment is absent the index is -1 and neither the list nor
		// the count changes.
		int index = comments.indexOf(comment);
		if (index >= 0) {
			comments.remove(index);
			count--;
		}
		return index;
	}

	public long getCount() {
		return count;
	}

	public interface QueryCallback {
		boolean onResult(boolean success, boolean force, List<FeedItem.Comment> comments, long count, boolean hasMore);
	}

	public void queryComments(final int type, final FeedComments.QueryCallback callback) {
		try {
			// Captured before sending, so the flag reflects the cursor this request used, not the
			// one the reply stores.
			final boolean force = TextUtils.isEmpty(cursor);
			QueryCommentListReq request = null;
			request = (QueryCommentListReq) request.newBuilder().setFeedKey(feedKey).setCursor(cursor).setType(type).setFlag(1).build();
			com.tencent.wns.WnsRequestSender.getInstance().sendRequest(
					"cmshowar_moments_rd.qry_cmt_list"
					, request
					, ((QueryCommentListRsp) null).newBuilder().build()
					, new WnsRequestListener<QueryCommentListRsp>() {
						@Override
						public void notifyResult(RequestFlags flags, int seq, Object cookie, QueryCommentListRsp newest) {
							// Server values overwrite the local ones, replacing any changes made
							// by addComment or removeComment.
							count = newest.getTotal();
							// hasMore is true only for the value 1.
							hasMore = newest.getHasMore() == 1;
							cursor = newest.getCursor();
							if (newest.getCommentCount() > 0) {
								for (int i = 0; i < newest.getCommentCount(); ++i) {
									comments.add(new FeedItem.Comment(newest.getComment(i)));
								}
							}
							// The callback is given a copy, so later pages never change a list the
							// caller already holds. With no comment to fill it is called at once.
							Runnable done = new Runnable() {
								@Override
								public void run() {
									if (callback != null) {
										callback.onResult(true, force, new ArrayList<>(comments), count, hasMore);
									}
								}
							};
							if (!UserInfoManager.getInstance().fillUsersList(comments, done)) {
								done.run();
							}
						}

						@Override
						public void notifyEvent(RequestFlags flags, int seq, long err, String echo, Object cookie) {
							Logger.log(LOGTAG, 1, "queryComments onUIFailed, retCode=", err, ", errMsg=", echo);
							// the error is shown only when no callback took care of it
							boolean unhandled = callback == null || !callback.onResult(false, force, new ArrayList<>(comments), count, hasMore);
							if (unhandled) {
								// Code 130001 shows the feed-missing-or-deleted message; any other
								// code only goes to logError.
								if (err == 130001) {
									ToastHelper
											.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_not_exist_or_deleted, 0)
											.showToast();
								} else {
									InputMethodUtil.logError("query comment failed! retCode=" + err + ", errMsg=" + echo);
								}
							}
						}

						@Override
						public int getStatus() {
							return 0;
						}
					}
			);
		} catch (Exception e) {
			// A failure while building or sending is only logged, and the callback is not called.
			Logger.log(LOGTAG, 1, "queryComments failed!", e);
		}
	}

	@SuppressWarnings("unused")
	static final String LOGTAG = "MoodCommentsManager";
}
