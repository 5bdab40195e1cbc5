/*
 * Moves messages from the backend into the local database and back out as page reads. Each read
 * path works out a sequence range, and fillRange finds the sequences in it that are not stored. It
 * fetches the span from the first to the last missing sequence in one GetRangeMessage request, and
 * saveMessages writes the result before the page is read from the database. saveMessages also
 * updates the session's max sequence, which getLatestMessage takes as the top of its range.
 * New-message listeners are fed from the trigger write log, converted to HMSMessage lists per
 * session.
 */
package com.tencent.hms.internal.message

import com.tencent.hms.HMSCore
import com.tencent.hms.HMSNewMessageListener
import com.tencent.hms.HMSRequestType
import com.tencent.hms.internal.protocol.GetRangeMessageReq
import com.tencent.hms.internal.protocol.GetRangeMessageRsp
import com.tencent.hms.internal.protocol.Message
import com.tencent.hms.internal.protocol.MessageElement
import com.tencent.hms.internal.repository.insertOrUpdateUsers
import com.tencent.hms.internal.repository.model.MessageDB
import com.tencent.hms.internal.repository.model.New_message_table_write_log
import com.tencent.hms.internal.trigger.TriggerManager
import com.tencent.hms.message.HMSMessage
import com.tencent.hms.message.HMSMessageIndex
import kotlinx.coroutines.launch

/**
 * Messages from the backend: stored by sequence, and fetched by range wherever a page the app
 * reads has a hole, that is a sequence between the page's ends that is not stored.
 */
internal class MessageReceiveManager(val hmsCore: HMSCore) {

    data class HoleMeta(val sequence: Long?)

    /**
     * Kept so the next setNewMessageListener can unregister exactly the callback it registered.
     */
    private var newMessageTrigger: ((List<New_message_table_write_log>) -> Unit)? = null

    fun setNewMessageListener(listener: HMSNewMessageListener?) {
        // The previous trigger is always unregistered first, so at most one listener is active,
        // and passing null only removes it.
        newMessageTrigger?.let {
            hmsCore.triggerManager.unregisterTriggerCallback(TriggerManager.TriggerType.NEW_MESSAGE, it)
        }
        newMessageTrigger = listener?.let { l ->
            val trigger: (List<New_message_table_write_log>) -> Unit = { log ->
                hmsCore.hmsScope.launch { handleNewMessageTrigger(log, l) }
            }
            hmsCore.triggerManager.registerTriggerCallback(TriggerManager.TriggerType.NEW_MESSAGE, trigger)
            trigger
        }
    }

    /** Stores messages from the server; one this client sent takes its server numbers instead. */
    fun saveMessages(messages: List<Message>) {
        if (messages.isEmpty()) return
        val database = hmsCore.database
        // One transaction covers the senders and the messages, so a batch is stored whole or not
        // at all.
        database.messageDBQueries.transaction {
            database.userDBQueries.insertOrUpdateUsers(messages.mapNotNull { it.sender })
            // Messages without a session id, client key or sequence are skipped silently, though
            // their senders were already stored above.
            messages.filter { it.sessionID != null && it.clientKey != null && it.sequence != null }.forEach { message ->
                val sid = message.sessionID!!
                val sequence = message.sequence!!
                val data = message.element?.let { MessageElement.ADAPTER.encode(it) }
                val reminds = message.reminds?.let { Message.Reminds.ADAPTER.encode(it) }
                val isControl = message.element?.element is MessageElement.Element.Control
                // Matched by client key: an existing row is updated to status 0 with the server's
                // fields, and any other message is inserted as a new row.
                val existing = database.messageDBQueries.queryMessagesByClientKey(listOf(message.clientKey!!)).executeAsOneOrNull()
                if (existing == null) {
                    // A new row's local_sequence equals its server sequence, and a missing
                    // timestamp takes the current clock.
                    database.messageDBQueries.insertMessage(
                        sid = sid,
                        timestamp = message.messageTimestamp ?: System.currentTimeMillis(),
                        sender = message.sender?.uid ?: "",
                        type = message.type?.toLong(),
                        is_control = isControl,
                        is_revoked = message.isRevoked ?: false,
                        is_deleted = false,
                        text = message.text ?: "",
                        push_text = message.pushText,
                        data = data,
                        reminds = reminds,
                        sequence = sequence,
                        count_sequence = message.countSequence ?: 0L,
                        client_key = message.clientKey,
                        local_sequence = sequence,
                        revoke_number = message.revokeNumber ?: 0L,
                        update_timestamp = message.updateTimestamp
                    )
                } else {
                    database.messageDBQueries.updateMessageInfoByClientKey(
                        type = message.type?.toLong(),
                        status = 0L,
                        timestamp = message.messageTimestamp ?: existing.timestamp,
                        update_timestamp = message.updateTimestamp,
                        is_control = isControl,
                        is_revoked = message.isRevoked ?: false,
                        text = message.text ?: existing.text,
                        push_text = message.pushText,
                        data = data,
                        reminds = reminds,
                        sequence = sequence,
                        count_sequence = message.countSequence ?: 0L,
                        revoke_number = message.revokeNumber ?: 0L,
                        client_key = message.clientKey
                    )
                }
                database.sessionDBQueries.updateMaxSequenceBySid(max_sequence = sequence, sid = sid)
            }
        }
    }

