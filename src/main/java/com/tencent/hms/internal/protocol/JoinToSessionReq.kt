/*
 * Defines a protobuf message with an optional HmsHeader at tag 1, an optional session ID string at
 * tag 2, and any fields it does not declare. ADAPTER reads and writes it. encodedSize and encode
 * walk the fields in tag order and then add the retained unknown bytes. decode rebuilds an
 * instance from a ProtoReader. All three must change together when a field is added.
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

data class JoinToSessionReq (
    @field:WireField(
        tag = 1,
        adapter = "HmsHeader.ADAPTER"
    )
    val hmsHeader: HmsHeader? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: String? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<JoinToSessionReq, JoinToSessionReq.Builder>(ADAPTER, unknownFields) {

    /**
     * The builder keeps a copy of this message and build returns that copy unchanged, so
     * newBuilder().build() gives an equal message.
     */
    override fun newBuilder(): Builder = Builder(this.copy())

    class Builder(
        private val message: JoinToSessionReq
    ) : Message.Builder<JoinToSessionReq, Builder>() {
        override fun build(): JoinToSessionReq = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<JoinToSessionReq> = object : ProtoAdapter<JoinToSessionReq>(
            FieldEncoding.LENGTH_DELIMITED,
            JoinToSessionReq::class.java
        ) {
            override fun encodedSize(value: JoinToSessionReq): Int {
                var size = value.unknownFields.size

                size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)

                // A null sessionID adds nothing. A sessionID of "abc" adds 5 bytes: one key byte,
                // one length byte and three characters.
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)

                return size
            }

            override fun encode(writer: ProtoWriter, value: JoinToSessionReq) {
                HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)

                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)

                // Unknown bytes are written after the known fields, and their count must match
                // what encodedSize added.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): JoinToSessionReq {
                var hmsHeader: HmsHeader? = null
                var sessionID: String? = null

                // forEachTag returns the bytes of every tag mapped to UNKNOWN_TAG, so fields not
                // declared here survive a decode and re-encode.
                val unknownFields = reader.forEachTag { i ->
                    when (i) {
                    // If tag 1 appears more than once, the later header replaces the earlier one
                    // instead of merging with it.
                    1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)

                    2 -> sessionID = ProtoAdapter.STRING.decode(reader)

                    else -> TagHandler.UNKNOWN_TAG
                }
                }

                return JoinToSessionReq(hmsHeader, sessionID, unknownFields)
            }
        }
    }

}
