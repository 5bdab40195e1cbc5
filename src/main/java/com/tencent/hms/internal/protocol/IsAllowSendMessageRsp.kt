/*
 * Defines a protobuf message carrying one optional boolean at tag 1, along with a Wire adapter
 * that sizes, writes and reads it. Encoding writes the boolean field first and then replays any
 * unknown bytes kept from decoding, so fields this class does not know survive a decode-encode
 * round trip. The builder wraps an already built copy rather than collecting fields.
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

data class IsAllowSendMessageRsp(
        @field:WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL"
    )
    val isAllow: Boolean? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<IsAllowSendMessageRsp, IsAllowSendMessageRsp.Builder>(ADAPTER, unknownFields) {
    /**
     * The Builder holds a copy of this message, so build() returns that copy with no field
     * changes.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: IsAllowSendMessageRsp) : Message.Builder<IsAllowSendMessageRsp, Builder>() {
        override fun build(): IsAllowSendMessageRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<IsAllowSendMessageRsp> = object : ProtoAdapter<IsAllowSendMessageRsp>(
            FieldEncoding.LENGTH_DELIMITED,
            IsAllowSendMessageRsp::class.java
        ) {
            override fun encodedSize(value: IsAllowSendMessageRsp): Int {
                // A null isAllow adds nothing to the size, and encodeWithTag below also writes
                // nothing for it, so the size and the written bytes agree.
                var size = ProtoAdapter.BOOL.encodedSizeWithTag(1, value.isAllow)
                size += value.unknownFields.size
                return size
            }

            override fun encode(writer: ProtoWriter, value: IsAllowSendMessageRsp) {
                ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.isAllow)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): IsAllowSendMessageRsp {
                var isAllow: Boolean? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Unknown tags are handed back to forEachTag, which keeps their bytes for
                        // unknownFields. If tag 1 appears twice, the later value overwrites the
                        // earlier one.
                        1 -> isAllow = ProtoAdapter.BOOL.decode(reader)
                        else -> return@forEachTag TagHandler.UNKNOWN_TAG
                    }
                }
                return IsAllowSendMessageRsp(
                    isAllow = isAllow,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
