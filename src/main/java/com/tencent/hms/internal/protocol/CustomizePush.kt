/*
 * Defines a protobuf push message with an optional int type, a session ID string and an opaque
 * byte buffer under tags 1 to 3, plus its Wire adapter. encodedSize, encode and decode walk the
 * same three tags in order, and encodedSize predicts the byte count that encode produces. Tags the
 * decoder does not recognize are kept in unknownFields and written back after the known fields, so
 * a decoded message re-encodes them.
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
 * Each field may be null, which means it is absent on the wire. bizBuffer is carried as raw bytes
 * and is not interpreted here.
 */
data class CustomizePush(
    @field:WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val type: Int? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: String? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES"
    )
    val bizBuffer: ByteString? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<CustomizePush, CustomizePush.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
        // copy() gives the builder its own instance, which build() returns as is.
        val builder = Builder(this.copy())
        return builder
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CustomizePush> = object : ProtoAdapter<CustomizePush>(
            FieldEncoding.LENGTH_DELIMITED, 
            CustomizePush::class.java
        ) {
            override fun encodedSize(value: CustomizePush): Int {
                var size = value.unknownFields.size
                // Example: type = 5 costs 2 bytes (one key byte and one varint byte), and
                // sessionID = "ab" costs 4 (key, length and two UTF-8 bytes). With no bizBuffer
                // and no unknown fields, the total size is 6.
                size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.type)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
                size += ProtoAdapter.BYTES.encodedSizeWithTag(3, value.bizBuffer)
                return size
            }

            override fun encode(writer: ProtoWriter, value: CustomizePush) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.type)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
                ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.bizBuffer)
                // Preserved unknown bytes are appended after the known tags in their raw encoded
                // form, without re-parsing.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CustomizePush {
                var type: Int? = null
                var sessionID: String? = null
                var bizBuffer: ByteString? = null
                val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> type = ProtoAdapter.INT32.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            // A repeated tag overwrites the earlier value. Any other tag number is answered with
            // UNKNOWN_TAG, so the reader keeps its bytes for unknownFields.
            3 -> bizBuffer = ProtoAdapter.BYTES.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
                return CustomizePush(
                    type = type,
                    sessionID = sessionID,
                    bizBuffer = bizBuffer,
                    unknownFields = unknownFields
                )
            }
        }
    }

    class Builder(
        private val message: CustomizePush
    ) : Message.Builder<CustomizePush, Builder>() {
        override fun build(): CustomizePush = message
    }
}
