/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_message_plat. get_recrd, the record of a
 * user's notices: the feed handlers add a notice when someone comments on the user's mood (msg
 * type 480, 481 for a reply) or works (36, 37); they are kept in table "msgplat_records" by the
 * receiver's uid, oldest first. A read answers the newest notices older than last_time (all when
 * it is not positive), with the time of the previous read; the list's reads (last_time -1 for its
 * first page, then the oldest time shown) mark them read, a read with last_time 0 (the badge's
 * count) does not.
 * get_msg answers the bubbles that the operator queued for the user: table "msgplat_bubbles",
 * "<uid>|<entry id>" -> a List of TabBubbleMessage, first shown first. ack_entryid ({"entry_id"})
 * removes the first bubble of the entry, ack_msg_id the bubbles whose id is the acked one (a
 * splash's id travels in its jump_type, where the app reads it).
 */
package com.tencent.wns.backend.handler;

import com.google.protobuf.ByteString;
import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;
import com.tencent.wns.backend.BackendStore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pb.message.feed.FeedMsgProto.MessageData;
import proto.cmshow.msgplat.BubbleProto.AckMsgReq;
import proto.cmshow.msgplat.BubbleProto.GetMsgRsp;
import proto.cmshow.msgplat.BubbleProto.MsgEntry;
import proto.cmshow.msgplat.BubbleProto.QueryBuilder;
import proto.cmshow.msgplat.BubbleProto.RecordItem;
import proto.cmshow.msgplat.BubbleProto.RecordList;
import proto.cmshow.msgplat.BubbleProto.RecordRequest;
import proto.cmshow.msgplat.BubbleProto.RecordResponse;
import proto.cmshow.msgplat.BubbleProto.TabBubbleMessage;

public class CmshowarMessagePlatHandler implements CommandHandler {
    private static final String RECORDS = "msgplat_records";
    private static final String READ = "msgplat_read";
    public static final String BUBBLES = "msgplat_bubbles";

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        switch (call.method) {
            case "get_recrd":
                return records(call);
            case "get_msg": {
                GetMsgRsp.Builder rsp = GetMsgRsp.newBuilder();
                for (Map.Entry<String, Object> queued : call.store.table(BUBBLES).entrySet()) {
                    if (queued.getKey().startsWith(call.uid + "|")) {
                        rsp.addEntries(MsgEntry.newBuilder().setEntryId(Integer.parseInt(queued.getKey().substring(call.uid.length() + 1)))
                                .addAllMsgs(bubbles(call, queued.getKey())));
                    }
                }
                return rsp.build().toByteArray();
            }
            case "ack_entryid": {
                List<TabBubbleMessage> queue = bubbles(call, call.uid + "|" + new JSONObject(new String(call.body, "UTF-8")).getInt("entry_id"));
                synchronized (queue) {
                    if (!queue.isEmpty()) {
                        queue.remove(0);
                    }
                }
                return new byte[0];
            }
            case "ack_msg_id": {
                int id = AckMsgReq.parseFrom(call.body).getAckMsgId();
                for (Map.Entry<String, Object> queued : call.store.table(BUBBLES).entrySet()) {
                    if (queued.getKey().startsWith(call.uid + "|")) {
                        List<TabBubbleMessage> queue = bubbles(call, queued.getKey());
                        synchronized (queue) {
                            queue.removeIf(msg -> msg.getJumpType() == id);
                        }
                    }
                }
                return new byte[0];
            }
            default:
                throw new BackendException(404, "no method " + call.cmd);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<TabBubbleMessage> bubbles(BackendCall call, String key) {
        Object queue = call.store.table(BUBBLES).get(key);
        return queue == null ? new ArrayList<TabBubbleMessage>() : (List<TabBubbleMessage>) queue;
    }

    private static byte[] records(BackendCall call) throws Exception {
        RecordRequest req = RecordRequest.parseFrom(call.body);
        RecordList.Builder list = RecordList.newBuilder();
        for (QueryBuilder query : req.getQueryList()) {
            Object read = call.store.table(READ).get(call.uid + "|" + query.getType());
            RecordItem.Builder item = RecordItem.newBuilder().setType(query.getType())
                    .setLastReadTime(read == null ? 0 : (Long) read);
            List<TabBubbleMessage> all = notices(call.store, call.uid);
            synchronized (all) {
                for (int i = all.size() - 1; i >= 0 && item.getMsgsCount() < query.getCount(); i--) {
                    TabBubbleMessage msg = all.get(i);
                    if (query.getLastTime() <= 0 || msg.getTime() < query.getLastTime()) {
                        item.addMsgs(msg);
                    }
                }
            }
            if (query.getLastTime() != 0) {
                call.store.table(READ).put(call.uid + "|" + query.getType(), System.currentTimeMillis() / 1000);
            }
            list.addRecords(item);
        }
        return RecordResponse.newBuilder().setData(list).build().toByteArray();
    }

    @SuppressWarnings("unchecked")
    private static List<TabBubbleMessage> notices(BackendStore store, String uid) {
        synchronized (CmshowarMessagePlatHandler.class) {
            Object list = store.table(RECORDS).get(uid);
            if (list == null) {
                list = new ArrayList<TabBubbleMessage>();
                store.table(RECORDS).put(uid, list);
            }
            return (List<TabBubbleMessage>) list;
        }
    }

    /** Adds a notice of msgType for receiver from sender; feedMsg or extData carries its content. */
    static void notify(BackendStore store, String receiver, String sender, int msgType, MessageData feedMsg, String extData) {
        if (receiver == null || receiver.isEmpty() || receiver.equals(sender)) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        TabBubbleMessage.Builder msg = TabBubbleMessage.newBuilder().setMsgType(msgType).setTime(now)
                .setSendTime(now).setFromUid(sender);
        if (feedMsg != null) {
            msg.setFeedMsg(feedMsg);
        }
        if (extData != null) {
            msg.setExtData(ByteString.copyFromUtf8(extData));
        }
        List<TabBubbleMessage> all = notices(store, receiver);
        synchronized (all) {
            all.add(msg.build());
        }
    }
}
