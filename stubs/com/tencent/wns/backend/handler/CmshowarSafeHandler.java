/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_safe, hiding a user (sheild_user) or a
 * feed (sheild_id) from the caller. op_type 1 hides, 2 shows again; the hidden are kept in tables
 * "shield_users" and "shield_feeds" under "<uid>|<id>".
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.CommandHandler;

import java.util.Map;

import proto.shield.model.SheildFeedReq;
import proto.shield.model.SheildFeedRsp;
import proto.shield.model.SheildUserReq;
import proto.shield.model.SheildUserRsp;

public class CmshowarSafeHandler implements CommandHandler {

    @Override
    public byte[] handle(BackendCall call) throws Exception {
        switch (call.method) {
            case "sheild_user": {
                SheildUserReq req = SheildUserReq.parseFrom(call.body);
                mark(call.store.table("shield_users"), call.uid + "|" + req.getUserId(), req.getOpType());
                return SheildUserRsp.getDefaultInstance().toByteArray();
            }
            case "sheild_id": {
                SheildFeedReq req = SheildFeedReq.parseFrom(call.body);
                mark(call.store.table("shield_feeds"), call.uid + "|" + req.getFeedIdentity().getFeedId(), req.getOpType());
                return SheildFeedRsp.getDefaultInstance().toByteArray();
            }
            default:
                throw new BackendException(404, "no method " + call.cmd);
        }
    }

    private static void mark(Map<String, Object> table, String key, int op) {
        if (op == 2) {
            table.remove(key);
        } else {
            table.put(key, Boolean.TRUE);
        }
    }
}
