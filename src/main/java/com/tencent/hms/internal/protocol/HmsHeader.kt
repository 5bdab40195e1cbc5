/*
 * Holds the common header, an app id string in field 1 and an unsigned 64-bit version in field 2,
 * with a companion ADAPTER that sizes, writes and reads it as protobuf bytes. encodedSize and
 * encode walk the same fields in the same order and then add unknownFields, so the size reported
 * matches the bytes written. decode rebuilds the header tag by tag and keeps unrecognised tags as
 * raw bytes.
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

public data class HmsHeader(
    @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    public val appid: String? = null,
    @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.UINT64")
    public val version: Long? = null,
    public val unknownFields: ByteString = ByteString.EMPTY
) : Message<HmsHeader, HmsHeader.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<HmsHeader> = object :
                ProtoAdapter<HmsHeader>(
          FieldEncoding.LENGTH_DELIMITED, 
          HmsHeader::class.java 
        ) {
            override fun encodedSize(`value`: HmsHeader): Int {
                var size = value.unknownFields.size
                // An appid of "abc" costs 5 bytes: key 0x0A, length 3, then the three UTF-8 bytes.
                // A null appid adds nothing.
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.appid)
                // UINT64 reads the Long as unsigned, so -1 is written as the largest unsigned
                // value in 10 varint bytes rather than as a negative. A version of 300 costs 3
                // bytes: key 0x10 plus two varint bytes.
                size += ProtoAdapter.UINT64.encodedSizeWithTag(2, value.version)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: HmsHeader) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.appid)
                ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.version)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): HmsHeader {
                var appid: String? = null
                var version: Long? = null
                // Each tag that the when does not claim is copied into the returned ByteString,
                // which becomes unknownFields.
                val unknownFields = reader.forEachTag { tag ->
                  when (tag) {
                    1 -> appid = ProtoAdapter.STRING.decode(reader)
                    2 -> version = ProtoAdapter.UINT64.decode(reader)
                    else -> return@forEachTag TagHandler.UNKNOWN_TAG
                  }
                }
                return HmsHeader(
                    appid = appid,
                    version = version,
                    unknownFields = unknownFields
                )
            }
        }
    }

    public class Builder(
        private val message: HmsHeader
    ) : Message.Builder<HmsHeader, Builder>() {
        override fun build(): HmsHeader = message
    }
}
