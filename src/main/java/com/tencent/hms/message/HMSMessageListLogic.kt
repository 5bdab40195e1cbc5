/*
 * Mirrors a window of the newest stored messages of one session. All loading runs one job at a
 * time on a serial coroutine executor. Network calls fill the database, and
 * triggerManager.dispatch pushes the resulting logs to the listeners. refresh reads the window on
 * the database executor, then applies the difference to messageList on the main thread. Each
 * remove, insert and change is reported to the update callback. windowSize grows with every
 * history page, is capped by maxCount, and while it is one page startIndex trims the rows read.
 */
package com.tencent.hms.message

import com.tencent.hms.HMSCore
import com.tencent.hms.HMSException
import com.tencent.hms.HMSListUpdateCallback
import com.tencent.hms.HMSObservableData
import com.tencent.hms.internal.SerialCoroutineExecutor
import com.tencent.hms.internal.repository.model.MessageDB
import com.tencent.hms.internal.repository.model.Message_table_write_log
import com.tencent.hms.internal.repository.model.Session_table_log
import com.tencent.hms.internal.trigger.TriggerManager
import com.tencent.hms.internal.user.MemberInfoUpdateCallback
import kotlinx.coroutines.withContext

/**
 * A live window on one session's messages, newest first. It grows with new messages and with
 * [loadMoreHistory]; every change reaches the update callback as positions of [snapshot].
 */
abstract class HMSMessageListLogic {
    /**
     * NO_MORE is also set when the list is empty, since there is no oldest message to page back
     * from.
     */
    enum class LoadStatus { IDLE, LOADING, NO_MORE, FAILED }

    abstract val historyMessageLoadStatus: HMSObservableData<LoadStatus>
    abstract val hasDiscontinuousNewMessages: HMSObservableData<Boolean>
    abstract val size: Int

    abstract operator fun get(index: Int): HMSMessage
    abstract fun snapshot(): List<HMSMessage>
    abstract fun setUpdateCallback(callback: HMSListUpdateCallback?)
    abstract fun loadMoreHistory()
    abstract fun reload()
    abstract fun dispose()
}

