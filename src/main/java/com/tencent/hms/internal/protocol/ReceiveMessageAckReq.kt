/*
 * Defines the protobuf message whose fields are a header (tag 1), a session ID string (tag 2) and
 * a client maximum sequence as int64 (tag 3), and its Wire adapter. The adapter writes the fields
 * in tag order and then the saved unknown bytes. Decoding reads tags into local variables and
 * builds an immutable instance. The builder only hands back a copy.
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

data class ReceiveMessageAckReq(
    @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER")
    val hmsHeader: HmsHeader? = null,
    @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val sessionID: String? = null,
    @field:WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
    val clientMaxSequence: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<ReceiveMessageAckReq, ReceiveMessageAckReq.Builder>(ADAPTER, unknownFields) {

  /**
   * Builds on a shallow data-class copy, so the builder never holds this same instance.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(
    private val message: ReceiveMessageAckReq
  ) : Message.Builder<ReceiveMessageAckReq, Builder>() {
    // The builder has no setters, so build returns the copied message as it was when the builder
    // was made.
    override fun build(): ReceiveMessageAckReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ReceiveMessageAckReq> = object :
        ProtoAdapter<ReceiveMessageAckReq>(
      FieldEncoding.LENGTH_DELIMITED, 
      ReceiveMessageAckReq::class.java
    ) {
      // Wire's encodedSizeWithTag counts a null field as 0 bytes, so only set fields add to the
      // size. For example, if only sessionID "ab" is set, the size is 4: tag byte 1, length byte 1
      // and 2 data bytes.
      override fun encodedSize(value: ReceiveMessageAckReq): Int = 
        HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
        ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID) +
        ProtoAdapter.INT64.encodedSizeWithTag(3, value.clientMaxSequence) +
        value.unknownFields.size

      // The bytes written here must add up to exactly what encodedSize reports, because Wire sizes
      // the length-delimited field from that count.
      override fun encode(writer: ProtoWriter, value: ReceiveMessageAckReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.clientMaxSequence)
        // Unknown fields go out after the known ones as raw bytes, so tags this class cannot read
        // still survive a re-encode.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): ReceiveMessageAckReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        var clientMaxSequence: Long? = null
        // If a tag appears more than once, the last value read wins. Tags this class does not know
        // are returned as unknown so their bytes are kept.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            3 -> clientMaxSequence = ProtoAdapter.INT64.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // A tag that was not on the wire leaves its field null, not a default value.
        return ReceiveMessageAckReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          clientMaxSequence = clientMaxSequence,
          unknownFields = unknownFields
        )
      }
    }
  }
}
