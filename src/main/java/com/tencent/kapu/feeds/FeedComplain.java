/*
 * Builds a report request for a feed or one of its comments and hands it to the complaint flow of
 * ComplainRequester. The caller first picks the target with complainFeed or complainComment, which
 * store a partly filled request builder. createRequest then supplies a TipoffRequest. When its
 * sendRequest runs, it adds the reason, uid and detail, sends the report and passes the outcome
 * code to a ResultReceiver.
 */
package com.tencent.kapu.feeds;

import android.os.ResultReceiver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.kapu.complain.ComplainRequester;
import com.tencent.kapu.complain.IComplainRequest;
import com.tencent.wns.WnsRequestListener;
import com.tencent.wns.WnsRequestListener.RequestFlags;

import proto.moments.messages.TipoffComment;
import proto.moments.messages.TipoffFeed;
import proto.moments.messages.TipoffReq;
import proto.moments.messages.TipoffRsp;

public class FeedComplain extends ComplainRequester {
	public FeedComplain(FragmentActivity activity) {
		super(activity);
	}

	public FeedComplain(Fragment fragment) {
		super(fragment);
	}

	/**
	 * Type 1 marks a feed report, with the feed text sent as content; returns this for chaining.
	 */
	public FeedComplain complainFeed(FeedItem feed) {
		TipoffFeed feedKey = (TipoffFeed) TipoffFeed.newBuilder().setFeedKey(feed.createFeedKey()).build();
		tipoffBuilder = TipoffReq.newBuilder().setType(1).setContent(feed.mContentText).setFeed(feedKey);
		addResUrls(feed);
		return this;
	}

	/**
	 * Type 2 marks a comment report, identified by the feed key plus the comment id; media URLs
	 * still come from the feed.
	 */
	public FeedComplain complainComment(FeedItem feed, FeedItem.Comment comment) {
		TipoffComment cmtKey = (TipoffComment) TipoffComment.newBuilder().setFeedKey(feed.createFeedKey()).setCommentId(comment.mId).build();
		tipoffBuilder = TipoffReq.newBuilder().setType(2).setContent(comment.mContent).setComment(cmtKey);
		addResUrls(feed);
		return this;
	}

	private void addResUrls(FeedItem feed) {
		// Content type 3 sends every resource URL as an image and type 4 as a video; any other
		// type adds none.
		if (feed.mContentType == 3) {
			for (int i = 0; i < feed.mFeedResList.size(); ++i) {
				tipoffBuilder.addImageUrl(feed.mFeedResList.get(i).url);
			}
		} else if (feed.mContentType == 4) {
			for (int i = 0; i < feed.mFeedResList.size(); ++i) {
				tipoffBuilder.addVideoUrl(feed.mFeedResList.get(i).url);
			}
		}
	}

	/**
	 * Shared by every TipoffRequest. complainFeed or complainComment must run before sendRequest,
	 * and a later call replaces the target.
	 */
	private TipoffReq.Builder tipoffBuilder;

	@Override
	protected final IComplainRequest.Stub createRequest() {
		return new TipoffRequest();
	}

	private class TipoffRequest extends IComplainRequest.Stub {
		private ResultReceiver receiver;

		@Override
		public void sendRequest(int reason, String detail, ResultReceiver receiver) {
			// Each TipoffRequest sends once; a second call throws before it touches the builder.
			if (this.receiver != null) {
				throw new IllegalStateException("request() must be called only once!");
			}
			this.receiver = receiver;
			tipoffBuilder.setReason(reason);
			tipoffBuilder.setUid(getUid());
			tipoffBuilder.setDetail(detail);
			com.tencent.wns.WnsRequestSender.getInstance().sendRequest(
					"cmshowar_moments_op_extend.tipoff"
					, tipoffBuilder.build()
					, TipoffRsp.newBuilder().build()
					, new WnsRequestListener<TipoffRsp>() {
						@Override
						public void notifyResult(RequestFlags flags, int reqId, Object cookie, TipoffRsp resp) {
							// Result code 0 means success, and the response body is not read.
							TipoffRequest.this.receiver.send(0, null);
						}

						@Override
						public void notifyEvent(RequestFlags flags, int reqId, long err, String echo, Object cookie) {
							// The error code is narrowed to int for the receiver.
							TipoffRequest.this.receiver.send((int)err, null);
						}

						@Override
						public int getStatus() {
							return 0;
						}
					}
			);
		}
	}
}
