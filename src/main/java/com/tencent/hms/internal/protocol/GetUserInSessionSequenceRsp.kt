/*
 * Carries four optional 64-bit values of a protobuf response at tags 1 to 4 and serialises them
 * through the companion ADAPTER. encodedSize and encode visit the same fields in the same order
 * and then add the retained unknown bytes. decode collects values per tag and constructs the
 * message once the input is exhausted. Any field not present on the wire stays null rather than 0.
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

data class GetUserInSessionSequenceRsp(
  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  public val maxSequence: Long? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  public val readMaxSequence: Long? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  public val visibleSequence: Long? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  public val LatestMessageTimestamp: Long? = null,
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetUserInSessionSequenceRsp, GetUserInSessionSequenceRsp.Builder>(ADAPTER,
    unknownFields) {
  /**
   * The Builder only wraps this copy and declares nothing but build(), so no field can be changed
   * through it.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  class Builder(
    private val message: GetUserInSessionSequenceRsp
  ) : Message.Builder<GetUserInSessionSequenceRsp, Builder>() {
    override fun build(): GetUserInSessionSequenceRsp = message
  }

  companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GetUserInSessionSequenceRsp> = object :
        ProtoAdapter<GetUserInSessionSequenceRsp>(FieldEncoding.LENGTH_DELIMITED,
        GetUserInSessionSequenceRsp::class.java) {
      // Sizes use INT64 varints. A null field adds 0, and maxSequence = 300 adds 3 bytes: key byte
      // 8 plus two varint bytes. Any negative value takes 10 varint bytes plus the key.
      override fun encodedSize(value: GetUserInSessionSequenceRsp): Int =
          ProtoAdapter.INT64.encodedSizeWithTag(1, value.maxSequence) +
          ProtoAdapter.INT64.encodedSizeWithTag(2, value.readMaxSequence) +
          ProtoAdapter.INT64.encodedSizeWithTag(3, value.visibleSequence) +
          ProtoAdapter.INT64.encodedSizeWithTag(4, value.LatestMessageTimestamp) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetUserInSessionSequenceRsp) {
        // Each encodeWithTag call skips its field when the value is null, so a response with all
        // four fields null encodes to just its unknown bytes.
        ProtoAdapter.INT64.encodeWithTag(writer, 1, value.maxSequence)
        ProtoAdapter.INT64.encodeWithTag(writer, 2, value.readMaxSequence)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.visibleSequence)
        ProtoAdapter.INT64.encodeWithTag(writer, 4, value.LatestMessageTimestamp)
        // Appending unknownFields last keeps bytes from tags this adapter does not handle,
        // matching the size counted in encodedSize.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetUserInSessionSequenceRsp {
        var maxSequence: Long? = null
        var readMaxSequence: Long? = null
        var visibleSequence: Long? = null
        var LatestMessageTimestamp: Long? = null
        // Tags other than 1 to 4 are kept in the returned unknownFields. If a tag repeats, the
        // last value read wins.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> maxSequence = ProtoAdapter.INT64.decode(reader)
            2 -> readMaxSequence = ProtoAdapter.INT64.decode(reader)
            3 -> visibleSequence = ProtoAdapter.INT64.decode(reader)
            4 -> LatestMessageTimestamp = ProtoAdapter.INT64.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetUserInSessionSequenceRsp(
            maxSequence = maxSequence,
            readMaxSequence = readMaxSequence,
            visibleSequence = visibleSequence,
            LatestMessageTimestamp = LatestMessageTimestamp,
            unknownFields = unknownFields
        )
      }
    }
  }
}
