/*
 * Handles anonymous (guest) login requests that arrive over IPC and answers each one through the
 * remote callback. If an anonymous id is stored and a ticket with key and signature is cached for
 * account key 999, it succeeds locally with no network call. Otherwise it sends an
 * AnonymousAuthRequest, and on the response it stores the returned ticket and id, binds them to
 * the servant and persists the id. Success replies read the anonymous id back from the servant, so
 * setAnonyId must run before sendAuthSuccess.
 */
package com.tencent.wns.auth;

import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.ticket.TicketManager;
import com.tencent.wns.data.AccountInfo;
import com.tencent.wns.data.B2Ticket;
import com.tencent.wns.data.PrefStore;
import com.tencent.wns.data.UserId;
import com.tencent.wns.data.request.AnonymousAuthRequest;
import com.tencent.wns.data.request.RequestCallback;
import com.tencent.wns.log.WnsLog;
import com.tencent.wns.ipc.IRemoteCallback;
import com.tencent.wns.ipc.WnsIpcProtocol;
import com.tencent.wns.ipc.WnsIpcProtocol.IpcResponse;
import com.tencent.wns.net.RequestManager;
import com.tencent.wns.service.BizServant;
import com.tencent.wns.service.WnsServiceHolder;

/**
 * 游客登录
 */
public class AnonymousAuthHelper extends BaseAuthHelper {

    /**
     * Shared singleton returned by getInstance; it keeps no per-request state of its own.
     */
    private static final BaseAuthHelper instance = new AnonymousAuthHelper();

    @Override
    public int handleRequest(final WnsIpcProtocol.IpcRequest request,
                             final IRemoteCallback callback) {
        // A null request is rejected with code 522 before any stored state is read.
        if (request == null) {
            sendAuthError(0, 522, "", callback);
            return -1;
        }

        String anonyid = PrefStore.getString("anony_id", "");
        WnsLog.d("AuthHelper", "anonyId = " + anonyid);
        // Fast path: it needs a non-empty stored id plus a cached ticket for key 999 with both key
        // and signature present.
        if (!TextUtils.isEmpty(anonyid)) {
            B2Ticket ticket = TicketManager.getTicket(999);
            if (ticket != null && ticket.getKey() != null && ticket.getSig() != null) {
                BizServant mBizServant = (BizServant) WnsServiceHolder.instance.getServant(999);
                // If the servant is missing, the service is started; a RemoteException is ignored
                // because the second lookup below decides the outcome.
                if (mBizServant == null) {
                    try {
                        WnsServiceHolder.instance.start(true);
                    } catch (RemoteException e) {
                    }
                }
                mBizServant = (BizServant) WnsServiceHolder.instance.getServant(999);
                // If the servant still cannot be obtained, control falls through to the network
                // path instead of failing.
                if (mBizServant != null) {
                    mBizServant.setAnonyId(anonyid);
                    mBizServant.setStatus(true, 0);
                    WnsServiceHolder.instance.flush();
                    // The reply goes out before the servant state is set to true with value 1.
                    sendAuthSuccess(999, 0, null, callback);
                    mBizServant.setState(true, (short) 1);
                    return 0;
                }
            }
        }

        // With no network the request fails at once with code 519 and returns -1.
        if (!NetworkUtil.isNetworkAvailable()) {
            sendAuthError(0, 519, "", callback);
            return -1;
        } else {
            //发起请求
            final AnonymousAuthRequest anonyAuthRequest = new AnonymousAuthRequest(999, request.getDeviceId());

            anonyAuthRequest.setCallback(new RequestCallback() {
                @Override
                public void onError(long type, int retCode, String retMsg) {
                    sendAuthError(type, retCode, retMsg, callback);
                }

                @Override
                public void onProgress(long taskId, boolean isUpload, byte[] buffer) {
                }

                @Override
                public void onResponse(long type, int retCode, Object obj, boolean recovered) {
                    // A non-null response must be an Object[] of {byte[] data, String anonymous
                    // id, B2Ticket}; a null response is reported as code 601.
                    if (null != obj) {
                        Object[] rsp = (Object[]) obj;
                        byte[] data = (byte[]) rsp[0];
                        String anonyId = (String) rsp[1];
                        B2Ticket ticket = (B2Ticket) rsp[2];
                        // The ticket is stored under the response type before the servant is
                        // looked up, so it stays stored even when the 533 error below is sent.
                        TicketManager.setTicket(type, ticket);

                        BizServant mBizServant = (BizServant) WnsServiceHolder.instance.getServant(type);
                        if (mBizServant == null) {
                            try {
                                WnsServiceHolder.instance.start(true);
                            } catch (RemoteException e1) {
                            }
                        }
                        mBizServant = (BizServant) WnsServiceHolder.instance.getServant(type);
                        if (mBizServant == null) {
                            sendAuthError(type, 533, "cannot create bizServant", callback);
                        } else {
                            WnsLog.d("AuthHelper", "GetUidAnonyRequest anonyId = " + anonyId);
                            mBizServant.setAnonyId(anonyId);
                            WnsServiceHolder.instance.flush();

                            // Persisting the id lets a later call take the local fast path.
                            PrefStore.putString("anony_id", anonyId).commit();
                            sendAuthSuccess(type, retCode, data, callback);
                            mBizServant.setState(true, (short) 1);
                        }
                    } else {
                        sendAuthError(type, 601, " rsp is invalid", callback);
                    }


                }
            });
            // Returns 0 only if the request was queued; the actual result arrives later through
            // the callback.
            return RequestManager.getInstance().sendRequest(anonyAuthRequest) ? 0 : -1;
        }
    }


    /**
     * The uin argument only selects the servant; the reported account always has uin 999 and name
     * "999", and its UserId is left unset if no servant exists. Nothing is sent when callback is
     * null.
     */
    private void sendAuthSuccess(long uin, int errCode,
                                 byte[] data, IRemoteCallback callback) {
        if (callback != null) {
            try {

                IpcResponse res = new IpcResponse();
                res.setCode(errCode);
                res.setData(data);
                AccountInfo account = new AccountInfo();
                account.setUin(999);
                account.setName("999");
                BizServant mBizServant = (BizServant) WnsServiceHolder.instance.getServant(uin);
                if (mBizServant != null) {
                    WnsLog.d("AuthHelper", "onSucess anonyId = " + mBizServant.getAnonyId());
                    account.setUserId(new UserId(mBizServant.getAnonyId(), 999));
                }


                res.setAccountInfo(account);
                callback.onCallback(res.toBundle());
            } catch (RemoteException e) {
                WnsLog.i("AuthHelper", "", e);
            }
        }
    }

    /**
     * Error replies carry only the code and message, with no account; a RemoteException from the
     * callback is logged and swallowed.
     */
    private void sendAuthError(long uin, int errCode, String errMsg,
                               IRemoteCallback callback) {
        IpcResponse res = new IpcResponse();
        res.setCode(errCode);
        res.setMessage(errMsg);
        if (callback != null) {
            try {
                callback.onCallback(res.toBundle());
            } catch (RemoteException e) {
                WnsLog.i("AuthHelper", "", e);
            }
        }
    }

    public static BaseAuthHelper getInstance() {
        return instance;
    }
}
