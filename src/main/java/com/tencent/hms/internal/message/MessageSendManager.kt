/*
 * Stores an outgoing or local-only message under a fresh random client key and, for a send, builds
 * the protocol message from that stored row and posts it. The client key ties the steps together:
 * insertLocal returns it, send and markFailed reread the row by it, and load turns the row into
 * the public message type. An answer with return code 0 and a sequence is saved over the row in
 * one transaction; any other outcome sets only the row's status to failed and throws.
 */
package com.tencent.hms.internal.message

import com.tencent.hms.HMSCore
import com.tencent.hms.HMSException
import com.tencent.hms.HMSRequestType
import com.tencent.hms.internal.COMMON_ERROR_CODE
import com.tencent.hms.internal.protocol.Message
import com.tencent.hms.internal.protocol.MessageElement
import com.tencent.hms.internal.protocol.SendMessageReq
import com.tencent.hms.internal.protocol.SendMessageRsp
import com.tencent.hms.internal.protocol.User
import com.tencent.hms.message.HMSMessage
import com.tencent.hms.message.HMSMessageStatus
import okio.ByteString.Companion.toByteString
import java.util.UUID

/**
 * Outgoing messages: each is stored first (status sending, ordered after the newest message the
 * session has), then sent; the answer gives it its server sequence or marks it failed.
 */
internal class MessageSendManager(private val hmsCore: HMSCore) {

    /**
     * Returns the new row's client key. The local sequence is the session's largest known
     * sequence, or 0 when the query yields no row or a null maximum, so the first message of an
     * empty session gets 0; send later passes it as clientMaxSequence.
     */
    private fun insertLocal(
        sid: String, type: Int, text: String, pushText: String?, payload: Any?, reminds: List<String>,
        extension: Any?, status: HMSMessageStatus
    ): String {
        val clientKey = UUID.randomUUID().toString()
        val database = hmsCore.database
        val localSequence = database.sessionDBQueries.queryMaxSequenceBySids(listOf(sid))
            .executeAsOneOrNull()?.max_sequence ?: 0L
        // Payload and reminds are always stored as encoded protobuf, even when empty, because send
        // decodes these same columns.
        database.messageDBQueries.insertLocalMessage(
            sid = sid,
            timestamp = System.currentTimeMillis(),
            sender = hmsCore.uid,
            type = type.toLong(),
            status = status.value,
            text = text,
            push_text = pushText,
            data = MessageElement.ADAPTER.encode(payloadElement(type, payload)),
            reminds = Message.Reminds.ADAPTER.encode(Message.Reminds(uids = reminds)),
            client_key = clientKey,
            local_sequence = localSequence,
            extension = extension?.let { hmsCore.serializer.serializeMessageExtension(it) }
        )
        return clientKey
    }

    /**
     * A null payload becomes an empty byte payload, so the element is never absent.
     */
    private fun payloadElement(type: Int, payload: Any?): MessageElement = MessageElement(
        element = MessageElement.Element.Payload(
            (payload?.let { hmsCore.serializer.serializeMessagePayload(type, it) } ?: ByteArray(0)).toByteString()
        )
    )

    private fun load(clientKey: String): HMSMessage {
        // A missing row becomes a common-error exception instead of a null result.
        val row = hmsCore.database.messageDBQueries.queryMessagesByClientKey(listOf(clientKey)).executeAsOneOrNull()
            ?: throw HMSException(COMMON_ERROR_CODE, "message $clientKey not stored", null)
        return hmsCore.messageReceiveManager.toHmsMessages(listOf(row)).first()
    }

    suspend fun sendMessage(
        sid: String, type: Int, text: String, pushText: String?, payload: Any?, reminds: List<String>,
        extension: Any?, isTransparent: Boolean
    ): HMSMessage {
        // The row exists with sending status before any network call, so it stays in the database
        // whatever the send does.
        val clientKey = insertLocal(sid, type, text, pushText, payload, reminds, extension, HMSMessageStatus.SENDING)
        hmsCore.triggerManager.dispatch()
        return send(clientKey, isTransparent)
    }

