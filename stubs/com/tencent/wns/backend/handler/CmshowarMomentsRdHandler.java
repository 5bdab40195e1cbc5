/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_moments_rd, the reads of the mood feeds
 * (lists, one feed, comments, topic feeds and heat, the new-feed check). Pages are offsets into
 * the newest-first list, passed as round_param, cursor or page_token.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import proto.feeds.model.CommentData;
import proto.feeds.model.FeedItemData;
import proto.moments.feeds.HasNewFeedRequest;
import proto.moments.feeds.HasNewFeedResponse;
import proto.moments.feeds.QueryFeedRequest;
import proto.moments.feeds.QueryFeedResponse;
import proto.moments.messages.QueryCommentListReq;
import proto.moments.messages.QueryCommentListRsp;
import proto.moments.messages.QueryFeedListReq;
import proto.moments.messages.QueryFeedListRsp;
import proto.moments.messages.QueryTopicHotReq;
import proto.moments.messages.QueryTopicHotRsp;
import proto.moments.messages.TopicHot;
import proto.moments.topic.FeedsRequest;
import proto.moments.topic.FeedsResponse;

public class CmshowarMomentsRdHandler implements CommandHandler {
    private static final String SEEN = "moments_seen";

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        switch (call.method) {
            case "qry_feed_list":
                return feedList(call, QueryFeedListReq.parseFrom(call.body));
            case "qry_feed":
                return QueryFeedResponse.newBuilder()
                        .addFeeds(MomentsData.feed(call, QueryFeedRequest.parseFrom(call.body).getFeedKey()))
                        .build().toByteArray();
            case "has_new_feed":
                return hasNew(call, HasNewFeedRequest.parseFrom(call.body));
            case "qry_cmt_list":
                return comments(call, QueryCommentListReq.parseFrom(call.body));
            case "qry_topic_feeds":
                return topicFeeds(call, FeedsRequest.parseFrom(call.body));
            case "qry_topic_hot":
                return topicHot(call, QueryTopicHotReq.parseFrom(call.body));
            default:
                throw new BackendException(404, "no method " + call.cmd);
        }
    }

    /** uid "" lists everyone's feeds (the Dynamic tab), any other uid that user's own. */
    private byte[] feedList(BackendCall call, QueryFeedListReq req) {
        List<FeedItemData> feeds = new ArrayList<>();
        for (FeedItemData feed : MomentsData.all(call)) {
            if (req.getUid().isEmpty() || req.getUid().equals(feed.getFeedKey().getUid())) {
                feeds.add(feed);
            }
        }
        int from = MomentsData.parseInt(req.getRoundParam());
        int size = req.getPageSize() > 0 ? req.getPageSize() : 10;
        int to = Math.min(feeds.size(), from + size);
        if (from == 0 && req.getUid().isEmpty() && !feeds.isEmpty()) {
            call.store.table(SEEN).put(call.uid, feeds.get(0).getFeedKey().getCtime());
        }
        QueryFeedListRsp.Builder rsp = QueryFeedListRsp.newBuilder().setTotal(feeds.size())
                .setRoundParam(String.valueOf(to)).setIsOver(to >= feeds.size() ? 1 : 0);
        for (int i = from; i < to; i++) {
            rsp.addFeed(feeds.get(i));
        }
        return rsp.build().toByteArray();
    }

    /** New are others' feeds newer than the newest that the caller's last first page showed. */
    private byte[] hasNew(BackendCall call, HasNewFeedRequest req) {
        Object seen = call.store.table(SEEN).get(call.uid);
        long since = seen == null ? 0 : (Long) seen;
        boolean hasNew = false;
        for (FeedItemData feed : MomentsData.all(call)) {
            if (feed.getFeedKey().getCtime() > since && !call.uid.equals(feed.getFeedKey().getUid())) {
                hasNew = true;
                break;
            }
        }
        return HasNewFeedResponse.newBuilder().setHasNew(hasNew ? 1 : 0).build().toByteArray();
    }

    private byte[] comments(BackendCall call, QueryCommentListReq req) throws BackendException {
        List<CommentData> all = MomentsData.feed(call, req.getFeedKey()).getCommentList().getCommentList();
        int from = MomentsData.parseInt(req.getCursor());
        int to = Math.min(all.size(), from + 20);
        QueryCommentListRsp.Builder rsp = QueryCommentListRsp.newBuilder().setTotal(all.size())
                .setCursor(String.valueOf(to)).setHasMore(to < all.size() ? 1 : 0);
        for (int i = from; i < to; i++) {
            rsp.addComment(all.get(i));
        }
        return rsp.build().toByteArray();
    }

    /** Type 1 lists a topic's feeds newest first; any other type puts the most praised first. */
    private byte[] topicFeeds(BackendCall call, FeedsRequest req) {
        List<FeedItemData> feeds = new ArrayList<>();
        for (FeedItemData feed : MomentsData.all(call)) {
            if (feed.getPost().getTopicList().contains(req.getTopicId())) {
                feeds.add(feed);
            }
        }
        if (req.getTopicType() != 1) {
            Collections.sort(feeds, new Comparator<FeedItemData>() {
                @Override
                public int compare(FeedItemData a, FeedItemData b) {
                    return Long.compare(b.getPraiseInfo().getTotalCount(), a.getPraiseInfo().getTotalCount());
                }
            });
        }
        int from = MomentsData.parseInt(req.getPageToken());
        int to = Math.min(feeds.size(), from + (req.getCount() > 0 ? req.getCount() : 10));
        FeedsResponse.Builder rsp = FeedsResponse.newBuilder().setPageToken(String.valueOf(to))
                .setIsEnd(to >= feeds.size() ? 1 : 0);
        for (int i = from; i < to; i++) {
            rsp.addFeeds(feeds.get(i));
        }
        return rsp.build().toByteArray();
    }

    /** A topic's heat is the number of its feeds' praises and comments, one for each feed too. */
    private byte[] topicHot(BackendCall call, QueryTopicHotReq req) {
        QueryTopicHotRsp.Builder rsp = QueryTopicHotRsp.newBuilder();
        for (int topic : req.getTopicIdList()) {
            long hot = 0;
            for (Object o : MomentsData.feeds(call).values()) {
                FeedItemData feed = (FeedItemData) o;
                if (feed.getPost().getTopicList().contains(topic)) {
                    hot += 1 + feed.getPraiseInfo().getTotalCount() + feed.getCommentList().getTotalCount();
                }
            }
            rsp.addHot(TopicHot.newBuilder().setTopicId(topic).setHotValue((int) hot));
        }
        return rsp.build().toByteArray();
    }
}
