/*
 * Defines a protobuf request message with an optional header, an optional session ID and a list of
 * user ID strings, plus the adapter that sizes, writes and reads it. Encoding writes tags 1, 2 and
 * 3 in that order, then appends the preserved unknown-field bytes. Decoding collects fields tag by
 * tag, so unrecognized fields survive a decode and re-encode round trip.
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

public data class DeleteSessionMemberReq(
    @field:WireField(
        tag = 1,
        adapter = "HmsHeader.ADAPTER"
    )
    public val hmsHeader: HmsHeader? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    public val sessionID: String? = null,
    @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    public val uids: List<String> = emptyList(),
    public val unknownFields: ByteString = ByteString.EMPTY
) : Message<DeleteSessionMemberReq, DeleteSessionMemberReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder only wraps a copy, and its build() returns that same instance unchanged, since
   * every field is a val.
   */
  public override fun newBuilder(): Builder = Builder(copy())

  public class Builder(
    private val message: DeleteSessionMemberReq
  ) : Message.Builder<DeleteSessionMemberReq, Builder>() {
    public override fun build(): DeleteSessionMemberReq = message
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<DeleteSessionMemberReq> =
        object : ProtoAdapter<DeleteSessionMemberReq>(FieldEncoding.LENGTH_DELIMITED,
            DeleteSessionMemberReq::class.java) {
      // The result must equal the byte count that encode writes. Each field is counted together
      // with its tag, and unknownFields is counted as raw bytes.
      public override fun encodedSize(value: DeleteSessionMemberReq): Int =
          HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
          ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID) +
          ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.uids) +
          value.unknownFields.size

      public override fun encode(writer: ProtoWriter, value: DeleteSessionMemberReq): Unit {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.uids)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): DeleteSessionMemberReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        val uids = mutableListOf<String>()
        // forEachTag runs the block once per field and returns the bytes of every field for which
        // the block answered UNKNOWN_TAG.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 or tag 2 occurs more than once, the last value read wins.
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            // Each tag-3 entry appends one string, so order and duplicates are kept: entries "a",
            // "b", "a" give uids [a, b, a].
            3 -> uids.add(ProtoAdapter.STRING.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return DeleteSessionMemberReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          uids = uids,
          unknownFields = unknownFields
        )
      }
    }
  }
}
