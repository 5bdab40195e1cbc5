/*
 * Holds a request that names a session id and carries an HmsHeader as a nested message, and
 * converts it to and from protobuf bytes through the companion ADAPTER. Sizing, writing and
 * reading the header are delegated to HmsHeader.ADAPTER, so changes to the header's fields flow
 * through here without edits, while the string id is handled directly. Unknown tags survive a
 * decode-encode round trip as raw bytes appended after the known fields.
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

public data class IsAllowSendMessageReq(
    @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER")
    public val hmsHeader: HmsHeader? = null,
    @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    public val sessionID: String? = null,
    public val unknownFields: ByteString = ByteString.EMPTY
) : Message<IsAllowSendMessageReq, IsAllowSendMessageReq.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())

    public companion object {
        @JvmField
        public val ADAPTER: ProtoAdapter<IsAllowSendMessageReq> = object :
                ProtoAdapter<IsAllowSendMessageReq>(
          FieldEncoding.LENGTH_DELIMITED, 
          IsAllowSendMessageReq::class.java 
        ) {
            override fun encodedSize(`value`: IsAllowSendMessageReq): Int {
                var size = value.unknownFields.size
                // The header is length-delimited: key 0x0A, a length varint, then its own bytes. A
                // header holding only appid "abc" (5 bytes) therefore adds 7 bytes here.
                size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
                return size
            }

            override fun encode(writer: ProtoWriter, `value`: IsAllowSendMessageReq) {
                HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
                // Unknown fields go last, after the known fields in tag order.
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): IsAllowSendMessageReq {
                var hmsHeader: HmsHeader? = null
                var sessionID: String? = null
                val unknownFields = reader.forEachTag { tag ->
                  when (tag) {
                    // A second tag 1 replaces the header decoded earlier rather than merging the
                    // two.
                    1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                    // sessionID is field 2 with key 0x12. If the tag is absent, it stays null
                    // rather than empty.
                    2 -> sessionID = ProtoAdapter.STRING.decode(reader)
                    else -> return@forEachTag TagHandler.UNKNOWN_TAG
                  }
                }
                return IsAllowSendMessageReq(
                    hmsHeader = hmsHeader,
                    sessionID = sessionID,
                    unknownFields = unknownFields
                )
            }
        }
    }

    public class Builder(
        private val message: IsAllowSendMessageReq
    ) : Message.Builder<IsAllowSendMessageReq, Builder>() {
        override fun build(): IsAllowSendMessageReq = message
    }
}
