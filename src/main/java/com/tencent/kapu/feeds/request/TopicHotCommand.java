/*
 * Queries hot values for the given topic ids and delivers them as a SparseArray from topic id to
 * hot value. prepareRequest adds each id in order, and onResponse converts the reply.
 */
package com.tencent.kapu.feeds.request;

import android.util.SparseArray;

import com.google.protobuf.GeneratedMessageLite;
import com.tencent.kapu.follow.ProtoRequest;
import com.tencent.kapu.function.ValueConsumer;

import proto.moments.messages.QueryTopicHotReq;
import proto.moments.messages.QueryTopicHotRsp;
import proto.moments.messages.TopicHot;

public class TopicHotCommand extends ProtoRequest {

	private final int[] topicIds;

	public TopicHotCommand(int... topicIds) {
		this.topicIds = topicIds;
	}

	@Override
	protected void prepareRequest(ValueConsumer consumer) {
		QueryTopicHotReq.Builder builder = QueryTopicHotReq.newBuilder();
		// Passing no ids yields a request with an empty id list.
		for (int i = 0; i < topicIds.length; ++i) {
			builder.addTopicId(topicIds[i]);
		}
		consumer.accept(builder.build());
	}

	@Override
	protected GeneratedMessageLite newResponse() {
		return defaultRequest();
	}

	@Override
	protected void handleResponse(GeneratedMessageLite response, ValueConsumer callback) {
		onResponse((QueryTopicHotRsp) response, callback);
	}

	protected void onResponse(QueryTopicHotRsp rsp, ValueConsumer<SparseArray<Integer>> consumer) {
		SparseArray<Integer> counts = new SparseArray<>();
		// An absent reply gives an empty array rather than null.
		if (rsp != null && rsp.getHotList() != null) {
			for (int i = 0; i < rsp.getHotCount(); ++i) {
				TopicHot hot = rsp.getHot(i);
				// A topic id repeated in the reply keeps its last value, since put replaces the
				// earlier one.
				counts.put(hot.getTopicId(), hot.getHotValue());
			}
		}
		consumer.accept(counts);
	}

	protected QueryTopicHotRsp defaultRequest() {
		return (QueryTopicHotRsp) QueryTopicHotRsp.newBuilder().build();
	}

	@Override
	public String getCommand() {
		return "cmshowar_moments_rd.qry_topic_hot";
	}
}
