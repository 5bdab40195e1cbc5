/*
 * Turns each app call into a request bundle sent as a command of the WnsServiceHost that this
 * class extends. The calls are logins by QQ or WeChat code, an account login, bind, logout and
 * transfers of app data. Logins carry a login type number, an account name and a code. Account
 * login and bind go through the host's PendingRequest with the matching command code, and logout
 * goes through its sendLogoutRequest. Background mode, a debug server address and device extras
 * reach the service as extra parameters.
 */
package com.tencent.wns.service;

import com.tencent.wns.data.Client;
import com.tencent.wns.ipc.RemoteCallbacks;
import com.tencent.wns.ipc.WnsIpcProtocol;

/**
 * The app's WNS client (what WnsAgent.getAgent() returns): the requests the app makes of the WNS
 * service, each one sent as a command of the host.
 */
public class WnsTransferConfig extends WnsServiceHost {

    /** Command codes of the WNS service. */
    public static final int CMD_LOGIN = 1;
    public static final int CMD_AUTH = 2;
    public static final int CMD_BIND = 3;
    public static final int CMD_TRANSFER = 5;
    public static final int CMD_LOGOUT = 6;
    public static final int CMD_SEND = 9;

    /** Login types, as the service's auth helpers number them. */
    public static final int LOGIN_TYPE_WECHAT = 3;
    public static final int LOGIN_TYPE_QQ = 9;

    private StartCallback startCallback;

    public WnsTransferConfig(Client client) {
        super(client);
    }

    public void setStartCallback(StartCallback startCallback) {
        this.startCallback = startCallback;
    }

    /**
     * Passes the callback stored by setStartCallback, or null if none was set, so setStartCallback
     * must come first.
     */
    public boolean startService() {
        return startService(startCallback);
    }

    public void setBackgroundMode(boolean background) {
        backgroundMode = background;
        // The flag goes to the service as the text "true" or "false".
        setExtraParams("idle.timespan", String.valueOf(background));
    }

    /** An empty or null ip goes back to the default server. */
    public void setDebugIp(String ip) {
        serverIp = ip;
        // The field keeps null as it is, while the service receives "" in its place.
        setExtraParams(debugIpKey, ip == null ? "" : ip);
    }

    /** Kept by the service for every later request, and sent again after a reconnect. */
    public void putExtra(String key, String value) {
        setDeviceInfo(key, value);
    }

    /** Sends a request of the app (cmd and data) through the service to the backend. */
    public void transfer(WnsIpcProtocol.IpcRequest request, RemoteCallbacks.TransferCallback callback) {
        sendTimedRequest(request, callback);
    }

    /** Like transfer, for raw data that no UniWnsSvrReq envelope wraps. */
    public void sendRequest(WnsIpcProtocol.IpcRequest request, RemoteCallbacks.TransferCallback callback) {
        sendTimedRequestB(request, callback);
    }

    /**
     * openId goes in as the account name, together with the QQ code and its expiry; WeChat logins
     * use the same host sender.
     */
    public void loginWithQq(String openId, String code, long expire, RemoteCallbacks.ResultCallback callback) {
        WnsIpcProtocol.IpcRequest request = new WnsIpcProtocol.IpcRequest();
        request.setType(LOGIN_TYPE_QQ);
        request.setAccountName(openId);
        request.setCode(code);
        request.setExpire(expire);
        sendRequestWithCallback(request, callback);
    }

    /** scene: the WeChat login scene; the service needs only the code. */
    public void loginWithWx(String code, RemoteCallbacks.ResultCallback callback, int scene) {
        WnsIpcProtocol.IpcRequest request = new WnsIpcProtocol.IpcRequest();
        request.setType(LOGIN_TYPE_WECHAT);
        request.setCode(code);
        sendRequestWithCallback(request, callback);
    }

    /**
     * Logs in the account that an earlier QQ or WeChat login saved: its name and user id.
     * anonymous and push tell the service whether the account is anonymous and gets pushes.
     */
    public void loginWithAccount(String accountName, String uin, boolean anonymous, boolean push, int pushFlag,
                                 RemoteCallbacks.ContentCallback callback, int accountType) {
        WnsIpcProtocol.AuthRequest request = new WnsIpcProtocol.AuthRequest();
        request.setAccountName(accountName);
        // The user id goes as a String under "uid", not into the long "uin" slot.
        request.setUid(uin);
        request.setType(accountType);
        // AuthRequest has no setters for these three flags, so they go straight into its bundle,
        // which toBundle returns live.
        request.toBundle().putBoolean("anonymous", anonymous);
        request.toBundle().putBoolean("push", push);
        request.toBundle().putInt("push_flag", pushFlag);
        new PendingRequest(CMD_AUTH, request, callback).send();
    }

    public void bind(String uid, RemoteCallbacks.BindCallback callback) {
        WnsIpcProtocol.IpcRequest request = new WnsIpcProtocol.IpcRequest();
        request.setUid(uid);
        // Only the uid is sent, as a CMD_BIND command.
        new PendingRequest(CMD_BIND, request, callback).send();
    }

    public void logout(boolean longTimeout, RemoteCallbacks.PlainCallback callback) {
        WnsIpcProtocol.IpcRequest request = new WnsIpcProtocol.IpcRequest();
        // Only the long_timeout flag travels with the logout.
        request.setLongTimeout(longTimeout);
        sendLogoutRequest(request, callback);
    }
}
