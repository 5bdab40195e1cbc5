/*
 * Protocol-buffer message carrying a session identifier and three 64-bit sequence counters for
 * that session (maximum, read maximum and visible), each optional and null when absent. The
 * WireField annotations record each property's tag and adapter, while the companion ADAPTER writes
 * and reads the fields explicitly by the same tags 1 to 4. The size and encode routines walk the
 * fields in the same order and end with the raw unknownFields, so the computed length equals the
 * bytes written.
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

data class Notify(
    @field:WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: String? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val maxSequence: Long? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val readMaxSequence: Long? = null,
    @field:WireField(
        tag = 4,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val visibleSequence: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<Notify, Notify.Builder>(ADAPTER, unknownFields) {
    /**
     * newBuilder copies the message and build returns that copy as is, so the builder offers no
     * way to change fields.
     */
    override fun newBuilder(): Builder = Builder(this.copy())

    class Builder(private val message: Notify) : Message.Builder<Notify, Builder>() {
        override fun build(): Notify = message
    }
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Notify> = object : ProtoAdapter<Notify>(
            FieldEncoding.LENGTH_DELIMITED, 
            Notify::class.java
        ) {
            override fun encodedSize(value: Notify): Int {
                var size = 0
                // A null field contributes 0 here and is skipped by encode, so unset counters cost
                // nothing on the wire.
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sessionID)
                size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.maxSequence)
                size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.readMaxSequence)
                size += ProtoAdapter.INT64.encodedSizeWithTag(4, value.visibleSequence)
                // Unknown fields are counted at their stored byte length because encode writes
                // them back verbatim after the four known fields.
                size += value.unknownFields.size
                return size
            }

            override fun encode(writer: ProtoWriter, value: Notify) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sessionID)
                ProtoAdapter.INT64.encodeWithTag(writer, 2, value.maxSequence)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.readMaxSequence)
                ProtoAdapter.INT64.encodeWithTag(writer, 4, value.visibleSequence)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): Notify {
                // Each local starts null, so a tag missing from the input leaves the matching
                // property null, not zero; for example, input holding only tag 2 yields a Notify
                // with just maxSequence set.
                var sessionID: String? = null
                var maxSequence: Long? = null
                var readMaxSequence: Long? = null
                var visibleSequence: Long? = null
                // Tags not listed return TagHandler.UNKNOWN_TAG and end up in unknownFields; a repeated tag
                // overwrites the earlier value.
                val unknownFields = reader.forEachTag(object : TagHandler {
                    override fun decodeMessage(fieldTag: Int) = when (fieldTag) {
                        1 -> sessionID = ProtoAdapter.STRING.decode(reader)
                        2 -> maxSequence = ProtoAdapter.INT64.decode(reader)
                        3 -> readMaxSequence = ProtoAdapter.INT64.decode(reader)
                        4 -> visibleSequence = ProtoAdapter.INT64.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                })
                // The collected unknownFields bytes are kept on the new instance so re-encoding
                // reproduces them.
                return Notify(
                    sessionID = sessionID,
                    maxSequence = maxSequence,
                    readMaxSequence = readMaxSequence,
                    visibleSequence = visibleSequence,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
