/*
 * Maps a logout response that declares no fields to and from protobuf bytes through the Wire
 * runtime. All of its content sits in unknownFields: decode gathers every tag into it, and encode
 * writes it back unchanged. A response that carries extra fields therefore keeps them across a
 * round trip.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import okio.ByteString

data class LogoutRsp(
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<LogoutRsp, LogoutRsp.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
        // The message has no settable fields, so the builder only returns this copy from build.
        return Builder(copy())
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LogoutRsp> = object : ProtoAdapter<LogoutRsp>(
            FieldEncoding.LENGTH_DELIMITED, 
            LogoutRsp::class.java
        ) {
            override fun encodedSize(value: LogoutRsp): Int {
                var size = value.unknownFields.size
                // With no unknown bytes the encoded size is 0, so an empty response writes
                // nothing.
                return size
            }

            override fun encode(writer: ProtoWriter, value: LogoutRsp) {
                // Writing these bytes as they are keeps the output length equal to what
                // encodedSize returns.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): LogoutRsp {
                // With no known tags, every tag falls through to TagHandler.UNKNOWN_TAG and is collected into
                // the returned unknown-field bytes.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                return LogoutRsp(
                    unknownFields = unknownFields
                )
            }
        }
    }

    class Builder(private val message: LogoutRsp) : Message.Builder<LogoutRsp, Builder>() {
        override fun build(): LogoutRsp {
            return message
        }
    }

}
