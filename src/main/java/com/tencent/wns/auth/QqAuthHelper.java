/*
 * Runs QQ login for an IPC request. After validation it registers a placeholder client under the
 * account name with a hashed user id, then sends a type-0 SecretRequest using the account as token
 * and the request type as business code. On response it stores the returned B2 ticket under
 * several keys, sets the client's uin from its account id, registers it again under the account
 * name, and replies through sendAuthResult.
 */
package com.tencent.wns.auth;

import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.ticket.TicketManager;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.request.RequestCallback;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.oauth.OAuthClientWithAttrs;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.WnsIpcProtocol.IpcRequest;
import com.tencent.wns.ipc.WnsIpcProtocol.LoginResponse;

public class QqAuthHelper extends SecretAuthHelper {

    private static final BaseAuthHelper instance = new QqAuthHelper();

    /**
     * 开始QQ登录
     *
     * @param request
     * @param callback
     */
    @Override
    public int handleRequest(final IpcRequest request, final IRemoteCallback callback) {
        // A null request or empty account name is answered with 522, and an unavailable network
        // with 519; both return -1 without sending anything.
        if (request == null || request.getAccountName() == null
                || request.getAccountName().length() < 1) {
            LoginResponse response = new LoginResponse();
            response.setCode(522);
            if (callback != null)
                callback.onCallback(response.toBundle());
            return -1;
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                LoginResponse response = new LoginResponse();
                response.setCode(519);
                if (callback != null)
                    callback.onCallback(response.toBundle());
                return -1;
            } else {
                final String account = request.getAccountName();//qq
                long accountHashId = hashToUserId(account);
                final int type = request.getType();
                final OAuthClientWithAttrs newClient = new OAuthClientWithAttrs();
                newClient.setName(account);
                newClient.setType(type);
                newClient.setUserId(new UserId(account, accountHashId));
                // Registering before sending means the account name already resolves to a client
                // while the request is in flight.
                AuthManager.getInstance().putClient(account, newClient);
                sendRequest(0, account, accountHashId, new RequestCallback() {
                    @Override
                    public void onResponse(long accountKey, int serviceCmd, Object attachment, boolean fromCache) {
                        try {
                            // The attachment must be an OAuthClientWithAttrs holding "b2ticket",
                            // "extraBusiBuff" and "extraBusiCode"; any exception here, such as a
                            // bad cast or non-numeric text, is reported as code 601.
                            OAuthClientWithAttrs client = (OAuthClientWithAttrs) attachment;
                            WnsLog.v("QQAuthHelper", "b2ticket present=" + (client.getAttribute("b2ticket") != null));
                            TicketManager.setTicketForType(accountKey, (B2Ticket) client.getAttribute("b2ticket"), type);
                            // For an enabled client the ticket is also stored under its uin.
                            // Otherwise its account id is replaced by the hash of its name, and
                            // the ticket is stored under that value.
                            if (client.enabled) {
                                TicketManager.setTicketForType(client.getUin(), (B2Ticket) client.getAttribute("b2ticket"), type);
                            } else {
                                client.setAccountId(String.valueOf(hashToUserId(client.name)));
                                TicketManager.setTicketForType(Long.valueOf(client.getAccountId()), (B2Ticket) client.getAttribute("b2ticket"), type);
                            }
                            // The uin is taken from the account id in both branches, so the
                            // account id must parse as a long.
                            client.setUin(Long.valueOf(client.getAccountId()));
                            client.setType(type);
                            client.setName(account);
                            // This replaces the placeholder and any entries that share the new
                            // uin, name or account id.
                            AuthManager.getInstance().putClient(account, client);
                            sendAuthResult(callback, client.getUin(), serviceCmd, client.getAttribute("extraBusiBuff"), Integer.valueOf(client.getAttribute("extraBusiCode").toString()));
                        } catch (Exception e) {
                            WnsLog.i("QQAuthHelper", "auth failed", e);
                            sendAuthError(callback, accountKey, 601, "");
                        }
                    }

                    @Override
                    public void onProgress(long l, boolean b, byte[] bytes) {

                    }

                    @Override
                    public void onError(long accountKey, int errCode, String errMsg) {
                        sendAuthError(callback, accountKey, errCode, errMsg);
                    }
                }, type, null);
            }
        }
        // Returns 0 once the request is handed off; the outcome arrives later through the
        // callback.
        return 0;
    }

    public static BaseAuthHelper getInstance() {
        return instance;
    }


}
