/*
 * Defines the wire-format request message that carries an optional HmsHeader under tag 1, an
 * optional uid string under tag 2, and any unrecognized bytes. The companion ADAPTER sizes, writes
 * and reads this message. encodedSize and encode walk the fields in the same tag order, and decode
 * rebuilds an instance from a ProtoReader. The reported size matches the written bytes only while
 * all three methods list the same tags.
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

data class AddToBlackListReq(
  @field:WireField(
      tag = 1,
      adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
      tag = 2,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val uid: String? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<AddToBlackListReq, AddToBlackListReq.Builder>(ADAPTER, unknownFields) {
  /**
   * Hands the builder a copy of this instance, and build returns that copy unchanged because the
   * Builder has no setters.
   */
  public override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: AddToBlackListReq) : Message.Builder<AddToBlackListReq,
      Builder>() {
    public override fun build(): AddToBlackListReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<AddToBlackListReq> = object : ProtoAdapter<AddToBlackListReq>(
      FieldEncoding.LENGTH_DELIMITED,
      AddToBlackListReq::class.java
    ) {
      override fun encodedSize(value: AddToBlackListReq): Int {
        // Starts from the raw unknown bytes, which encode writes back verbatim after the known
        // fields.
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.uid)
        return size
      }

      override fun encode(writer: ProtoWriter, value: AddToBlackListReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uid)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): AddToBlackListReq {
        var hmsHeader: HmsHeader? = null
        var uid: String? = null
        // Tags other than 1 and 2 are marked unknown, so their bytes are kept in unknownFields
        // instead of being dropped; the collected result is asserted non-null.
        val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
              2 -> uid = ProtoAdapter.STRING.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }!!
        return AddToBlackListReq(
          hmsHeader = hmsHeader,
          uid = uid,
          unknownFields = unknownFields
        )
      }
    }
  }
}
