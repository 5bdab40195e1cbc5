/*
 * Encodes and decodes a three-field protobuf request that pairs an optional HmsHeader with a
 * session ID and a sequence number. ADAPTER writes tags 1, 2 and 3 in order and then the retained
 * unknown bytes. decode accepts fields in any order and rebuilds the instance, so unrecognised
 * tags pass through a round trip unchanged. Builder wraps a copy and returns it as is.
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
 * Every field is nullable, and a null field is left out of the encoding entirely rather than
 * written as a zero value.
 */
data class OutsideInfoReportReadReq(
        @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER")
            val hmsHeader: HmsHeader? = null,

        @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
            val sessionID: String? = null,

        @field:WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
            val sequence: Long? = null,

        val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<OutsideInfoReportReadReq, OutsideInfoReportReadReq.Builder>(ADAPTER, unknownFields) {

  override fun newBuilder(): Builder {
    return Builder(copy())
  }

  class Builder(private val message: OutsideInfoReportReadReq) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<OutsideInfoReportReadReq, OutsideInfoReportReadReq.Builder>() {
    override fun build(): OutsideInfoReportReadReq {
      return message
    }
  }

  companion object {

    @JvmField
    val ADAPTER: ProtoAdapter<OutsideInfoReportReadReq> = object : ProtoAdapter<OutsideInfoReportReadReq>(
        FieldEncoding.LENGTH_DELIMITED,
        OutsideInfoReportReadReq::class.java
    ) {
      // The header is a nested message, so its share includes its own length prefix plus the body
      // size from HmsHeader.ADAPTER. Example: sessionID "ab" adds 4 bytes (key 18, length 2, then
      // two bytes), and sequence 0 adds 2 (key 24, then one varint byte).
      override fun encodedSize(value: OutsideInfoReportReadReq): Int {
        return HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
            ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID) +
            ProtoAdapter.INT64.encodedSizeWithTag(3, value.sequence) +
            value.unknownFields.size
      }

      override fun encode(writer: ProtoWriter, value: OutsideInfoReportReadReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.sequence)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): OutsideInfoReportReadReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        var sequence: Long? = null
        // If a tag repeats, the later value replaces the earlier one. For hmsHeader this means the
        // last header wins whole and is not merged with earlier ones.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            3 -> sequence = ProtoAdapter.INT64.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return OutsideInfoReportReadReq(
            hmsHeader,
            sessionID,
            sequence,
            unknownFields
        )
      }
    }
  }
}
