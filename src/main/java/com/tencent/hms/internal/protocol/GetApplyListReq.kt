/*
 * Defines a request message carrying an optional HmsHeader at tag 1 and a repeated list of session
 * ID strings at tag 2, along with its Wire adapter. encodedSize and encode walk the fields in the
 * same order (header, each session ID, then the preserved unknown bytes), so the sizes they report
 * match the bytes they produce. Decoding fills the header and the list from whatever tags arrive,
 * in any order, and returns the unrecognized bytes in unknownFields.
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

public data class GetApplyListReq(
  @WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  public val hmsHeader: HmsHeader? = null,
  @WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  public val sessionID: List<String> = emptyList(),
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetApplyListReq, GetApplyListReq.Builder>(ADAPTER, unknownFields) {
  /**
   * build() returns the copied message unchanged, so this builder cannot alter any field.
   */
  override fun newBuilder(): Builder = Builder(copy())

  public class Builder(
    private val message: GetApplyListReq
  ) : Message.Builder<GetApplyListReq, Builder>() {
    override fun build(): GetApplyListReq = this.message
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GetApplyListReq> = object :
        ProtoAdapter<GetApplyListReq>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetApplyListReq::class.java
    ) {
      // Each session ID is written as its own tagged, length-prefixed entry. For example, ["ab"]
      // costs 1 tag byte, 1 length byte and 2 data bytes, which is 4 in total, while an empty list
      // costs 0.
      public override fun encodedSize(value: GetApplyListReq): Int =
          HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
          ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.sessionID) +
          value.unknownFields.size

      public override fun encode(writer: ProtoWriter, value: GetApplyListReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.sessionID)
        // Unknown fields go last, after both known fields.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): GetApplyListReq {
        var hmsHeader: HmsHeader? = null
        // Collects every tag-2 value in stream order and is passed as the sessionID list.
        val sessionID = mutableListOf<String>()
        val unknownFields = reader.forEachTag(TagHandler { tag ->
          when (tag) {
            // A later tag-1 header replaces an earlier one outright; the two are not merged.
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            // Each tag-2 entry appends one string, so duplicate IDs are kept as separate entries.
            2 -> sessionID.add(ProtoAdapter.STRING.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        })
        return GetApplyListReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          unknownFields = unknownFields
        )
      }
    }
  }
}
