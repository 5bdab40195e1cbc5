/*
 * Runs one user's chat session. initialize builds the core, then start opens the per-app, per-user
 * database on the database-write thread, installs triggers, resets message statuses, signs in,
 * syncs sessions and launches the heartbeat loop. Public calls go through runWithCallback, which
 * runs the work in hmsScope, dispatches collected triggers and posts the HMSResult to the main
 * thread. Requests go out through sendRequest, optionally wrapped in timeouts and retries. destroy
 * logs out and sets destroyed so that later requests fail, then cancels the scope and stops the
 * write executor.
 */
package com.tencent.hms

import com.tencent.hms.internal.COMMON_ERROR_CODE
import com.tencent.hms.internal.HMSCoroutineExceptionHandler
import com.tencent.hms.internal.HMSExecutors
import com.tencent.hms.internal.HMSLogger
import com.tencent.hms.internal.HMSProtocolException
import com.tencent.hms.internal.LoggedSqlDriver
import com.tencent.hms.internal.REQUEST_RETRY_COUNT
import com.tencent.hms.internal.REQUEST_TIMEOUT_MILLIS
import com.tencent.hms.internal.message.MessageReceiveManager
import com.tencent.hms.internal.message.MessageSendManager
import com.tencent.hms.internal.protocol.AddToBlackListReq
import com.tencent.hms.internal.protocol.AddToBlackListRsp
import com.tencent.hms.internal.protocol.GetBlackListReq
import com.tencent.hms.internal.protocol.GetBlackListRsp
import com.tencent.hms.internal.protocol.HeartbeatReq
import com.tencent.hms.internal.protocol.HeartbeatRsp
import com.tencent.hms.internal.protocol.HmsHeader
import com.tencent.hms.internal.protocol.LoginReq
import com.tencent.hms.internal.protocol.LoginRsp
import com.tencent.hms.internal.protocol.LogoutReq
import com.tencent.hms.internal.protocol.LogoutRsp
import com.tencent.hms.internal.protocol.RemoveFromBlackListReq
import com.tencent.hms.internal.protocol.RemoveFromBlackListRsp
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.report.ReportLogManager
import com.tencent.hms.internal.repository.HMSDatabase
import com.tencent.hms.internal.session.SessionManager
import com.tencent.hms.internal.trigger.TriggerManager
import com.tencent.hms.internal.user.UserManager
import com.tencent.hms.message.HMSMessage
import com.tencent.hms.message.HMSMessageIndex
import com.tencent.hms.message.HMSMessageListLogic
import com.tencent.hms.message.HMSMessageListLogicImpl
import com.tencent.hms.profile.HMSUser
import com.tencent.hms.session.HMSSession
import com.tencent.hms.session.HMSSessionListLogic
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The chat SDK for one signed-in user: its database, its requests to the backend and the lists
 * the app shows. Made by [initialize]; every result reaches its callback on the main thread.
 */
class HMSCore private constructor(private val args: InitializeArguments) {

    class InitializeArguments(
        val appId: String,
        val uid: String,
        val networkTransfer: HMSNetworkTransfer,
        val sqlDriverFactory: HMSSqlDriverFactory,
        val serializer: HMSSerializer,
        val logDelegate: HMSLogDelegate,
        val executorDelegate: HMSExecutorDelegate,
        val isEmptyC2CSessionShow: Boolean = true
    )

    val uid: String = args.uid
    val appId: String = args.appId

    internal val logger = HMSLogger(args.logDelegate)
    internal val executors = HMSExecutors(args.executorDelegate)
    internal val serializer: HMSSerializer = args.serializer
    internal val isEmptyC2CSessionShow = args.isEmptyC2CSessionShow
    /**
     * SupervisorJob keeps one failed child from cancelling the rest; every launch defaults to the
     * single dbWrite thread, so work started here never runs in parallel.
     */
    internal val hmsScope = CoroutineScope(
        SupervisorJob() + executors.dbWrite + HMSCoroutineExceptionHandler(logger) + CoroutineName("HMSCore")
    )
    /**
     * Assigned by start; reading it earlier throws, which is why runWithCallback checks
     * isInitialized before dispatching triggers.
     */
    internal lateinit var database: HMSDatabase
        private set
    internal val reportLogManager = ReportLogManager(this)
    internal val triggerManager = TriggerManager(this)
    internal val userManager = UserManager(this)
    internal val sessionManager = SessionManager(this)
    internal val messageReceiveManager = MessageReceiveManager(this)
    internal val messageSendManager = MessageSendManager(this)