    fun addLocalMessage(
        sid: String, type: Int, text: String, pushText: String?, payload: Any?, reminds: List<String>, extension: Any?
    ): HMSMessage = load(insertLocal(sid, type, text, pushText, payload, reminds, extension, HMSMessageStatus.LOCAL))

    suspend fun resendMessage(message: HMSMessage, toServer: Boolean): HMSMessage {
        // Rereads the row by client key, so the decision uses the stored status, not the caller's
        // possibly stale copy.
        val stored = load(message.index.clientKey)
        if (!toServer || stored.status == HMSMessageStatus.SUCCESS) return stored
        return send(stored.index.clientKey, false)
    }

    private suspend fun send(clientKey: String, isTransparent: Boolean): HMSMessage {
        val database = hmsCore.database
        val row = database.messageDBQueries.queryMessagesByClientKey(listOf(clientKey)).executeAsOne()
        val message = Message(
            clientKey = clientKey,
            sessionID = row.sid,
            messageTimestamp = row.timestamp,
            sender = User(uid = hmsCore.uid),
            text = row.text,
            pushText = row.push_text,
            element = row.data?.let { MessageElement.ADAPTER.decode(it) },
            type = row.type?.toInt(),
            reminds = row.reminds?.let { Message.Reminds.ADAPTER.decode(it) },
            isSenderNotCount = isTransparent
        )
        // One message per request; the answer is matched by client key, so a response without this
        // key counts as failure below.
        val result = try {
            hmsCore.sendRequestWithRetry(
                HMSRequestType.SendMessage,
                SendMessageReq(
                    hmsHeader = hmsCore.header(),
                    messageStructs = listOf(SendMessageReq.SendMessageStruct(message = message, clientMaxSequence = row.local_sequence))
                ),
                SendMessageRsp.ADAPTER
            ).results.firstOrNull { it.clientKey == clientKey }
        } catch (e: HMSException) {
            // The row is marked failed before rethrowing, so a transport error never leaves it in
            // sending status.
            markFailed(row.sid, clientKey)
            throw e
        }
        // Also true when result is null, since null differs from 0. Example: return code 0 with
        // sequence 17 passes; return code 0 with no sequence fails and throws with code 0.
        if (result?.returnCode != 0 || result.sequence == null) {
            markFailed(row.sid, clientKey)
            throw HMSException(result?.returnCode ?: COMMON_ERROR_CODE, "send message failed", null, true)
        }
        // Prefers the server's copy; otherwise the sent message gets the result's sequence fields,
        // keeping the local timestamp when the server gave none.
        val sent = result.message ?: message.copy(
            sequence = result.sequence, countSequence = result.countSequence,
            revokeNumber = result.revokeNumber, messageTimestamp = result.timestamp ?: row.timestamp
        )
        // Saving the message and moving the local read sequence share one transaction, so neither
        // is stored without the other.
        database.messageDBQueries.transaction {
            // Client key and session are forced to the local values, whatever the server's copy
            // holds.
            hmsCore.messageReceiveManager.saveMessages(listOf(sent.copy(clientKey = clientKey, sessionID = row.sid)))
            database.sessionDBQueries.updateLocalReadSequenceToMax(row.sid)
        }
        return load(clientKey)
    }

    private fun markFailed(sid: String, clientKey: String) {
        // The update takes every column, so each is passed back unchanged and only status becomes
        // send-failed.
        val row = hmsCore.database.messageDBQueries.queryMessagesByClientKey(listOf(clientKey)).executeAsOne()
        hmsCore.database.messageDBQueries.updateMessageInfoByClientKey(
            type = row.type, status = HMSMessageStatus.SEND_FAILED.value, timestamp = row.timestamp,
            update_timestamp = row.update_timestamp, is_control = row.is_control, is_revoked = row.is_revoked,
            text = row.text, push_text = row.push_text, data = row.data, reminds = row.reminds,
            sequence = row.sequence, count_sequence = row.count_sequence, revoke_number = row.revoke_number,
            client_key = clientKey
        )
    }
}
