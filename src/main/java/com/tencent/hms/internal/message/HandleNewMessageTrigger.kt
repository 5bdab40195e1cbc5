/*
 * Drops write-log entries sent by the local user, converts the rest to messages and logs them when
 * verbose. A non-empty batch then goes to the listener on the main executor.
 */
package com.tencent.hms.internal.message

import com.tencent.hms.HMSLogDelegate
import com.tencent.hms.HMSNewMessageListener
import com.tencent.hms.internal.repository.model.New_message_table_write_log
import kotlinx.coroutines.withContext

internal suspend fun MessageReceiveManager.handleNewMessageTrigger(newMessageLog: List<New_message_table_write_log>, newMessageListener: HMSNewMessageListener) {
    // Entries whose sender equals hmsCore.uid are removed before conversion.
    val filteredTriggers = newMessageLog.filter { it.sender != hmsCore.uid }
    val messages = convertNewMessages(filteredTriggers)
    val logger = hmsCore.logger
    if (logger.verbose) {
        logger.proxy.log(
            HMSLogDelegate.LogLevel.VERBOSE, "MessageReceiveManager",
            "onNewMessage converts:\n$messages", null
        )
    }
    // Nothing is dispatched when filtering or conversion leaves no messages.
    if (messages.isNotEmpty()) {
        withContext(hmsCore.executors.main) {
            try {
                newMessageListener.onNewMessage(messages)
            } catch (e: Throwable) {
                // Any listener failure is rethrown as IllegalStateException naming the listener,
                // with the original as cause.
                throw IllegalStateException("exception during callback newMessageListener:$newMessageListener", e)
            }
        }
    }
}
