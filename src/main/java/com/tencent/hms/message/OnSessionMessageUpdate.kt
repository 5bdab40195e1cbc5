/*
 * Turns a batch of session write-log entries into changes to the loaded message list. The loaded
 * range is read on the main executor. Entries are then grouped by operation code, and affected
 * messages are fetched from the database and the message receive manager in the caller's context.
 * The filtered results go back to applyMessageUpdate on the main executor, so list state is only
 * read and changed there.
 */
package com.tencent.hms.message

import com.tencent.hms.HMSLogDelegate
import com.tencent.hms.internal.repository.model.Message_table_for_session_write_log
import com.tencent.hms.internal.repository.queryMessagesByIndex
import kotlinx.coroutines.withContext

internal class OnSessionMessageUpdate constructor(
    private val impl: HMSMessageListLogicImpl,
    private val triggerLog: List<Message_table_for_session_write_log>
) {

    suspend fun run() {
        val logger = impl.hmsCore.logger
        if (logger.verbose) {
            logger.proxy.log(
                HMSLogDelegate.LogLevel.VERBOSE,
                "HMSMessageListLogic",
                "onSessionMessageUpdate $triggerLog",
                null
            )
        }
        // A NoSuchElementException from getRange means no loaded range, which leaves both the
        // removal and the re-query lists null.
        val range = withContext(impl.hmsCore.executors.main) {
            try {
                val range = impl.getRange()
                range
            } catch (exception: NoSuchElementException) {
                null
            }
        }
        // write logs grouped by their operation code
        val logMap = triggerLog.groupBy { it.operation }

        // Indexes carry an empty id and are kept only if inside the range; for example, a range
        // from 10 down to 5 keeps 7 but drops 12.
        val removed = if (range == null) null else logMap[2L]
            ?.map { HMSMessageIndex("", impl.sid, it.local_sequence, it.help_sequence, null) }
            ?.filter { index -> range.contains(index) }
        val inType = if (range == null) null else logMap[1L]
            ?.map { HMSMessageIndex("", impl.sid, it.local_sequence, it.help_sequence, null) }
            ?.filter { index -> range.contains(index) }
        // Code-1 indexes are re-read from the database and converted to messages.
        val countType = inType?.let {
            impl.hmsCore.database.messageDBQueries.queryMessagesByIndex(
                impl.sid,
                it
            )
        }?.let { impl.toHmsMessagesOrNull(it) }
        // Code-0 indexes are not range-filtered; they only decide whether the hole reloads below
        // run.
        val updated = logMap[0L]
            ?.map { HMSMessageIndex("", impl.sid, it.local_sequence, it.help_sequence, null) }
            ?.toList()

        val historyLoadIndex = impl.historyLoadIndex
        // A history reload needs a history hole load in progress, a known history index, a range,
        // and an updated index older than that history index.
        val historyLoadingHole =
            impl.historyLoadingHolesLoadingIndex != HMSMessageListLogicImpl.MESSAGE_INDEX_NONE
                    && historyLoadIndex?.let { index ->
                range != null && updated != null && updated.any { it.olderThan(index) }
            }
                        ?: false
        val newLoadIndex = impl.newLoadIndex
        // A new-message reload runs when a new hole load is in progress or newLoadIndex is null;
        // otherwise it needs an updated index newer than newLoadIndex.
        val newLoadingHoles =
            if (impl.newLoadingHolesLoadingIndex == HMSMessageListLogicImpl.MESSAGE_INDEX_NONE
                && newLoadIndex != null
            ) {
                updated?.any { it.newerThan(newLoadIndex) } ?: false
            } else true
        val hasHistoryLoadResult = historyLoadingHole

        val historyLoadResult = (if (hasHistoryLoadResult) {
            val ret = impl.hmsCore.messageReceiveManager.getHistoryMessage(
                impl.sid,
                historyLoadIndex!!,//hasHistoryLoadResult 保证了一定不会空
                impl.pageSize,
                false
            )
            if (ret != null) {
                // A non-empty second list drops the whole history result, and an empty message
                // list also becomes null.
                if (ret.second.isEmpty()) {
                    impl.toHmsMessagesOrNull(ret.first)
                } else {
                    null
                }?.takeIf { it.isNotEmpty() }?.filter { impl.messageFilter(it) }
            } else null
        } else null)

        val newLoadResult = if (newLoadingHoles) {
            impl.hmsCore.messageReceiveManager.getLatestMessage(
                impl.sid,
                newLoadIndex,
                impl.pageSize,
                false
            )
        } else null
        // Holes in the new result are only logged; its messages are still applied.
        val hasNewLoadResult = !newLoadResult?.second.isNullOrEmpty()
        if (hasNewLoadResult) {
            impl.hmsCore.logger.proxy.log(
                HMSLogDelegate.LogLevel.WARNING,
                "HMSMessageListLogic",
                "new message has hole for ${impl.sid}, holes:${newLoadResult?.second}",
                null
            )
        }
        val newItems = (newLoadResult?.first?.let { impl.toHmsMessagesOrNull(it) })?.filter {
            impl.messageFilter(it)
        }
        val countTypeFilterd = countType?.filter { impl.messageFilter(it) }
        // Re-read messages that fail messageFilter join the removals, so they leave the list
        // instead of staying stale.
        val countTypeRejectedIndex = countType?.filter { !impl.messageFilter(it) }?.map { it.index } ?: emptyList()
        val removedTypeIndex = (removed ?: emptyList()) + countTypeRejectedIndex

        withContext(impl.hmsCore.executors.main) {
            applyMessageUpdate(
                historyLoadingHole,
                historyLoadResult,
                newLoadingHoles,
                newItems,
                hasNewLoadResult,
                countTypeFilterd,
                removedTypeIndex
            )
        }
    }
}
