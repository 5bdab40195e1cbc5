/*
 * Defines a protobuf message with a single optional int32 field (tag 1) and its Wire adapter. The
 * adapter sizes and writes that field and then the saved unknown bytes. Decoding keeps any tags it
 * does not know in unknownFields, so they pass through again on re-encode.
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

data class ReceiveMessageAckRsp(
    @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32")
    val placeholder: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<ReceiveMessageAckRsp, ReceiveMessageAckRsp.Builder>(ADAPTER, unknownFields) {

  /**
   * Hands the builder a shallow copy, so build never returns this same instance.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(
    private val message: ReceiveMessageAckRsp
  ) : Message.Builder<ReceiveMessageAckRsp, Builder>() {
    // There are no setters, so this returns the copied message unchanged.
    override fun build(): ReceiveMessageAckRsp = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ReceiveMessageAckRsp> = object :
        ProtoAdapter<ReceiveMessageAckRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      ReceiveMessageAckRsp::class.java
    ) {
      // A null placeholder adds 0 bytes under Wire's encodedSizeWithTag. So an empty message with
      // no unknown fields has size 0, and a value of 5 costs 2 bytes: one tag byte and one varint
      // byte.
      override fun encodedSize(value: ReceiveMessageAckRsp): Int =
        ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder) +
        value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: ReceiveMessageAckRsp) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
        // This runs after field 1 so that unknown bytes follow the known field, matching the sum
        // in encodedSize.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): ReceiveMessageAckRsp {
        var placeholder: Int? = null
        // Any tag other than 1 is given back as unknown, so forEachTag keeps its bytes. A repeated
        // tag 1 keeps the last value read.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> placeholder = ProtoAdapter.INT32.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // If tag 1 was not present, placeholder stays null rather than 0.
        return ReceiveMessageAckRsp(
          placeholder = placeholder,
          unknownFields = unknownFields
        )
      }
    }
  }
}
