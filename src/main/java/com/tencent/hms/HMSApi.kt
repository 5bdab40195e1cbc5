/*
 * Declares the SDK's public contract: the result type and disposable callback that every async
 * call reports through, the exception family carrying a code and a server flag, and the delegates
 * the host app supplies for logging, threads, SQL drivers, serialization and network transfer.
 * HMSCore takes these delegates in its initialize arguments. A request travels as an
 * HMSRequestType plus encoded bytes through HMSNetworkTransfer, and its callback returns either
 * response bytes or an HMSException.
 */
package com.tencent.hms

import com.squareup.sqldelight.db.SqlDriver

/** The outcome of an SDK call, handed to its callback on the main thread. */
sealed class HMSResult<out T> {
    data class Success<out T>(val data: T) : HMSResult<T>()
    data class Fail<out T>(val error: HMSException) : HMSResult<T>()
}

/** A callback that can be dropped: once disposed, results and updates no longer reach it. */
class HMSDisposableCallback<T>(private val function: (T) -> Unit) {
    /**
     * Volatile so that a dispose on one thread is seen by callback on another; only dispose sets
     * it, and it never goes back to false.
     */
    @Volatile
    var isDisposed = false
        private set
    /**
     * Run once by dispose and then dropped, so the owner can detach whatever was feeding this
     * callback.
     */
    private var disposeListener: (() -> Unit)? = null

    fun callback(data: T) {
        if (!isDisposed) function(data)
    }

    /**
     * A second dispose sets the flag again but runs no listener, because the first call cleared
     * it.
     */
    fun dispose() {
        isDisposed = true
        disposeListener?.invoke()
        disposeListener = null
    }

    internal fun setDisposeListener(listener: () -> Unit) {
        disposeListener = listener
    }
}

/**
 * code carries the SDK or backend error code; isServerError is true for the network and
 * illegal-response subclasses, which pass true here.
 */
open class HMSException @JvmOverloads constructor(
    val code: Int,
    message: String?,
    cause: Throwable?,
    val isServerError: Boolean = false,
    val extra: Any? = null
) : Exception(message, cause) {
    override fun toString(): String = "HMSException(code=$code, message=$message, cause=$cause)"
}

class HMSSQLiteException(message: String, cause: Throwable?) :
    HMSException(com.tencent.hms.internal.SQLite_ERROR_CODE, message, cause)

class HMSIllegalServerResponseException(code: Int, message: String, cause: Throwable?) :
    HMSException(code, message, cause, true)

class HMSNetworkException(code: Int, message: String, cause: Throwable? = null) :
    HMSException(code, message, cause, true)

interface HMSLogDelegate {
    val verbose: Boolean

    fun log(logLevel: LogLevel, tag: String, msg: String, tr: Throwable?)

    /**
     * Ordered from least to most severe; the Android default logger adds the ordinal to
     * Log.VERBOSE to get the logcat priority, so reordering these changes the printed levels.
     */
    enum class LogLevel { VERBOSE, DEBUG, INFO, WARNING, ERROR }
}

interface HMSExecutorDelegate {
    fun isMainThread(): Boolean
    fun postToMainThread(action: () -> Unit)
    fun postToWorker(action: () -> Unit)
}

interface HMSSqlDriverFactory {
    fun createSqlDriver(callback: SqlDriver.Schema, dbName: String): SqlDriver
}

/** Turns the app's own objects carried in users, sessions and messages into bytes and back. */
interface HMSSerializer {
    fun serializeUserBusinessBuffer(obj: Any): ByteArray?
    fun deserializeUserBusinessBuffer(bytes: ByteArray): Any?
    fun serializeSessionBusinessBuffer(obj: Any): ByteArray?
    fun deserializeSessionBusinessBuffer(bytes: ByteArray): Any?
    fun serializeMessageExtension(obj: Any): ByteArray?
    fun deserializeMessageExtension(bytes: ByteArray): Any?
    fun serializeMessagePayload(type: Int, obj: Any): ByteArray?
    fun deserializeMessagePayload(type: Int, bytes: ByteArray): Any?
    fun serializeSessionExtension(obj: Any): ByteArray?
    fun deserializeSessionExtension(bytes: ByteArray): Any?
    fun serializeUserInSessionBusinessBuffer(obj: Any): ByteArray?
    fun deserializeUserInSessionBusinessBuffer(bytes: ByteArray): Any?
}

/** Tells a list view which positions of a list logic's snapshot changed. */
interface HMSListUpdateCallback {
    fun onInserted(position: Int, count: Int)
    fun onRemoved(position: Int, count: Int)
    fun onChanged(position: Int, count: Int)
}

/** Each request the SDK sends; the transport names the command after it. */
enum class HMSRequestType(val command: String) {
    /**
     * The transfer sends these exact strings as the command, so the backend must route each name
     * as written.
     */
    Login("hms.Login"),
    Heartbeat("hms.Heartbeat"),
    SendMessage("hms.SendMessage"),
    GetRangeMessage("hms.GetRangeMessage"),
    GetSessionList("hms.GetSessionList"),
    ReportRead("hms.ReportRead"),
    CreateSession("hms.CreateSession"),
    GetC2CSessionByToUid("hms.GetC2CSessionByToUid"),
    GetUserProfile("hms.GetUserProfile"),
    GetSessionMemberInfoByUids("hms.GetSessionMemberInfoByUids"),
    AddToBlackList("hms.AddToBlackList"),
    RemoveFromBlackList("hms.RemoveFromBlackList"),
    GetBlackList("hms.GetBlackList"),
    DeleteSession("hms.DeleteSession"),
    Logout("hms.Logout");
}

/**
 * Carries one encoded request to the backend and hands back the encoded response, or an
 * [HMSException] when the request failed.
 */
interface HMSNetworkTransfer {
    fun sendRequest(type: HMSRequestType, request: ByteArray, callback: (ByteArray?, HMSException?) -> Unit)
}
