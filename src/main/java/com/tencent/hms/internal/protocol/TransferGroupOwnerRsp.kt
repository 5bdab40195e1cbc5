/*
 * Defines the response message, which has a single optional int32 field at tag 1, together with
 * its protobuf codec ADAPTER. Its encode writes that field if it is set and then appends any
 * retained unknown bytes. encodedSize adds the same two parts, and decode reads tag 1 while
 * collecting every other tag into unknownFields. Because unknown tags survive decode and are
 * written back by encode, fields this class does not model pass through a round trip.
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

data class TransferGroupOwnerRsp(
  @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32")
  val placeholder: Int? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<TransferGroupOwnerRsp, TransferGroupOwnerRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder wraps a copy, so build() yields a distinct instance that is equal to this one.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  // Holds an already complete message; build() hands it back as is.
  class Builder(
    private val message: TransferGroupOwnerRsp
  ) : Message.Builder<TransferGroupOwnerRsp, Builder>() {
    override fun build(): TransferGroupOwnerRsp = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<TransferGroupOwnerRsp> = object : ProtoAdapter<TransferGroupOwnerRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      TransferGroupOwnerRsp::class.java
    ) {
      // A null placeholder adds zero, so an instance with no fields set encodes to just its
      // unknown bytes.
      override fun encodedSize(value: TransferGroupOwnerRsp): Int =
        ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: TransferGroupOwnerRsp) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): TransferGroupOwnerRsp {
        var placeholder: Int? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> placeholder = ProtoAdapter.INT32.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return TransferGroupOwnerRsp(
          placeholder = placeholder,
          unknownFields = unknownFields
        )
      }
    }
  }
}
