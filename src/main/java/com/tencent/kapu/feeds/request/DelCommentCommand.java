/*
 * Deletes one comment of a feed through the ProtoRequest cycle. prepareRequest builds the request
 * from the feed key and comment id, and newResponse supplies an empty response to parse into.
 * handleResponse passes the parsed reply to onResponse, which always reports true. send wraps the
 * caller's callback so that failures are also logged and shown to the user.
 */
package com.tencent.kapu.feeds.request;

import com.google.protobuf.GeneratedMessageLite;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.follow.FollowCallbacks.Callback;
import com.tencent.kapu.follow.ProtoRequest;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.kit.util.InputMethodUtil;

import proto.moments.messages.DelCommentReq;
import proto.moments.messages.DelCommentRsp;

public class DelCommentCommand extends ProtoRequest {
	private final FeedItem.Key feedKey;
	private final String commentId;

	public DelCommentCommand(FeedItem.Key feedKey, String commentId) {
		this.feedKey = feedKey;
		this.commentId = commentId;
	}

	@Override
	public void send(final Callback callback) {
		super.send(new Callback<Boolean>() {
			@Override
			public void onSuccess(Boolean payload) {
				callback.onSuccess(payload);
			}

			@Override
			public void onFailure(long code, String msg) {
				// The caller hears of the failure first; the log line and the message follow.
				callback.onFailure(code, msg);
				Logger.log(LOGTAG, 1, "delComment onUIFailed, retCode=", code, ", errMsg=", msg);
				// Codes 100001 and 100002 show the too-fast message and 130001 the
				// missing-or-deleted message; other codes are only passed to logError.
				if (code == 100001 || code == 100002) {
					ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_operate_too_fast, 0).showToast();
				} else if (code == 130001) {
					ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_not_exist_or_deleted, 0).showToast();
				} else {
					InputMethodUtil.logError("delete comment failed! retCode=" + code + ", errMsg=" + msg);
				}
			}
		});
	}

	@Override
	protected void prepareRequest(ValueConsumer consumer) {
		DelCommentReq req = (DelCommentReq) DelCommentReq.newBuilder()
				.setFeedKey(feedKey.toProto())
				.setCommentId(commentId)
				.build();
		consumer.accept(req);
	}

	@Override
	protected GeneratedMessageLite newResponse() {
		return defaultRequest();
	}

	@Override
	protected void handleResponse(GeneratedMessageLite response, ValueConsumer callback) {
		onResponse((DelCommentRsp) response, callback);
	}

	protected void onResponse(DelCommentRsp resp, ValueConsumer<Boolean> consumer) {
		// No data is read from the response; any reply that reaches here counts as a deletion.
		consumer.accept(true);
	}

	/**
	 * Returns an empty DelCommentRsp, which newResponse uses as the parse target.
	 */
	protected DelCommentRsp defaultRequest() {
		return (DelCommentRsp) DelCommentRsp.newBuilder().build();
	}

	@Override
	public String getCommand() {
		return "cmshowar_moments_op_extend.del_cmt";
	}

	@SuppressWarnings("unused")
	static final String LOGTAG = "DelCommentCommand";
}
