/*
 * Adapts HMSNetworkTransfer to a WnsTransferConfig. Subclasses supply the uid and whether the user
 * is anonymous. sendRequest builds one IPC request per call and maps its finish callback back to
 * the SDK's bytes-or-error callback.
 */
package com.tencent.hms.extension.wns

import com.tencent.hms.HMSNetworkException
import com.tencent.hms.HMSNetworkTransfer
import com.tencent.hms.HMSRequestType
import com.tencent.hms.internal.REQUEST_TIMEOUT_MILLIS
import com.tencent.wns.ipc.RemoteCallbacks
import com.tencent.wns.ipc.WnsIpcProtocol
import com.tencent.wns.service.WnsTransferConfig

/**
 * Carries the SDK's requests over the app's WNS channel: each goes out as raw data under the
 * command its type names ("hms.SendMessage" ...), for the signed-in uid, and comes back as the
 * response bytes, or as an [HMSNetworkException] with WNS's code.
 */
abstract class HMSWnsNetworkTransfer(
    protected val appAlias: String,
    private val config: WnsTransferConfig
) : HMSNetworkTransfer {

    protected abstract fun getUid(): String?

    protected abstract fun isAnonymous(): Boolean

    override fun sendRequest(type: HMSRequestType, request: ByteArray, callback: (ByteArray?, com.tencent.hms.HMSException?) -> Unit) {
        val ipcRequest = WnsIpcProtocol.IpcRequest()
        ipcRequest.cmd = type.command
        ipcRequest.data = request
        // Uses the same limit as HMSCore's per-attempt withTimeout, narrowed to Int.
        ipcRequest.setTimeoutMillis(REQUEST_TIMEOUT_MILLIS.toInt())
        if (!isAnonymous()) {
            val uid = getUid()
            ipcRequest.uid = uid
            // An anonymous request carries neither uid nor uin; uid 12345 fills both, while a
            // non-numeric uid such as abc sets uid and leaves uin unset.
            uid?.toLongOrNull()?.let { ipcRequest.uin = it }
        }
        config.sendRequest(ipcRequest, object : RemoteCallbacks.TransferCallback() {
            override fun onTransferFinished(request: WnsIpcProtocol.IpcRequest, response: WnsIpcProtocol.IpcResponse) {
                // Code 0 is success, and missing data becomes an empty array; any other code
                // becomes an HMSNetworkException, which HMSCore's retrying send tries again.
                if (response.code == 0) {
                    callback(response.data ?: ByteArray(0), null)
                } else {
                    callback(null, HMSNetworkException(response.code, "${type.command} failed: ${response.message}"))
                }
            }
        })
    }
}
