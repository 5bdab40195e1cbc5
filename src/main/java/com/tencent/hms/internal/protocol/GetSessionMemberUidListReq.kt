/*
 * Defines the protobuf request message that carries an optional HmsHeader and a list of session ID
 * strings, along with the adapter that sizes, writes and reads it. ADAPTER writes tag 1, then each
 * session ID under tag 2, then any retained unknown bytes. Decoding reverses this and keeps
 * unrecognised tags in unknownFields, so they are written back out unchanged.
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

data class GetSessionMemberUidListReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val sessionID: List<String> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionMemberUidListReq, GetSessionMemberUidListReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder wraps a copy of this message and has no setters, so build simply returns that
   * copy.
   */
  override fun newBuilder(): Builder = com.tencent.hms.internal.protocol.GetSessionMemberUidListReq.Builder(copy())

  class Builder(private val message: GetSessionMemberUidListReq) :
      Message.Builder<GetSessionMemberUidListReq, Builder>() {
    override fun build(): GetSessionMemberUidListReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetSessionMemberUidListReq> =
        object : ProtoAdapter<GetSessionMemberUidListReq>(
      FieldEncoding.LENGTH_DELIMITED,
      GetSessionMemberUidListReq::class.java
    ) {
      override fun encodedSize(value: GetSessionMemberUidListReq): Int {
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        // This must list the same fields and tags as encode, or the length prefix computed from
        // this size would not match the bytes actually written.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.sessionID)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetSessionMemberUidListReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.sessionID)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionMemberUidListReq {
        var hmsHeader: HmsHeader? = null
        val sessionID = mutableListOf<String>()
        // Each tag-2 record appends one ID, so the wire sequence "a" then "b" gives [a, b]. A
        // repeated tag 1 overwrites the earlier header. Any other tag returns UNKNOWN_TAG, which
        // makes the reader collect its bytes into unknownFields.
        val unknownFields = reader.forEachTag { tag -> when (tag) {
          1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
          2 -> sessionID.add(ProtoAdapter.STRING.decode(reader))
          else -> TagHandler.UNKNOWN_TAG
        } }
        return GetSessionMemberUidListReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          unknownFields = unknownFields
        )
      }
    }
  }
}
