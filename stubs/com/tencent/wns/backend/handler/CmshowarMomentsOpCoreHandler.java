/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_moments_op_core, publishing (create) and
 * deleting (del) a mood feed. Only its author deletes a feed; a work's "2|<id>" deletes the work.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import proto.feeds.model.FeedItemData;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedPublishResult;
import proto.moments.core.CreateRequest;
import proto.moments.core.CreateResponse;
import proto.moments.feeds.DelFeedRequest;
import proto.moments.feeds.DelFeedResponse;

public class CmshowarMomentsOpCoreHandler implements CommandHandler {

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        switch (call.method) {
            case "create":
                return create(call, CreateRequest.parseFrom(call.body));
            case "del":
                FeedItemData feed = MomentsData.feed(call, DelFeedRequest.parseFrom(call.body).getFeedKey());
                if (!call.uid.equals(feed.getFeedKey().getUid())) {
                    throw new BackendException(403, "not the author");
                }
                if (MomentsData.isWork(feed.getFeedKey())) {
                    CmshowarSrfProxyHandler.delete(call, feed.getFeedKey().getFeedId().substring(2));
                }
                MomentsData.feeds(call).remove(feed.getFeedKey().getFeedId());
                return DelFeedResponse.getDefaultInstance().toByteArray();
            default:
                throw new BackendException(404, "no method " + call.cmd);
        }
    }

    private byte[] create(BackendCall call, CreateRequest req) throws BackendException {
        FeedPost post = req.getPost();
        if (post.getContentType() < 1 || post.getContentType() > 4) {
            throw new BackendException(130002, "invalid content");
        }
        long id = call.store.nextId("moments_feed");
        FeedPublishResult key = FeedPublishResult.newBuilder().setFeedId("feed_" + id)
                .setCtime(System.currentTimeMillis() / 1000).setUid(call.uid).setMessage("published").build();
        MomentsData.put(call, FeedItemData.newBuilder().setFeedKey(key).setPost(post)
                .setFeedType(req.getPublishToSquare()).build());
        return CreateResponse.newBuilder().setResult(key).setShareId("share_" + id).build().toByteArray();
    }
}
