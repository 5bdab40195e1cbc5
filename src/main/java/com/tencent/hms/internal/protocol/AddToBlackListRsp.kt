/*
 * Defines the response message for adding to the blacklist, whose only declared field is an
 * optional Int32 placeholder under tag 1. Everything else received is carried in unknownFields.
 * Its companion ADAPTER follows the same pattern as the request: encodedSize sums the unknown
 * bytes and the tagged field, encode writes the field and then the unknown bytes, and decode
 * collects both from a ProtoReader.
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

data class AddToBlackListRsp(
  @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  val placeholder: Int? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<AddToBlackListRsp, AddToBlackListRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder only wraps a copy of this message, and build returns that copy as is.
   */
  public override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: AddToBlackListRsp) : Message.Builder<AddToBlackListRsp,
      Builder>() {
    public override fun build(): AddToBlackListRsp = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<AddToBlackListRsp> = object : ProtoAdapter<AddToBlackListRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      AddToBlackListRsp::class.java
    ) {
      override fun encodedSize(value: AddToBlackListRsp): Int {
        var size = value.unknownFields.size
        // A null placeholder adds no bytes, so a response with no placeholder encodes to its
        // unknown bytes alone.
        size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder)
        return size
      }

      override fun encode(writer: ProtoWriter, value: AddToBlackListRsp) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): AddToBlackListRsp {
        var placeholder: Int? = null
        // Unrecognized tags are kept as unknown bytes, so fields this class does not declare
        // survive a decode followed by an encode.
        val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> placeholder = ProtoAdapter.INT32.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }!!
        return AddToBlackListRsp(
          placeholder = placeholder,
          unknownFields = unknownFields
        )
      }
    }
  }
}
