/*
 * The public message model and its conversion from a stored row. fromDB decodes the row's protobuf
 * data into an element. A control element becomes an HMSControlMessage; a payload element, or no
 * element at all, becomes an HMSPlainMessage whose payload is deserialized according to its type.
 * Ordering comes only from HMSMessageIndex sequences. Control elements map the protocol's controls
 * onto revoke, alert and unknown kinds.
 */
package com.tencent.hms.message

import com.tencent.hms.HMSCore
import com.tencent.hms.HMSSerializer
import com.tencent.hms.internal.protocol.ControlElement
import com.tencent.hms.internal.protocol.Message
import com.tencent.hms.internal.protocol.MessageElement
import com.tencent.hms.internal.repository.model.MessageDB
import com.tencent.hms.profile.HMSMemberInfo
import com.tencent.hms.session.HMSSession

/**
 * Where a message stands in its session: messages are ordered by local sequence (the server
 * sequence, or for a message not yet on the server the sequence it was written after), then by
 * the help sequence the database hands out on insert.
 */
data class HMSMessageIndex(
    val clientKey: String,
    val sid: String,
    val localSequence: Long,
    val helpSequence: Long,
    val sequence: Long?
) : Comparable<HMSMessageIndex> {
    /**
     * Compares local sequence first and help sequence only on a tie. For example, (5,2) is older
     * than (6,0) and newer than (5,1). Indexes from different sessions with equal sequences
     * compare as equal.
     */
    override fun compareTo(other: HMSMessageIndex): Int =
        compareValuesBy(this, other, { it.localSequence }, { it.helpSequence })

    /**
     * Means the same position, not the same message: unlike equals, it ignores clientKey and sid.
     */
    fun sameAs(other: HMSMessageIndex): Boolean = compareTo(other) == 0

    fun olderThan(other: HMSMessageIndex): Boolean = compareTo(other) < 0

    fun newerThan(other: HMSMessageIndex): Boolean = compareTo(other) > 0
}

/** The stored status column: 0 on the server, 1 sending, 2 failed, 3 local only. */
enum class HMSMessageStatus(val value: Long) {
    SUCCESS(0), SENDING(1), SEND_FAILED(2), LOCAL(3);

    companion object {
        /**
         * A stored value that is not known reads as SUCCESS.
         */
        fun fromValue(value: Long): HMSMessageStatus = values().firstOrNull { it.value == value } ?: SUCCESS
    }
}

sealed class HMSMessage {
    abstract val index: HMSMessageIndex
    abstract val sender: String
    abstract val memberInfo: HMSMemberInfo
    abstract val timestamp: Long
    abstract val status: HMSMessageStatus
    abstract val isMine: Boolean
    abstract val isRevoked: Boolean
    abstract val extension: Any?
    abstract val reminds: List<String>

    /**
     * An alias of memberInfo.
     */
    val senderInfo: HMSMemberInfo
        get() = memberInfo

    val sid: String
        get() = index.sid

    val isControlMessage: Boolean
        get() = this is HMSControlMessage

    companion object {
        /**
         * A null memberInfo becomes a fake member built from the sender uid.
         */
        internal fun fromDB(db: MessageDB, hmsCore: HMSCore, memberInfo: HMSMemberInfo?): HMSMessage {
            val serializer = hmsCore.serializer
            val index = HMSMessageIndex(db.client_key, db.sid, db.local_sequence, db.help_sequence, db.sequence)
            val info = memberInfo ?: HMSMemberInfo.fake(db.sender)
            // A row without data has no element, so it becomes a plain message with a null
            // payload.
            val element = db.data?.let { MessageElement.ADAPTER.decode(it) }?.element
            val extension = db.extension?.let { serializer.deserializeMessageExtension(it) }
            // No reminds bytes means an empty list.
            val reminds = db.reminds?.let { Message.Reminds.ADAPTER.decode(it).uids } ?: emptyList()
            val status = HMSMessageStatus.fromValue(db.status)
            // isMine compares the stored sender with the core's uid.
            val isMine = db.sender == hmsCore.uid
            // The smart cast makes element.control the element's ControlElement.
            return if (element is MessageElement.Element.Control) {
                HMSControlMessage(index, db.sender, info, db.timestamp, status, isMine, db.is_revoked,
                    extension, reminds, HMSControlElement.fromProtocol(element.control, serializer))
            } else {
                // A missing type becomes 0, and the type selects how the payload is deserialized.
                val type = db.type?.toInt() ?: 0
                // Only a Payload element has bytes to deserialize; any other element leaves
                // payload null.
                val payload = (element as? MessageElement.Element.Payload)?.payload?.toByteArray()
                    ?.let { serializer.deserializeMessagePayload(type, it) }
                HMSPlainMessage(index, db.sender, info, db.timestamp, status, isMine, db.is_revoked,
                    extension, reminds, type, db.text, db.push_text, payload)
            }
        }
    }
}

