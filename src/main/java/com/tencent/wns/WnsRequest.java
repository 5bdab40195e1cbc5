/*
 * Sends one business request over WNS IPC and turns the reply into a typed result for a
 * WnsRequestListener. send wraps ServiceMsg.reqBytes with auth data into a UniWnsSvrReq. sendToWns
 * hands it to WnsAgent's transfer config and retries IPC-level failures when retryOnFail is set.
 * onReceive unwraps the UniWnsSvrRsp, updates server time and routes to onSuccess or onFailed.
 * onSuccess decodes the body per ServiceMsg.dataType and posts the result through the optional
 * Handler, while onFailed handles a few codes specially before notifying and reporting. When
 * cacheEnabled is set, successful envelopes are written to cachePath in the background and read
 * back at the start of the next send.
 */
package com.tencent.wns;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.ByteString;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.base.AppContext;
import com.tencent.common.log.Logger;
import com.tencent.common.thread.TaskExecutor;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.activity.LogoutTipsActivity;
import com.tencent.kapu.event.ForceUpdateCheckEvent;
import com.tencent.kapu.managers.AccountManager;
import com.tencent.kapu.trace.TraceReporter;
import com.tencent.kapu.utils.ReportUtils;
import com.tencent.kapu.utils.ServerTimeUtil;
import com.tencent.util.FileUtils;
import com.tencent.util.net.NetworkUtil;
import com.tencent.wns.ipc.RemoteCallbacks;
import com.tencent.wns.ipc.WnsIpcProtocol;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import wns.proto.AuthInfo;
import wns.proto.SafetyTip;
import wns.proto.UniWnsSvrReq;
import wns.proto.UniWnsSvrRsp;

/**
 * An instance tracks one ServiceMsg at a time: send overwrites serviceMsg, handler and tryCount,
 * and every later callback and background task reads those fields as they are at that moment.
 */
public class WnsRequest<T> {

    /**
     * Timeout set on each IPC request; a retry builds a new IpcRequest, so every attempt gets its
     * own 15-second window.
     */
    private static int timeoutMillis = 15000;  //ms
    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    protected final String tag = getClass().getSimpleName();
    private int tryCount;
    private ServiceMsg serviceMsg;
    private WnsRequestListener<T> callback;
    private Handler handler;

    /**
     * Called only after the IPC layer reports WnsCode 0. The data is the serialized UniWnsSvrRsp
     * envelope, whose header carries the business retCode, the server time and the error text.
     */
    public void onReceive(WnsIpcProtocol.IpcResponse msg) {
        try {
            byte[] data = msg.getData();

            if (data != null) {
                UniWnsSvrRsp uniWnsRsp = UniWnsSvrRsp.parseFrom(data);
                if (uniWnsRsp != null) {
                    long retCode = uniWnsRsp.getHeader().getRetCode();
                    Logger.info(tag, 1, String.format("onReceive cmd:" + serviceMsg.cmd + " result WnsCode : %d , errMsg : %s", retCode, msg.getMessage()));
                    long serverTimeMillis = uniWnsRsp.getHeader().getServerTimeMillis();
                    // Only a positive server time updates ServerTimeUtil; 0 or a negative value is
                    // logged and ignored.
                    if (serverTimeMillis > 0){
                        ServerTimeUtil.setServerTimeMillis(serverTimeMillis);
                    }else{
                        Logger.error(tag,1,"invalid serverTimeMillis="+serverTimeMillis);
                    }
                    if (retCode == 0) {
                        onSuccess(uniWnsRsp);
                    } else {
                        // Code 116009 first shows the safety tip, then still goes through
                        // onFailed, which has no early return for this code, so the listener is
                        // notified as well.
                        if (retCode == 116009) {
                            Logger.info(tag, 1, "onFailed, WNS_SAFETY_ATTACK");
                            showSafetyTip(uniWnsRsp.getHeader().getSafetyTip());
                        }
                        onFailed(retCode, uniWnsRsp.getHeader().getErrMsg());
                    }
                    // The cache write comes after the listener path and only for retCode 0. The
                    // whole envelope is stored, which is why loadFromCache parses a UniWnsSvrRsp
                    // back out before decoding the body.
                    if (serviceMsg.cacheEnabled && retCode == 0) {
                        cacheResponse(data);
                    }
                    return;
                }
            }
            // Reached when data is null or the parse yielded null, reported as -100; an exception
            // thrown by parsing or showSafetyTip is reported as -102 instead.
            onFailed(-100L, "UniWnsSvrRsp is null");
            Logger.info(tag, 1, "UniWnsSvrRsp is null");
        } catch (Throwable e) {
            Logger.error(tag, 1, "onReceive error:" + e);
            onFailed(-102L, "Exception ...");
        }
    }


