/*
 * Describes a protobuf request with an optional session ID and a String-to-Long map, which the
 * companion ADAPTER encodes and decodes in Wire style. encodedSize and encode both walk the fields
 * in tag order and then append the preserved unknown bytes, while decode rebuilds an instance from
 * the tag stream. The Builder only hands back a copy, so instances behave as immutable values.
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

data class GetReadSeqRangesReq(
  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val sessionID: String? = null,
  @field:WireField(
    tag = 2,
    adapter = "uidWithSeqRangeUpdateTimeAdapter"
  )
  val uidWithSeqRangeUpdateTime: Map<String, Long>,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetReadSeqRangesReq, GetReadSeqRangesReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder wraps a copy and has no setters, so build() returns that copy unchanged.
   */
  override fun newBuilder(): Builder = Builder(copy())

  /**
   * unknownFields is compared along with the two declared fields, so two requests with the same
   * known fields but different unrecognized bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetReadSeqRangesReq) return false
    return unknownFields == other.unknownFields
        && sessionID == other.sessionID
        && uidWithSeqRangeUpdateTime == other.uidWithSeqRangeUpdateTime
  }

  class Builder(private val message: GetReadSeqRangesReq) : Message.Builder<GetReadSeqRangesReq,
      Builder>() {
    override fun build(): GetReadSeqRangesReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetReadSeqRangesReq> = object :
        ProtoAdapter<GetReadSeqRangesReq>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetReadSeqRangesReq::class.java
    ) {
      // This is a protobuf map field: each entry is written as a nested message with the key under
      // tag 1 and the int64 value under tag 2.
      private val uidWithSeqRangeUpdateTimeAdapter: ProtoAdapter<Map<String, Long>> =
          ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.INT64)

      // This must match what encode writes byte for byte, because its result serves as the length
      // prefix when this message is nested; a field added to one method but not the other corrupts
      // the stream.
      override fun encodedSize(value: GetReadSeqRangesReq): Int =
          ProtoAdapter.STRING.encodedSizeWithTag(1, value.sessionID) +
          uidWithSeqRangeUpdateTimeAdapter.encodedSizeWithTag(2,
              value.uidWithSeqRangeUpdateTime) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetReadSeqRangesReq) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sessionID)
        uidWithSeqRangeUpdateTimeAdapter.encodeWithTag(writer, 2, value.uidWithSeqRangeUpdateTime)
        // Unknown fields captured during decode are written back last, so re-encoding keeps tags
        // this class does not know.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetReadSeqRangesReq {
        var sessionID: String? = null
        // The map starts empty, so a message with no tag-2 entries decodes to an empty map, which
        // the non-null constructor parameter requires.
        val uidWithSeqRangeUpdateTime = mutableMapOf<String, Long>()
        // forEachTag returns the raw bytes of every tag answered with UNKNOWN_TAG, which here is
        // anything other than 1 or 2.
        val unknownFields = reader.forEachTag { tag -> when (tag) {
          1 -> sessionID = ProtoAdapter.STRING.decode(reader)
          // Each tag-2 occurrence carries one entry, and putAll merges them, so {"a"→1} followed
          // by {"a"→2} leaves "a"→2.
          2 -> uidWithSeqRangeUpdateTime.putAll(uidWithSeqRangeUpdateTimeAdapter.decode(reader))
          else -> TagHandler.UNKNOWN_TAG
        } }
        return GetReadSeqRangesReq(
          sessionID = sessionID,
          uidWithSeqRangeUpdateTime = uidWithSeqRangeUpdateTime,
          unknownFields = unknownFields
        )
      }
    }
  }
}