data class HMSPlainMessage(
    override val index: HMSMessageIndex,
    override val sender: String,
    override val memberInfo: HMSMemberInfo,
    override val timestamp: Long,
    override val status: HMSMessageStatus,
    override val isMine: Boolean,
    override val isRevoked: Boolean,
    override val extension: Any?,
    override val reminds: List<String>,
    val type: Int,
    val text: String,
    val pushText: String?,
    val payload: Any?
) : HMSMessage()

data class HMSControlMessage(
    override val index: HMSMessageIndex,
    override val sender: String,
    override val memberInfo: HMSMemberInfo,
    override val timestamp: Long,
    override val status: HMSMessageStatus,
    override val isMine: Boolean,
    override val isRevoked: Boolean,
    override val extension: Any?,
    override val reminds: List<String>,
    val control: HMSControlElement
) : HMSMessage()

/** What a control message does; [targetSequence] names the message it acts on, if any. */
abstract class HMSControlElement(val targetSequence: Long?) {
    /**
     * Builds the protocol form used when the control is sent.
     */
    abstract fun toElementProtocol(hmsCore: HMSCore): ControlElement.Control

    companion object {
        /**
         * A SystemAlert without alert data, and any Update, fall back to HMSUnknownControl. An
         * Update keeps its updated message sequence as the target.
         */
        internal fun fromProtocol(element: ControlElement, serializer: HMSSerializer): HMSControlElement =
            when (val control = element.control) {
                is ControlElement.Control.SystemAlert ->
                    control.systemAlert.alertData?.let { convertSystemAlert(it, serializer) }
                        ?: HMSUnknownControl(null)
                is ControlElement.Control.Revoke -> HMSRevokeControl(control.revoke.revokedMessageSequence)
                is ControlElement.Control.Update -> HMSUnknownControl(control.update.updatedMessageSequence)
                // A ControlElement that has no control set.
                null -> HMSUnknownControl(null)
            }
    }
}

/** Takes back the message with the given sequence. */
class HMSRevokeControl(targetSequence: Long?) : HMSControlElement(targetSequence) {
    override fun toElementProtocol(hmsCore: HMSCore): ControlElement.Control =
        ControlElement.Control.Revoke(ControlElement.ControlRevokeElement(revokedMessageSequence = targetSequence))
}

/** A control element this client does not model; it is shown as nothing. */
class HMSUnknownControl(targetSequence: Long?) : HMSControlElement(targetSequence) {
    /**
     * Always throws IllegalStateException: an unknown control can be received but not sent.
     */
    override fun toElementProtocol(hmsCore: HMSCore): ControlElement.Control =
        error("an unknown control element is not sent")
}

data class HMSAlertTransferSessionOwner(
    val oldOwner: HMSMemberInfo,
    val newOwner: HMSMemberInfo
) : HMSAlertControl()

data class HMSAlertSessionInfoChange(
    val executor: HMSMemberInfo,
    val updatedSession: HMSSession,
    val updatedField: List<ChangedSessionField>
) : HMSAlertControl() {
    /**
     * Bit flags: each field has its own bit, so several fields can be set at once.
     */
    enum class ChangedSessionField(val flag: Long) {
        NAME(1), AVATAR(2), BUSINESS_BUFFER(4);

        companion object {
            /**
             * Keeps the fields whose bit is set. For example, 5 (binary 101) gives NAME and
             * BUSINESS_BUFFER, and 0 gives an empty list.
             */
            internal fun fromProto(flag: Long): List<ChangedSessionField> =
                values().filter { flag and it.flag != 0L }
        }
    }
}
