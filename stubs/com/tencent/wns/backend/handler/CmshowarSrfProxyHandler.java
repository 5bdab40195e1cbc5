/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_srf_proxy, the works feeds, in JCE.
 * Works (FeedDisplay) are kept in table "works_feeds" by id, their comments (CmtDisplay, oldest
 * first) in "works_comments" by feed id; likes, collects and comment likes are sets of
 * "<uid>|<id>" in "works_likes", "works_collects" and "works_cmt_likes". What a work shows to a
 * viewer (is_liked, is_collect, is_follow) is filled in per request. Lists are newest first and
 * paged by index. The moods' commands ask a work as "2|<id>" (asMood and the methods after it).
 */
package com.tencent.wns.backend.handler;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.kapu.ssomodel.assess.CmtDisplay;
import com.tencent.kapu.ssomodel.assess.CmtPreview;
import com.tencent.kapu.ssomodel.assess.DeleteCmtReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListReq;
import com.tencent.kapu.ssomodel.assess.GetFeedCmtListRsp;
import com.tencent.kapu.ssomodel.assess.LikeCmtReq;
import com.tencent.kapu.ssomodel.assess.LikeCmtRsp;
import com.tencent.kapu.ssomodel.assess.PublishCmtReq;
import com.tencent.kapu.ssomodel.assess.PublishCmtRsp;
import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.kapu.ssomodel.create.PublishFeedReq;
import com.tencent.kapu.ssomodel.create.PublishFeedRsp;
import com.tencent.kapu.ssomodel.feeds.BatchGetTopicInfoReq;
import com.tencent.kapu.ssomodel.feeds.BatchGetTopicInfoRsp;
import com.tencent.kapu.ssomodel.feeds.DeleteFeedReq;
import com.tencent.kapu.ssomodel.feeds.GetFeedDisplayReq;
import com.tencent.kapu.ssomodel.feeds.GetFeedDisplayRsp;
import com.tencent.kapu.ssomodel.feeds.GetHomeFeedListReq;
import com.tencent.kapu.ssomodel.feeds.GetHomeFeedListRsp;
import com.tencent.kapu.ssomodel.feeds.GetPersonalFeedsReq;
import com.tencent.kapu.ssomodel.feeds.GetPersonalFeedsRsp;
import com.tencent.kapu.ssomodel.feeds.GetTopicRankV2Req;
import com.tencent.kapu.ssomodel.feeds.GetTopicRankV2Rsp;
import com.tencent.kapu.ssomodel.feeds.InteractWithFeedReq;
import com.tencent.kapu.ssomodel.feeds.InteractWithFeedRsp;
import com.tencent.kapu.ssomodel.feeds.TipOffReq;
import com.tencent.kapu.ssomodel.feeds.TopicInfo;
import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import com.google.protobuf.ByteString;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import pb.message.feed.FeedMsgProto.MessageData;
import pb.message.feed.FeedMsgProto.MessageKey;
import pb.message.feed.FeedMsgProto.ResourceData;
import proto.feeds.model.CommentContent;
import proto.feeds.model.CommentData;
import proto.feeds.model.CommentList;
import proto.feeds.model.FeedContent;
import proto.feeds.model.FeedContent2;
import proto.feeds.model.FeedContentItem;
import proto.feeds.model.FeedItemData;
import proto.feeds.model.FeedPost;
import proto.feeds.model.FeedPublishResult;
import proto.feeds.model.PraiseData;
import proto.feeds.model.PraiseInfo;

