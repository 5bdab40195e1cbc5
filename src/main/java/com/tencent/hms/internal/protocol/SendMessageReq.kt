/*
 * Defines the protobuf wire form of a send-message request. The request holds an optional header
 * (tag 1) and any number of nested structs (tag 2), and each struct holds an optional message (tag
 * 1) and an optional 64-bit sequence value (tag 2). Each class pairs an immutable data class with
 * a companion ProtoAdapter that sizes, writes and reads it, and the outer adapter hands each
 * repeated entry to the nested adapter. Both adapters keep unrecognized tags as raw unknownFields
 * bytes and write them back after the known fields.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField

import okio.ByteString

@Suppress("RedundantVisibilityModifier", "ImplicitNullableNothingType", "UNUSED_EXPRESSION")
data class SendMessageReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  public val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "SendMessageStruct.ADAPTER"
  )
  public val messageStructs: List<com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct> =
      emptyList(),
  public val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<SendMessageReq,
    com.tencent.hms.internal.protocol.SendMessageReq.Builder>(ADAPTER, unknownFields) {
  /**
   * Gives the builder a copy of this value; the builder has no setters, so build returns that copy
   * unchanged.
   */
  override fun newBuilder(): com.tencent.hms.internal.protocol.SendMessageReq.Builder {
    val builder = com.tencent.hms.internal.protocol.SendMessageReq.Builder(this.copy())
    return builder
  }

  data class SendMessageStruct(
    @field:WireField(
      tag = 1,
      adapter = "Message.ADAPTER"
    )
    public val message: Message? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    public val clientMaxSequence: Long? = null,
    public val unknownFields: ByteString = ByteString.EMPTY
  ) :
      com.tencent.hms.internal.repacked.com.squareup.wire.Message<SendMessageStruct,
      com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct.Builder>(ADAPTER,
      unknownFields) {
    /**
     * Same pattern as the outer newBuilder: the builder wraps a copy and build returns it as is.
     */
    override fun newBuilder(): com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct.Builder {
      val builder =
          com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct.Builder(this.copy())
      return builder
    }

    public class Builder(
      private val message: com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct
    ) :
        com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct,
        com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct.Builder>() {
      override fun build(): com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct =
          message
    }

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct>
          = object :
          ProtoAdapter<com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct>(
          FieldEncoding.LENGTH_DELIMITED, SendMessageStruct::class.java) {
        // The sum must match exactly the bytes that encode writes, because the outer length prefix
        // for each struct is taken from this size.
        override fun encodedSize(value: com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct):
            Int =
            Message.ADAPTER.encodedSizeWithTag(1, value.message) +
            ProtoAdapter.INT64.encodedSizeWithTag(2, value.clientMaxSequence) +
            value.unknownFields.size

        // Known fields are written in tag order and the preserved unknown bytes go last, in the
        // same order that encodedSize counts them.
        override fun encode(writer: ProtoWriter,
            value: com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct) {
          Message.ADAPTER.encodeWithTag(writer, 1, value.message)
          ProtoAdapter.INT64.encodeWithTag(writer, 2, value.clientMaxSequence)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader):
            com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct {
          var message: Message? = null
          var clientMaxSequence: Long? = null
          // forEachTag reads tags until the end of this length-delimited struct; returning
          // UNKNOWN_TAG for a tag makes the reader keep that field's bytes, which come back as
          // unknownFields.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // A plain assignment means that if tag 1 appears twice, the later value replaces the
              // earlier one; tag 2 behaves the same way.
              1 -> message = Message.ADAPTER.decode(reader)
              2 -> clientMaxSequence = ProtoAdapter.INT64.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return com.tencent.hms.internal.protocol.SendMessageReq.SendMessageStruct(
              message = message,
              clientMaxSequence = clientMaxSequence,
              unknownFields = unknownFields
          )
        }
      }
    }
  }

  /**
   * Wraps an already built request; the builder edits nothing and only returns the wrapped value.
   */
  public class Builder(private val message: com.tencent.hms.internal.protocol.SendMessageReq) :
      com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<com.tencent.hms.internal.protocol.SendMessageReq,
      com.tencent.hms.internal.protocol.SendMessageReq.Builder>() {
    override fun build(): com.tencent.hms.internal.protocol.SendMessageReq = message
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<com.tencent.hms.internal.protocol.SendMessageReq> = object :
        ProtoAdapter<com.tencent.hms.internal.protocol.SendMessageReq>(
        FieldEncoding.LENGTH_DELIMITED, SendMessageReq::class.java) {
      // asRepeated sizes each list element as its own tag-2 record, so two structs cost two tags,
      // two length prefixes and two bodies, and an empty list adds nothing.
      override fun encodedSize(value: com.tencent.hms.internal.protocol.SendMessageReq): Int =
          HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
          SendMessageStruct.ADAPTER.asRepeated().encodedSizeWithTag(2, value.messageStructs) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter,
          value: com.tencent.hms.internal.protocol.SendMessageReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        // Each element is written as a separate tag-2 record, in list order, and decode reads them
        // back in that order.
        SendMessageStruct.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.messageStructs)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): com.tencent.hms.internal.protocol.SendMessageReq {
        var hmsHeader: HmsHeader? = null
        // Unlike the header, repeated tag-2 records build up in this list in wire order instead of
        // overwriting one another, so three records decode to a list of three.
        val messageStructs = mutableListOf<SendMessageStruct>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If the header tag is repeated, the last header read wins.
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> messageStructs.add(SendMessageStruct.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // The mutable list is passed in as a read-only List; fields that never appeared keep their
        // defaults of null or an empty list.
        return com.tencent.hms.internal.protocol.SendMessageReq(
            hmsHeader = hmsHeader,
            messageStructs = messageStructs,
            unknownFields = unknownFields
        )
      }
    }
  }
}
