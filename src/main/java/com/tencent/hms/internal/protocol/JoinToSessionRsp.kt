/*
 * Defines a protobuf message with one optional int32 field at tag 1 plus any fields it does not
 * declare. ADAPTER sizes, writes and reads that field. Other tags are kept as raw bytes and
 * written back after it, so they pass through a decode and re-encode unchanged.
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

data class JoinToSessionRsp(
    @field:WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val placeholder: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<JoinToSessionRsp, JoinToSessionRsp.Builder>(ADAPTER, unknownFields) {

    /**
     * newBuilder wraps a copy of this message, and build returns that copy as it is.
     */
    override fun newBuilder(): Builder = Builder(this.copy())

    class Builder(
        private val message: JoinToSessionRsp
    ) : Message.Builder<JoinToSessionRsp, Builder>() {
        override fun build(): JoinToSessionRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<JoinToSessionRsp> = object : ProtoAdapter<JoinToSessionRsp>(
            FieldEncoding.LENGTH_DELIMITED,
            JoinToSessionRsp::class.java
        ) {
            override fun encodedSize(value: JoinToSessionRsp): Int {
                var size = value.unknownFields.size
                // A value of 5 costs 2 bytes: one key byte and a one-byte varint. A negative value
                // is sign-extended to a 10-byte varint, giving 11 bytes. A null value costs 0.
                size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder)
                return size
            }

            override fun encode(writer: ProtoWriter, value: JoinToSessionRsp) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
                // This is written after the known field, in the same order that encodedSize
                // counted.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): JoinToSessionRsp {
                var placeholder: Int? = null
                val unknownFields = reader.forEachTag { i ->
                    when (i) {
                        // If tag 1 repeats, only the last value read is kept.
                        1 -> placeholder = ProtoAdapter.INT32.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }

                // unknownFields holds every tag that the when expression mapped to UNKNOWN_TAG.
                return JoinToSessionRsp(placeholder, unknownFields)
            }
        }
    }
}