public class CmshowarSrfProxyHandler implements CommandHandler {
    private static final String FEEDS = "works_feeds";
    private static final String COMMENTS = "works_comments";
    private static final String LIKES = "works_likes";
    private static final String COLLECTS = "works_collects";
    private static final String CMT_LIKES = "works_cmt_likes";
    private static final String CMT_TIMES = "works_cmt_times";
    private static final int RECOMMENDED = 8;

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        synchronized (CmshowarSrfProxyHandler.class) {
            switch (call.method) {
                case "HomePage_GetHomeFeedList":
                    return homeFeeds(call, read(call, new GetHomeFeedListReq()));
                case "HomePage_GetPersonalFeeds":
                    return personalFeeds(call, read(call, new GetPersonalFeedsReq()));
                case "FeedOperation_GetFeedDisplay":
                    return feedDisplay(call, read(call, new GetFeedDisplayReq()));
                case "FeedOperation_PublishFeed":
                    return publish(call, read(call, new PublishFeedReq()));
                case "FeedOperation_InteractWithFeed":
                    return interact(call, read(call, new InteractWithFeedReq()));
                case "FeedOperation_DeleteFeed":
                    delete(call, read(call, new DeleteFeedReq()).feed_id);
                    return new byte[0];
                case "FeedOperation_TipOffFeed":
                    call.store.table("works_tipoffs").put(String.valueOf(call.store.nextId("works_tipoff")), read(call, new TipOffReq()));
                    return new byte[0];
                case "HomePage_BatchGetTopicInfo":
                    return topicInfo(call, read(call, new BatchGetTopicInfoReq()));
                case "HomePage_GetTopicRankV2":
                    return topicRank(call, read(call, new GetTopicRankV2Req()));
                case "Comment_GetFeedCmtList":
                    return comments(call, read(call, new GetFeedCmtListReq()));
                case "Comment_PublishCmt": {
                    PublishCmtRsp rsp = new PublishCmtRsp();
                    rsp.cmt_id = publishComment(call, read(call, new PublishCmtReq()));
                    return rsp.toByteArray("utf-8");
                }
                case "Comment_DeleteCmt":
                    deleteComment(call, read(call, new DeleteCmtReq()).cmt_id);
                    return new byte[0];
                case "Comment_LikeCmt": {
                    LikeCmtReq req = read(call, new LikeCmtReq());
                    toggle(call, CMT_LIKES, req.cmt_id, req.like == 1);
                    return new LikeCmtRsp().toByteArray("utf-8");
                }
                default:
                    throw new BackendException(404, "no method " + call.cmd);
            }
        }
    }

    private static <T extends JceStruct> T read(BackendCall call, T struct) {
        JceInputStream in = new JceInputStream(call.body);
        in.setServerEncoding("utf-8");
        struct.readFrom(in);
        return struct;
    }

    private static <T extends JceStruct> T copy(T struct, T into) {
        JceInputStream in = new JceInputStream(struct.toByteArray("utf-8"));
        in.setServerEncoding("utf-8");
        into.readFrom(in);
        return into;
    }

    private static FeedDisplay feed(BackendCall call, String id) throws BackendException {
        Object feed = id == null ? null : call.store.table(FEEDS).get(id);
        if (feed == null) {
            throw new BackendException(130001, "works not exist or deleted");
        }
        return (FeedDisplay) feed;
    }

    private static boolean has(BackendCall call, String table, String id) {
        return call.store.table(table).containsKey(call.uid + "|" + id);
    }

    private static void toggle(BackendCall call, String table, String id, boolean on) {
        if (on) {
            call.store.table(table).put(call.uid + "|" + id, Boolean.TRUE);
        } else {
            call.store.table(table).remove(call.uid + "|" + id);
        }
    }

    private static int count(BackendCall call, String table, String id) {
        int n = 0;
        for (String key : call.store.table(table).keySet()) {
            if (key.endsWith("|" + id)) {
                n++;
            }
        }
        return n;
    }

    /** Only its author deletes a work. */
    static void delete(BackendCall call, String id) throws BackendException {
        FeedDisplay feed = feed(call, id);
        if (!call.uid.equals(feed.author_id)) {
            throw new BackendException(403, "not the author");
        }
        call.store.table(FEEDS).remove(feed.id);
        call.store.table(COMMENTS).remove(feed.id);
    }

    /** The work as the caller sees it. */
    private static FeedDisplay view(BackendCall call, FeedDisplay stored) {
        FeedDisplay feed = copy(stored, new FeedDisplay());
        feed.like_cnt = count(call, LIKES, feed.id);
        feed.collect_cnt = count(call, COLLECTS, feed.id);
        feed.cmt_cnt = comments(call, feed.id).size();
        // The newest comments (at most three) are previewed under the work in the lists.
        feed.top_cmt = new ArrayList<>();
        List<CmtDisplay> all = comments(call, feed.id);
        for (int i = all.size() - 1; i >= 0 && feed.top_cmt.size() < 3; i--) {
            CmtPreview preview = new CmtPreview();
            preview.id = all.get(i).id;
            preview.author_id = all.get(i).author_id;
            preview.author_name = all.get(i).author_name;
            preview.content = all.get(i).content;
            feed.top_cmt.add(preview);
        }
        feed.is_liked = has(call, LIKES, feed.id) ? 1 : 0;
        feed.is_collect = has(call, COLLECTS, feed.id) ? 1 : 0;
        int follow = CmshowarFollowHandler.status(call.store.table(CmshowarFollowHandler.TABLE), call.uid, feed.author_id);
        feed.is_follow = follow == 1 || follow == 2 ? 1 : 0;
        return feed;
    }

    private static List<FeedDisplay> works(BackendCall call, String author, int category) {
        List<FeedDisplay> list = new ArrayList<>();
        for (Object o : call.store.table(FEEDS).values()) {
            FeedDisplay feed = (FeedDisplay) o;
            if ((author == null || author.equals(feed.author_id)) && !MomentsData.hidden(call, feed.id, feed.author_id)
                    && (category <= 0 || (feed.category_list != null && feed.category_list.contains(category)))) {
                list.add(feed);
            }
        }
        Collections.sort(list, new Comparator<FeedDisplay>() {
            @Override
            public int compare(FeedDisplay a, FeedDisplay b) {
                return Long.compare(b.pub_ts, a.pub_ts);
            }
        });
        return list;
    }

    private static ArrayList<FeedDisplay> page(BackendCall call, List<FeedDisplay> list, int from, int count) {
        ArrayList<FeedDisplay> page = new ArrayList<>();
        for (int i = Math.max(0, from); i < list.size() && i < from + count; i++) {
            page.add(view(call, list.get(i)));
        }
        return page;
    }

    private byte[] homeFeeds(BackendCall call, GetHomeFeedListReq req) {
        List<FeedDisplay> list = works(call, null, req.category);
        int count = req.count > 0 ? req.count : 20;
        GetHomeFeedListRsp rsp = new GetHomeFeedListRsp();
        rsp.feed_list = page(call, list, req.index, count);
        rsp.next_index = req.index + rsp.feed_list.size();
        rsp.total_cnt = list.size();
        return rsp.toByteArray("utf-8");
    }

    /** seq_next is -1 once the last page is given. */
    private byte[] personalFeeds(BackendCall call, GetPersonalFeedsReq req) {
        List<FeedDisplay> list = works(call, req.fri_uid, 0);
        int count = req.count > 0 ? req.count : 20;
        GetPersonalFeedsRsp rsp = new GetPersonalFeedsRsp();
        rsp.feed_list = page(call, list, req.seq, count);
        rsp.seq_next = req.seq + count >= list.size() ? -1 : req.seq + count;
        rsp.total = list.size();
        return rsp.toByteArray("utf-8");
    }

    private byte[] feedDisplay(BackendCall call, GetFeedDisplayReq req) {
        GetFeedDisplayRsp rsp = new GetFeedDisplayRsp();
        rsp.feed = new HashMap<>();
        for (String id : req.feed_id == null ? new ArrayList<String>() : req.feed_id) {
            Object feed = call.store.table(FEEDS).get(id);
            if (feed != null) {
                rsp.feed.put(id, view(call, (FeedDisplay) feed));
            }
        }
        return rsp.toByteArray("utf-8");
    }

    private static JSONObject profile(BackendCall call, String uid) throws Exception {
        Object profile = call.store.table(CmshowarUserinfoHandler.TABLE).get(uid);
        return profile == null ? new JSONObject() : new JSONObject(profile.toString());
    }

    private byte[] publish(BackendCall call, PublishFeedReq req) throws Exception {
        if (req.res == null || req.res.isEmpty()) {
            throw new BackendException(130002, "works without pictures or video");
        }
        FeedDisplay feed = new FeedDisplay();
        feed.id = "works_" + call.store.nextId("works_feed");
        feed.author_id = call.uid;
        JSONObject author = profile(call, call.uid);
        feed.author_name = author.optString("nick");
        feed.author_avatar = author.optString("head");
        feed.res = req.res;
        feed.description = req.description;
        feed.title = req.title;
        feed.type = req.type;
        feed.category_list = req.category_list;
        feed.pub_ts = System.currentTimeMillis() / 1000;
        feed.pub_time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(feed.pub_ts * 1000));
        call.store.table(FEEDS).put(feed.id, feed);
        PublishFeedRsp rsp = new PublishFeedRsp();
        rsp.feed_id = feed.id;
        rsp.feed_display = view(call, feed);
        return rsp.toByteArray("utf-8");
    }

    /** 1 like, 2 unlike, 3 collect, 4 uncollect. */
    private byte[] interact(BackendCall call, InteractWithFeedReq req) throws BackendException {
        feed(call, req.feed_id);
        if (req.interaction < 1 || req.interaction > 4) {
            throw new BackendException(400, "unknown interaction " + req.interaction);
        }
        toggle(call, req.interaction <= 2 ? LIKES : COLLECTS, req.feed_id, req.interaction % 2 == 1);
        InteractWithFeedRsp rsp = new InteractWithFeedRsp();
        rsp.succ = 1;
        return rsp.toByteArray("utf-8");
    }

    /** The topics of every work and mood, those of the newest feed first. */
    @SuppressWarnings("unchecked")
    private static List<Integer> topicUses(BackendCall call) {
        List<Object[]> feeds = new ArrayList<>();
        for (Object o : call.store.table(FEEDS).values()) {
            FeedDisplay feed = (FeedDisplay) o;
            feeds.add(new Object[]{feed.pub_ts, feed.category_list == null ? new ArrayList<Integer>() : feed.category_list});
        }
        for (Object o : call.store.table(MomentsData.FEEDS).values()) {
            FeedItemData mood = (FeedItemData) o;
            feeds.add(new Object[]{mood.getFeedKey().getCtime(), mood.getPost().getTopicList()});
        }
        Collections.sort(feeds, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Long.compare((Long) b[0], (Long) a[0]);
            }
        });
        List<Integer> uses = new ArrayList<>();
        for (Object[] feed : feeds) {
            uses.addAll((List<Integer>) feed[1]);
        }
        return uses;
    }

    /** The heat of a topic is the number of works and moods in it. */
    private static Map<Integer, Long> topicHeat(BackendCall call) {
        Map<Integer, Long> heat = new TreeMap<>();
        for (Integer topic : topicUses(call)) {
            Long n = heat.get(topic);
            heat.put(topic, n == null ? 1 : n + 1);
        }
        return heat;
    }

    private static TopicInfo topic(int id, Long hot) {
        TopicInfo info = new TopicInfo();
        info.topic_id = id;
        info.hot_value = hot == null ? 0 : hot;
        return info;
    }

    private byte[] topicInfo(BackendCall call, BatchGetTopicInfoReq req) {
        Map<Integer, Long> heat = topicHeat(call);
        BatchGetTopicInfoRsp rsp = new BatchGetTopicInfoRsp();
        rsp.topic_list = new ArrayList<>();
        for (Long id : req.topic_list == null ? new ArrayList<Long>() : req.topic_list) {
            rsp.topic_list.add(topic(id.intValue(), heat.get(id.intValue())));
        }
        return rsp.toByteArray("utf-8");
    }

    /** Hottest first; a count of -1 or less gives all. Recommended: the topics used last. */
    private byte[] topicRank(BackendCall call, GetTopicRankV2Req req) {
        final Map<Integer, Long> heat = topicHeat(call);
        List<Integer> ids = new ArrayList<>(heat.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Long.compare(heat.get(b), heat.get(a));
            }
        });
        int end = req.count < 0 ? ids.size() : (int) Math.min(ids.size(), req.index + req.count);
        GetTopicRankV2Rsp rsp = new GetTopicRankV2Rsp();
        rsp.topic_list = new ArrayList<>();
        rsp.recmd_list = new ArrayList<>();
        for (int i = Math.max(0, req.index); i < end; i++) {
            rsp.topic_list.add(topic(ids.get(i), heat.get(ids.get(i))));
        }
        for (Integer id : new LinkedHashSet<>(topicUses(call))) {
            if (rsp.recmd_list.size() < RECOMMENDED) {
                rsp.recmd_list.add(topic(id, heat.get(id)));
            }
        }
        rsp.next_index = end;
        rsp.reach_end = end >= ids.size() ? 1 : 0;
        return rsp.toByteArray("utf-8");
    }

    @SuppressWarnings("unchecked")
    private static List<CmtDisplay> comments(BackendCall call, String feedId) {
        Object list = call.store.table(COMMENTS).get(feedId);
        if (list == null) {
            list = new ArrayList<CmtDisplay>();
            call.store.table(COMMENTS).put(feedId, list);
        }
        return (List<CmtDisplay>) list;
    }

    /** Newest first, index and count paging the list. */
    private byte[] comments(BackendCall call, GetFeedCmtListReq req) throws BackendException {
        feed(call, req.feed_id);
        List<CmtDisplay> all = new ArrayList<>(comments(call, req.feed_id));
        Collections.reverse(all);
        int count = req.count > 0 ? req.count : 20;
        GetFeedCmtListRsp rsp = new GetFeedCmtListRsp();
        rsp.cmt_id = new ArrayList<>();
        rsp.cmt_content = new HashMap<>();
        for (int i = Math.max(0, req.index); i < all.size() && i < req.index + count; i++) {
            CmtDisplay comment = copy(all.get(i), new CmtDisplay());
            comment.like_cnt = count(call, CMT_LIKES, comment.id);
            comment.is_liked = has(call, CMT_LIKES, comment.id) ? 1 : 0;
            rsp.cmt_id.add(comment.id);
            rsp.cmt_content.put(comment.id, comment);
        }
        // A reply's target is sent too, so the reply can name it.
        for (CmtDisplay comment : all) {
            if (!comment.ref_id.isEmpty() && rsp.cmt_content.containsKey(comment.id) && !rsp.cmt_content.containsKey(comment.ref_id)) {
                for (CmtDisplay target : all) {
                    if (target.id.equals(comment.ref_id)) {
                        rsp.cmt_content.put(target.id, target);
                    }
                }
            }
        }
        rsp.next_index = Math.min(all.size(), req.index + count);
        rsp.total_cnt = all.size();
        rsp.max_index = all.size();
        return rsp.toByteArray("utf-8");
    }

    static String publishComment(BackendCall call, PublishCmtReq req) throws Exception {
        if (req.content == null || req.content.trim().isEmpty()) {
            throw new BackendException(130002, "empty comment");
        }
        feed(call, req.feed_id);
        CmtDisplay comment = new CmtDisplay();
        comment.id = "wcmt_" + call.store.nextId("works_comment");
        comment.author_id = call.uid;
        JSONObject author = profile(call, call.uid);
        comment.author_name = author.optString("nick");
        comment.avatar_url = author.optString("head");
        comment.content = req.content;
        comment.ref_id = req.ref_id == null ? "" : req.ref_id;
        comment.time = new SimpleDateFormat("MM-dd HH:mm", Locale.ROOT).format(new Date());
        comments(call, req.feed_id).add(comment);
        call.store.table(CMT_TIMES).put(comment.id, System.currentTimeMillis() / 1000);
        notifyComment(call, feed(call, req.feed_id), comment);
        return comment.id;
    }

    /** Tells the work's author (36), and the writer of the comment replied to (37), of the comment. */
    private static void notifyComment(BackendCall call, FeedDisplay feed, CmtDisplay comment) {
        String cover = "";
        if (feed.res != null && !feed.res.isEmpty()) {
            cover = feed.res.get(0).cover == null || feed.res.get(0).cover.isEmpty() ? feed.res.get(0).url : feed.res.get(0).cover;
        }
        MessageData msg = MessageData.newBuilder()
                .setKey(MessageKey.newBuilder().setFeedId(feed.id).setCommentId(comment.id).setCtime(feed.pub_ts))
                .setComment(CommentContent.newBuilder().setText(comment.content))
                .setResource(ResourceData.newBuilder().setBg(ByteString.copyFromUtf8(cover == null ? "" : cover)).setText(feed.description == null ? "" : feed.description))
                .build();
        CmshowarMessagePlatHandler.notify(call.store, feed.author_id, call.uid, 36, msg, null);
        for (CmtDisplay target : comments(call, feed.id)) {
            if (!comment.ref_id.isEmpty() && target.id.equals(comment.ref_id) && !target.author_id.equals(feed.author_id)) {
                CmshowarMessagePlatHandler.notify(call.store, target.author_id, call.uid, 37, msg, null);
            }
        }
    }

    /** The comment's writer or the work's author deletes it. */
    static void deleteComment(BackendCall call, String cmtId) throws BackendException {
        for (Map.Entry<String, Object> entry : call.store.table(COMMENTS).entrySet()) {
            @SuppressWarnings("unchecked")
            List<CmtDisplay> list = (List<CmtDisplay>) entry.getValue();
            for (CmtDisplay comment : list) {
                if (comment.id.equals(cmtId)) {
                    Object feed = call.store.table(FEEDS).get(entry.getKey());
                    if (!call.uid.equals(comment.author_id) && (feed == null || !call.uid.equals(((FeedDisplay) feed).author_id))) {
                        throw new BackendException(403, "not allowed");
                    }
                    list.remove(comment);
                    return;
                }
            }
        }
        throw new BackendException(130001, "comment not exist or deleted");
    }

    /**
     * The work id as a mood (qry_feed, qry_cmt_list): pictures are content type 3, a video type 4;
     * its likes are the praises, its comments the mood comments, a reply to the writer it answers.
     */
    static FeedItemData asMood(BackendCall call, String id) throws BackendException {
        FeedDisplay work = feed(call, id);
        FeedContent.Builder content = FeedContent.newBuilder().setText(work.description).setAvatarUrl(work.author_avatar);
        for (FeedRes res : work.res) {
            content.addRes(FeedContentItem.newBuilder().setType(res.type == 1 ? 2 : 1).setUrl(res.url).setCover(res.cover)
                    .setDuration(res.duration).setWidth(res.width).setHeight(res.height));
        }
        FeedPost.Builder post = FeedPost.newBuilder().addAllTopic(work.category_list == null ? new ArrayList<Integer>() : work.category_list);
        if (work.res.get(0).type == 1) {
            post.setContentType(4).setSingleResPost(FeedContent2.newBuilder().setText(work.description)
                    .setAvatarUrl(work.author_avatar).setRes(content.getRes(0)));
        } else {
            post.setContentType(3).setMultiResPost(content);
        }
        PraiseInfo.Builder praise = PraiseInfo.newBuilder();
        for (Map.Entry<String, Object> like : call.store.table(LIKES).entrySet()) {
            if (like.getKey().endsWith("|" + id)) {
                String uid = like.getKey().substring(0, like.getKey().length() - id.length() - 1);
                praise.addPraise(like.getValue() instanceof PraiseData ? (PraiseData) like.getValue() : PraiseData.newBuilder().setUid(uid).build());
            }
        }
        CommentList.Builder list = CommentList.newBuilder();
        for (CmtDisplay comment : comments(call, id)) {
            String to = "";
            for (CmtDisplay target : comments(call, id)) {
                to = target.id.equals(comment.ref_id) ? target.author_id : to;
            }
            Object time = call.store.table(CMT_TIMES).get(comment.id);
            list.addComment(CommentData.newBuilder().setId(comment.id).setFromUid(comment.author_id).setToUid(to)
                    .setTime(time == null ? 0 : (Long) time).setContent(CommentContent.newBuilder().setText(comment.content).setHeadUrl(comment.avatar_url)));
        }
        return FeedItemData.newBuilder().setFeedKey(FeedPublishResult.newBuilder().setFeedId("2|" + id).setCtime(work.pub_ts).setUid(work.author_id))
                .setPost(post).setPraiseInfo(praise.setTotalCount(praise.getPraiseCount()))
                .setCommentList(list.setTotalCount(list.getCommentCount())).build();
    }

    /** A mood praise of the work (type: the praise's kind), or its cancel. */
    static void praise(BackendCall call, String id, int type, boolean on) throws BackendException {
        feed(call, id);
        call.store.table(LIKES).remove(call.uid + "|" + id);
        if (on) {
            call.store.table(LIKES).put(call.uid + "|" + id, PraiseData.newBuilder().setUid(call.uid)
                    .setTime(System.currentTimeMillis() / 1000).setPraiseType(type).build());
        }
    }

    /** A mood comment on the work; to a user other than the author, it replies to that user's latest comment. */
    static String comment(BackendCall call, String id, String text, String toUid) throws Exception {
        PublishCmtReq req = new PublishCmtReq();
        req.feed_id = id;
        req.content = text;
        feed(call, id);
        for (CmtDisplay comment : comments(call, id)) {
            req.ref_id = comment.author_id.equals(toUid) ? comment.id : req.ref_id;
        }
        return publishComment(call, req);
    }
}
