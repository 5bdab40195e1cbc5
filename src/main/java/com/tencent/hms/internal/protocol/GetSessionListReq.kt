/*
 * Defines a request message that holds an optional HmsHeader and a map from String keys to Long
 * values, along with its adapter. The map field goes through a private STRING-to-INT64 map
 * adapter, which the WireField annotation names. encode, encodedSize and decode all use that
 * adapter, so its key and value types must change in all three places together. Tags the adapter
 * doesn't handle are kept as bytes and written after the known fields.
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
 * sidWithMaxSequence has no default, so callers must always pass a map; decode always supplies
 * one, which is empty when no tag-2 entries were read.
 */
data class GetSessionListReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "sidWithMaxSequenceAdapter"
  )
  val sidWithMaxSequence: Map<String, Long>,
  val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<GetSessionListReq, GetSessionListReq.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: GetSessionListReq) :
      com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<GetSessionListReq, Builder>() {
    override fun build(): GetSessionListReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetSessionListReq> = object :
        ProtoAdapter<GetSessionListReq>(FieldEncoding.LENGTH_DELIMITED, GetSessionListReq::class.java) {
      // A protobuf map is sent as repeated tag-2 entries, each holding one key and one value, and
      // this adapter reads a single entry per decode call.
      private val sidWithMaxSequenceAdapter: ProtoAdapter<Map<String, Long>> =
          ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.INT64)

      override fun encodedSize(value: GetSessionListReq): Int = HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) + 
          sidWithMaxSequenceAdapter.encodedSizeWithTag(2, value.sidWithMaxSequence) + 
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetSessionListReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        sidWithMaxSequenceAdapter.encodeWithTag(writer, 2, value.sidWithMaxSequence)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionListReq {
        var hmsHeader: HmsHeader? = null
        val sidWithMaxSequence = mutableMapOf<String, Long>()
        val unknownFields = reader.forEachTag { tag ->
        	when (tag) {
            // If tag 1 appears more than once, the later header replaces the earlier one.
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            // Entries build up through putAll, and a key seen twice keeps its last value: entries
            // a→3 then a→7 leave a→7.
            2 -> sidWithMaxSequence.putAll(sidWithMaxSequenceAdapter.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetSessionListReq(
          hmsHeader = hmsHeader,
          sidWithMaxSequence = sidWithMaxSequence,
          unknownFields = unknownFields
        )
	  }
    }
  }
}
