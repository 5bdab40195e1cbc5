/*
 * Defines a protobuf message holding one user's sequence numbers within a session, plus a nested
 * Reminds message and the Wire adapters that size, write and read both. ADAPTER's encodedSize and
 * encode walk the same fields in tag order and then add the kept unknown bytes, so the two must
 * stay in step. decode gathers tags into local variables and builds one immutable instance at the
 * end. A Builder only hands back the copy that newBuilder made, so no field can be changed through
 * it.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField

import java.net.ProtocolException

import okio.ByteString

/**
 * Tags 1 to 3 are optional, and null means the tag was absent, so nothing is written for it. Tags
 * 5 and 6 are repeated and default to empty lists. unknownFields holds the raw bytes of tags the
 * decoder did not recognise.
 */
data class UserInSessionSequence(
        @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
        val maxSequence: Long? = null,
        @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
        val readMaxSequence: Long? = null,
        @field:WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
        val visibleSequence: Long? = null,
        @field:WireField(tag = 4, adapter = "Reminds.ADAPTER")
        val reminds: UserInSessionSequence.Reminds? = null,
        @field:WireField(tag = 5, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
        val notCountSequences: List<Long> = emptyList(),
        @field:WireField(tag = 6, adapter = "OutsideMessageBrief.ADAPTER")
        val outsideMessages: List<OutsideMessageBrief> = emptyList(),
        val unknownFields: ByteString = ByteString.EMPTY
) : Message<UserInSessionSequence, UserInSessionSequence.Builder>(ADAPTER, unknownFields) {

    /**
     * Holds a finished message and has no setters, so build returns exactly the instance it was
     * given.
     */
    class Builder(
            private val message: UserInSessionSequence
    ) : Message.Builder<UserInSessionSequence, Builder>() {

        public override fun build(): UserInSessionSequence = message
    }

    /**
     * copy() is a shallow data-class copy, so the builder's message shares the same lists and
     * reminds object as this one.
     */
    override fun newBuilder(): Builder {
        return Builder(copy())
    }

    /**
     * Nested message with one repeated INT64 field at tag 1. Like the outer class, it keeps
     * unrecognised tags in unknownFields.
     */
    public data class Reminds(
            @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
            val unreadRemindSequence: List<Long> = emptyList(),
            val unknownFields: ByteString = ByteString.EMPTY
    ) : Message<Reminds, Reminds.Builder>(ADAPTER, unknownFields) {

        override fun newBuilder(): Builder {
            return Builder(copy())
        }

        class Builder(
                private val message: UserInSessionSequence.Reminds
        ) : Message.Builder<Reminds, Builder>() {

            public override fun build(): Reminds = message
        }

        companion object {
            @JvmField
            public val ADAPTER: ProtoAdapter<Reminds> = object : ProtoAdapter<Reminds>(
                    FieldEncoding.LENGTH_DELIMITED, 
                    Reminds::class.java
            ) {
                // Must count exactly the bytes encode writes. asRepeated writes each element with
                // its own key, so [1, 2] costs (1 key + 1 varint) twice, which is 4 bytes.
                override fun encodedSize(value: Reminds): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.INT64.asRepeated().encodedSizeWithTag(1, value.unreadRemindSequence)
                    return size
                }

                override fun encode(writer: ProtoWriter, value: Reminds) {
                    ProtoAdapter.INT64.asRepeated().encodeWithTag(writer, 1, value.unreadRemindSequence)
                    writer.writeBytes(value.unknownFields)
                }

                @Throws(ProtocolException::class)
                override fun decode(reader: ProtoReader): Reminds {
                    val unreadRemindSequence = ArrayList<Long>()
                    val unknownFields = reader.forEachTag { tag -> when (tag) {
                        // Every tag-1 occurrence appends, so list order follows wire order and
                        // duplicates are kept.
                        1 -> unreadRemindSequence.add(ProtoAdapter.INT64.decode(reader))
                        else -> TagHandler.UNKNOWN_TAG
                    } }
                    return Reminds(
                            unreadRemindSequence = unreadRemindSequence,
                            unknownFields = unknownFields
                    )
                }
            }
        }
    }

    companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<UserInSessionSequence> = object : ProtoAdapter<UserInSessionSequence>(
                FieldEncoding.LENGTH_DELIMITED, 
                UserInSessionSequence::class.java
        ) {
            override fun encodedSize(value: UserInSessionSequence): Int {
                var size = value.unknownFields.size
                // A null scalar adds 0. For example, maxSequence = 5 with every other field empty
                // gives 1 key byte plus 1 varint byte, which is 2; a negative INT64 needs 10
                // varint bytes.
                size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.maxSequence)
                size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.readMaxSequence)
                size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.visibleSequence)
                // For the submessage this counts the tag, the length prefix and the size from
                // Reminds.ADAPTER.encodedSize.
                size += Reminds.ADAPTER.encodedSizeWithTag(4, value.reminds)
                size += ProtoAdapter.INT64.asRepeated().encodedSizeWithTag(5, value.notCountSequences)
                size += OutsideMessageBrief.ADAPTER.asRepeated().encodedSizeWithTag(6, value.outsideMessages)
                return size
            }

            // Writes known fields in ascending tag order and then appends unknownFields unchanged,
            // so unrecognised tags end up after the known ones, not at their original positions.
            override fun encode(writer: ProtoWriter, value: UserInSessionSequence) {
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.maxSequence)
                ProtoAdapter.INT64.encodeWithTag(writer, 2, value.readMaxSequence)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.visibleSequence)
                Reminds.ADAPTER.encodeWithTag(writer, 4, value.reminds)
                ProtoAdapter.INT64.asRepeated().encodeWithTag(writer, 5, value.notCountSequences)
                OutsideMessageBrief.ADAPTER.asRepeated().encodeWithTag(writer, 6, value.outsideMessages)
                writer.writeBytes(value.unknownFields)
            }

            @Throws(ProtocolException::class)
            override fun decode(reader: ProtoReader): UserInSessionSequence {
                // Scalars start as null, so a tag missing from the input stays null instead of
                // becoming 0.
                var maxSequence: Long? = null
                var readMaxSequence: Long? = null
                var visibleSequence: Long? = null
                var reminds: UserInSessionSequence.Reminds? = null
                val notCountSequences = ArrayList<Long>()
                val outsideMessages = ArrayList<OutsideMessageBrief>()
                // Tags not listed return TagHandler.UNKNOWN_TAG, so the reader keeps their raw bytes and
                // forEachTag returns them. encode writes them back, so fields this class does not
                // know survive a decode and encode round trip.
                val unknownFields = reader.forEachTag { tag -> when (tag) {
                    // If a scalar tag appears more than once, each assignment overwrites the last,
                    // so the final value on the wire wins.
                    1 -> maxSequence = ProtoAdapter.INT64.decode(reader)
                    2 -> readMaxSequence = ProtoAdapter.INT64.decode(reader)
                    3 -> visibleSequence = ProtoAdapter.INT64.decode(reader)
                    // A second tag-4 occurrence replaces the earlier Reminds instead of merging
                    // its list into it.
                    4 -> reminds = Reminds.ADAPTER.decode(reader)
                    // Repeated tags add one element per occurrence, in wire order.
                    5 -> notCountSequences.add(ProtoAdapter.INT64.decode(reader))
                    6 -> outsideMessages.add(OutsideMessageBrief.ADAPTER.decode(reader))
                    else -> TagHandler.UNKNOWN_TAG
                } }
                return UserInSessionSequence(
                        maxSequence = maxSequence,
                        readMaxSequence = readMaxSequence,
                        visibleSequence = visibleSequence,
                        reminds = reminds,
                        notCountSequences = notCountSequences,
                        outsideMessages = outsideMessages,
                        unknownFields = unknownFields
                )
            }
        }
    }
}
