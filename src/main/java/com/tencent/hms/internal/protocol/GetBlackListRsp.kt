/*
 * Carries a response holding a list of user ID strings and converts it to and from protobuf bytes
 * through the companion ADAPTER. Encoding writes each list entry as its own field 1 record and
 * then appends unknownFields unchanged. Decoding collects every field 1 record in arrival order
 * and keeps unrecognized tags as raw bytes, so they survive a later re-encode.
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

data class GetBlackListRsp(
    @field:WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val userIDList: List<String> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetBlackListRsp, GetBlackListRsp.Builder>(
    ADAPTER,
    unknownFields
) {
    override fun newBuilder(): Builder {
        // The builder holds a copy of this message, and build() hands that same copy back, so a
        // builder round trip yields an equal message.
        val builder = Builder(copy())
        return builder
    }

    class Builder(private val message: GetBlackListRsp) :
        Message.Builder<GetBlackListRsp, Builder>() {
        override fun build(): GetBlackListRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<GetBlackListRsp> =
            object : ProtoAdapter<GetBlackListRsp>(FieldEncoding.LENGTH_DELIMITED, GetBlackListRsp::class.java) {
                override fun encodedSize(value: GetBlackListRsp): Int {
                    var size = 0
                    // Each entry costs a tag byte, a length varint and its UTF-8 bytes, so ["ab"]
                    // adds 1 + 1 + 2 = 4 bytes; an empty list adds nothing.
                    size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.userIDList)
                    // Unknown fields are counted at their raw length because encode writes them
                    // back verbatim after the known field.
                    size += value.unknownFields.size
                    return size
                }

                override fun encode(writer: ProtoWriter, value: GetBlackListRsp) {
                    ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.userIDList)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): GetBlackListRsp {
                    val userIDList = mutableListOf<String>()
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // Field 1 is repeated, so each occurrence appends one string; list
                            // order follows wire order and duplicates are kept.
                            1 -> userIDList.add(ProtoAdapter.STRING.decode(reader))
                            else -> TagHandler.UNKNOWN_TAG
                        }
                    }
                    return GetBlackListRsp(
                        userIDList = userIDList,
                        unknownFields = unknownFields
                    )
                }
            }
    }
}
