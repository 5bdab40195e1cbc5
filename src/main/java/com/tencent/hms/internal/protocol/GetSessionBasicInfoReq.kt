/*
 * Describes a protobuf request holding an optional HmsHeader and a list of session ID strings,
 * encoded and decoded by the companion ADAPTER. Encoding writes the header as tag 1, then each ID
 * as its own tag-2 field, then the preserved unknown bytes. Decoding reverses this one tag at a
 * time. The Builder wraps a copy and returns it unchanged.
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

data class GetSessionBasicInfoReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val sessionIDs: List<String> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionBasicInfoReq, GetSessionBasicInfoReq.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder(copy())

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetSessionBasicInfoReq) return false
    // List equality is order-sensitive, so the same IDs in a different order make two requests
    // unequal.
    return unknownFields == other.unknownFields
        && hmsHeader == other.hmsHeader
        && sessionIDs == other.sessionIDs
  }

  class Builder(private val message: GetSessionBasicInfoReq) : Message.Builder<GetSessionBasicInfoReq,
      Builder>() {
    override fun build(): GetSessionBasicInfoReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetSessionBasicInfoReq> = object :
        ProtoAdapter<GetSessionBasicInfoReq>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetSessionBasicInfoReq::class.java
    ) {
      override fun encodedSize(value: GetSessionBasicInfoReq): Int =
          HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
          ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.sessionIDs) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetSessionBasicInfoReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.sessionIDs)
        // Unknown tags read during decode are written back after the known fields, so a
        // decode-encode round trip keeps them.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionBasicInfoReq {
        // The header stays null if tag 1 never appears, which the constructor accepts.
        var hmsHeader: HmsHeader? = null
        val sessionIDs = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag -> when (tag) {
          // A repeated tag 1 replaces the earlier header instead of merging with it.
          1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
          // Each tag-2 occurrence appends one ID in wire order, so duplicate IDs are kept as
          // separate entries.
          2 -> sessionIDs.add(ProtoAdapter.STRING.decode(reader))
          else -> TagHandler.UNKNOWN_TAG
        } }
        return GetSessionBasicInfoReq(
          hmsHeader = hmsHeader,
          sessionIDs = sessionIDs,
          unknownFields = unknownFields
        )
      }
    }
  }
}
