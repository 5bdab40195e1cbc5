/*
 * Defines a protobuf request for messages in one or more sequence ranges of a session, plus its
 * nested Range element, each paired with a Wire ProtoAdapter. Encoding goes through ADAPTER:
 * encodedSize and encode walk the same fields in tag order and then append the preserved unknown
 * bytes, so the two must stay in step. Decoding reads tags until the message ends, fills local
 * variables and wraps them in a new immutable instance. Builders only carry the copy made by
 * newBuilder and hand it back from build.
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
 * A null header, a null session ID and an empty ranges list are all left off the wire;
 * unknownFields keeps the bytes of tags this class does not know, so they survive a decode and
 * re-encode.
 */
internal data class GetRangeMessageReq(
  @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER")
  val hmsHeader: HmsHeader? = null,
  @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
  val sessionID: String? = null,
  @field:WireField(tag = 3, adapter = "Range.ADAPTER")
  val ranges: List<Range> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<GetRangeMessageReq,
    GetRangeMessageReq.Builder>(ADAPTER, unknownFields) {
  /**
   * copy() is a shallow data class copy, so build returns an equal but separate instance that
   * shares the same header and list objects.
   */
  override fun newBuilder(): Builder {
    val builder = Builder(copy())
    return builder
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetRangeMessageReq> = object : ProtoAdapter<GetRangeMessageReq>(
      FieldEncoding.LENGTH_DELIMITED,
      GetRangeMessageReq::class.java
    ) {
      // Must count exactly what encode writes, or the length prefix is wrong when this message is
      // nested; null fields add zero, and the repeated adapter adds one tag-plus-length entry per
      // Range.
      override fun encodedSize(value: GetRangeMessageReq): Int {
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
        size += Range.ADAPTER.asRepeated().encodedSizeWithTag(3, value.ranges)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetRangeMessageReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        // Each Range is written as its own length-delimited tag-3 record rather than one packed
        // block, which is the form decode reads back one element at a time.
        Range.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.ranges)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetRangeMessageReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        val ranges = mutableListOf<Range>()
        // forEachTag collects the bytes of every tag the lambda answers with UNKNOWN_TAG; a
        // repeated tag 1 or 2 overwrites the earlier value, so the last one wins, while each tag 3
        // appends one Range in wire order.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            3 -> ranges.add(Range.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetRangeMessageReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          ranges = ranges,
          unknownFields = unknownFields
        )
      }
    }
  }

  /**
   * Has no setters, so a builder can only give back the instance it was created with.
   */
  class Builder(private val message: GetRangeMessageReq) :
      com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<GetRangeMessageReq,
      Builder>() {
    override fun build(): GetRangeMessageReq {
      return message
    }
  }

  internal data class Range(
    @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
    val startSequence: Long? = null,
    @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
    val endSequence: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<Range, Range.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
      val builder = Builder(copy())
      return builder
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<Range> = object : ProtoAdapter<Range>(
        FieldEncoding.LENGTH_DELIMITED,
        Range::class.java
      ) {
        // Example: startSequence 5 and endSequence null with no unknown bytes give 0 + 2 (one key
        // byte, one varint byte) + 0 = 2 bytes.
        override fun encodedSize(value: Range): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.startSequence)
          size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.endSequence)
          return size
        }

        override fun encode(writer: ProtoWriter, value: Range) {
          ProtoAdapter.INT64.encodeWithTag(writer, 1, value.startSequence)
          ProtoAdapter.INT64.encodeWithTag(writer, 2, value.endSequence)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): Range {
          var startSequence: Long? = null
          var endSequence: Long? = null
          // A missing tag leaves its sequence null, which stays distinct from an explicit 0
          // because encode writes any non-null value.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> startSequence = ProtoAdapter.INT64.decode(reader)
              2 -> endSequence = ProtoAdapter.INT64.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return Range(
            startSequence = startSequence,
            endSequence = endSequence,
            unknownFields = unknownFields
          )
        }
      }
    }

    class Builder(private val message: Range) :
        com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<Range, Builder>() {
      override fun build(): Range {
        return message
      }
    }
  }
}
