/*
 * Defines a protobuf response message that holds a map from string keys to Session values at field
 * 1, plus any bytes it does not recognise. The companion ADAPTER does the wire work. Its
 * encodedSize and encode both go through one shared map adapter and then append the kept unknown
 * bytes, while decode rebuilds the map record by record. newBuilder and Builder only pass a copy
 * through unchanged.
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

internal data class GetSessionBasicInfoRsp(
    @field:WireField(tag = 1, adapter = "sessionsAdapter") val sessions: Map<String, Session>,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionBasicInfoRsp, GetSessionBasicInfoRsp.Builder>(ADAPTER, unknownFields) {
    /**
     * Builder holds a copy rather than this instance, so build() returns an equal but separate
     * object.
     */
    override fun newBuilder(): Builder = Builder(this.copy())

    class Builder(private val message: GetSessionBasicInfoRsp) :
        Message.Builder<GetSessionBasicInfoRsp, Builder>() {
        override fun build(): GetSessionBasicInfoRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<GetSessionBasicInfoRsp> = object :
            ProtoAdapter<GetSessionBasicInfoRsp>(FieldEncoding.LENGTH_DELIMITED, GetSessionBasicInfoRsp::class.java) {

            // The map adapter is created once and reused by encodedSize, encode and decode, so all
            // three agree on STRING keys and Session.ADAPTER values under tag 1.
            private val sessionsAdapter: ProtoAdapter<Map<String, Session>> =
                ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, Session.ADAPTER)

            // The result must equal the byte count that encode writes; for example, 40 bytes of
            // map records plus 3 unknown bytes give 43.
            override fun encodedSize(value: GetSessionBasicInfoRsp): Int = sessionsAdapter
                .encodedSizeWithTag(1, value.sessions) + value.unknownFields.size

            override fun encode(writer: ProtoWriter, value: GetSessionBasicInfoRsp) {
                sessionsAdapter.encodeWithTag(writer, 1, value.sessions)
                // Unknown bytes are written after the known field, so fields this class does not
                // model survive a decode-then-encode round trip.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): GetSessionBasicInfoRsp {
                val sessions = mutableMapOf<String, Session>()
                // forEachTag returns the bytes of every tag that the lambda marks as UNKNOWN_TAG,
                // and these become the result's unknownFields.
                val string = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 record decodes to a map that is merged in, so entries from
                        // several records add up and a key seen twice keeps the later value.
                        1 -> sessions.putAll(sessionsAdapter.decode(reader))
                        else -> TagHandler.UNKNOWN_TAG
                    }
                }

                return GetSessionBasicInfoRsp(sessions, string)
            }
        }
    }
}