    /**
     * Nothing opens when safetyTip is null or its beat type is 0. Otherwise, the title, content,
     * button text and url go to LogoutTipsActivity with err_code 116009. FLAG_ACTIVITY_NEW_TASK is
     * needed because the application context, not an activity, starts it.
     */
    private void showSafetyTip(SafetyTip safetyTip) {
        if (safetyTip == null) {
            return;
        }
        if (safetyTip.getBeatType() == 0) {
            Logger.info(tag, 1, "beatType should be not zero.");
            return;
        }
        String title = safetyTip.getTitle();
        String content = safetyTip.getContent();
        String btnTxt = safetyTip.getBtnText();
        String url = safetyTip.getUrl();
        Logger.info(tag, 1, "title:" + title + ",content:" + content + ",btnText:" + btnTxt + "url:" + url);
        Intent intent = new Intent(KapuApp.getContext(), LogoutTipsActivity.class);
        intent.putExtra("attack_tip_title", title);
        intent.putExtra("attack_tip_content", content);
        intent.putExtra("attack_tip_okwording", btnTxt);
        intent.putExtra("attack_tip_url", url);
        intent.putExtra("err_code", 116009);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        KapuApp.getContext().startActivity(intent);
    }

    /**
     * Call setCallback first, since loadFromCache and every later result read callback. When
     * caching is enabled and a cached result exists, it is delivered synchronously on the calling
     * thread before the network request leaves, so the listener can receive two results for one
     * send.
     */
    public void send(ServiceMsg serMsg, Handler handler) {
        serviceMsg = serMsg;
        this.handler = handler;
        if (serviceMsg == null) {
            Logger.info(tag, 1, "sendRequest serviceMsg is null");
            return;
        }

        Logger.info(tag, 1, "sendRequest cmd:" + serviceMsg.cmd + " mReqBytesSize:" + (serviceMsg.reqBytes != null ? serviceMsg.reqBytes.length : 0));
        if (Logger.isDebugEnabled()) {
            Logger.info(tag, 1, "requestId : " + serviceMsg.requestId);
        }
        // tryCount counts attempts starting at 1; the retry check in sendToWns increments it.
        tryCount = 1;
        if (serviceMsg.cacheEnabled) {
            loadFromCache();
        }

        String token = KapuApp.getAppRuntime().getAccountManager().getToken();
        String uid = KapuApp.getAppRuntime().getAccountManager().getUid();
        if (Logger.isDebugEnabled()) {
            Logger.info(tag, 2, "token : " + (token != null && token.length() > 6 ? token.substring(0, 6) : "<6") + "... uid:" + uid);
        }
        try {
            // The business bytes travel as the body of a UniWnsSvrReq, with token, uid, channel
            // and version code attached as AuthInfo. Any exception while building or sending is
            // only logged, and no listener is notified for it.
            AuthInfo authInfo = AuthInfo.newBuilder().setToken(token).setUid(uid).setChannel(KapuApp.getChannel(KapuApp.getContext())).setVersionCode(String.valueOf(90)).build();
            UniWnsSvrReq req = UniWnsSvrReq.newBuilder().setBody(ByteString.copyFrom(serviceMsg.reqBytes)).setAuthInfo(authInfo).build();
            sendToWns(req.toByteArray());
        } catch (Throwable e) {
            Logger.info(tag, 1, "sendRequest error:" + e);
        }
    }

