/*
 * Posts a comment, optionally as a reply or with a picture, and returns the new comment as a local
 * FeedItem.Comment. Both building the request and handling the reply first fetch the avatar URL
 * for headTplId through AvatarFetcher, so each step continues in a callback. After the server
 * answers, the comment is assembled from the values given here plus the server comment id. User
 * info is then filled in, and only after that does the consumer receive the comment. send wraps
 * the caller's callback to add a log line and an error message for each failure code.
 */
package com.tencent.kapu.feeds.request;

import android.text.TextUtils;

import com.google.protobuf.GeneratedMessageLite;
import com.tencent.common.BaseApplication;
import com.tencent.common.log.Logger;
import com.tencent.kapu.R;
import com.tencent.kapu.feeds.AvatarFetcher;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.follow.FollowCallbacks.Callback;
import com.tencent.kapu.follow.ProtoRequest;
import com.tencent.kapu.function.ValueConsumer;
import com.tencent.kapu.managers.UserInfoManager;
import com.tencent.kapu.view.ToastHelper;
import com.tencent.kit.util.InputMethodUtil;

import proto.feeds.model.CommentContent;
import proto.moments.messages.CreateCommentReq;
import proto.moments.messages.CreateCommentRsp;

public class PublishCommentCommand extends ProtoRequest {
	private final FeedItem.Key feedKey;
	private final String fromUid;
	private final String content;
	private final int headTplId;
	/**
	 * Optional; stays null unless setPicUrl is called, and is sent only when non-empty.
	 */
	private String picUrl;
	private String toUid;
	private String toNick;

	public PublishCommentCommand(FeedItem.Key feedKey, String fromUid, String content, int headTplId) {
		this.feedKey = feedKey;
		this.fromUid = fromUid;
		this.content = content;
		this.headTplId = headTplId;
	}

	/**
	 * A reply target is sent only when both the uid and the nick are non-empty; returns this for
	 * chaining.
	 */
	public PublishCommentCommand setTarget(String toUid, String toNick) {
		this.toUid = toUid;
		this.toNick = toNick;
		return this;
	}

	public PublishCommentCommand setPicUrl(String picUrl) {
		this.picUrl = picUrl;
		return this;
	}

	@Override
	public void send(final Callback callback) {
		super.send(new Callback<FeedItem.Comment>() {
			@Override
			public void onSuccess(FeedItem.Comment payload) {
				callback.onSuccess(payload);
			}

			@Override
			public void onFailure(long code, String msg) {
				// The caller is told first; the message and the log line follow.
				callback.onFailure(code, msg);
				showFailureToast(code, msg);
				Logger.log(LOGTAG, 1, "publish onUIFailed, retCode=", code, ", errMsg=", msg);
			}
		});
	}

	private void showFailureToast(long code, String msg) {
		// Each listed code maps to one message resource; any other code shows nothing and only
		// goes to logError.
		if (code == 100001 || code == 100002) {
			ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_operate_too_fast, 0).showToast();
		} else if (code == 116001) {
			ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_illegal_content, 0).showToast();
		} else if (code == 130002) {
			ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_invalid_content, 0).showToast();
		} else if (code == 100007) {
			ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_exceed_minite_limit, 0).showToast();
		} else if (code == 100008) {
			ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_exceed_hour_limit, 0).showToast();
		} else if (code == 100009) {
			ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_exceed_day_limit, 0).showToast();
		} else if (code == 100010) {
			ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_exceed_freq_limit, 0).showToast();
		} else if (code == 130003) {
			ToastHelper.makeTextResource(BaseApplication.getContext(), 1, R.string.mood_feeds_comment_self_not_allowed, 0).showToast();
		} else {
			InputMethodUtil.logError("publish comment failed! retCode=" + code + ", errMsg=" + msg);
		}
	}

	@Override
	protected void prepareRequest(final ValueConsumer consumer) {
		AvatarFetcher fetcher = new AvatarFetcher();
		// The request reaches consumer only after the avatar lookup answers, so sending waits on
		// it.
		fetcher.fetchAvatarUrl(headTplId, new ValueConsumer<String>() {
			@Override
			public void accept(String headUrl) {
				CommentContent commHead = (CommentContent) CommentContent.newBuilder()
						.setText(content)
						.setHeadUrl(headUrl)
						.setHeadTplId(headTplId)
						.build();
				CreateCommentReq.Builder publishReq = CreateCommentReq.newBuilder()
						.setFeedKey(feedKey.toProto())
						.setContent(commHead);

				// With only one of toUid and toNick set, no target is sent and the comment goes
				// out as a plain comment.
				if (!TextUtils.isEmpty(toUid) && !TextUtils.isEmpty(toNick)) {
					publishReq.setToUid(toUid).setToNick(toNick);
				}

				if (!TextUtils.isEmpty(picUrl)) {
					publishReq.setPicUrl(picUrl);
				}

				// The picture URL is added only when set, so a plain comment carries no pic field.
				consumer.accept(publishReq.build());
			}
		});
	}

	@Override
	protected GeneratedMessageLite newResponse() {
		return defaultRequest();
	}

	@Override
	protected void handleResponse(GeneratedMessageLite response, ValueConsumer callback) {
		onResponse((CreateCommentRsp) response, callback);
	}

	protected void onResponse(final CreateCommentRsp rsp, final ValueConsumer<FeedItem.Comment> consumer) {
		AvatarFetcher fetcher = new AvatarFetcher();
		// A second lookup supplies the avatar for the local comment, separate from the one in
		// prepareRequest.
		fetcher.fetchAvatarUrl(headTplId, new ValueConsumer<String>() {
			@Override
			public void accept(String headUrl) {
				final FeedItem.Comment comment = new FeedItem.Comment();
				// Every field but the id comes from this command rather than from the response.
				comment.mToUid = toUid;
				comment.mContent = content;
				comment.mHeadTplId = headTplId;
				comment.mFromUid = fromUid;
				comment.mHeadUrl = headUrl;
				comment.mId = rsp.getCommentId();
				// Local time in whole seconds, e.g. 12,345 ms becomes 12.
				comment.mTime = System.currentTimeMillis() / 1000;
				// The consumer runs from this callback, after user info for the comment has been
				// filled.
				UserInfoManager.getInstance().fillUsers(comment, new Runnable() {
					@Override
					public void run() {
						if (consumer != null) {
							consumer.accept(comment);
						}
					}
				});
			}
		});
	}

	protected CreateCommentRsp defaultRequest() {
		return (CreateCommentRsp) CreateCommentRsp.newBuilder().build();
	}

	@Override
	public String getCommand() {
		return "cmshowar_moments_op_extend.create_cmt";
	}

	@SuppressWarnings("unused")
	static final String LOGTAG = "PublishCommentCommand";
}