internal class HMSMessageListLogicImpl(
    val hmsCore: HMSCore,
    val sid: String,
    startIndex: HMSMessageIndex?,
    val pageSize: Int,
    private val maxCount: Int,
    val messageFilter: (HMSMessage) -> Boolean
) : HMSMessageListLogic() {
    /** What the app sees, newest first; changed on the main thread only. */
    internal val messageList = ArrayList<HMSMessage>()
    /**
     * Recomputed by walking the whole list on every read.
     */
    internal val usersInList: Set<String>
        get() = messageList.map { it.sender }.toSet()
    /**
     * The highest max_sequence seen for this session. New messages are loaded only when the stored
     * value rises above it.
     */
    internal var sessionMaxSequence = 0L
    internal val serialCoroutineExecutor = SerialCoroutineExecutor(hmsCore.hmsScope)
    private var updateCallback: HMSListUpdateCallback? = null
    private var disposed = false
    /**
     * The number of newest rows refresh reads; it starts at one page.
     */
    private var windowSize = pageSize.toLong()
    private val startIndex = startIndex

    override val historyMessageLoadStatus = HMSObservableData(hmsCore.executors, LoadStatus.IDLE)
    override val hasDiscontinuousNewMessages = HMSObservableData(hmsCore.executors, false)

    /**
     * Any logged write to this session's messages only re-reads the window, with no network call.
     */
    internal val sessionMessageListener: (List<Message_table_write_log>) -> Unit = {
        serialCoroutineExecutor.execute { refresh() }
    }

    /**
     * Reacts only to log rows for this sid. The max sequence is read inside the serial job, so
     * successive changes are compared one at a time.
     */
    internal val sessionListener: (List<Session_table_log>) -> Unit = { log ->
        if (log.any { it.sid == sid }) serialCoroutineExecutor.execute {
            val max = hmsCore.database.sessionDBQueries.queryMaxSequenceBySids(listOf(sid))
                .executeAsOneOrNull()?.max_sequence ?: 0L
            if (max > sessionMaxSequence) {
                sessionMaxSequence = max
                loadMoreNewMessages()
            }
        }
    }

    internal val userChangeListener = object : MemberInfoUpdateCallback {
        override fun onUserChange(uids: Set<String>) {
            serialCoroutineExecutor.execute {
                withContext(hmsCore.executors.main) {
                    // The copy is taken before dispatchUserChange and compared position by
                    // position afterwards, so only positions whose message differs are reported as
                    // changed.
                    val before = ArrayList(messageList)
                    dispatchUserChange(uids)
                    before.indices.filter { before[it] != messageList[it] }.forEach { updateCallback?.onChanged(it, 1) }
                }
            }
        }
    }

    init {
        // Queued first, so every later job runs after it.
        serialCoroutineExecutor.execute(hmsCore.executors.dbWrite) { loadSessionState() }
    }

    override val size: Int
        get() = messageList.size

    override fun get(index: Int): HMSMessage = messageList[index]

    override fun snapshot(): List<HMSMessage> = ArrayList(messageList)

    override fun setUpdateCallback(callback: HMSListUpdateCallback?) {
        updateCallback = callback
    }

    /** Syncs the session, fetches the newest page where it has holes, then shows the window. */
    internal fun loadMoreNewMessages() {
        serialCoroutineExecutor.execute {
            try {
                hmsCore.sessionManager.syncSessionList()
                hmsCore.messageReceiveManager.getLatestMessage(sid, pageSize)
                // Pushes the logs written by the sync and fetch to all listeners, this list's own
                // included.
                hmsCore.triggerManager.dispatch()
                hasDiscontinuousNewMessages.setData(false)
            } catch (e: HMSException) {
                // The flag signals that newer messages may be missing. refresh still runs on
                // whatever is stored.
                hasDiscontinuousNewMessages.setData(true)
                hmsCore.logger.w(TAG, "load new messages of $sid fail", e)
            }
            refresh()
        }
    }

    override fun loadMoreHistory() {
        // Set before queuing, so loading shows at once even while an earlier job is running.
        historyMessageLoadStatus.setData(LoadStatus.LOADING)
        serialCoroutineExecutor.execute {
            // The list is newest first, so the last item is the oldest.
            val oldest = messageList.lastOrNull()?.index
            val status = if (oldest == null) LoadStatus.NO_MORE else try {
                val older = hmsCore.messageReceiveManager.getHistoryMessage(sid, oldest, pageSize)
                // The window grows by the number fetched, so the next refresh keeps those older
                // rows. For example, pageSize 20 with 20 rows fetched raises a window of 20 to 40.
                windowSize += older.size
                hmsCore.triggerManager.dispatch()
                // A page shorter than pageSize means the start of the history was reached.
                if (older.size < pageSize) LoadStatus.NO_MORE else LoadStatus.IDLE
            } catch (e: HMSException) {
                hmsCore.logger.w(TAG, "load history of $sid fail", e)
                LoadStatus.FAILED
            }
            refresh()
            historyMessageLoadStatus.setData(status)
        }
    }

    override fun reload() {
        serialCoroutineExecutor.execute {
            // Queued ahead of loadMoreNewMessages, so the window shrinks back to one page before
            // new messages are loaded.
            windowSize = pageSize.toLong()
            refresh()
        }
        loadMoreNewMessages()
    }

    override fun dispose() {
        // Set at once, so jobs already queued stop at refresh's first check.
        disposed = true
        updateCallback = null
        // Unregistering is a queued job, so it runs after the jobs queued before it.
        serialCoroutineExecutor.execute(hmsCore.executors.dbWrite) {
            hmsCore.triggerManager.unregisterTriggerCallback(TriggerManager.TriggerType.SESSION_MESSAGE, sessionMessageListener)
            hmsCore.triggerManager.unregisterTriggerCallback(TriggerManager.TriggerType.SESSION, sessionListener)
            hmsCore.userManager.removeDataChangeListener(userChangeListener)
        }
    }

    /**
     * Returns null for no rows, and refresh's elvis turns that into an empty list without calling
     * the converter.
     */
    internal fun toHmsMessagesOrNull(rows: List<MessageDB>): List<HMSMessage>? =
        if (rows.isEmpty()) null else hmsCore.messageReceiveManager.toHmsMessages(rows)

    /** Reads the window from the database and applies the difference to [messageList]. */
    private suspend fun refresh() {
        if (disposed) return
        val rows = withContext(hmsCore.executors.dbWrite) {
            // A window larger than maxCount is capped. For example, windowSize 120 with maxCount
            // 100 reads 100 rows.
            val count = minOf(windowSize, maxCount.toLong())
            val latest = hmsCore.database.messageDBQueries.queryLastMessagesDesc(sid, count).executeAsList()
            // Applies only while the window is one page: rows below startIndex's local sequence
            // are dropped. If none remain, the whole page is used.
            val fromStart = startIndex?.takeIf { windowSize == pageSize.toLong() }
                ?.let { start -> latest.filter { it.local_sequence >= start.localSequence } }
            toHmsMessagesOrNull(fromStart?.takeIf { it.isNotEmpty() } ?: latest)
        } ?: emptyList()
        // The filter runs after the read, so the visible list can be shorter than the window.
        val visible = rows.filter(messageFilter)
        withContext(hmsCore.executors.main) {
            // Checked again on the main thread, since dispose may have run during the read.
            if (!disposed) applyDiff(visible)
        }
    }

    /**
     * Two passes keyed by clientKey. The first pass removes, from the end so indices stay valid,
     * every message missing from newList. The second pass walks newList: a matching key at i is
     * replaced and reported only if the content differs; otherwise the message is moved up from
     * later in the list or inserted at i. For example, old [B, A] and new [C, B, A]: C is inserted
     * at 0, then B and A match.
     */
    private fun applyDiff(newList: List<HMSMessage>) {
        val newKeys = newList.map { it.index.clientKey }.toHashSet()
        for (i in messageList.indices.reversed()) {
            if (messageList[i].index.clientKey !in newKeys) {
                messageList.removeAt(i)
                updateCallback?.onRemoved(i, 1)
            }
        }
        var i = 0
        var j = 0
        while (j < newList.size) {
            if (i < messageList.size && messageList[i].index.clientKey == newList[j].index.clientKey) {
                if (messageList[i] != newList[j]) {
                    messageList[i] = newList[j]
                    updateCallback?.onChanged(i, 1)
                }
                i++
                j++
            } else {
                // Found at a later position means the message moved. It is removed there and
                // reported, then inserted at i.
                val moved = messageList.indexOfFirst { it.index.clientKey == newList[j].index.clientKey }
                if (moved > i) {
                    messageList.removeAt(moved)
                    updateCallback?.onRemoved(moved, 1)
                }
                messageList.add(i, newList[j])
                updateCallback?.onInserted(i, 1)
                i++
                j++
            }
        }
    }

    companion object {
        private const val TAG = "HMSMessageListLogic"
    }
}
