/*
 * Maps a logout request to and from protobuf bytes through the Wire runtime. Its only known field
 * is an optional nested HmsHeader message under tag 1, which HmsHeader.ADAPTER sizes, writes and
 * reads. Any other tags are kept as raw bytes and written back after the header.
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

data class LogoutReq(
    @field:WireField(adapter = "HmsHeader.ADAPTER", tag = 1)
    val hmsHeader: HmsHeader? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<LogoutReq, LogoutReq.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
        // Builder has no setters, so build returns this copy unchanged and newBuilder().build()
        // equals the original.
        return Builder(copy())
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<LogoutReq> = object : ProtoAdapter<LogoutReq>(
            FieldEncoding.LENGTH_DELIMITED, 
            LogoutReq::class.java
        ) {
            override fun encodedSize(value: LogoutReq): Int {
                var size = value.unknownFields.size
                // The header is a length-delimited field, so its size here adds its key and length
                // prefix to what HmsHeader.ADAPTER.encodedSize reports. A null header adds
                // nothing.
                size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
                return size
            }

            override fun encode(writer: ProtoWriter, value: LogoutReq) {
                HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): LogoutReq {
                var hmsHeader: HmsHeader? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A repeated tag 1 replaces the earlier header instead of merging with it,
                        // so the last header read wins.
                        1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }
                return LogoutReq(
                    hmsHeader = hmsHeader,
                    unknownFields = unknownFields
                )
            }
        }
    }

    class Builder(private val message: LogoutReq) : Message.Builder<LogoutReq, Builder>() {
        override fun build(): LogoutReq {
            return message
        }
    }

}
