/*
 * Defines a protobuf message holding two optional 64-bit values, start and end, along with a
 * hand-written Wire adapter that measures, writes and reads it. Encoding writes tag 1, then tag 2,
 * then any retained unknown bytes. Decoding walks the tags, fills the two fields and keeps every
 * unrecognised tag so it survives a later re-encode. The Builder has no setters; it only hands
 * back a finished copy.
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

data class SeqRange(
    @field:WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val start: Long? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val end: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<SeqRange, SeqRange.Builder>(ADAPTER, unknownFields) {
    /**
     * The copy carries all three properties, so the Builder's build() returns a message equal to
     * this one.
     */
    override fun newBuilder(): Builder = Builder(copy(start, end, unknownFields))

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SeqRange> = object : ProtoAdapter<SeqRange>(
          FieldEncoding.LENGTH_DELIMITED, 
          SeqRange::class.java
        ) {
            // Null fields add nothing because Wire skips a null value. For example, start=5 with
            // end=null gives one key byte plus one varint byte, so 2 bytes in all. This sum must
            // match what encode writes.
            override fun encodedSize(value: SeqRange): Int = ProtoAdapter.INT64.encodedSizeWithTag(1, value.start) +
                ProtoAdapter.INT64.encodedSizeWithTag(2, value.end) +
                value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: SeqRange) {
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.start)
                ProtoAdapter.INT64.encodeWithTag(writer, 2, value.end)
                // Unknown bytes are written last, verbatim, so tags this class does not model are
                // passed through unchanged.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): SeqRange {
                var start: Long? = null
                var end: Long? = null
                // forEachTag collects the bytes of every tag mapped to TagHandler.UNKNOWN_TAG and returns
                // them as unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears more than once, each read overwrites the last, so the
                        // final occurrence wins.
                        1 -> start = ProtoAdapter.INT64.decode(reader)
                        2 -> end = ProtoAdapter.INT64.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                // A tag missing from the input leaves its field null rather than zero.
                return SeqRange(
                  start = start,
                  end = end,
                  unknownFields = unknownFields
                )
            }
        }
    }

    class Builder(private val message: SeqRange) : Message.Builder<
      SeqRange, SeqRange.Builder>() {
        /**
         * Returns the wrapped instance as is.
         */
        override fun build(): SeqRange = message
    }
}
