/*
 * Part of the backend stand-in (see WnsBackend): cmshowar_login, logout and the WeChat token.
 */
package com.tencent.wns.backend.handler;

import com.tencent.wns.backend.BackendCall;
import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.CommandHandler;

import proto.login.account.LoginProto;

public class CmshowarLoginHandler implements CommandHandler {
    @Override
    public byte[] handle(BackendCall call) throws Exception {
        BackendStore.Account account = call.store.account(call.uid);
        switch (call.method) {
            case "logout": {
                LoginProto.UserTicket ticket = LoginProto.LogoutReq.parseFrom(call.body).getTicket();
                if (!call.uid.equals(ticket.getUid()) || !ticket.getToken().equals(account.token)) {
                    throw new BackendException(105002, "ticket is not the caller's");
                }
                account.token = null;
                account.online = false;
                return LoginProto.LogoutRsp.getDefaultInstance().toByteArray();
            }
            case "query_wxtoken": {
                LoginProto.QueryWxTokenReq.parseFrom(call.body);
                if (account.loginType != 3) {
                    throw new BackendException(1, "not a WeChat account");
                }
                return LoginProto.QueryWxTokenRsp.newBuilder()
                        .setAccessToken(account.accessToken)
                        .setOpenid(account.openId)
                        .setTimestamp(System.currentTimeMillis() / 1000)
                        .setExpiresIn(account.expireTs - System.currentTimeMillis() / 1000)
                        .build().toByteArray();
            }
            default:
                throw new BackendException(404, "no method " + call.cmd);
        }
    }
}
