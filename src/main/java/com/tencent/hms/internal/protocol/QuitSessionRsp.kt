/*
 * Defines a protobuf message with one optional int32 field at tag 1, plus any unrecognised bytes,
 * and the ProtoAdapter that sizes, writes and reads it. Encoding writes tag 1 and then appends the
 * preserved unknown bytes. Decoding walks each tag, fills the field from tag 1 and hands every
 * other tag back to the reader, so those bytes end up in unknownFields.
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

data class QuitSessionRsp(
  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  val placeholder: Int? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<QuitSessionRsp, QuitSessionRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * Wraps a data-class copy; since Builder has no setters, build returns that copy unchanged.
   */
  override fun newBuilder(): Builder {
    val builder = Builder(copy())
    return builder
  }

  class Builder(
    private val message: QuitSessionRsp
  ) : Message.Builder<QuitSessionRsp, Builder>() {
    override fun build(): QuitSessionRsp = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<QuitSessionRsp> = object :
        ProtoAdapter<QuitSessionRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      QuitSessionRsp::class.java
    ) {
      // Must match encode byte for byte: the tagged int32, which adds nothing when placeholder is
      // null, plus the raw unknown bytes.
      override fun encodedSize(value: QuitSessionRsp) = 
        ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder) +
        value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: QuitSessionRsp) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): QuitSessionRsp {
        var placeholder: Int? = null
        val unknownFields = reader.forEachTag(object : TagHandler {
          override fun decodeMessage(tag: Int) = when (tag) {
            // If tag 1 appears twice, the last value wins; any other tag returns UNKNOWN_TAG so
            // forEachTag keeps its bytes.
            1 -> placeholder = ProtoAdapter.INT32.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        })
        return QuitSessionRsp(
          placeholder = placeholder,
          unknownFields = unknownFields
        )
      }
    }
  }
}
