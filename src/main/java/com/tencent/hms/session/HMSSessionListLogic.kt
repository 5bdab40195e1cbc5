/*
 * Keeps a filtered, sorted in-memory list of sessions in step with the database and reports each
 * change to one list callback. Construction first registers for session triggers and loads the
 * list once. It then syncs from the server and dispatches triggers, so the sync's writes cause
 * another refresh. Each refresh reads all sessions on the core's scope and swaps in the new list
 * on the main executor. dispose stops further swaps and unregisters the listener.
 */
package com.tencent.hms.session

import com.tencent.hms.HMSCore
import com.tencent.hms.HMSException
import com.tencent.hms.HMSListUpdateCallback
import com.tencent.hms.internal.repository.model.Session_table_log
import com.tencent.hms.internal.trigger.TriggerManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The sessions that pass the filter, newest message first, kept up to date until disposed. */
class HMSSessionListLogic internal constructor(
    private val hmsCore: HMSCore,
    private val sessionFilter: (HMSSession) -> Boolean
) {
    private var sessions: List<HMSSession> = emptyList()
    private var updateCallback: HMSListUpdateCallback? = null
    private var disposed = false
    /**
     * Held in a field so that dispose can unregister the very same function object.
     */
    private val listener: (List<Session_table_log>) -> Unit = { refresh() }

    val size: Int
        get() = sessions.size

    operator fun get(index: Int): HMSSession = sessions[index]

    /**
     * The copy belongs to the caller; later refreshes assign a new list and do not touch it.
     */
    fun snapshot(): List<HMSSession> = ArrayList(sessions)

    fun setUpdateCallback(callback: HMSListUpdateCallback?) {
        updateCallback = callback
    }

    init {
        hmsCore.hmsScope.launch {
            hmsCore.triggerManager.registerTriggerCallback(TriggerManager.TriggerType.SESSION, listener)
            refresh()
            // A failed sync is only logged, and the list keeps showing what the database held.
            try {
                hmsCore.sessionManager.syncSessionList()
                hmsCore.triggerManager.dispatch()
            } catch (e: HMSException) {
                hmsCore.logger.w("HMSSessionListLogic", "session sync fail", e)
            }
        }
    }

    private fun refresh() {
        hmsCore.hmsScope.launch {
            // Sessions are sorted by latest message time, or by creation time when that is 0 or
            // less. For example, an empty session created at 500 sorts above one whose last
            // message came at 400.
            val fresh = hmsCore.sessionManager.getAllSessions().filter(sessionFilter)
                .sortedByDescending { it.latestMessageTimestamp.takeIf { t -> t > 0 } ?: it.createTime }
            withContext(hmsCore.executors.main) {
                // A refresh that was started before dispose but finishes after it must change
                // neither the list nor the callback.
                if (disposed) return@withContext
                val old = sessions
                sessions = fresh
                // When the sids are the same and in the same order, only rows whose content
                // differs are reported, one at a time. Any change in membership or order is
                // reported as the whole old list being removed and the new one inserted.
                if (old.map { it.sid } == fresh.map { it.sid }) {
                    fresh.indices.filter { old[it] != fresh[it] }.forEach { updateCallback?.onChanged(it, 1) }
                } else {
                    if (old.isNotEmpty()) updateCallback?.onRemoved(0, old.size)
                    if (fresh.isNotEmpty()) updateCallback?.onInserted(0, fresh.size)
                }
            }
        }
    }

    fun dispose() {
        disposed = true
        updateCallback = null
        hmsCore.hmsScope.launch {
            hmsCore.triggerManager.unregisterTriggerCallback(TriggerManager.TriggerType.SESSION, listener)
        }
    }
}
