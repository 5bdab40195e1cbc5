/*
 * Stand-in for the WNS service (the maker's service process, not served): runs in the app's
 * process, takes the client's commands (WnsTransferConfig's codes) and passes them to the backend
 * stand-in, com.tencent.wns.backend.WnsBackend. Events go back through the client's notifier.
 */
package com.tencent.wns.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.wns.backend.BackendException;
import com.tencent.wns.backend.BackendStore;
import com.tencent.wns.backend.WnsBackend;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.RemoteService;
import com.tencent.wns.ipc.WnsIpcProtocol;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import proto.login.account.LoginProto;

public class WnsMain extends Service {

    private static final String TAG = "WnsMain";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Map<String, String> params = new ConcurrentHashMap<>();
    private final Map<String, String> deviceInfos = new ConcurrentHashMap<>();
    private volatile Messenger notifier;
    /** The account the client logged in, by user id. */
    private volatile String currentUid;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
    }

    private final RemoteService.Stub binder = new RemoteService.Stub() {
        @Override
        public boolean ping() {
            return true;
        }

        @Override
        public int setClientInfo(Bundle data) {
            notifier = data.getParcelable("ipc.client.notifier");
            return 0;
        }

        @Override
        public void invoke(final int commandCode, final Bundle request, final IRemoteCallback callback) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    Bundle response = handle(commandCode, request);
                    try {
                        if (callback != null) {
                            callback.onCallback(response);
                        }
                    } catch (RemoteException e) {
                        Log.e(TAG, "callback", e);
                    }
                }
            });
        }

        @Override
        public Map<Long, String> fetchConnectionMap() {
            Map<Long, String> map = new HashMap<>();
            if (currentUid != null) {
                map.put(Long.parseLong(currentUid), "loopback");
            }
            return map;
        }

        @Override
        public void setExtraInfos(String key, Bundle values) {
        }

        @Override
        public void setExtraParams(String key, String value) {
            params.put(key, value == null ? "" : value);
        }

        @Override
        public void setExtraValue(String group, String key, String value) {
            deviceInfos.put(key, value == null ? "" : value);
        }

        @Override
        public boolean verifyAccount(long uin, String a2) {
            BackendStore.Account account = WnsBackend.getInstance().store().account(String.valueOf(uin));
            return account != null && a2 != null && a2.equals(account.token);
        }

        @Override
        public boolean loginAccount(long uin, String a2) {
            return verifyAccount(uin, a2);
        }

        @Override
        public boolean refreshAccount(long uin, String a2) {
            return verifyAccount(uin, a2);
        }

        @Override
        public boolean logoutAccount(long uin, String a2) {
            WnsBackend.getInstance().unbind(String.valueOf(uin));
            return true;
        }

        @Override
        public void ackPush(long wnsNotifyId, long uin) {
        }
    };

    private Bundle handle(int commandCode, Bundle bundle) {
        WnsBackend backend = WnsBackend.getInstance();
        WnsIpcProtocol.IpcRequest request = new WnsIpcProtocol.IpcRequest(bundle);
        WnsIpcProtocol.IpcResponse response = new WnsIpcProtocol.IpcResponse();
        try {
            switch (commandCode) {
                case WnsTransferConfig.CMD_LOGIN: {
                    BackendStore.Account account = backend.login(request.getType(), request.getAccountName(), request.getCode());
                    LoginProto.UserTicket ticket = LoginProto.UserTicket.newBuilder()
                            .setUid(account.uid).setToken(account.token).setExpireTs(account.expireTs)
                            .setAccessToken(account.accessToken).setOpenId(account.openId).build();
                    response.setData(LoginProto.LoginPayload.newBuilder().setTicket(ticket)
                            .setData(LoginProto.LoginData.newBuilder().setUid(account.uid)).build().toByteArray());
                    response.setAccountInfo(new AccountInfo(account.uid, account.loginType, account.openId));
                    break;
                }
                case WnsTransferConfig.CMD_AUTH: {
                    BackendStore.Account account = backend.auth(request.getAccountName(), request.getUid());
                    currentUid = account.uid;
                    backend.bind(account.uid);
                    notify(ConfigListener.EVENT_SERVER_LOGIN_SUCC, 0, account.uid, null);
                    break;
                }
                case WnsTransferConfig.CMD_BIND:
                    backend.bind(request.getUid());
                    currentUid = request.getUid();
                    break;
                case WnsTransferConfig.CMD_TRANSFER:
                    response.setData(backend.handleEnvelope(request.getCmd(), request.getData()));
                    break;
                case WnsTransferConfig.CMD_SEND:
                    response.setData(backend.handleRaw(request.getCmd(), request.getUid(), request.getData()));
                    break;
                case WnsTransferConfig.CMD_LOGOUT:
                    if (currentUid != null) {
                        backend.unbind(currentUid);
                        currentUid = null;
                    }
                    break;
                default:
                    response.setCode(-1);
                    response.setMessage("unknown command " + commandCode);
                    break;
            }
        } catch (BackendException e) {
            response.setCode((int) e.retCode);
            response.setMessage(e.getMessage());
            if (commandCode == WnsTransferConfig.CMD_AUTH) {
                notify(ConfigListener.EVENT_SERVER_LOGIN_FAILED, (int) e.retCode, request.getUid(), e.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "command " + commandCode, e);
            response.setCode(500);
            response.setMessage(String.valueOf(e));
        }
        return response.toBundle();
    }

    private void notify(int what, int arg1, String uid, String text) {
        Messenger messenger = notifier;
        if (messenger == null) {
            return;
        }
        Message msg = Message.obtain(null, what, arg1, 0, text);
        try {
            msg.getData().putLong("uin", Long.parseLong(uid));
        } catch (NumberFormatException ignored) {
        }
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.e(TAG, "notify", e);
        }
    }
}