    /**
     * Returns -1 only when WNS is not initialized and 0 in every other case, including when the
     * request never reaches the agent; in those no-send cases no listener is notified.
     */
    private int sendToWns(final byte[] requestBytes) {
        if (!AppContext.isWnsInitialized()) {
            Logger.info(tag, 1, "sendRequest wns isnot init");
            return -1;
        }
        try {
            final WnsIpcProtocol.IpcRequest ipcRequest = new WnsIpcProtocol.IpcRequest();
            ipcRequest.setData(requestBytes);
            ipcRequest.setCmd(serviceMsg.cmd);
            ipcRequest.setTimeoutMillis(timeoutMillis);
            RemoteCallbacks.TransferCallback callback = new RemoteCallbacks.TransferCallback() {

                @Override
                public void onTransferFinished(WnsIpcProtocol.IpcRequest request, WnsIpcProtocol.IpcResponse msg) {
                    int WnsCode = msg.getCode();
                    int BizCode = msg.getBizCode();
                    String errMsg = msg.getMessage();
                    Logger.info(tag, 1, String.format("TransferCallback cmd:" + serviceMsg.cmd + " result WnsCode : %d , BizCode : %d", WnsCode, BizCode));

                    // Retry trace with retryOnFail set: attempt 1 fails, 1 < 3 so it resends and
                    // tryCount becomes 2; attempt 2 fails, 2 < 3, resend, tryCount 3; attempt 3
                    // fails, 3 < 3 is false, so onFailed gets the IPC code. That gives at most
                    // three attempts with the same bytes.
                    if (WnsCode == 0) {
                        onReceive(msg);
                    } else if (serviceMsg.retryOnFail) {
                        if (tryCount++ < 3) {
                            if (Logger.isDebugEnabled()) {
                                Logger.info(tag, 2, "cmd [ " + serviceMsg.cmd + " ] try sendRequest, tryNum" + tryCount);
                            }
                            sendToWns(requestBytes);
                        } else {
                            onFailed(WnsCode, errMsg);
                        }
                    } else {
                        onFailed(WnsCode, errMsg);
                    }
                }
            };

            // A transfer happens only when the account is ready and has a non-empty uid. The uid
            // is also parsed as the numeric uin, so a non-numeric uid throws and is caught below.
            if (AccountManager.getInstance().isReady()) {
                String uid = AccountManager.getInstance().getUid();
                if(!TextUtils.isEmpty(uid)) {
                    ipcRequest.setUid(uid);
                    ipcRequest.setUin(Long.parseLong(uid));
                    WnsAgent.getAgent().transfer(ipcRequest, callback);
                }else {
                    Logger.info(tag, 1, "sendRequest logout cmd:" + serviceMsg.cmd);
                }
            } else {
                Logger.info(tag, 1, "sendRequest Wns not Login cmd:" + serviceMsg.cmd);
            }
        } catch (Throwable e) {
            Logger.info(tag, 1, "sendRequest error:" + e);
        }
        return 0;
    }

