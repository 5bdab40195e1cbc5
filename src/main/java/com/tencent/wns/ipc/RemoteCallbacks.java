/*
 * Callback bases that turn a raw IPC result Bundle into a typed response for each kind of request.
 * Each concrete base builds its response from the bundle on success, or an empty response holding
 * the result code on timeout, and sends both through one finished method. The request is cast to
 * the type each callback expects, so pairing a callback with another request type throws
 * ClassCastException. Among these, TransferCallback returns false from onRemoteCallback only for a
 * partial response marked final.
 */
package com.tencent.wns.ipc;

import android.os.Bundle;

import com.tencent.wns.ipc.WnsIpcProtocol.AuthRequest;
import com.tencent.wns.ipc.WnsIpcProtocol.AuthResponse;
import com.tencent.wns.ipc.WnsIpcProtocol.IpcRequest;
import com.tencent.wns.ipc.WnsIpcProtocol.LoginResponse;
import com.tencent.wns.ipc.WnsIpcProtocol.IpcResponse;
import com.tencent.wns.token.TokenHelper;

public class RemoteCallbacks {

    /**
     * content callback
     * 
     */
    public static abstract class ContentCallback extends RemoteCallbackBase {

        @Override
        public final boolean onRemoteCallback(WnsIpcProtocol request, Bundle content) {
            AuthResponse resp = new AuthResponse(content);
            // When the response has no token, one is made from the request's key before the
            // subclass sees the response.
            if (resp.getToken() == null) {
                resp.setToken(TokenHelper.createToken(((AuthRequest) request).getKey()));
            }
            onContentFinished((AuthRequest) request, resp);
            return true;
        }

        @Override
        public final void onTimeout(WnsIpcProtocol request, int resultCode) {
            // On timeout the response is empty except for the code.
            AuthResponse resp = new AuthResponse();
            resp.setCode(resultCode);
            onContentFinished((AuthRequest) request, resp);
        }

        public abstract void onContentFinished(AuthRequest request, AuthResponse response);
    }

    /**
     * plain callback
     * 
     */
    public static abstract class PlainCallback extends RemoteCallbackBase {

    }

    /**
     * notify callback
     * 
     */
    public static abstract class NotifyCallback extends RemoteCallbackBase {

    }

    /**
     * ResultCallback
     * 
     */
    public static abstract class ResultCallback extends RemoteCallbackBase {

        @Override
        final public boolean onRemoteCallback(WnsIpcProtocol request, Bundle content) {
            // The token is not filled in here, unlike in ContentCallback.
            LoginResponse resp = new LoginResponse(content);
            onResultFinished((IpcRequest) request, resp);
            return true;
        }

        @Override
        final public void onTimeout(WnsIpcProtocol request, int resultCode) {
            LoginResponse resp = new LoginResponse();
            resp.setCode(resultCode);
            onResultFinished((IpcRequest) request, resp);
        }

        abstract public void onResultFinished(IpcRequest request, LoginResponse response);

    }

    /**
     * TransferCallback
     * 
     */
    public static abstract class TransferCallback extends RemoteCallbackBase {

        @Override
        final public boolean onRemoteCallback(WnsIpcProtocol request, Bundle content) {

            IpcResponse resp = null;
            // Parsing a large bundle may run out of memory; that case becomes a failed response
            // with code 528 rather than an error thrown to the caller.
            try {
                resp = new IpcResponse(content);
            } catch (OutOfMemoryError ex) {
                // handled below as a failed response
            }
            if (resp == null) { // error occurred.
                resp = new IpcResponse();
                resp.setSuccess(false);
                resp.setCode(528);
            }
            onTransferFinished((IpcRequest) request, resp);
            // A partial response marked final returns false; a partial non-final response and a
            // full response both return true.
            if (resp.isPartial()) {
                if (resp.isFinal()) {
                    return false;
                } else {
                    return true;
                }
            }
            return true;
        }

        @Override
        final public void onTimeout(WnsIpcProtocol request, int resultCode) {
            IpcResponse resp = new IpcResponse();
            resp.setCode(resultCode);
            onTransferFinished((IpcRequest) request, resp);
        }

        abstract public void onTransferFinished(IpcRequest request, IpcResponse response);
    }

    /**
     * BindCallback: the answer to binding the account to the service
     */
    public static abstract class BindCallback extends RemoteCallbackBase {

        @Override
        public final boolean onRemoteCallback(WnsIpcProtocol request, Bundle content) {
            // Only the result code is passed on; the rest of the bundle is not used.
            onBindFinished(new IpcResponse(content).getCode());
            return true;
        }

        @Override
        public final void onTimeout(WnsIpcProtocol request, int resultCode) {
            onBindFinished(resultCode);
        }

        public abstract void onBindFinished(int resultCode);
    }

    /**
     * RemoteCallbackBase
     * 
     */
    public static abstract class RemoteCallbackBase {

        /**
         * Called in place of onRemoteCallback when no answer arrives, with the code to report.
         */
        public abstract void onTimeout(WnsIpcProtocol request, int resultCode);

        public abstract boolean onRemoteCallback(WnsIpcProtocol request, Bundle content);

        /**
         * Defaults to true; none of the callbacks here override it.
         */
        public boolean isFinished() {
            return true;
        }
    }
}
