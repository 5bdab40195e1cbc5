/*
 * Keeps the local session table in step with the backend and builds HMSSession objects from it.
 * Network calls go through sendRequestWithRetry with the current header. Their answers are written
 * through insertOrUpdate and mostly read back from the database. Observers register a SESSION
 * trigger callback while active and refetch or recount on every session change. Because
 * unregistering matches callbacks by reference, the same function object must be passed on both
 * sides.
 */
package com.tencent.hms.internal.session

import com.tencent.hms.HMSCore
import com.tencent.hms.HMSException
import com.tencent.hms.HMSObservableData
import com.tencent.hms.HMSRequestType
import com.tencent.hms.internal.COMMON_ERROR_CODE
import com.tencent.hms.internal.INVALID_SESSION_ERROR_CODE
import com.tencent.hms.internal.protocol.CreateSessionReq
import com.tencent.hms.internal.protocol.CreateSessionRsp
import com.tencent.hms.internal.protocol.GetC2CSessionByToUidReq
import com.tencent.hms.internal.protocol.GetC2CSessionByToUidRsp
import com.tencent.hms.internal.protocol.GetSessionListReq
import com.tencent.hms.internal.protocol.GetSessionListRsp
import com.tencent.hms.internal.repository.insertOrUpdate
import com.tencent.hms.internal.repository.model.Session_table_log
import com.tencent.hms.internal.trigger.TriggerManager
import com.tencent.hms.message.HMSMessage
import com.tencent.hms.session.HMSSession
import kotlinx.coroutines.launch
import okio.ByteString.Companion.toByteString

/** Sessions: synced from the backend into sessionDB and read back from there. */
internal class SessionManager(val hmsCore: HMSCore) {

    /** One session, kept up to date while it is observed. */
    internal inner class SessionObservableData(val sid: String) :
        HMSObservableData<HMSSession>(hmsCore.executors) {
        /**
         * Held once per observable, so the exact reference that was registered is the one later
         * unregistered.
         */
        private val onChange = SessionObservableDataOnActive(this)

        fun fetch() {
            // Runs in the core coroutine scope, so the call returns at once.
            hmsCore.hmsScope.launch { fetchSessionFor(this@SessionObservableData) }
        }

        /**
         * Registers before fetching, so a change logged while the fetch runs still reaches this
         * observable.
         */
        override fun onActive() {
            hmsCore.triggerManager.registerTriggerCallback(TriggerManager.TriggerType.SESSION, onChange)
            fetch()
        }

        override fun onInactive() {
            hmsCore.triggerManager.unregisterTriggerCallback(TriggerManager.TriggerType.SESSION, onChange)
        }
    }

    /** Asks the backend for every session newer than what is stored, and stores the answer. */
    suspend fun syncSessionList() {
        // Maps each stored sid to its max_sequence, telling the backend how far each session is
        // known. An empty table sends an empty map.
        val known = hmsCore.database.sessionDBQueries.queryAllSession().executeAsList()
            .associate { it.sid to it.max_sequence }
        val reply = hmsCore.sendRequestWithRetry(
            HMSRequestType.GetSessionList,
            GetSessionListReq(hmsHeader = hmsCore.header(), sidWithMaxSequence = known),
            GetSessionListRsp.ADAPTER
        )
        // insertOrUpdate opens its own transaction, which nests inside this one, so all items
        // commit together.
        hmsCore.database.sessionDBQueries.transaction {
            reply.sessionAndMessageList.forEach { item ->
                item.session?.let { hmsCore.database.sessionDBQueries.insertOrUpdate(it) }
                // Each item's latest messages are saved even when the item carries no session.
                hmsCore.messageReceiveManager.saveMessages(item.latestMessages)
            }
        }
    }

    /**
     * A sid with no stored row has no entry in the result, and each session costs one more query
     * for its last message.
     */
    fun getSessionListBySids(sids: List<String>): List<HMSSession> =
        hmsCore.database.sessionDBQueries.querySessionBySids(sids).executeAsList().map { session ->
            HMSSession.fromDB(session, hmsCore.serializer, lastMessage(session.sid))
        }

    /**
     * Rows flagged is_deleted are left out.
     */
    fun getAllSessions(): List<HMSSession> =
        hmsCore.database.sessionDBQueries.queryAllSession().executeAsList()
            .filter { !it.is_deleted }
            .map { HMSSession.fromDB(it, hmsCore.serializer, lastMessage(it.sid)) }

