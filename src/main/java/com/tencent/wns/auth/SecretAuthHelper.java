/*
 * Shared request sending and reply building for secret-channel logins. Each send method builds its
 * request, sets the "RequestTimeout" config value as its timeout (default 60000 ms, cast to int),
 * attaches the callback and passes it to RequestManager. Results and errors are delivered to the
 * IPC caller as LoginResponse bundles.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;

import com.tencent.wns.ticket.TicketManager;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.ErrorMessage;
import com.tencent.wns.data.UserInfoObj;
import com.tencent.wns.data.request.AccountRequest;
import com.tencent.wns.data.request.RequestCallback;
import com.tencent.wns.data.request.SecretChannelRequest;
import com.tencent.wns.data.request.SecretRequest;
import com.tencent.wns.config.ConfigManager;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.WnsIpcProtocol.LoginResponse;
import com.tencent.wns.net.RequestManager;
import com.tencent.wns.openssl.OpenSSLNative;
import com.tencent.wns.service.WnsServiceHolder;

public abstract class SecretAuthHelper extends BaseAuthHelper {

    /**
     * Returns false without sending when the OpenSSL native library is not loaded; true only means
     * the request was handed off.
     */
    protected boolean buildSecretChannel(String token,
                                         final long accountKey, RequestCallback callback) {
        WnsLog.i("AuthHelper", "buildSecretChannel with id=" + token);
        if (!OpenSSLNative.isLoaded()) {
            return false;
        } else {
            int timeout = (int) ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000l);
            SecretChannelRequest request = new SecretChannelRequest(token, accountKey);
            request.setTimeout(timeout);
            request.setCallback(callback);
            RequestManager.getInstance().sendRequest(request);
            return true;
        }
    }

    /**
     * All arguments are passed straight into the SecretRequest, and the return value of
     * sendRequest is not checked here.
     */
    protected void sendRequest(int type, String token, long hashcode, RequestCallback callback, int busiCode, byte[] data) {
        SecretRequest request = new SecretRequest(type, token, hashcode, busiCode, data);
        long timeout = ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000l);
        request.setTimeout((int) timeout);
        request.setCallback(callback);
        RequestManager.getInstance().sendRequest(request);
    }

    protected void sendAccountRequest(long hashcode, RequestCallback callback) {
        AccountRequest request = new AccountRequest(hashcode);
        long timeout = ConfigManager.getInstance().getConfig().getLong("RequestTimeout", 60 * 1000l);
        request.setTimeout((int) timeout);
        request.setCallback(callback);
        RequestManager.getInstance().sendRequest(request);
    }

    /**
     * The account is looked up by the uin string; if none is found the reply is code 581 with a
     * fixed message. When found, the reply carries the business code, account, user info and
     * attachment, and the account is bound in the service holder. With a null callback nothing
     * happens, including the binding.
     */
    protected void sendAuthResult(IRemoteCallback callback, long uin, int code, Object attachment, int busiCode) {
        if (callback != null) {
            try {
                AccountInfo account = AuthManager.getInstance().getAccountInfoByName(String.valueOf(uin));
                LoginResponse response = new LoginResponse();
                if (account != null) {

                    response.setBizCode(busiCode);
                    response.setAccountInfo(account);
                    response.setCode(code);
                    // The reply's uin is resolved from the account name through TicketManager, not
                    // taken from the uin argument.
                    response.setUin(TicketManager.getUinByAccount(account.getAccountName()));
                    WnsLog.i("AuthHelper", "auth result:" + account.toString());


                    UserInfoObj userInfo = AuthManager.getInstance().getUserInfo(String.valueOf(uin));
                    response.setUserInfo(userInfo);
                    // A non-null attachment must be a byte[], otherwise the cast throws.
                    response.setData(attachment == null ? null : (byte[]) attachment);

                    WnsServiceHolder.instance.bindAccount(account.getUin(), account.getAccountType());
                    WnsLog.i("AuthHelper", "auth result userInfo:" + (userInfo == null ? null : userInfo.toString()) + ",bizCode=" + busiCode);
                } else {
                    response.setCode(581);
                    response.setMessage("wtf");
                }
                callback.onCallback(response.toBundle());
            } catch (RemoteException e) {
                WnsLog.d("AuthHelper", "", e);
            }
        }
    }

    /**
     * The message sent comes from ErrorMessage for the code; errMsg is only logged. A failure
     * report is sampled only when a callback exists and the call to it succeeded.
     */
    protected void sendAuthError(IRemoteCallback callback, long uin, int errCode, String errMsg) {
        if (callback != null) {
            try {
                WnsLog.w("AuthHelper", "auth failed, errCode=" + errCode + ", errMsg=" + errMsg);
                LoginResponse response = new LoginResponse();
                response.setCode(errCode);
                response.setMessage(ErrorMessage.getMessage(errCode));
                callback.onCallback(response.toBundle());
                reportLoginFail(uin);
            } catch (RemoteException e) {
                WnsLog.d("AuthHelper", "", e);
            }
        }
    }
}
