/*
 * Defines a protobuf message carrying a sessionID string, a uid string, a repeated list of
 * SeqRange entries and an optional int64 timestamp, together with its ProtoAdapter. encodedSize
 * and encode walk the fields in tag order 1 to 4 and then append the preserved unknown bytes, so
 * the two must be changed together. decode gathers each tag into locals and builds one instance at
 * the end, delegating each SeqRange to SeqRange.ADAPTER.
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

data class ReadSeqRanges(
  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val sessionID: String? = null,
  @field:WireField(
    tag = 2, 
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val uid: String? = null,
  @field:WireField(
    tag = 3, 
    adapter = "SeqRange.ADAPTER"
  )
  val seqRanges: List<SeqRange> = emptyList(),
  @field:WireField(
    tag = 4, 
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  val timestamp: Long? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<ReadSeqRanges, ReadSeqRanges.Builder>(ADAPTER, unknownFields) {
  /**
   * Builder has no setters, so build hands back this copy as is.
   */
  override fun newBuilder(): Builder {
    val builder = Builder(copy())
    return builder
  }

  class Builder(
    private val message: ReadSeqRanges
  ) : Message.Builder<ReadSeqRanges, Builder>() {
    override fun build(): ReadSeqRanges = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ReadSeqRanges> = object : 
        ProtoAdapter<ReadSeqRanges>(
      FieldEncoding.LENGTH_DELIMITED, 
      ReadSeqRanges::class.java
    ) {
      // asRepeated counts each SeqRange as its own tagged, length-delimited record; an empty list
      // adds zero bytes, as does a null string or timestamp.
      override fun encodedSize(value: ReadSeqRanges) = 
        ProtoAdapter.STRING.encodedSizeWithTag(1, value.sessionID) +
        ProtoAdapter.STRING.encodedSizeWithTag(2, value.uid) +
        SeqRange.ADAPTER.asRepeated().encodedSizeWithTag(3, value.seqRanges) +
        ProtoAdapter.INT64.encodedSizeWithTag(4, value.timestamp) +
        value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: ReadSeqRanges) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sessionID)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uid)
        // Writes one tag-3 record per list element in list order, so a decoder rebuilds the list
        // in the same order.
        SeqRange.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.seqRanges)
        ProtoAdapter.INT64.encodeWithTag(writer, 4, value.timestamp)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): ReadSeqRanges {
        var sessionID: String? = null
        var uid: String? = null
        // Mutable because tag 3 may occur many times; each occurrence appends, and input with no
        // tag 3 yields an empty list.
        val seqRanges = mutableListOf<SeqRange>()
        var timestamp: Long? = null
        // Scalar tags seen more than once keep the last value read; unrecognised tags return
        // UNKNOWN_TAG and their bytes come back from forEachTag.
        val unknownFields = reader.forEachTag(object : TagHandler {
          override fun decodeMessage(tag: Int) = when (tag) {
            1 -> sessionID = ProtoAdapter.STRING.decode(reader)
            2 -> uid = ProtoAdapter.STRING.decode(reader)
            3 -> seqRanges.add(SeqRange.ADAPTER.decode(reader))
            4 -> timestamp = ProtoAdapter.INT64.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        })
        return ReadSeqRanges(
          sessionID = sessionID,
          uid = uid,
          seqRanges = seqRanges,
          timestamp = timestamp,
          unknownFields = unknownFields
        )
      }
    }
  }
}
