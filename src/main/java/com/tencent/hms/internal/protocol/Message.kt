/*
 * Defines the protobuf message `Message` and its nested `Reminds` list, each with a hand-written
 * Wire `ProtoAdapter` that turns it into bytes and back. Encoding first asks the adapter for
 * `encodedSize`, then `encode` writes each non-null field under its fixed tag, followed by any
 * preserved unknown bytes. Decoding goes the other way: it walks tags from a `ProtoReader`, fills
 * local variables, and builds an immutable instance. Nested fields (sender, senderInSession,
 * element, reminds) hand off to their own types' ADAPTER objects, so `Reminds.ADAPTER` must be
 * ready before `Message.ADAPTER` handles tag 14. Unrecognized tags are kept as raw bytes, so
 * re-encoding a decoded message keeps them.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField

import okio.ByteString

/**
 * Every field is nullable and defaults to null, which stands for "not on the wire". The tag
 * numbers in the `WireField` annotations must match the literal tags in `ADAPTER` below. Changing
 * either side alone makes encode and decode disagree.
 */
data class Message(@field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64") val sequence: Long? = null,
                   @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64") val countSequence: Long? = null,
                   @field:WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64") val revokeNumber: Long? = null,
                   @field:WireField(tag = 4, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING") val clientKey: String? = null,
                   @field:WireField(tag = 5, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING") val sessionID: String? = null,
                   @field:WireField(tag = 6, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64") val messageTimestamp: Long? = null,
                   @field:WireField(tag = 7, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL") val isRevoked: Boolean? = null,
                   @field:WireField(tag = 8, adapter = "User.ADAPTER") val sender: User? = null,
                   @field:WireField(tag = 9, adapter = "UserInSession.ADAPTER") val senderInSession: UserInSession? = null,
                   @field:WireField(tag = 10, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING") val text: String? = null,
                   @field:WireField(tag = 11, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING") val pushText: String? = null,
                   @field:WireField(tag = 12, adapter = "MessageElement.ADAPTER") val element: MessageElement? = null,
                   @field:WireField(tag = 13, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.SINT32") val type: Int? = null,
                   @field:WireField(tag = 14, adapter = "Reminds.ADAPTER") val reminds: Message.Reminds? = null,
                   @field:WireField(tag = 15, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL") val isNeedClearRedPoint: Boolean? = null,
                   @field:WireField(tag = 16, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64") val updateTimestamp: Long? = null,
                   @field:WireField(tag = 17, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL") val isSenderNotCount: Boolean? = null,
                   @field:WireField(tag = 18, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL") val isSenderOpenReadReceipt: Boolean? = null,
                   val unknownFields: ByteString = ByteString.EMPTY) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<Message, Message.Builder>(ADAPTER, unknownFields) {
    // The builder wraps a copy, and `build()` hands that same copy straight back. So a build round
    // trip gives an equal but separate instance, and the builder offers no way to change fields.
    override fun newBuilder() = Builder(copy())

    // Holds a repeated string field at tag 1. It defaults to an empty list rather than null, so an
    // absent field and an empty field decode to the same value.
    data class Reminds(@field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING") val uids: List<String> = listOf(),
                       val unknownFields: ByteString = ByteString.EMPTY) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<Reminds, Reminds.Builder>(ADAPTER, unknownFields) {
        override fun newBuilder() = Builder(copy())

        // Has no setters. It exists only to meet the Wire base class's builder type, and `build()`
        // returns the wrapped instance unchanged.
        class Builder(private val message: Reminds) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<Reminds, Builder>() {
            override fun build() = this.message
        }

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Reminds> = object : ProtoAdapter<Reminds>(FieldEncoding.LENGTH_DELIMITED, Reminds::class.java) {
                // In the repeated adapter, each uid is counted as its own tag-plus-length record.
                // For example, uids ["ab"] cost 1 key byte, 1 length byte and 2 data bytes, 4 in
                // all, and an empty list costs 0. The unknown bytes are added on unchanged, to
                // match `encode`.
                override fun encodedSize(value: Reminds): Int = ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.uids) + value.unknownFields.size

                override fun encode(writer: ProtoWriter, value: Reminds) {
                    // Writes one tag-1 record per element, in list order, so the decoded list
                    // keeps the same order.
                    ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.uids)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): Reminds {
                    // A new mutable list on each call, so separate decodes share no state.
                    val uids = mutableListOf<String>()
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // Each tag-1 record appends exactly one string. Repeated uids are
                            // kept, not removed as duplicates.
                            1 -> uids.add(ProtoAdapter.STRING.decode(reader))
                            else -> TagHandler.UNKNOWN_TAG
                        }
                    }
                    // The mutable list is passed to a field typed as read-only `List`.
                    return Reminds(
                            uids = uids,
                            unknownFields = unknownFields
                    )
                }
            }
        }
    }

    // Mirrors `Reminds.Builder`: it wraps a finished instance and returns it unchanged from
    // `build()`.
    class Builder(private val message: Message) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<Message, Builder>() {
        override fun build() = this.message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Message> = object : ProtoAdapter<Message>(FieldEncoding.LENGTH_DELIMITED, Message::class.java) {
            // This sum must equal the bytes that `encode` writes, byte for byte, because the
            // length prefix of an enclosing message is taken from it. Null fields add 0. For
            // example, sequence = 1 adds 2 bytes (key 0x08 plus the varint 1). updateTimestamp = 1
            // adds 3 bytes, because the key for tag 16 is 128, which needs two varint bytes.
            override fun encodedSize(value: Message): Int = ProtoAdapter.INT64.encodedSizeWithTag(1, value.sequence) +
                    ProtoAdapter.INT64.encodedSizeWithTag(2, value.countSequence) +
                    ProtoAdapter.INT64.encodedSizeWithTag(3, value.revokeNumber) +
                    ProtoAdapter.STRING.encodedSizeWithTag(4, value.clientKey) +
                    ProtoAdapter.STRING.encodedSizeWithTag(5, value.sessionID) +
                    ProtoAdapter.INT64.encodedSizeWithTag(6, value.messageTimestamp) +
                    ProtoAdapter.BOOL.encodedSizeWithTag(7, value.isRevoked) +
                    User.ADAPTER.encodedSizeWithTag(8, value.sender) +
                    UserInSession.ADAPTER.encodedSizeWithTag(9, value.senderInSession) +
                    ProtoAdapter.STRING.encodedSizeWithTag(10, value.text) +
                    ProtoAdapter.STRING.encodedSizeWithTag(11, value.pushText) +
                    MessageElement.ADAPTER.encodedSizeWithTag(12, value.element) +
                    ProtoAdapter.SINT32.encodedSizeWithTag(13, value.type) +
                    Reminds.ADAPTER.encodedSizeWithTag(14, value.reminds) +
                    ProtoAdapter.BOOL.encodedSizeWithTag(15, value.isNeedClearRedPoint) +
                    ProtoAdapter.INT64.encodedSizeWithTag(16, value.updateTimestamp) +
                    ProtoAdapter.BOOL.encodedSizeWithTag(17, value.isSenderNotCount) +
                    ProtoAdapter.BOOL.encodedSizeWithTag(18, value.isSenderOpenReadReceipt) + value.unknownFields.size

            // Writes fields in ascending tag order and skips nulls. Field order does not matter to
            // decoders, but the unknown bytes must come last, since they are already complete
            // tag-value records.
            override fun encode(writer: ProtoWriter, value: Message) {
                // INT64 writes a plain varint, so a negative sequence always costs 10 value bytes.
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.sequence)
                ProtoAdapter.INT64.encodeWithTag(writer, 2, value.countSequence)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.revokeNumber)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.clientKey)
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.sessionID)
                ProtoAdapter.INT64.encodeWithTag(writer, 6, value.messageTimestamp)
                ProtoAdapter.BOOL.encodeWithTag(writer, 7, value.isRevoked)
                // Nested messages are written with a length prefix taken from the nested adapter's
                // `encodedSize`.
                User.ADAPTER.encodeWithTag(writer, 8, value.sender)
                UserInSession.ADAPTER.encodeWithTag(writer, 9, value.senderInSession)
                ProtoAdapter.STRING.encodeWithTag(writer, 10, value.text)
                ProtoAdapter.STRING.encodeWithTag(writer, 11, value.pushText)
                MessageElement.ADAPTER.encodeWithTag(writer, 12, value.element)
                // SINT32 uses zigzag encoding, so type = -1 is written as 1 (one byte) and type =
                // 1 as 2. The decode side at tag 13 must use the same adapter, or the sign and
                // size come out wrong.
                ProtoAdapter.SINT32.encodeWithTag(writer, 13, value.type)
                Reminds.ADAPTER.encodeWithTag(writer, 14, value.reminds)
                ProtoAdapter.BOOL.encodeWithTag(writer, 15, value.isNeedClearRedPoint)
                ProtoAdapter.INT64.encodeWithTag(writer, 16, value.updateTimestamp)
                ProtoAdapter.BOOL.encodeWithTag(writer, 17, value.isSenderNotCount)
                ProtoAdapter.BOOL.encodeWithTag(writer, 18, value.isSenderOpenReadReceipt)
                // Copies the bytes saved from a previous decode, so fields this class does not
                // know about survive a decode and re-encode round trip.
                writer.writeBytes(value.unknownFields)
            }

            // Tags may arrive in any order. Each local starts as null, so a tag that never appears
            // leaves its field null in the result.
            override fun decode(reader: ProtoReader): Message {
                var sequence: Long? = null
                var countSequence: Long? = null
                var revokeNumber: Long? = null
                var clientKey: String? = null
                var sessionID: String? = null
                var messageTimestamp: Long? = null
                var isRevoked: Boolean? = null
                var sender: User? = null
                var senderInSession: UserInSession? = null
                var text: String? = null
                var pushText: String? = null
                var element: MessageElement? = null
                var type: Int? = null
                var reminds: Reminds? = null
                var isNeedClearRedPoint: Boolean? = null
                var updateTimestamp: Long? = null
                var isSenderNotCount: Boolean? = null
                var isSenderOpenReadReceipt: Boolean? = null
                // forEachTag hands back the raw bytes of every tag that maps to TagHandler.UNKNOWN_TAG, and
                // these become unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Every branch assigns, so if the same tag shows up twice, the later
                        // occurrence replaces the earlier value. This also holds for the
                        // nested-message tags 8, 9, 12 and 14.
                        1 -> sequence = ProtoAdapter.INT64.decode(reader)
                        2 -> countSequence = ProtoAdapter.INT64.decode(reader)
                        3 -> revokeNumber = ProtoAdapter.INT64.decode(reader)
                        4 -> clientKey = ProtoAdapter.STRING.decode(reader)
                        5 -> sessionID = ProtoAdapter.STRING.decode(reader)
                        6 -> messageTimestamp = ProtoAdapter.INT64.decode(reader)
                        7 -> isRevoked = ProtoAdapter.BOOL.decode(reader)
                        // Hands off to the nested adapter, which reads only the length-delimited
                        // bytes of this field and then returns control to this loop.
                        8 -> sender = User.ADAPTER.decode(reader)
                        9 -> senderInSession = UserInSession.ADAPTER.decode(reader)
                        10 -> text = ProtoAdapter.STRING.decode(reader)
                        11 -> pushText = ProtoAdapter.STRING.decode(reader)
                        12 -> element = MessageElement.ADAPTER.decode(reader)
                        13 -> type = ProtoAdapter.SINT32.decode(reader)
                        // Uses `Reminds.ADAPTER` from this file, so the uids it returns are in the
                        // order they were written.
                        14 -> reminds = Reminds.ADAPTER.decode(reader)
                        15 -> isNeedClearRedPoint = ProtoAdapter.BOOL.decode(reader)
                        16 -> updateTimestamp = ProtoAdapter.INT64.decode(reader)
                        17 -> isSenderNotCount = ProtoAdapter.BOOL.decode(reader)
                        18 -> isSenderOpenReadReceipt = ProtoAdapter.BOOL.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                // Fields stay nullable. A decoded isRevoked of null (absent) stays different from
                // false (present and false), and callers must handle both.
                return Message(
                        sequence = sequence,
                        countSequence = countSequence,
                        revokeNumber = revokeNumber,
                        clientKey = clientKey,
                        sessionID = sessionID,
                        messageTimestamp = messageTimestamp,
                        isRevoked = isRevoked,
                        sender = sender,
                        senderInSession = senderInSession,
                        text = text,
                        pushText = pushText,
                        element = element,
                        type = type,
                        reminds = reminds,
                        isNeedClearRedPoint = isNeedClearRedPoint,
                        updateTimestamp = updateTimestamp,
                        isSenderNotCount = isSenderNotCount,
                        isSenderOpenReadReceipt = isSenderOpenReadReceipt,
                        unknownFields = unknownFields
                )
            }
        }
    }
}
