/*
 * Carries one session's sequence markers and batched message lists as a protobuf message, and
 * converts it to and from the wire format. The companion ADAPTER is the only codec. encodedSize
 * and encode walk tags 1 to 7 in order and then append the retained unknown bytes, while decode
 * accepts fields in any order and rebuilds the instance. Tags it does not recognise survive a
 * decode and encode round trip through unknownFields.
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
 * Scalar fields are nullable, so an absent tag stays distinct from zero or an empty string. List
 * fields default to empty rather than null. Each tag here must agree with the tag ADAPTER reads
 * and writes for the same property.
 */
data class NotifyData(
        @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
            val sessionID: String? = null,

        @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
            val maxSequence: Long? = null,

        @field:WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
            val readMaxSequence: Long? = null,

        @field:WireField(tag = 4, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
            val visibleSequence: Long? = null,

        @field:WireField(tag = 5, adapter = "Message.ADAPTER")
            val messages: List<Message> = emptyList(),

        @field:WireField(tag = 6, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
            val notCountSequences: List<Long> = emptyList(),

        @field:WireField(tag = 7, adapter = "OutsideMessageBrief.ADAPTER")
            val outsideMessages: List<OutsideMessageBrief> = emptyList(),

        val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<NotifyData, NotifyData.Builder>(ADAPTER, unknownFields) {

  /**
   * Wraps a fresh copy, so the builder never shares this instance. Builder has no setters, so
   * build returns that copy unchanged and changes must go through the data class copy.
   */
  override fun newBuilder(): Builder {
    return Builder(copy())
  }

  class Builder(private val message: NotifyData) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<NotifyData, NotifyData.Builder>() {
    override fun build(): NotifyData {
      return message
    }
  }

  companion object {

    @JvmField
    val ADAPTER: ProtoAdapter<NotifyData> = object : ProtoAdapter<NotifyData>(
        FieldEncoding.LENGTH_DELIMITED,
        NotifyData::class.java
    ) {
      // Must equal the number of bytes encode writes, because Wire uses this size as the length
      // prefix when the message is nested. Null scalars and empty lists add 0. Example:
      // maxSequence = 5 costs 2 bytes (key 16, then varint 5), while a negative Long costs 11 (a
      // 1-byte key plus a 10-byte varint).
      override fun encodedSize(value: NotifyData): Int {
        return ProtoAdapter.STRING.encodedSizeWithTag(1, value.sessionID) +
            ProtoAdapter.INT64.encodedSizeWithTag(2, value.maxSequence) +
            ProtoAdapter.INT64.encodedSizeWithTag(3, value.readMaxSequence) +
            ProtoAdapter.INT64.encodedSizeWithTag(4, value.visibleSequence) +
            Message.ADAPTER.asRepeated().encodedSizeWithTag(5, value.messages) +
            ProtoAdapter.INT64.asRepeated().encodedSizeWithTag(6, value.notCountSequences) +
            OutsideMessageBrief.ADAPTER.asRepeated().encodedSizeWithTag(7, value.outsideMessages) +
            value.unknownFields.size
      }

      // encodeWithTag skips nulls. asRepeated gives each list element its own key instead of one
      // packed block. The unknown bytes go last, and they are already framed with their keys.
      override fun encode(writer: ProtoWriter, value: NotifyData) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sessionID)
        ProtoAdapter.INT64.encodeWithTag(writer, 2, value.maxSequence)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.readMaxSequence)
        ProtoAdapter.INT64.encodeWithTag(writer, 4, value.visibleSequence)
        Message.ADAPTER.asRepeated().encodeWithTag(writer, 5, value.messages)
        ProtoAdapter.INT64.asRepeated().encodeWithTag(writer, 6, value.notCountSequences)
        OutsideMessageBrief.ADAPTER.asRepeated().encodeWithTag(writer, 7, value.outsideMessages)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): NotifyData {
        var sessionID: String? = null
        var maxSequence: Long? = null
        var readMaxSequence: Long? = null
        var visibleSequence: Long? = null
        val messages = mutableListOf<Message>()
        val notCountSequences = mutableListOf<Long>()
        val outsideMessages = mutableListOf<OutsideMessageBrief>()

        // Tags arrive in stream order. A scalar tag seen twice keeps its last value, and a
        // repeated tag appends, so list order follows byte order. Returning UNKNOWN_TAG makes the
        // reader keep that field, and the kept bytes come back as unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> sessionID = ProtoAdapter.STRING.decode(reader)
            2 -> maxSequence = ProtoAdapter.INT64.decode(reader)
            3 -> readMaxSequence = ProtoAdapter.INT64.decode(reader)
            4 -> visibleSequence = ProtoAdapter.INT64.decode(reader)
            5 -> messages.add(Message.ADAPTER.decode(reader))
            6 -> notCountSequences.add(ProtoAdapter.INT64.decode(reader))
            7 -> outsideMessages.add(OutsideMessageBrief.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return NotifyData(
            sessionID,
            maxSequence,
            readMaxSequence,
            visibleSequence,
            messages,
            notCountSequences,
            outsideMessages,
            unknownFields
        )
      }
    }
  }
}
