/*
 * Defines a protobuf request message with an optional header at tag 1, an optional uid string at
 * tag 2 and a repeated string list at tag 3, plus a Wire adapter for it. encodedSize and encode
 * walk the fields in the same tag order and append the retained unknown bytes last, so the size
 * they report matches what is written. decode accepts fields in whatever order the stream gives
 * and leaves unrecognised tags to forEachTag, which returns them as unknownFields.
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

data class IsUserInApplyListReq(
        @field:WireField(
        tag = 1,
        adapter = "HmsHeader.ADAPTER"
    )
    val hmsHeader: HmsHeader? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val uid: String? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: List<String> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<IsUserInApplyListReq, IsUserInApplyListReq.Builder>(ADAPTER, unknownFields) {
    /**
     * newBuilder wraps a data-class copy, and build() hands that copy back unchanged.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: IsUserInApplyListReq) : Message.Builder<IsUserInApplyListReq, Builder>() {
        override fun build(): IsUserInApplyListReq = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<IsUserInApplyListReq> = object : ProtoAdapter<IsUserInApplyListReq>(
            FieldEncoding.LENGTH_DELIMITED,
            IsUserInApplyListReq::class.java
        ) {
            override fun encodedSize(value: IsUserInApplyListReq): Int {
                var size = HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.uid)
                // The repeated adapter sizes each string as its own tag-3 entry, so an empty
                // sessionID list contributes zero bytes, and two IDs give two tagged entries.
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.sessionID)
                size += value.unknownFields.size
                return size
            }

            override fun encode(writer: ProtoWriter, value: IsUserInApplyListReq) {
                HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uid)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.sessionID)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): IsUserInApplyListReq {
                var hmsHeader: HmsHeader? = null
                var uid: String? = null
                // The list is mutable so tag-3 entries can be appended one by one as they appear,
                // and the finished list is passed straight into the message.
                var sessionID: MutableList<String> = mutableListOf()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                        // A second tag 2 in the stream replaces the earlier uid, while tag-3
                        // values accumulate in arrival order.
                        2 -> uid = ProtoAdapter.STRING.decode(reader)
                        3 -> sessionID.add(ProtoAdapter.STRING.decode(reader))
                        else -> return@forEachTag TagHandler.UNKNOWN_TAG
                    }
                }
                return IsUserInApplyListReq(
                    hmsHeader = hmsHeader,
                    uid = uid,
                    sessionID = sessionID,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
