/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_moments_op_extend, praise (add_zan,
 * cancel_zan), comments (create_cmt, del_cmt) and tip-offs (tipoff, kept in table
 * "moments_tipoffs"). A user praises a feed once; a comment is deleted by its writer or by the
 * feed's author. Those of a work ("2|<id>") go to the works' own (CmshowarSrfProxyHandler).
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import proto.feeds.model.CommentData;
import proto.feeds.model.CommentList;
import org.json.JSONObject;

import proto.feeds.model.FeedItemData;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedPublishResult;
import proto.feeds.model.PraiseData;
import proto.feeds.model.PraiseInfo;
import proto.moments.feeds.AddZanRequest;
import proto.moments.feeds.AddZanResponse;
import proto.moments.feeds.CancelZanRequest;
import proto.moments.feeds.CancelZanResponse;
import proto.moments.messages.CreateCommentReq;
import proto.moments.messages.CreateCommentRsp;
import proto.moments.messages.DelCommentReq;
import proto.moments.messages.DelCommentRsp;
import proto.moments.messages.TipoffReq;
import proto.moments.messages.TipoffRsp;

public class CmshowarMomentsOpExtendHandler implements CommandHandler {

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        synchronized (MomentsData.class) {
            switch (call.method) {
                case "add_zan": {
                    AddZanRequest req = AddZanRequest.parseFrom(call.body);
                    if (MomentsData.isWork(req.getFeedKey())) {
                        CmshowarSrfProxyHandler.praise(call, req.getFeedKey().getFeedId().substring(2), req.getExtra(), true);
                        return AddZanResponse.getDefaultInstance().toByteArray();
                    }
                    FeedItemData feed = MomentsData.feed(call, req.getFeedKey());
                    PraiseInfo.Builder praise = withoutPraiseOf(feed.getPraiseInfo(), call.uid);
                    praise.addPraise(0, PraiseData.newBuilder().setUid(call.uid)
                            .setTime(System.currentTimeMillis() / 1000).setPraiseType(req.getExtra()));
                    MomentsData.put(call, feed.toBuilder().setPraiseInfo(praise.setTotalCount(praise.getPraiseCount())).build());
                    return AddZanResponse.getDefaultInstance().toByteArray();
                }
                case "cancel_zan": {
                    FeedPublishResult key = CancelZanRequest.parseFrom(call.body).getFeedKey();
                    if (MomentsData.isWork(key)) {
                        CmshowarSrfProxyHandler.praise(call, key.getFeedId().substring(2), 0, false);
                        return CancelZanResponse.getDefaultInstance().toByteArray();
                    }
                    FeedItemData feed = MomentsData.feed(call, key);
                    PraiseInfo.Builder praise = withoutPraiseOf(feed.getPraiseInfo(), call.uid);
                    MomentsData.put(call, feed.toBuilder().setPraiseInfo(praise.setTotalCount(praise.getPraiseCount())).build());
                    return CancelZanResponse.getDefaultInstance().toByteArray();
                }
                case "create_cmt":
                    return createComment(call, CreateCommentReq.parseFrom(call.body));
                case "del_cmt":
                    return deleteComment(call, DelCommentReq.parseFrom(call.body));
                case "tipoff": {
                    TipoffReq req = TipoffReq.parseFrom(call.body);
                    call.store.table("moments_tipoffs").put(String.valueOf(call.store.nextId("moments_tipoff")), req);
                    return TipoffRsp.getDefaultInstance().toByteArray();
                }
                default:
                    throw new BackendException(404, "no method " + call.cmd);
            }
        }
    }

    private static PraiseInfo.Builder withoutPraiseOf(PraiseInfo info, String uid) {
        PraiseInfo.Builder builder = info.toBuilder().clearPraise();
        for (PraiseData data : info.getPraiseList()) {
            if (!uid.equals(data.getUid())) {
                builder.addPraise(data);
            }
        }
        return builder;
    }

    private byte[] createComment(BackendCall call, CreateCommentReq req) throws Exception {
        if (req.getContent().getText().trim().isEmpty() && req.getPicUrl().isEmpty()) {
            throw new BackendException(130002, "invalid content");
        }
        if (MomentsData.isWork(req.getFeedKey())) {
            return CreateCommentRsp.newBuilder().setCommentId(CmshowarSrfProxyHandler.comment(call,
                    req.getFeedKey().getFeedId().substring(2), req.getContent().getText(), req.getToUid())).build().toByteArray();
        }
        FeedItemData feed = MomentsData.feed(call, req.getFeedKey());
        String id = "cmt_" + call.store.nextId("moments_comment");
        CommentData comment = CommentData.newBuilder().setId(id).setFromUid(call.uid).setToUid(req.getToUid())
                .setTime(System.currentTimeMillis() / 1000).setContent(req.getContent()).build();
        CommentList.Builder list = feed.getCommentList().toBuilder().addComment(comment);
        MomentsData.put(call, feed.toBuilder().setCommentList(list.setTotalCount(list.getCommentCount())).build());
        notifyComment(call, feed, comment);
        return CreateCommentRsp.newBuilder().setCommentId(id).build().toByteArray();
    }

    /** Tells the mood's author (480), and the one replied to (481), of the comment. */
    private static void notifyComment(BackendCall call, FeedItemData feed, CommentData comment) throws Exception {
        FeedPost post = feed.getPost();
        String text = post.getTemplatePost().getText() + post.getBackgroundPost().getText()
                + post.getMultiResPost().getText() + post.getSingleResPost().getText();
        String ext = new JSONObject()
                .put("feed_key", new JSONObject().put("feed_id", feed.getFeedKey().getFeedId())
                        .put("uid", feed.getFeedKey().getUid()).put("ctime", String.valueOf(feed.getFeedKey().getCtime())))
                .put("cmt", new JSONObject().put("txt", comment.getContent().getText()).put("ts", String.valueOf(comment.getTime())))
                .put("fcont", new JSONObject().put("bg", post.getBackgroundPost().getBackground()).put("txt", text)
                        .put("type", post.getContentType()).put("tpl", post.getTemplatePost().getStyleId()))
                .toString();
        CmshowarMessagePlatHandler.notify(call.store, feed.getFeedKey().getUid(), call.uid, 480, null, ext);
        if (!comment.getToUid().equals(feed.getFeedKey().getUid())) {
            CmshowarMessagePlatHandler.notify(call.store, comment.getToUid(), call.uid, 481, null, ext);
        }
    }

    private byte[] deleteComment(BackendCall call, DelCommentReq req) throws BackendException {
        if (MomentsData.isWork(req.getFeedKey())) {
            CmshowarSrfProxyHandler.deleteComment(call, req.getCommentId());
            return DelCommentRsp.getDefaultInstance().toByteArray();
        }
        FeedItemData feed = MomentsData.feed(call, req.getFeedKey());
        CommentList.Builder list = feed.getCommentList().toBuilder().clearComment();
        boolean found = false;
        for (CommentData comment : feed.getCommentList().getCommentList()) {
            if (comment.getId().equals(req.getCommentId())) {
                if (!call.uid.equals(comment.getFromUid()) && !call.uid.equals(feed.getFeedKey().getUid())) {
                    throw new BackendException(403, "not allowed");
                }
                found = true;
            } else {
                list.addComment(comment);
            }
        }
        if (!found) {
            throw new BackendException(130001, "comment not exist or deleted");
        }
        MomentsData.put(call, feed.toBuilder().setCommentList(list.setTotalCount(list.getCommentCount())).build());
        return DelCommentRsp.getDefaultInstance().toByteArray();
    }
}