    fun toHmsMessages(messages: List<MessageDB>): List<HMSMessage> {
        // Member info is fetched once per session for its distinct senders and keyed by (sid,
        // uid), so a sender in two sessions gets each session's own info, and a sender without
        // info passes null to fromDB.
        val infos = messages.groupBy { it.sid }.flatMap { (sid, list) ->
            hmsCore.userManager.getUsersMemberInfoCache(sid, list.map { it.sender }.distinct())
                .map { (sid to it.user.uid) to it }
        }.toMap()
        return messages.map { HMSMessage.fromDB(it, hmsCore, infos[it.sid to it.sender]) }
    }

    /** The sequences missing from [from, to] in the session, as holes to fetch. */
    fun findHoles(sid: String, from: Long, to: Long): List<HoleMeta> {
        // An inverted range has no holes; with count 0 getLatestMessage asks for 11..10 when max
        // is 10.
        if (to < from) return emptyList()
        val stored = hmsCore.database.messageDBQueries.queryMessagesBySequenceRangeAsc(from, to, sid)
            .executeAsList().mapNotNull { it.sequence }.toHashSet()
        // Every sequence in the range is tested against the stored set; if 5..9 has 5, 6 and 9
        // stored, the holes are 7 and 8.
        return (from..to).filter { it !in stored }.map { HoleMeta(it) }
    }

    /** Fetches the sequences missing from [from, to] and stores them. */
    suspend fun fillRange(sid: String, from: Long, to: Long) {
        // from is raised to 1 because callers can compute zero or negative starts; with max 3 and
        // count 20, 3 - 20 + 1 = -16 becomes 1.
        val holes = findHoles(sid, maxOf(1L, from), to).sortedWith(HoleMetaSequenceComparator())
        if (holes.isEmpty()) return
        // One span covers the first to the last hole, stored sequences included, so holes 7 and 12
        // fetch 7..12.
        val reply = hmsCore.sendRequestWithRetry(
            HMSRequestType.GetRangeMessage,
            GetRangeMessageReq(
                hmsHeader = hmsCore.header(), sessionID = sid,
                ranges = listOf(GetRangeMessageReq.Range(startSequence = holes.first().sequence, endSequence = holes.last().sequence))
            ),
            GetRangeMessageRsp.ADAPTER
        )
        saveMessages(reply.messages)
    }

    /**
     * Up to [count] messages older than [from], newest first, after fetching the sequences the
     * stored page lacks between [from] and the oldest message it should reach.
     */
    suspend fun getHistoryMessage(sid: String, from: HMSMessageIndex, count: Int): List<MessageDB> {
        // top is the newest sequence older than from: its server sequence minus 1, or its
        // localSequence when it has none. With count 20, sequence 50 fills 30..49, while a
        // local-only index with localSequence 50 fills 31..50.
        val top = (from.sequence ?: from.localSequence + 1) - 1
        fillRange(sid, top - count + 1, top)
        // The page is read by localSequence and helpSequence, not by the sequence range that was
        // just filled.
        return hmsCore.database.messageDBQueries.queryHistoryMessagesFromIndexDesc(
            sid, from.localSequence, from.localSequence, from.helpSequence, count.toLong()
        ).executeAsList()
    }

    suspend fun completeHistoryDeletedMessageHole(sid: String, from: HMSMessageIndex) {
        val top = (from.sequence ?: from.localSequence + 1) - 1
        // Fills from sequence 1 up to top in a single span, so every missing older sequence in the
        // session is fetched at once.
        fillRange(sid, 1L, top)
    }

    /** The newest [count] messages, newest first, after fetching what the backend has and we lack. */
    suspend fun getLatestMessage(sid: String, count: Int): List<MessageDB> {
        // With no session row the max is 0, and the range 1-count..0 is empty, so nothing is
        // fetched; with max 100 and count 20, 81..100 is checked.
        val max = hmsCore.database.sessionDBQueries.queryMaxSequenceBySids(listOf(sid)).executeAsOneOrNull()?.max_sequence ?: 0L
        fillRange(sid, max - count + 1, max)
        return hmsCore.database.messageDBQueries.queryLastMessagesDesc(sid, count.toLong()).executeAsList()
    }

    fun convertNewMessages(log: List<New_message_table_write_log>): List<HMSNewMessageListener.NewMessages> =
        log.sortedWith(NewMessageSequenceComparator()).groupBy { it.sid }.map { (sid, rows) ->
            val messages = rows.mapNotNull {
                hmsCore.database.messageDBQueries.queryMessageBySequence(it.sequence, sid).executeAsOneOrNull()
            }
            HMSNewMessageListener.NewMessages(sid, toHmsMessages(messages))
        }.filter { it.messages.isNotEmpty() }
}
