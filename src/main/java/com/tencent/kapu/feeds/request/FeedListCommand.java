/*
 * Fetches one page of feeds and turns the reply into a PagingResult of FeedItem. prepareRequest
 * packs the user, the paging token, the page size and the mine-only switch. handleResponse
 * converts the typed reply and passes the result on.
 */
package com.tencent.kapu.feeds.request;

import com.google.protobuf.GeneratedMessageLite;
import com.tencent.kapu.feeds.FeedItem;
import com.tencent.kapu.follow.ProtoRequest;
import com.tencent.kapu.function.ValueConsumer;

import java.util.ArrayList;
import java.util.List;

import proto.feeds.model.FeedItemData;
import proto.moments.messages.QueryFeedListReq;
import proto.moments.messages.QueryFeedListRsp;

public class FeedListCommand extends ProtoRequest {

	private final String uid;
	/**
	 * Sent as the paging token; the reply's own token comes back in PagingResult.roundParam.
	 */
	private final String roundParam;
	private final int pageSize;
	private final boolean onlyMine;

	public FeedListCommand(String uid, String roundParam, int pageSize, boolean onlyMine) {
		this.uid = uid;
		this.roundParam = roundParam;
		this.pageSize = pageSize;
		this.onlyMine = onlyMine;
	}

	@Override
	protected void prepareRequest(ValueConsumer consumer) {
		QueryFeedListReq request = (QueryFeedListReq) QueryFeedListReq.newBuilder()
				.setUid(uid)
				.setRoundParam(roundParam)
				.setFlag(1)
				.setPageSize(pageSize)
				.setOnlyMine(onlyMine ? 1 : 0)
				.build();
		consumer.accept(request);
	}

	@Override
	protected GeneratedMessageLite newResponse() {
		return defaultRequest();
	}

	@Override
	protected void handleResponse(GeneratedMessageLite response, ValueConsumer callback) {
		onResponse((QueryFeedListRsp) response, callback);
	}

	protected QueryFeedListRsp defaultRequest() {
		return (QueryFeedListRsp) QueryFeedListRsp.newBuilder().build();
	}

	protected void onResponse(QueryFeedListRsp resp, ValueConsumer<PagingResult<FeedItem>> consumer) {
		PagingResult<FeedItem> result = new PagingResult<>();
		// Always a non-null list, which stays empty when the reply has no feeds.
		result.itemList = new ArrayList<>();
		List<FeedItemData> feedInfos = resp.getFeedList();
		if (feedInfos != null) {
			for (int i = 0; i < feedInfos.size(); ++i) {
				FeedItem item = new FeedItem(feedInfos.get(i));
				result.itemList.add(item);
			}
		}
		result.roundParam = resp.getRoundParam();
		// over is true only when isOver equals 1.
		result.over = resp.getIsOver() == 1;
		result.total = resp.getTotal();
		consumer.accept(result);
	}

	@Override
	public String getCommand() {
		return "cmshowar_moments_rd.qry_feed_list";
	}
}
