/*
 * A protobuf request message whose only modeled field is an optional HmsHeader at tag 1. Every
 * other tag is kept as raw unknownFields. Its companion ADAPTER sizes, writes and reads the
 * message, handing the header to HmsHeader.ADAPTER.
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

data class GetBlackListReq(
  @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER")
  val hmsHeader: HmsHeader? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetBlackListReq, GetBlackListReq.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder(copy(hmsHeader, unknownFields))

  class Builder(private val message: GetBlackListReq) : Message.Builder<GetBlackListReq,
      Builder>() {
    override fun build(): GetBlackListReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetBlackListReq> = object : ProtoAdapter<GetBlackListReq>(
      FieldEncoding.LENGTH_DELIMITED, GetBlackListReq::class.java) {
      // A null hmsHeader sizes to 0, so an empty request is just its unknown bytes, possibly none.
      // This sum must equal what encode writes.
      override fun encodedSize(value: GetBlackListReq): Int = HmsHeader.ADAPTER.encodedSizeWithTag(1,
          value.hmsHeader) + value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetBlackListReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetBlackListReq {
        var hmsHeader: HmsHeader? = null
        // Every tag other than 1 returns UNKNOWN_TAG, so its bytes end up in unknownFields. If tag
        // 1 repeats, the last header decoded is kept.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetBlackListReq(
          hmsHeader = hmsHeader,
          unknownFields = unknownFields
        )
      }
    }
  }
}
