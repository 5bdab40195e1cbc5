/*
 * Models the request that carries a session ID string, a list of SeqRange entries and a list of
 * sender UID strings, along with unrecognized bytes, and provides its Wire adapter. encodedSize,
 * encode and decode each handle tags 1, 2 and 3 in the same order, so a new field must be added to
 * all three and to the constructor call at the end of decode. Decoding appends repeated entries
 * into fresh lists, and the resulting message holds those lists as its fields.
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

data class ReportReadSeqRangesReq (
    @WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: String? = null,
    @WireField(
        tag = 2,
        adapter = "SeqRange.ADAPTER"
    )
    val seqRanges: List<SeqRange> = listOf(),
    @WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val senderUidList: List<String> = listOf(),
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<ReportReadSeqRangesReq, ReportReadSeqRangesReq.Builder>(ADAPTER, unknownFields) {
    /**
     * newBuilder hands the builder a copied instance, and build returns it as is, because the
     * builder exposes no setters.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: ReportReadSeqRangesReq) : Message.Builder<ReportReadSeqRangesReq, Builder>() {

        override fun build(): ReportReadSeqRangesReq = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ReportReadSeqRangesReq> = object : ProtoAdapter<ReportReadSeqRangesReq>(
            FieldEncoding.LENGTH_DELIMITED,
            ReportReadSeqRangesReq::class.java
        ) {
            override fun encodedSize(value: ReportReadSeqRangesReq): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sessionID)
                // asRepeated sizes each element as its own tag-2 entry, so a list of three ranges
                // contributes three tagged SeqRange encodings; the sender list is measured the
                // same way under tag 3.
                size += SeqRange.ADAPTER.asRepeated().encodedSizeWithTag(2, value.seqRanges)
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.senderUidList)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ReportReadSeqRangesReq) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sessionID)
                // Known fields are always written in tag order, with the unknown bytes last.
                // Re-encoding a decoded message can therefore move unknown fields that originally
                // arrived between known ones.
                SeqRange.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.seqRanges)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.senderUidList)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ReportReadSeqRangesReq {
                var sessionID: String? = null
                val seqRanges = mutableListOf<SeqRange>()
                val senderUidList = mutableListOf<String>()
                // Unmatched tags return UNKNOWN_TAG; the reader keeps their bytes, and forEachTag
                // returns them, which are stored as unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A repeated tag 1 overwrites the earlier value: reading "a" then "b"
                        // leaves sessionID as "b". By contrast, tags 2 and 3 append every
                        // occurrence in arrival order.
                        1 -> sessionID = ProtoAdapter.STRING.decode(reader)
                        2 -> seqRanges.add(SeqRange.ADAPTER.decode(reader))
                        3 -> senderUidList.add(ProtoAdapter.STRING.decode(reader))
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                return ReportReadSeqRangesReq(
                    sessionID = sessionID,
                    seqRanges = seqRanges,
                    senderUidList = senderUidList,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