    /**
     * Volatile because heartbeat and sendRequest read it from coroutines while destroy writes it.
     */
    @Volatile
    private var destroyed = false

    internal fun header() = HmsHeader(appid = appId)

    /** Sends one request and decodes its response; a failed request throws [HMSException]. */
    internal suspend fun <R> sendRequest(type: HMSRequestType, request: Message<*, *>, adapter: ProtoAdapter<R>): R {
        // Checked only before sending, so a request already in flight when destroy sets the flag
        // still completes.
        if (destroyed) throw HMSException(COMMON_ERROR_CODE, "HMSCore destroyed", null)
        // Turns the transport callback into a suspension: an error resumes with that exception,
        // and a null response becomes an empty array that the adapter decodes like an empty
        // message.
        val bytes = suspendCancellableCoroutine<ByteArray> { continuation ->
            args.networkTransfer.sendRequest(type, request.encode()) { response, error ->
                if (error != null) continuation.resumeWithException(error)
                else continuation.resume(response ?: ByteArray(0))
            }
        }
        return try {
            adapter.decode(bytes)
        } catch (e: IOException) {
            throw HMSProtocolException("bad ${type.name} response", e)
        }
    }

    /** Sends again when the transport failed or did not answer in time; a server error ends it. */
    internal suspend fun <R> sendRequestWithRetry(type: HMSRequestType, request: Message<*, *>, adapter: ProtoAdapter<R>): R {
        // Each attempt gets its own REQUEST_TIMEOUT_MILLIS. A network failure or timeout is
        // recorded and the request is tried again, while any other HMSException leaves at once.
        // After REQUEST_RETRY_COUNT attempts the last recorded error is thrown, so three timeouts
        // in a row surface as an HMSNetworkException reading "<type> timed out".
        var lastError: HMSException? = null
        repeat(REQUEST_RETRY_COUNT) {
            try {
                // The return leaves the whole function from inside repeat, so the first success
                // ends the loop.
                return withTimeout(REQUEST_TIMEOUT_MILLIS) { sendRequest(type, request, adapter) }
            } catch (e: HMSNetworkException) {
                lastError = e
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                lastError = HMSNetworkException(COMMON_ERROR_CODE, "${type.name} timed out", e)
            }
        }
        throw lastError!!
    }

    /** Runs [block] on the database thread and hands its result or failure to [callback]. */
    internal fun <T> runWithCallback(callback: HMSDisposableCallback<HMSResult<T>>?, block: suspend () -> T) {
        hmsScope.launch {
            // HMSException passes through unchanged and other RuntimeExceptions are wrapped with
            // COMMON_ERROR_CODE; any other Throwable escapes to the scope's exception handler, and
            // no callback is made for it.
            val result: HMSResult<T> = try {
                HMSResult.Success(block())
            } catch (e: HMSException) {
                HMSResult.Fail(e)
            } catch (e: RuntimeException) {
                HMSResult.Fail(HMSException(COMMON_ERROR_CODE, e.message, e))
            }
            // Triggers run after every block, whether it succeeded or failed, but only once the
            // database exists, because a failure early in initialize reaches here before start
            // assigns it.
            if (::database.isInitialized) triggerManager.dispatch()
            // Delivered on the main thread; a null or disposed callback drops the result.
            withContext(executors.main) { callback?.callback(result) }
        }
    }

    private suspend fun start() {
        val driver = LoggedSqlDriver(
            args.sqlDriverFactory.createSqlDriver(HMSDatabase.Schema, "hms_${appId}_$uid.db"), this
        )
        database = HMSDatabase(driver)
        // Installed right after the database opens, before the status reset and the sync write
        // anything.
        triggerManager.install()
        // Moves every message from status 2 to status 1 in one statement; destroy does the same on
        // its way out.
        database.messageDBQueries.changeAllMessageStatus(2L, 1L)
        // What is stored stays usable when the backend can't be reached; the lists sync again.
        try {
            sendRequestWithRetry(HMSRequestType.Login, LoginReq(hmsHeader = header()), LoginRsp.ADAPTER)
            sessionManager.syncSessionList()
        } catch (e: HMSException) {
            logger.w(TAG, "sign-in or session sync fail", e)
        }
        // Launched rather than awaited so that initialize's callback is not held up by the endless
        // loop; the loop ends when destroyed is set or the scope is cancelled.
        hmsScope.launch { heartbeat() }
    }

