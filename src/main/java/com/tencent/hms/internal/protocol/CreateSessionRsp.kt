/*
 * Defines a protobuf response message that carries one optional Session under tag 1, plus a Wire
 * adapter that sizes, writes and reads it. Encoding writes the session first and then any
 * preserved unknown bytes. Decoding gathers unrecognized tags back into unknownFields, so they
 * survive a decode and re-encode round trip.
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
 * A null session is left out of the encoded bytes, so a message without one encodes to just its
 * unknown fields.
 */
data class CreateSessionRsp(
    @field:WireField(
        tag = 1,
        adapter = "Session.ADAPTER"
    )
    val session: Session? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<CreateSessionRsp, CreateSessionRsp.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
        // The builder holds its own copy, and build() hands that copy back unchanged because no
        // setters are defined.
        val builder = Builder(this.copy())
        return builder
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CreateSessionRsp> = object : ProtoAdapter<CreateSessionRsp>(
            FieldEncoding.LENGTH_DELIMITED, 
            CreateSessionRsp::class.java
        ) {
            override fun encodedSize(value: CreateSessionRsp): Int {
                // This must equal the byte count encode writes: the unknown bytes, plus the tag,
                // length prefix and body of session, with nothing added for session when it is
                // null.
                var size = value.unknownFields.size
                size += Session.ADAPTER.encodedSizeWithTag(1, value.session)
                return size
            }

            override fun encode(writer: ProtoWriter, value: CreateSessionRsp) {
                Session.ADAPTER.encodeWithTag(writer, 1, value.session)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): CreateSessionRsp {
                var session: Session? = null
                val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the later Session replaces the earlier one rather
            // than merging with it.
            1 -> session = Session.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
                return CreateSessionRsp(
                    session = session,
                    unknownFields = unknownFields
                )
            }
        }
    }

    class Builder(
        private val message: CreateSessionRsp
    ) : Message.Builder<CreateSessionRsp, Builder>() {
        override fun build(): CreateSessionRsp = message
    }
}
