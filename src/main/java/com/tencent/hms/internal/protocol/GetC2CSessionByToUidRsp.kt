/*
 * Wraps an optional Session as a protobuf response and converts it through the companion ADAPTER.
 * The session travels as a nested, length-delimited message under tag 1, and Session.ADAPTER
 * produces its size and bytes. Tags this class does not model are held in unknownFields and
 * written back after the session.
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

data class GetC2CSessionByToUidRsp(
    @field:WireField(
        tag = 1,
        adapter = "Session.ADAPTER"
    )
    val session: Session? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetC2CSessionByToUidRsp, GetC2CSessionByToUidRsp.Builder>(
    ADAPTER,
    unknownFields
) {
    override fun newBuilder(): Builder {
        // The builder holds a copy of this response, and build() returns that copy as is.
        val builder = Builder(copy())
        return builder
    }

    class Builder(private val message: GetC2CSessionByToUidRsp) :
        Message.Builder<GetC2CSessionByToUidRsp, Builder>() {
        override fun build(): GetC2CSessionByToUidRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<GetC2CSessionByToUidRsp> =
            object : ProtoAdapter<GetC2CSessionByToUidRsp>(FieldEncoding.LENGTH_DELIMITED, GetC2CSessionByToUidRsp::class.java) {
                override fun encodedSize(value: GetC2CSessionByToUidRsp): Int {
                    var size = 0
                    // A null session contributes 0 bytes. Otherwise the cost is the tag byte, a
                    // length varint and the nested session's own encoded size.
                    size += Session.ADAPTER.encodedSizeWithTag(1, value.session)
                    size += value.unknownFields.size
                    return size
                }

                override fun encode(writer: ProtoWriter, value: GetC2CSessionByToUidRsp) {
                    Session.ADAPTER.encodeWithTag(writer, 1, value.session)
                    // Unknown bytes follow the session, so re-encoding a decoded response keeps
                    // data that this class does not model.
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): GetC2CSessionByToUidRsp {
                    var session: Session? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // Session.ADAPTER consumes only the nested message's bytes. A second
                            // tag 1 replaces the earlier session instead of merging with it.
                            1 -> session = Session.ADAPTER.decode(reader)
                            else -> TagHandler.UNKNOWN_TAG
                        }
                    }
                    // When tag 1 never appears, session stays null.
                    return GetC2CSessionByToUidRsp(
                        session = session,
                        unknownFields = unknownFields
                    )
                }
            }
    }
}