    /**
     * Tells the backend this client is alive, then syncs the sessions, which brings in what others
     * sent since; the backend's answer says when to come again (milliseconds).
     */
    private suspend fun heartbeat() {
        while (!destroyed) {
            // Any HMSException from the heartbeat or the sync yields null, so the loop waits the
            // default period and tries again instead of ending.
            val interval = try {
                val reply = sendRequest(HMSRequestType.Heartbeat, HeartbeatReq(hmsHeader = header()), HeartbeatRsp.ADAPTER)
                sessionManager.syncSessionList()
                triggerManager.dispatch()
                reply.nextRequestTimeInterval
            } catch (e: HMSException) {
                logger.w(TAG, "heartbeat fail", e)
                null
            }
            // A missing, zero or negative interval falls back to one minute; a reply of 30000
            // waits 30 s, and a reply of 0 waits 60 s.
            delay(interval?.takeIf { it > 0 } ?: DEFAULT_HEARTBEAT_MILLIS)
        }
    }

    fun destroy(callback: HMSDisposableCallback<HMSResult<Unit>>?) {
        // Logout is tried once without retry, and a failure is only logged. destroyed is set
        // afterwards because sendRequest refuses work once the flag is up. The callback always
        // receives Success.
        hmsScope.launch {
            try {
                sendRequest(HMSRequestType.Logout, LogoutReq(hmsHeader = header()), LogoutRsp.ADAPTER)
            } catch (e: HMSException) {
                logger.w(TAG, "logout request fail", e)
            }
            destroyed = true
            database.messageDBQueries.changeAllMessageStatus(2L, 1L)
            withContext(executors.main) { callback?.callback(HMSResult.Success(Unit)) }
            // Cancelled after the callback is handed over; nothing after this suspends, so the
            // executor shutdown still runs.
            hmsScope.cancel()
            executors.shutdown()
        }
    }

    // ---- messages ----

    fun sendMessage(
        sid: String, type: Int, text: String, pushText: String?, payload: Any?, reminds: List<String>,
        extension: Any?, isTransparent: Boolean, callback: HMSDisposableCallback<HMSResult<HMSMessage>>?
    ) = runWithCallback(callback) {
        messageSendManager.sendMessage(sid, type, text, pushText, payload, reminds, extension, isTransparent)
    }

    /** Sends again a message that failed, or stores one that never goes to the server. */
    fun sendLocalMessage(message: HMSMessage, toServer: Boolean, callback: HMSDisposableCallback<HMSResult<HMSMessage>>?) =
        runWithCallback(callback) { messageSendManager.resendMessage(message, toServer) }

    fun addLocalMessage(
        sid: String, type: Int, text: String, pushText: String?, payload: Any?, reminds: List<String>,
        extension: Any?, callback: HMSDisposableCallback<HMSResult<HMSMessage>>?
    ) = runWithCallback(callback) {
        messageSendManager.addLocalMessage(sid, type, text, pushText, payload, reminds, extension)
    }

    fun deleteLocalMessage(index: HMSMessageIndex, callback: HMSDisposableCallback<HMSResult<Unit>>?) =
        runWithCallback(callback) {
            // Deletes by the index's client key alone, passed as a one-element list.
            database.messageDBQueries.deleteLocalMessagesByClientKey(listOf(index.clientKey))
        }

    /**
     * A live list of one session's messages, newest first, [pageSize] at a time and at most
     * [maxCount]; with [startIndex] it begins there. [messageFilter] drops messages. The window
     * always opens on the newest page, so [unreadCount] and [showUnread] change nothing.
     */
    fun createMessageListLogic(
        sid: String, startIndex: HMSMessageIndex?, pageSize: Int, unreadCount: Int, maxCount: Int,
        showUnread: Boolean, messageFilter: (HMSMessage) -> Boolean
    ): HMSMessageListLogic {
        // Both list logics must be created on the main thread; elsewhere check throws
        // IllegalStateException.
        executors.assertMainThread()
        return HMSMessageListLogicImpl(this, sid, startIndex, pageSize, maxCount, messageFilter)
    }

