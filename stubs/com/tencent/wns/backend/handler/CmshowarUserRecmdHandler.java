/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_user_recmd, the strangers the explore
 * page shows. qry_list recommends the other users that have a profile (table "userinfo"), in
 * order of their seq (the order of their user ids) after the cursor, leaving out those the caller
 * has acknowledged (ack, table "recmd_acks") or follows; say_hello is kept in "recmd_hellos";
 * get_feed_list gives a user's works (type 2) as JSON.
 */
package com.tencent.wns.backend.handler;

import com.tencent.kapu.ssomodel.create.FeedDisplay;
import com.tencent.kapu.ssomodel.create.FeedRes;
import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import proto.cmshow.recmd.model.AckRequest;
import proto.cmshow.recmd.model.AckResponse;
import proto.cmshow.recmd.model.RecmdListRequest;
import proto.cmshow.recmd.model.RecmdListResponse;
import proto.cmshow.recmd.model.RecommendUser;
import proto.cmshow.recmd.model.SayHelloRequest;

public class CmshowarUserRecmdHandler implements CommandHandler {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        switch (call.method) {
            case "qry_list":
                return recommend(call, RecmdListRequest.parseFrom(call.body));
            case "ack": {
                AckRequest req = AckRequest.parseFrom(call.body);
                call.store.table("recmd_acks").put(call.uid + "|" + req.getUid(), req.getSeq());
                return AckResponse.getDefaultInstance().toByteArray();
            }
            case "say_hello": {
                SayHelloRequest req = SayHelloRequest.parseFrom(call.body);
                call.store.table("recmd_hellos").put(call.uid + "|" + req.getUid(), System.currentTimeMillis());
                return new byte[0];
            }
            case "get_feed_list":
                return feedList(call, new JSONObject(new String(call.body, UTF8)).optString("to_uid"));
            default:
                throw new BackendException(404, "no method " + call.cmd);
        }
    }

    private byte[] recommend(BackendCall call, RecmdListRequest req) {
        List<Long> seqs = new ArrayList<>();
        for (String uid : call.store.table(CmshowarUserinfoHandler.TABLE).keySet()) {
            try {
                seqs.add(Long.parseLong(uid));
            } catch (NumberFormatException e) {
                // not a user id of this backend
            }
        }
        Collections.sort(seqs);
        RecmdListResponse.Builder rsp = RecmdListResponse.newBuilder();
        int count = req.getCount() > 0 ? req.getCount() : 10;
        for (long seq : seqs) {
            String uid = String.valueOf(seq);
            if (seq > req.getCursor() && rsp.getUserCount() < count && !uid.equals(call.uid)
                    && !call.store.table("recmd_acks").containsKey(call.uid + "|" + uid)
                    && !call.store.table(CmshowarFollowHandler.TABLE).containsKey(call.uid + "->" + uid)) {
                rsp.addUser(RecommendUser.newBuilder().setSeq(seq).setUid(uid));
            }
        }
        return rsp.build().toByteArray();
    }

    private byte[] feedList(BackendCall call, String uid) throws Exception {
        JSONArray list = new JSONArray();
        for (Object o : call.store.table("works_feeds").values()) {
            FeedDisplay feed = (FeedDisplay) o;
            if (!feed.author_id.equals(uid)) {
                continue;
            }
            JSONArray res = new JSONArray();
            for (FeedRes r : feed.res) {
                res.put(new JSONObject().put("type", r.type).put("url", r.url).put("cover", r.cover)
                        .put("duration", r.duration).put("width", r.width).put("height", r.height));
            }
            JSONObject json = new JSONObject().put("id", feed.id).put("author_id", feed.author_id)
                    .put("author_name", feed.author_name).put("author_avatar", feed.author_avatar)
                    .put("description", feed.description).put("pub_time", feed.pub_time).put("pub_ts", feed.pub_ts)
                    .put("title", feed.title).put("type", feed.type).put("res", res)
                    .put("category_list", new JSONArray(feed.category_list == null ? new ArrayList<Integer>() : feed.category_list));
            list.put(new JSONObject().put("type", 2).put("feed", json));
        }
        return new JSONObject().put("ret", 0).put("feed_list", list).toString().getBytes(UTF8);
    }
}
