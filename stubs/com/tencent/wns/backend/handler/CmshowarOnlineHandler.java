/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_online, the app's heartbeat.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.CommandHandler;
import com.tencent.wns.backend.WnsBackend;

import online.proto.OnlineProto;

public class CmshowarOnlineHandler implements CommandHandler {
    @Override
    public byte[] handle(BackendCall call) throws Exception {
        BackendStore.Account account = call.store.account(call.uid);
        switch (call.method) {
            case "hb":
                OnlineProto.OnlineRequest.parseFrom(call.body);
                account.online = true;
                account.lastHeartbeatMillis = System.currentTimeMillis();
                return OnlineProto.OnlineResponse.newBuilder()
                        .setInterval(WnsBackend.getInstance().getHeartbeatIntervalMillis()).build().toByteArray();
            case "leave":
                OnlineProto.OfflineRequest.parseFrom(call.body);
                account.online = false;
                return OnlineProto.OfflineResponse.getDefaultInstance().toByteArray();
            default:
                throw new BackendException(404, "no method " + call.cmd);
        }
    }
}
