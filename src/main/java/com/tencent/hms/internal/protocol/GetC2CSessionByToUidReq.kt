/*
 * Models a request that pairs an HmsHeader with a target user ID string, and serializes it as
 * protobuf through the companion ADAPTER. encodedSize and encode walk the same fields in the same
 * order: the header at tag 1, touid at tag 2, then any unknown bytes. This keeps the reported size
 * equal to what is written. decode reads tags until the message ends, fills the two fields, and
 * keeps every other tag's bytes in unknownFields so they can be re-emitted unchanged.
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

data class GetC2CSessionByToUidReq(
    @field:WireField(
        tag = 1,
        adapter = "HmsHeader.ADAPTER"
    )
    val hmsHeader: HmsHeader? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val touid: String? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetC2CSessionByToUidReq, GetC2CSessionByToUidReq.Builder>(
    ADAPTER,
    unknownFields
) {
    override fun newBuilder(): Builder {
        // The builder wraps a copy of this request, and build() returns that copy without changes,
        // so nothing can be altered through the builder.
        val builder = Builder(copy())
        return builder
    }

    class Builder(private val message: GetC2CSessionByToUidReq) :
        Message.Builder<GetC2CSessionByToUidReq, Builder>() {
        override fun build(): GetC2CSessionByToUidReq = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<GetC2CSessionByToUidReq> =
            object : ProtoAdapter<GetC2CSessionByToUidReq>(FieldEncoding.LENGTH_DELIMITED, GetC2CSessionByToUidReq::class.java) {
                override fun encodedSize(value: GetC2CSessionByToUidReq): Int {
                    var size = 0
                    // A null header or touid adds zero bytes here, and encodeWithTag writes
                    // nothing for it, so absent fields cost nothing on the wire.
                    size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
                    // For touid "u1", this is one tag byte for tag 2, one length byte and 2
                    // content bytes, 4 bytes in total.
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.touid)
                    size += value.unknownFields.size
                    return size
                }

                override fun encode(writer: ProtoWriter, value: GetC2CSessionByToUidReq) {
                    // Fields are written in ascending tag order, and the raw unknown bytes always
                    // come last.
                    HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.touid)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): GetC2CSessionByToUidReq {
                    var hmsHeader: HmsHeader? = null
                    var touid: String? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // If a tag appears more than once, each assignment overwrites the
                            // previous one, so the last occurrence on the wire wins.
                            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                            2 -> touid = ProtoAdapter.STRING.decode(reader)
                            else -> TagHandler.UNKNOWN_TAG
                        }
                    }
                    // Any field whose tag never appeared stays null in the result.
                    return GetC2CSessionByToUidReq(
                        hmsHeader = hmsHeader,
                        touid = touid,
                        unknownFields = unknownFields
                    )
                }
            }
    }
}