    /**
     * Null when the session has no stored message.
     */
    private fun lastMessage(sid: String): HMSMessage? =
        hmsCore.database.messageDBQueries.queryLastOneMessageBySidDesc(sid).executeAsOneOrNull()?.let {
            hmsCore.messageReceiveManager.toHmsMessages(listOf(it)).first()
        }

    suspend fun getC2CSession(toUid: String): HMSSession {
        // A stored C2C session with this user is returned without a network call. The type is
        // matched against the ordinal of HMSSession.Type.C2C.
        val local = hmsCore.database.sessionDBQueries.queryC2CSesssionByTouid(toUid, HMSSession.Type.C2C.ordinal.toLong()).executeAsOneOrNull()
        if (local != null) return HMSSession.fromDB(local, hmsCore.serializer, lastMessage(local.sid))
        val reply = hmsCore.sendRequestWithRetry(
            HMSRequestType.GetC2CSessionByToUid,
            GetC2CSessionByToUidReq(hmsHeader = hmsCore.header(), touid = toUid),
            GetC2CSessionByToUidRsp.ADAPTER
        )
        // A reply without a sid is an error, not an empty result.
        val sid = reply.session?.sessionBasicInfo?.sid
            ?: throw HMSException(INVALID_SESSION_ERROR_CODE, "no c2c session with $toUid", null)
        saveC2CSession(reply, toUid)
        // The session is re-read from the database so the caller gets the stored form with its
        // last message. first() relies on saveC2CSession having stored that sid.
        return getSessionListBySids(listOf(sid)).first()
    }

    suspend fun createSession(
        type: HMSSession.Type, uids: List<String>, name: String, avatar: String, businessBuffer: Any?
    ): HMSSession {
        // The business object is serialized once, and the same bytes go into the request and the
        // local save.
        val buffer = businessBuffer?.let { hmsCore.serializer.serializeSessionBusinessBuffer(it) }?.toByteString()
        val reply = hmsCore.sendRequestWithRetry(
            HMSRequestType.CreateSession,
            CreateSessionReq(
                hmsHeader = hmsCore.header(), type = type.toProtocol(), uids = uids,
                avatarUrl = avatar, name = name, businessBuffer = buffer
            ),
            CreateSessionRsp.ADAPTER
        )
        val session = reply.session ?: throw HMSException(COMMON_ERROR_CODE, "create session failed", null)
        val sid = session.sessionBasicInfo?.sid ?: throw HMSException(COMMON_ERROR_CODE, "session without sid", null)
        saveSessionAfterCreate(session, sid, type.toProtocol(), uids, avatar, name, buffer)
        // Unlike getC2CSession, the result is built from the reply rather than re-read from the
        // database.
        return HMSSession.fromNet(session, hmsCore.serializer)
    }

    fun deleteSession(sid: String) {
        // deleteSessionData runs inside a transaction, so its steps commit together.
        hmsCore.database.sessionDBQueries.transaction { deleteSessionData(sid) }
    }

    suspend fun setSessionReadAndReport(sid: String) {
        setSessionRead(sid)
    }

    /** The unread messages of the sessions that pass [filter], recounted on every session change. */
    fun unreadCountData(filter: (HMSSession) -> Boolean): HMSObservableData<Long> {
        val data = object : HMSObservableData<Long>(hmsCore.executors) {
            // Kept in a field so the same reference can be unregistered. The log rows are ignored,
            // and any session change triggers a full recount.
            val listener: (List<Session_table_log>) -> Unit = { recount(this) }

            fun recount(target: HMSObservableData<Long>) {
                // Counts from scratch: every non-deleted session that passes the filter is summed.
                // For example, unread counts 3, 0 and 5, all passing, give 8.
                hmsCore.hmsScope.launch { target.setData(getAllSessions().filter(filter).sumOf { it.unreadCount }) }
            }

            override fun onActive() {
                hmsCore.triggerManager.registerTriggerCallback(TriggerManager.TriggerType.SESSION, listener)
                recount(this)
            }

            override fun onInactive() {
                hmsCore.triggerManager.unregisterTriggerCallback(TriggerManager.TriggerType.SESSION, listener)
            }
        }
        return data
    }
}
