/*
 * Builds a ServiceMsg from a command and a request body, then hands it to a new WnsRequest with an
 * optional listener. The main-thread Handler shared by every request goes along with it. There are
 * three request shapes: protobuf messages, raw bytes and Jce structs. Each is marked by a
 * different dataType value: 1, 2 and 3. For protobuf and Jce, retry and caching flags are also
 * set. A cache path is built only when the listener carries a positive status.
 */
package com.tencent.wns;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.protobuf.GeneratedMessageLite;
import com.qq.taf.jce.JceStruct;
import com.tencent.common.log.Logger;
import com.tencent.kapu.KapuApp;
import com.tencent.kapu.managers.AccountManager;

/**
 * Wns 请求发送器
 */

public class WnsRequestSender {

    private static final String TAG = "b";

    private WnsRequestSender() {
    }

    public static final WnsRequestSender getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fields of an interface are implicitly static final, so INSTANCE is created once, when
     * getInstance first touches the holder.
     */
    private static interface SingletonHolder {
        WnsRequestSender INSTANCE = new WnsRequestSender();
    }

    /**
     * Built on the main looper and shared by every request sent from this singleton.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public <T> void sendRequest(boolean retryOnFail, boolean cacheEnabled, String cmd, GeneratedMessageLite extra, GeneratedMessageLite dataClass, WnsRequestListener<T> success) {
        Logger.info(TAG, 2, "sendRequest cmd:" + cmd + " " + SystemClock.currentThreadTimeMillis());
        ServiceMsg<T> serviceMsg = new ServiceMsg<>();
        serviceMsg.cmd = cmd;
        serviceMsg.extra = extra;
        // The body is serialized here, so a null extra fails before anything is sent.
        serviceMsg.reqBytes = extra.toByteArray();
        serviceMsg.cacheEnabled = cacheEnabled;
        serviceMsg.retryOnFail = retryOnFail;
        serviceMsg.dataClass = dataClass;
        serviceMsg.dataType = 1;
        if (success != null) {
            // The listener's status doubles as the request id; with no listener the id keeps its
            // default.
            serviceMsg.requestId = success.getStatus();
        }
        // Caching needs all three: the flag, a listener and a status above zero; status 0 means no
        // cache file.
        if (cacheEnabled && success != null && (success.getStatus() > 0)) {
            // Plain string joining with no separator is added here. For example, cmd "a" with
            // status 3 gives the files dir, then the uid, then "a_3".
            serviceMsg.cachePath = KapuApp.getContext().getFilesDir() + AccountManager.getInstance().getUid() + cmd + "_" + success.getStatus();
            Logger.info("cache", 2, "mCacheFileName" + serviceMsg.cachePath);
        }
        WnsRequest<T> request = new WnsRequest<>();
        if (success != null) {
            request.setCallback(success);
        }
        request.send(serviceMsg, handler);
    }

    public <T> void sendRequest(String cmd, GeneratedMessageLite extra, GeneratedMessageLite dataClass, WnsRequestListener<T> success) {
        // Shorthand with both retry and caching turned off.
        sendRequest(false, false, cmd, extra, dataClass, success);
    }

    /**
     * Caching stays off. The listener is a raw type, so its result type is not checked.
     */
    public <T> void sendRequest(boolean retryOnFail, String cmd, GeneratedMessageLite extra, GeneratedMessageLite dataClass, WnsRequestListener success) {
        sendRequest(retryOnFail, false, cmd, extra, dataClass, success);
    }

    /**
     * Sends the bytes as given. Retry, caching and dataClass are left at their defaults.
     */
    public void sendRequestBytes(String cmd, byte[] reqBytes, WnsRequestListener<byte[]> success) {
        ServiceMsg<byte[]> serviceMsg = new ServiceMsg<>();
        serviceMsg.cmd = cmd;
        serviceMsg.reqBytes = reqBytes;
        serviceMsg.dataType = 2;
        WnsRequest<byte[]> request = new WnsRequest<>();
        if (success != null) {
            serviceMsg.requestId = success.getStatus();
        }
        if (success != null) {
            request.setCallback(success);
        }
        request.send(serviceMsg, handler);
    }

    public <T> void sendRequestJce(boolean retryOnFail, boolean cacheEnabled, String cmd, JceStruct extra, Class<?> dataClass, WnsRequestListener<T> success) {
        Logger.info(TAG, 2, "sendRequestJCE cmd:" + cmd + " " + SystemClock.currentThreadTimeMillis());
        ServiceMsg<T> serviceMsg = new ServiceMsg<>();
        serviceMsg.cmd = cmd;
        serviceMsg.extra = extra;
        // Jce serialization here is given the "utf-8" charset name for string fields.
        serviceMsg.reqBytes = extra.toByteArray("utf-8");
        serviceMsg.cacheEnabled = cacheEnabled;
        serviceMsg.retryOnFail = retryOnFail;
        serviceMsg.dataClass = dataClass;
        serviceMsg.dataType = 3;
        if (success != null) {
            serviceMsg.requestId = success.getStatus();
        }
        if (cacheEnabled && success != null && (success.getStatus() > 0)) {
            serviceMsg.cachePath = KapuApp.getContext().getFilesDir() + AccountManager.getInstance().getUid() + cmd + "_" + success.getStatus();
            Logger.info("cache", 2, "mCacheFileName" + serviceMsg.cachePath);
        }
        // The flow from here matches the protobuf path, apart from the dataType and the
        // Class-typed dataClass.
        WnsRequest<T> request = new WnsRequest<>();
        if (success != null) {
            request.setCallback(success);
        }
        request.send(serviceMsg, handler);
    }

}
