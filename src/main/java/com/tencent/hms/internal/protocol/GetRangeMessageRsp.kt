/*
 * Defines a protobuf response that carries a list of Message entries, with a Wire ProtoAdapter
 * that sizes, writes and reads it. Each entry is written as its own tag-1 record, followed by any
 * preserved unknown bytes, and decoding appends one Message per tag-1 record in the order
 * received.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField

import okio.ByteString

/**
 * An empty list writes no tag-1 bytes at all, so a response with no messages encodes to just its
 * unknown bytes, possibly zero length.
 */
internal data class GetRangeMessageRsp(
  @field:WireField(tag = 1, adapter = "Message.ADAPTER")
  val messages: List<Message> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<GetRangeMessageRsp,
    GetRangeMessageRsp.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder(copy())
    return builder
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetRangeMessageRsp> = object : ProtoAdapter<GetRangeMessageRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      GetRangeMessageRsp::class.java
    ) {
      // Example: two entries of 10 and 20 bytes give (1+1+10) + (1+1+20) = 34, each entry adding
      // one key byte and a one-byte length prefix.
      override fun encodedSize(value: GetRangeMessageRsp): Int {
        var size = value.unknownFields.size
        size += Message.ADAPTER.asRepeated().encodedSizeWithTag(1, value.messages)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetRangeMessageRsp) {
        Message.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messages)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetRangeMessageRsp {
        val messages = mutableListOf<Message>()
        // Bytes of any tag other than 1 go into unknownFields instead of being dropped.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> messages.add(Message.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetRangeMessageRsp(
          messages = messages,
          unknownFields = unknownFields
        )
      }
    }
  }

  /**
   * build returns the copy taken in newBuilder unchanged.
   */
  class Builder(private val message: GetRangeMessageRsp) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<GetRangeMessageRsp, Builder>() {
    override fun build(): GetRangeMessageRsp {
      return message
    }
  }
}
