/*
 * Delivers database change logs to in-memory callbacks. install must run before dispatch can
 * return any rows, because it creates the log tables and their triggers. dispatch is the only
 * reader and clears the logs in the same transaction that reads them, so each logged row is
 * delivered once. Registrations sit in a copy-on-write list, so callbacks may register or
 * unregister during dispatch; the running loop keeps iterating its snapshot.
 */
package com.tencent.hms.internal.trigger

import com.tencent.hms.HMSCore
import com.tencent.hms.internal.repository.model.Message_table_write_log
import com.tencent.hms.internal.repository.model.New_message_table_write_log
import com.tencent.hms.internal.repository.model.Session_table_log
import com.tencent.hms.internal.repository.model.User_in_session_table_log
import com.tencent.hms.internal.repository.model.User_table_log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Temporary SQL triggers log every write to messages, sessions and users into log tables; after
 * each write the SDK calls [dispatch], which reads and clears those logs and hands the rows to
 * the registered callbacks (a SESSION_MESSAGE callback only gets the rows of its session).
 */
class TriggerManager(private val hmsCore: HMSCore) {
    enum class TriggerType { SESSION_MESSAGE, NEW_MESSAGE, SESSION, USER, USER_IN_SESSION }

    /**
     * The callback is stored erased to List<Any>. sid is used only for SESSION_MESSAGE.
     */
    private class Registration(
        val type: TriggerType,
        val callback: (List<Any>) -> Unit,
        val sid: String?
    )

    private val registrations = CopyOnWriteArrayList<Registration>()

    /**
     * The cast holds only if T matches the row type that dispatch sends for this type, for example
     * Session_table_log for SESSION.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> registerTriggerCallback(type: TriggerType, callback: (List<T>) -> Unit, sid: String? = null) {
        registrations.add(Registration(type, callback as (List<Any>) -> Unit, sid))
    }

    /**
     * Matches by reference, so the same lambda object that was registered must be passed. Every
     * matching registration is removed, whatever its sid.
     */
    fun <T> unregisterTriggerCallback(type: TriggerType, callback: (List<T>) -> Unit) {
        registrations.removeAll { it.type == type && it.callback === callback }
    }

    /**
     * Each log table is installed followed by the triggers that fill it.
     */
    fun install() {
        with(hmsCore.database.temporaryTriggersQueries) {
            installGlobalMessageTriggerLogTable()
            installGlobalMessageInsertTrigger()
            installGlobalMessageUpdateTrigger()
            insetallNewNewMessageTriggerLogTable()
            installNewMessageInsertTrigger()
            installNewMessageUpdateTrigger()
            installSesssionTriggerLogTable()
            installSesssionInsertTrigger()
            installSesssionUpdateTrigger()
            installSessionDeleteTrigger()
            installDeleteLastMessageTrigger()
            installSessionMaxReadSeqChangeTrigger()
            installSessionVisibleSeqChangeTrigger()
            installUserTriggerLogTable()
            installUserInsertTrigger()
            installUserUpdateTrigger()
            installUserInSessinTriggerLogTable()
            installUserInSessinInsertTrigger()
            installUserInSessinUpdateTrigger()
        }
    }

    /**
     * Serializes dispatch calls, so the callbacks of one dispatch finish before the next dispatch
     * reads the logs.
     */
    @Synchronized
    fun dispatch() {
        val queries = hmsCore.database.temporaryTriggersQueries
        var messages: List<Message_table_write_log> = emptyList()
        var newMessages: List<New_message_table_write_log> = emptyList()
        var sessions: List<Session_table_log> = emptyList()
        var users: List<User_table_log> = emptyList()
        var usersInSession: List<User_in_session_table_log> = emptyList()
        // Reading and clearing share one transaction, so a row is either delivered by this call or
        // left for the next one.
        queries.transaction {
            messages = queries.queryGlobalMessageLog().executeAsList()
            newMessages = queries.queryNewMessageLog().executeAsList()
            sessions = queries.querySessionLog().executeAsList().map { Session_table_log.Impl(it) }
            users = queries.queryUserLog().executeAsList().map { User_table_log.Impl(it) }
            usersInSession = queries.queryUserInSessionLog().executeAsList()
            queries.clearGlobalMessageLog()
            queries.clearNewMessageLog()
            queries.clearSessionLog()
            queries.clearUserLog()
            queries.clearUserInSessionLog()
        }
        // Message rows are grouped by sid once, so each SESSION_MESSAGE registration receives only
        // the rows of its own session.
        val bySid = messages.groupBy { it.sid }
        registrations.forEach { registration ->
            val rows: List<Any> = when (registration.type) {
                TriggerType.SESSION_MESSAGE -> bySid[registration.sid] ?: emptyList()
                TriggerType.NEW_MESSAGE -> newMessages
                TriggerType.SESSION -> sessions
                TriggerType.USER -> users
                TriggerType.USER_IN_SESSION -> usersInSession
            }
            // Callbacks run on the dispatching thread after the transaction ends, and are skipped
            // when they would receive an empty list.
            if (rows.isNotEmpty()) registration.callback(rows)
        }
    }
}
