/*
 * Defines a protobuf message made of a repeated list of SeqRange entries plus an optional 64-bit
 * updateTimestamp. It relies on SeqRange.ADAPTER for each element. Each entry is written as its
 * own tag-1 nested record, followed by tag 2 and then any retained unknown bytes. Decoding appends
 * the tag-1 records in wire order and keeps unrecognised tags for re-encoding.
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

data class SeqRangeList(
    @field:WireField(
        tag = 1,
        adapter = "SeqRange.ADAPTER"
    )
    val seqRanges: List<SeqRange> = emptyList(),
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val updateTimestamp: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<SeqRangeList, SeqRangeList.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy(seqRanges, updateTimestamp, unknownFields))

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<SeqRangeList> = object : ProtoAdapter<SeqRangeList>(
          FieldEncoding.LENGTH_DELIMITED, 
          SeqRangeList::class.java
        ) {
            // asRepeated adds a key, a length prefix and the element's own size for each entry,
            // and an empty list adds 0. For example, one SeqRange with only start=5 (2 bytes)
            // costs 1 + 1 + 2 = 4 bytes.
            override fun encodedSize(value: SeqRangeList): Int = SeqRange.ADAPTER.asRepeated().encodedSizeWithTag(1, value.seqRanges) +
                ProtoAdapter.INT64.encodedSizeWithTag(2, value.updateTimestamp) +
                value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: SeqRangeList) {
                // Each list element becomes a separate tag-1 field, so list order is preserved on
                // the wire.
                SeqRange.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.seqRanges)
                ProtoAdapter.INT64.encodeWithTag(writer, 2, value.updateTimestamp)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): SeqRangeList {
                // Starts empty, so input with no tag 1 decodes to an empty list, never null.
                val seqRanges = mutableListOf<SeqRange>()
                var updateTimestamp: Long? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 record is read as one nested SeqRange and appended, so
                        // duplicates are kept in order.
                        1 -> seqRanges.add(SeqRange.ADAPTER.decode(reader))
                        // If tag 2 appears more than once, the last value read wins.
                        2 -> updateTimestamp = ProtoAdapter.INT64.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                // The mutable list is passed through typed as a read-only List.
                return SeqRangeList(
                  seqRanges = seqRanges,
                  updateTimestamp = updateTimestamp,
                  unknownFields = unknownFields
                )
            }
        }
    }

    class Builder(private val message: SeqRangeList) : Message.Builder<
      SeqRangeList, SeqRangeList.Builder>() {
        /**
         * Returns the wrapped instance as is.
         */
        override fun build(): SeqRangeList = message
    }
}
