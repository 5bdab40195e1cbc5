/*
 * Describes a response message with one optional int32 at tag 1 plus any unrecognized bytes, and
 * the Wire adapter that measures, writes and parses it. Its layout matches ReportReadRsp field for
 * field, yet it is a separate class with its own ADAPTER, so typed code cannot use one in place of
 * the other. The size and write methods must cover the same fields so that the reported size
 * matches the bytes actually written.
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

data class ReportReadSeqRangesRsp (
    @WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val placeholder: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<ReportReadSeqRangesRsp, ReportReadSeqRangesRsp.Builder>(ADAPTER, unknownFields) {
    /**
     * copy() gives the builder its own instance, and build returns it unchanged, since the builder
     * offers no setters.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: ReportReadSeqRangesRsp) : Message.Builder<ReportReadSeqRangesRsp, Builder>() {

        override fun build(): ReportReadSeqRangesRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ReportReadSeqRangesRsp> = object : ProtoAdapter<ReportReadSeqRangesRsp>(
            FieldEncoding.LENGTH_DELIMITED,
            ReportReadSeqRangesRsp::class.java
        ) {
            override fun encodedSize(value: ReportReadSeqRangesRsp): Int {
                var size = value.unknownFields.size
                // The total is the unknown bytes plus the tagged int32, the same two parts that
                // encode emits.
                size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ReportReadSeqRangesRsp) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
                // The unknown bytes always go after the known field, whatever position they held
                // in the decoded input.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ReportReadSeqRangesRsp {
                var placeholder: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears twice, the second value replaces the first. Other tags
                        // return UNKNOWN_TAG, so their bytes are kept and come back from
                        // forEachTag as unknownFields.
                        1 -> placeholder = ProtoAdapter.INT32.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                return ReportReadSeqRangesRsp(
                    placeholder = placeholder,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
