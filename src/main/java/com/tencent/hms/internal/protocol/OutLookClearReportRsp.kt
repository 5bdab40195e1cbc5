/*
 * Defines a response message whose only known field is an optional 32-bit integer at tag 1, plus
 * the adapter that converts it to and from protobuf wire format. encodedSize and encode both cover
 * tag 1 and then the raw unknownFields bytes, so the computed size equals the bytes written.
 * decode reads every tag, fills placeholder from tag 1 and returns all other tags in
 * unknownFields.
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
 * When placeholder is null and there are no unknown bytes, the message encodes to zero bytes.
 */
data class OutLookClearReportRsp(
    @field:WireField(
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32",
        tag = 1
    ) val placeholder: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<OutLookClearReportRsp, OutLookClearReportRsp.Builder>(ADAPTER, unknownFields) {
    /**
     * The builder keeps a copy, and build returns it unchanged.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(
        private val message: OutLookClearReportRsp
    ) : Message.Builder<OutLookClearReportRsp, Builder>() {
        override fun build(): OutLookClearReportRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<OutLookClearReportRsp> = object : ProtoAdapter<OutLookClearReportRsp>(
            FieldEncoding.LENGTH_DELIMITED,
                OutLookClearReportRsp::class.java
            ) {
            // Example: a placeholder of 5 takes one key byte and one varint byte, 2 in all. A
            // negative value is sign-extended to 64 bits and takes 10 varint bytes plus the key,
            // 11 in all.
            override fun encodedSize(value: OutLookClearReportRsp): Int = 
                ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder) +
                value.unknownFields.size

            // Tag 1 is written only when placeholder is non-null. The unknown bytes then follow as
            // they are.
            override fun encode(writer: ProtoWriter, value: OutLookClearReportRsp) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): OutLookClearReportRsp {
                var placeholder: Int? = null
                // Other tags are kept in the returned bytes, and if tag 1 occurs more than once,
                // the last value read is kept.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> placeholder = ProtoAdapter.INT32.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                return OutLookClearReportRsp(
                placeholder = placeholder,
                unknownFields = unknownFields
                )
            }
        }
    }
}
