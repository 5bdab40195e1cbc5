/*
 * Holds the three optional fields of a protobuf request (a nested HmsHeader at tag 1 and strings
 * at tags 2 and 3) and converts it to and from wire bytes through the companion ADAPTER. Sizing
 * and encoding walk the fields in tag order and append any retained unknown bytes last. Decoding
 * fills one local per tag and builds the immutable instance once the input ends.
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

data class GetUserInSessionSequenceReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  public val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  public val uid: String? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  public val sessionID: String? = null,
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetUserInSessionSequenceReq, GetUserInSessionSequenceReq.Builder>(ADAPTER,
    unknownFields) {
  /**
   * The Builder declares only build(), which hands back this copy unchanged, so
   * newBuilder().build() equals the original.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  class Builder(
    private val message: GetUserInSessionSequenceReq
  ) : Message.Builder<GetUserInSessionSequenceReq, Builder>() {
    override fun build(): GetUserInSessionSequenceReq = message
  }

  companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GetUserInSessionSequenceReq> = object :
        ProtoAdapter<GetUserInSessionSequenceReq>(FieldEncoding.LENGTH_DELIMITED,
        GetUserInSessionSequenceReq::class.java) {
      // Must add up exactly what encode writes. A null field contributes 0, and uid = "abc" adds 5
      // bytes: one key byte, one length byte and three characters.
      override fun encodedSize(value: GetUserInSessionSequenceReq): Int =
          HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
          ProtoAdapter.STRING.encodedSizeWithTag(2, value.uid) +
          ProtoAdapter.STRING.encodedSizeWithTag(3, value.sessionID) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetUserInSessionSequenceReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uid)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sessionID)
        // Unknown tags kept from decoding are written back verbatim after the known fields, so a
        // decode and re-encode round trip preserves them.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetUserInSessionSequenceReq {
        var hmsHeader: HmsHeader? = null
        var uid: String? = null
        var sessionID: String? = null
        // forEachTag returns the bytes of every tag answered with UNKNOWN_TAG. A tag absent from
        // the input leaves its field null, and a repeated tag overwrites the earlier value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> uid = ProtoAdapter.STRING.decode(reader)
            3 -> sessionID = ProtoAdapter.STRING.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetUserInSessionSequenceReq(
            hmsHeader = hmsHeader,
            uid = uid,
            sessionID = sessionID,
            unknownFields = unknownFields
        )
      }
    }
  }
}