    // ---- sessions ----

    fun createSessionListLogic(sessionFilter: (HMSSession) -> Boolean): HMSSessionListLogic {
        executors.assertMainThread()
        return HMSSessionListLogic(this, sessionFilter)
    }

    fun getAllSessionUnreadCount(sessionFilter: (HMSSession) -> Boolean): HMSObservableData<Long> =
        sessionManager.unreadCountData(sessionFilter)

    fun getSessionListBySid(
        sids: List<String>, fromServer: Boolean, onlyLocal: Boolean,
        callback: HMSDisposableCallback<HMSResult<List<HMSSession>>>?
    ) = runWithCallback(callback) {
        // With fromServer the whole session list is synced first, and then the requested sids are
        // read from the database.
        if (fromServer) sessionManager.syncSessionList()
        sessionManager.getSessionListBySids(sids)
    }

    fun getC2CSession(toUid: String, callback: HMSDisposableCallback<HMSResult<HMSSession>>?) =
        runWithCallback(callback) { sessionManager.getC2CSession(toUid) }

    fun createSession(
        type: HMSSession.Type, uids: List<String>, name: String?, avatarUrl: String?,
        businessBuffer: Any?, callback: HMSDisposableCallback<HMSResult<HMSSession>>?
    ) = runWithCallback(callback) {
        // A null name or avatar becomes an empty string before it reaches the session manager.
        sessionManager.createSession(type, uids, name ?: "", avatarUrl ?: "", businessBuffer)
    }

    fun deleteLocalSession(sid: String, callback: HMSDisposableCallback<HMSResult<Unit>>?) =
        runWithCallback(callback) { sessionManager.deleteSession(sid) }

    fun setSessionRead(sid: String, callback: HMSDisposableCallback<HMSResult<Unit>>?) =
        runWithCallback(callback) { sessionManager.setSessionReadAndReport(sid) }

    fun setNewMessageListener(listener: HMSNewMessageListener?) =
        messageReceiveManager.setNewMessageListener(listener)

    // ---- users ----

    fun getUsers(uids: List<String>, fromServer: Boolean, callback: HMSDisposableCallback<HMSResult<List<HMSUser>>>?) =
        runWithCallback(callback) { userManager.getUsers(uids, !fromServer) }

    fun addToBlackList(uid: String, callback: HMSDisposableCallback<HMSResult<Unit>>?) = runWithCallback(callback) {
        // Black-list changes use the retrying send; the response body is ignored and Unit is
        // returned, so the Success carries no data.
        sendRequestWithRetry(HMSRequestType.AddToBlackList, AddToBlackListReq(header(), uid), AddToBlackListRsp.ADAPTER)
        Unit
    }

    fun removeFromBlackList(uid: String, callback: HMSDisposableCallback<HMSResult<Unit>>?) = runWithCallback(callback) {
        sendRequestWithRetry(HMSRequestType.RemoveFromBlackList, RemoveFromBlackListReq(header(), uid),
            RemoveFromBlackListRsp.ADAPTER)
        Unit
    }

    fun getBlackList(callback: HMSDisposableCallback<HMSResult<List<String>>>?) = runWithCallback(callback) {
        // The response's uid list is handed back as is.
        sendRequestWithRetry(HMSRequestType.GetBlackList, GetBlackListReq(header()), GetBlackListRsp.ADAPTER).userIDList
    }

    companion object {
        private const val TAG = "HMSCore"
        /**
         * The heartbeat period used when the backend gives no positive interval or the heartbeat
         * failed.
         */
        private const val DEFAULT_HEARTBEAT_MILLIS = 60_000L

        /** Opens the user's database, signs in to the backend and syncs the session list. */
        @JvmStatic
        fun initialize(args: InitializeArguments, callback: HMSDisposableCallback<HMSResult<HMSCore>>) {
            // The core exists before start runs but reaches the callback only after start returns.
            // Login and sync failures are swallowed inside start and still yield Success, while a
            // failure opening the database arrives as Fail.
            val core = HMSCore(args)
            core.runWithCallback(callback) {
                core.start()
                core
            }
        }
    }
}
