/*
 * Models a protocol-buffer message that holds one optional int32 at tag 1 plus any bytes the
 * decoder did not recognize, and supplies the Wire adapter that sizes, writes and reads it. The
 * message passes ADAPTER and unknownFields to its base class, so the companion adapter is the only
 * codec for this type. encodedSize and encode must list the same fields in the same way.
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

data class ReportReadRsp (
    @WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val placeholder: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<ReportReadRsp, ReportReadRsp.Builder>(ADAPTER, unknownFields) {
    /**
     * The builder wraps a copy of this message and has no setters, so build returns that copy
     * unchanged; to change a field, use the data-class copy instead.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: ReportReadRsp) : Message.Builder<ReportReadRsp, Builder>() {

        override fun build(): ReportReadRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ReportReadRsp> = object : ProtoAdapter<ReportReadRsp>(
            FieldEncoding.LENGTH_DELIMITED,
            ReportReadRsp::class.java
        ) {
            override fun encodedSize(value: ReportReadRsp): Int {
                // Starting from the raw unknown bytes keeps this size equal to what encode emits,
                // because those bytes are appended verbatim after the known field.
                var size = value.unknownFields.size
                size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ReportReadRsp) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): ReportReadRsp {
                var placeholder: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 appears twice, the later value overwrites the earlier one. Any
                        // other tag returns UNKNOWN_TAG, so the reader keeps its bytes, and
                        // forEachTag hands them back as unknownFields.
                        1 -> placeholder = ProtoAdapter.INT32.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                return ReportReadRsp(
                    placeholder = placeholder,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