    /**
     * Decodes the envelope body by dataType: 1 parses with the protobuf prototype in dataClass, 2
     * passes the raw bytes, and 3 instantiates the JceStruct class in dataClass and reads it as
     * UTF-8. A missing dataClass, a Jce read error or any other dataType leaves the result null,
     * and the listener still receives that null.
     */
    private void onSuccess(final UniWnsSvrRsp uniWnsRsp) {
        Logger.info(tag, 1, "onSuccess cmd:" + serviceMsg.cmd);
        try {
            final WnsRequestListener.RequestFlags flags = new WnsRequestListener.RequestFlags();
            // flags.success stays false for network results; only loadFromCache sets it to true.
            flags.success = false;
            Object tempRsp = null;

            if (serviceMsg.dataType == 1) {
                if (serviceMsg.dataClass != null) {
                    tempRsp = MessageParser.parseOrNull((GeneratedMessageLite) serviceMsg.dataClass, uniWnsRsp.getBody());
                }
            } else if (serviceMsg.dataType == 2) {
                tempRsp = uniWnsRsp.getBody().toByteArray();
                Logger.info(tag, 1, "onSuccess cmd:" + serviceMsg.cmd + " mDataType==2 byteLen:" + (tempRsp != null ? ((byte[]) tempRsp).length : -1));
            } else if (serviceMsg.dataType == 3) {
                if (serviceMsg.dataClass != null) {
                    try {
                        // newInstance needs an accessible no-argument constructor on the Jce
                        // class; a failure lands in the catch below and leaves the result null.
                        JceStruct jceRsp = ((Class<JceStruct>) serviceMsg.dataClass).newInstance();
                        JceInputStream jceIS = new JceInputStream(uniWnsRsp.getBody().toByteArray());
                        jceIS.setServerEncoding("utf-8");
                        jceRsp.readFrom(jceIS);
                        tempRsp = jceRsp;
                    } catch (Throwable e) {
                        Logger.error(tag, 1, "onSuccess jceReadError:" + e);
                    }
                }
            }

            // With a handler, the listener runs on that handler's thread; without one, it runs on
            // the current thread.
            if (handler != null) {
                final Object parsed = tempRsp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.notifyResult(flags, serviceMsg.requestId, serviceMsg.extra, (T) parsed);
                        }
                    }
                });
            } else {
                if (callback != null) {
                    callback.notifyResult(flags, serviceMsg.requestId, serviceMsg.extra, (T) tempRsp);
                }
            }
            TraceReporter.reportCmdResult(0, serviceMsg.cmd);
        } catch (Throwable e) {
            // Reached when something outside the Jce block throws, for example a
            // ClassCastException when dataClass is not a GeneratedMessageLite for dataType 1; the
            // listener then gets -101.
            onFailed(-101L, "decode response data error");
            Logger.error(tag, 1, "onSuccess cmd:" + serviceMsg.cmd + " decode response data error:" + e.getMessage());
        }
    }

    /**
     * Codes 105001 to 105003 open LogoutTipsActivity and return without notifying the listener,
     * but only while logged in; when logged out they continue to the normal path. Code 100003
     * posts a ForceUpdateCheckEvent and returns, so it is neither passed to the listener nor
     * reported.
     */
    private void onFailed(final long retCode, final String errMsg) {

        if (retCode == 105001
                || retCode == 105002
                || retCode == 105003) {

            if (AccountManager.getInstance().isLoggedIn()) {
                Intent intent = new Intent(KapuApp.getContext(), LogoutTipsActivity.class);
                intent.putExtra("err_msg", errMsg);
                intent.putExtra("err_code", retCode);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                KapuApp.getContext().startActivity(intent);
                return;
            }
        } else if (retCode == 100003) {//版本太低
            Logger.warn(tag, 1, "onFailed, version must update, check now");
            EventBus.getDefault().post(new ForceUpdateCheckEvent());
            return;
        }

        final WnsRequestListener.RequestFlags flags = new WnsRequestListener.RequestFlags();
        flags.success = false;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.notifyEvent(flags, serviceMsg.requestId, retCode, errMsg, serviceMsg.extra);
                    }
                }
            });

        } else {
            if (callback != null) {
                callback.notifyEvent(flags, serviceMsg.requestId, retCode, errMsg, serviceMsg.extra);
            }
        }
        // The long code is narrowed to int for the trace report. The common-event report is sent
        // only when a network is available, with the code as a string.
        TraceReporter.reportCmdResult((int) retCode, serviceMsg.cmd);
        if (NetworkUtil.isNetworkAvailable()) {
            ReportUtils.reportCommEvent("basicFunction", null, null, null, "netInterface",
                    null, null, serviceMsg.cmd, null, String.valueOf(
                            retCode), null, null);
        }

    }

    public void setCallback(WnsRequestListener<T> listener) {
        this.callback = listener;
    }

    /**
     * Runs on a TaskExecutor thread, so the file may not exist yet when onReceive returns. The old
     * file is deleted before writing, write errors are only printed, and serviceMsg is read when
     * the task runs, not when it is queued.
     */
    private void cacheResponse(final byte[] data){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File cacheFile = new File(serviceMsg.cachePath);
                    cacheFile.delete();
                    FileUtils.writeBytesToFile(data, cacheFile.getAbsolutePath());
                    Logger.info(tag,2,"writeFile");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true only when cached data decoded to a non-null result. Decoding matches onSuccess,
     * except that dataType 1 does not check dataClass for null and any dataType other than 1, 2 or
     * 3 yields null. The listener is called directly on the current thread with flags.success
     * true, bypassing the handler.
     */
    public boolean loadFromCache() {
        boolean success = false;
        try {
            File cacheFile = new File(serviceMsg.cachePath);
            if (!cacheFile.exists()) {
                return false;
            }
            byte[] data = readCache();
            if (data != null) {
                // The file holds a whole UniWnsSvrRsp as written by cacheResponse; only its body
                // is decoded further.
                data = UniWnsSvrRsp.parseFrom(data).getBody().toByteArray();
            }
            Object tempRsp = data;
            if (tempRsp != null) {
                if (serviceMsg.dataType == 1) {
                    tempRsp = MessageParser.parseOrNull((GeneratedMessageLite) serviceMsg.dataClass,  ByteString.copyFrom(data));
                } else if (serviceMsg.dataType != 2) {
                    if (serviceMsg.dataType == 3 && serviceMsg.dataClass != null) {
                        try {
                            JceStruct jceRsp = ((Class<JceStruct>) serviceMsg.dataClass).newInstance();
                            JceInputStream jceIS = new JceInputStream(data);
                            jceIS.setServerEncoding("utf-8");
                            jceRsp.readFrom(jceIS);
                            tempRsp = jceRsp;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            Logger.info(tag,2,e.toString());
                            tempRsp = null;
                        }
                    } else {
                        tempRsp = null;
                    }
                }

                if(tempRsp!= null) {
                    success = true;
                    if (callback != null) {
                        WnsRequestListener.RequestFlags flags = new WnsRequestListener.RequestFlags();
                        flags.success = true;
                        callback.notifyResult(flags, serviceMsg.requestId, serviceMsg.extra, (T) tempRsp);
                    }
                }

            }
        } catch (Throwable e) {
            success = false;
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Reads the whole cache file into memory in 4096-byte chunks and returns null when the file is
     * missing or reading fails. Both streams are closed in finally, each only if it was opened.
     */
    protected byte[] readCache() {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            File cacheFile = new File(serviceMsg.cachePath);
            if (!cacheFile.exists()) {
                return null;
            }
            fis = new FileInputStream(cacheFile);
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int length;

            while ((length = fis.read(buf, 0, buf.length)) != -1) {
                baos.write(buf, 0, length);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
