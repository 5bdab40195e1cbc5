/*
 * Session is a protobuf message that holds three optional nested messages under tags 1 to 3, plus
 * the raw bytes of any fields it does not recognise. ADAPTER encodes a Session by passing each
 * nested field to that field's own adapter in tag order and then appending the unrecognised bytes.
 * It decodes by reading tags until the message ends. equals and hashCode include unknownFields, so
 * two sessions whose unrecognised bytes differ are not equal.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField

import okio.ByteString

/**
 * All fields default to null or ByteString.EMPTY, so Session() encodes to zero bytes.
 */
data class Session(
        @WireField(tag = 1, adapter = "SessionBasicInfo.ADAPTER")
        val sessionBasicInfo: SessionBasicInfo? = null,
        @WireField(tag = 2, adapter = "UserInSessionSequence.ADAPTER")
        val userInSessionSequence: UserInSessionSequence? = null,
        @WireField(tag = 3, adapter = "UserRelatedSessionInfo.ADAPTER")
        val userRelatedSessionInfo: UserRelatedSessionInfo? = null,
        val unknownFields: ByteString = ByteString.EMPTY
) : Message<Session, Session.Builder>(ADAPTER, unknownFields) {
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Session> = object : ProtoAdapter<Session>(
                FieldEncoding.LENGTH_DELIMITED, 
                Session::class.java
        ) {
            // This must match exactly what encode writes: each null field adds 0, and
            // unknownFields adds its byte count, so a Session that has only 5 unknown bytes sizes
            // to 5.
            override fun encodedSize(value: Session): Int = 
                    SessionBasicInfo.ADAPTER.encodedSizeWithTag(1, value.sessionBasicInfo) +
                    UserInSessionSequence.ADAPTER.encodedSizeWithTag(2, value.userInSessionSequence) +
                    UserRelatedSessionInfo.ADAPTER.encodedSizeWithTag(3, value.userRelatedSessionInfo) +
                    value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: Session) {
                SessionBasicInfo.ADAPTER.encodeWithTag(writer, 1, value.sessionBasicInfo)
                UserInSessionSequence.ADAPTER.encodeWithTag(writer, 2, value.userInSessionSequence)
                UserRelatedSessionInfo.ADAPTER.encodeWithTag(writer, 3, value.userRelatedSessionInfo)
                // Unknown bytes are always written after the known tags, so a re-encoded message
                // keeps its content but may order fields differently from its input.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): Session {
                // Each tag that never appears in the input leaves its field null.
                var sessionBasicInfo: SessionBasicInfo? = null
                var userInSessionSequence: UserInSessionSequence? = null
                var userRelatedSessionInfo: UserRelatedSessionInfo? = null
                // forEachTag returns the bytes of every tag answered with TagHandler.UNKNOWN_TAG, so fields
                // this version does not know survive a decode and encode round trip.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If a tag repeats, the later value replaces the earlier one rather than
                        // merging into it.
                        1 -> sessionBasicInfo = SessionBasicInfo.ADAPTER.decode(reader)
                        2 -> userInSessionSequence = UserInSessionSequence.ADAPTER.decode(reader)
                        3 -> userRelatedSessionInfo = UserRelatedSessionInfo.ADAPTER.decode(reader)
                        else -> return@forEachTag TagHandler.UNKNOWN_TAG
                    }
                    // Returning Unit marks the tag as handled; only TagHandler.UNKNOWN_TAG sends its bytes to
                    // unknownFields.
                    Unit
                }
                return Session(sessionBasicInfo, userInSessionSequence, userRelatedSessionInfo, unknownFields)
            }
        }
    }

    /**
     * Builder has no setters, so build returns this copy unchanged.
     */
    override fun newBuilder(): Builder = Builder(copy())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Session) return false
        return sessionBasicInfo == other.sessionBasicInfo &&
                userInSessionSequence == other.userInSessionSequence &&
                userRelatedSessionInfo == other.userRelatedSessionInfo &&
                unknownFields == other.unknownFields
    }

    /**
     * This uses a 31-multiplier hash with null counted as 0, and it covers the same four fields as
     * equals.
     */
    override fun hashCode(): Int =
            ((((sessionBasicInfo?.hashCode() ?: 0) * 31 +
                    (userInSessionSequence?.hashCode() ?: 0)) * 31 +
                    (userRelatedSessionInfo?.hashCode() ?: 0)) * 31 +
                    unknownFields.hashCode())

    override fun toString() = "Session(sessionBasicInfo=$sessionBasicInfo, userInSessionSequence=$userInSessionSequence, userRelatedSessionInfo=$userRelatedSessionInfo, unknownFields=$unknownFields)"

    class Builder(private val message: Session) : Message.Builder<Session, Builder>() {
        override fun build(): Session = message
    }
}
