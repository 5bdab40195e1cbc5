/*
 * Defines a protobuf request message that holds an optional header, an optional session ID and a
 * list of uids, together with the adapter that sizes, writes and reads it. Encoding goes through
 * ADAPTER, which writes fields 1, 2 and 3 in tag order and then appends the unknown bytes it kept.
 * Decoding gathers the fields into locals and then builds a new instance from them. The Builder
 * only wraps an existing message, so newBuilder followed by build gives back an equal copy.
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

data class GetSessionMemberInfoByUidsReq(
  @WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val sessionID: String? = null,
  @WireField(
    tag = 3,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val uids: List<String> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionMemberInfoByUidsReq, GetSessionMemberInfoByUidsReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder gets a copy, so build returns an equal but separate instance.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: GetSessionMemberInfoByUidsReq) :
      Message.Builder<GetSessionMemberInfoByUidsReq, Builder>() {
    // The Builder has no setters, so build just returns the wrapped message.
    override fun build() = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetSessionMemberInfoByUidsReq> = object :
        ProtoAdapter<GetSessionMemberInfoByUidsReq>(
      FieldEncoding.LENGTH_DELIMITED,
      GetSessionMemberInfoByUidsReq::class.java
    ) {
      override fun encodedSize(value: GetSessionMemberInfoByUidsReq): Int {
        // The size starts from the unknown bytes because encode also writes them, as its last
        // step.
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
        // A null field or an empty uids list adds zero bytes here. Each uid counts as its own
        // tag-3 entry.
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(3, value.uids)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetSessionMemberInfoByUidsReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 3, value.uids)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionMemberInfoByUidsReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        // Each tag 3 appends one uid, so order and duplicates are kept. A repeated tag 1 or 2
        // keeps its last value.
        val uids = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when(tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            3 -> uids.add(ProtoAdapter.STRING.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetSessionMemberInfoByUidsReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          uids = uids,
          unknownFields = unknownFields
        )
      }
    }
  }
}
