/*
 * Models a protobuf request that carries an optional HmsHeader under tag 1 and a list of uid
 * strings under tag 2, with a Wire adapter that sizes, encodes and decodes it. Encode writes the
 * header (nothing when it is null), then each uid as its own tag-2 field, then the preserved
 * unknown fields. encodedSize adds up the same pieces in the same way, so the two stay consistent.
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

data class BatchGetBlackListReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val uids: List<String> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<BatchGetBlackListReq, BatchGetBlackListReq.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: BatchGetBlackListReq) : Message.Builder<BatchGetBlackListReq, Builder>() {
    override fun build(): BatchGetBlackListReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BatchGetBlackListReq> = object : ProtoAdapter<BatchGetBlackListReq>(
      FieldEncoding.LENGTH_DELIMITED, 
      BatchGetBlackListReq::class.java 
    ) {
      override fun encodedSize(value: BatchGetBlackListReq): Int {
        var size = value.unknownFields.size + 
            HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
            ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.uids)
        return size
      }

      override fun encode(writer: ProtoWriter, value: BatchGetBlackListReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.uids)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): BatchGetBlackListReq {
        var hmsHeader : HmsHeader? = null
        val uids = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 replaces the earlier header. Each tag-2 field appends one uid, so
            // the list keeps wire order.
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> uids.add(ProtoAdapter.STRING.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // The unknown tags that forEachTag collects are kept, so re-encoding the request carries
        // them through unchanged.
        return BatchGetBlackListReq(hmsHeader, uids, unknownFields)
      }
    }
  }
}
