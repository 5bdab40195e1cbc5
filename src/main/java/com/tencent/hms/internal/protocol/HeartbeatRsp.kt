/*
 * Holds a heartbeat reply that carries one optional 64-bit interval in field 1, and converts it to
 * and from protobuf bytes through the companion ADAPTER. Decoding fills a HeartbeatRsp from a
 * ProtoReader and keeps any fields it does not recognise as raw bytes in unknownFields. Encoding
 * writes the interval and then those bytes, so they round-trip unchanged.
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

public data class HeartbeatRsp(
    @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
    public val nextRequestTimeInterval: Long? = null,
    public val unknownFields: ByteString = ByteString.EMPTY
) : Message<HeartbeatRsp, HeartbeatRsp.Builder>(ADAPTER, unknownFields) {
    /**
     * The Builder wraps a fresh copy, and build returns that same instance, so the builder offers
     * no way to change fields.
     */
    override fun newBuilder(): Builder = Builder(copy())

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<HeartbeatRsp> = object :
                ProtoAdapter<HeartbeatRsp>(
          FieldEncoding.LENGTH_DELIMITED, 
          HeartbeatRsp::class.java 
        ) {
            override fun encodedSize(`value`: HeartbeatRsp): Int {
                var size = value.unknownFields.size
                // A null interval adds nothing. An interval of 30 adds 2 bytes: key 0x08 (field 1,
                // varint) plus one varint byte. Any negative value costs 11 bytes, because INT64
                // sign-extends it to a 10-byte varint.
                size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.nextRequestTimeInterval)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: HeartbeatRsp) {
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.nextRequestTimeInterval)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): HeartbeatRsp {
                var nextRequestTimeInterval: Long? = null
                // If tag 1 appears twice, the later value overwrites the earlier one.
                val unknownFields = reader.forEachTag { tag ->
                  when (tag) {
                    1 -> nextRequestTimeInterval = 
                        ProtoAdapter.INT64.decode(reader)
                    
                    else -> return@forEachTag TagHandler.UNKNOWN_TAG
                  }
                }
                return HeartbeatRsp(
                    nextRequestTimeInterval = nextRequestTimeInterval,
                    unknownFields = unknownFields
                )
            }
        }
    }

    public class Builder(
        private val message: HeartbeatRsp
    ) : Message.Builder<HeartbeatRsp, Builder>() {
        override fun build(): HeartbeatRsp = message
    }
}
