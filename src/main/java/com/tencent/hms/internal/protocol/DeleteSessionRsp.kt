/*
 * Defines a protocol buffer response whose only known field is an optional 32-bit integer at field
 * 1. ADAPTER sizes, writes and reads it, and keeps any unrecognised fields as raw bytes so they
 * survive a decode followed by an encode. encodedSize and encode must stay in step, because the
 * length written ahead of the message comes from encodedSize.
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

data class DeleteSessionRsp(
  @field:WireField(
    tag = Tag.PLACEHOLDER,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  val placeholder: Int? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<DeleteSessionRsp, DeleteSessionRsp.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder(this.copy())

  class Builder(private val message: DeleteSessionRsp) : Message.Builder<DeleteSessionRsp, Builder>() {
    override fun build(): DeleteSessionRsp {
      return message
    }
  }

  companion object {
    @JvmField
    public val ADAPTER = object : ProtoAdapter<DeleteSessionRsp>(FieldEncoding.LENGTH_DELIMITED,
        DeleteSessionRsp::class.java) {
      override fun encodedSize(value: DeleteSessionRsp): Int {
        var size = value.unknownFields.size
        // A null placeholder adds 0 bytes. A value such as 5 costs one tag byte plus one varint
        // byte, while a negative INT32 is written as a 10-byte varint.
        size += ProtoAdapter.INT32.encodedSizeWithTag(Tag.PLACEHOLDER, value.placeholder)
        return size
      }

      override fun encode(writer: ProtoWriter, value: DeleteSessionRsp) {
        ProtoAdapter.INT32.encodeWithTag(writer, Tag.PLACEHOLDER, value.placeholder)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): DeleteSessionRsp {
        var placeholder: Int? = null
        // Every tag other than 1 yields UNKNOWN_TAG, so its bytes end up in unknownFields instead
        // of being lost.
        val unknownFields = reader.forEachTag { tag ->
          if (tag == Tag.PLACEHOLDER) {
            placeholder = ProtoAdapter.INT32.decode(reader)
          } else {
          	TagHandler.UNKNOWN_TAG
          }
        }
        return DeleteSessionRsp(placeholder = placeholder, unknownFields = unknownFields)
      }
    }

    private object Tag {
      internal const val PLACEHOLDER: Int = 1
    }
  }
}
