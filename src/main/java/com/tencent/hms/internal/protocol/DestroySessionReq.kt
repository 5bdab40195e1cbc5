/*
 * Defines a protocol buffer request with an optional header at field 1 and an optional session ID
 * string at field 2, shaped like the delete request but as its own message type. ADAPTER measures,
 * writes and reads it, and carries unrecognised fields through as raw bytes. A decoded message
 * that is encoded again therefore keeps fields this code does not know.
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

data class DestroySessionReq(
  @field:WireField(
    tag = Tag.HMSHEADER,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = Tag.SESSIONID,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val sessionID: String? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<DestroySessionReq, DestroySessionReq.Builder>(ADAPTER, unknownFields) {
  /**
   * newBuilder wraps a copy, and build returns that copy unchanged, since Builder defines no
   * setters.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  class Builder(private val message: DestroySessionReq) : Message.Builder<DestroySessionReq, Builder>() {
    override fun build(): DestroySessionReq {
      return message
    }
  }

  companion object {
    @JvmField
    public val ADAPTER = object : ProtoAdapter<DestroySessionReq>(FieldEncoding.LENGTH_DELIMITED,
        DestroySessionReq::class.java) {
      override fun encodedSize(value: DestroySessionReq): Int {
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(Tag.HMSHEADER, value.hmsHeader)
        size += ProtoAdapter.STRING.encodedSizeWithTag(Tag.SESSIONID, value.sessionID)
        return size
      }

      override fun encode(writer: ProtoWriter, value: DestroySessionReq) {
        // Fields go out in tag order ahead of the unknown bytes. The decode below accepts any
        // order, but encodedSize must still count each of these writes exactly once.
        HmsHeader.ADAPTER.encodeWithTag(writer, Tag.HMSHEADER, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, Tag.SESSIONID, value.sessionID)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): DestroySessionReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        // A missing field stays null, and a field seen twice keeps its last value. Tags other than
        // 1 and 2 are kept in unknownFields, so re-encoding passes them on.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            Tag.HMSHEADER -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            Tag.SESSIONID -> sessionID = ProtoAdapter.STRING.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return DestroySessionReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          unknownFields = unknownFields
        )
      }
    }

    private object Tag {
      /**
       * These are the field numbers on the wire, and both ends must agree on them; renumbering
       * makes old and new encodings misread each other.
       */
      internal const val HMSHEADER: Int = 1

      internal const val SESSIONID: Int = 2
    }
  }
}
