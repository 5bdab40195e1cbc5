/*
 * Defines a protocol buffer request that carries an optional header and an optional session ID
 * string, and uses ADAPTER for every conversion to and from bytes. encode writes the header as
 * field 1, then the session ID as field 2, then any preserved unknown bytes. encodedSize must add
 * up the same pieces, because the length written ahead of the message comes from it. decode
 * rebuilds an instance, and newBuilder wraps a copy that build hands back as is.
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

data class DeleteSessionReq(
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
) : Message<DeleteSessionReq, DeleteSessionReq.Builder>(ADAPTER, unknownFields) {
  /**
   * Builder has no setters, so newBuilder().build() returns an instance equal to this one.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  class Builder(private val message: DeleteSessionReq) : Message.Builder<DeleteSessionReq, Builder>() {
    override fun build(): DeleteSessionReq {
      return message
    }
  }

  companion object {
    @JvmField
    public val ADAPTER = object : ProtoAdapter<DeleteSessionReq>(FieldEncoding.LENGTH_DELIMITED,
        DeleteSessionReq::class.java) {
      override fun encodedSize(value: DeleteSessionReq): Int {
        var size = value.unknownFields.size
        // A null field adds nothing, because encodedSizeWithTag counts 0 for a null value; a
        // message with only a session ID sizes to that field plus its unknown bytes.
        size += HmsHeader.ADAPTER.encodedSizeWithTag(Tag.HMSHEADER, value.hmsHeader)
        size += ProtoAdapter.STRING.encodedSizeWithTag(Tag.SESSIONID, value.sessionID)
        return size
      }

      override fun encode(writer: ProtoWriter, value: DeleteSessionReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, Tag.HMSHEADER, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, Tag.SESSIONID, value.sessionID)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): DeleteSessionReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        // forEachTag reads until the message ends and returns the bytes of every tag that the
        // lambda answered with UNKNOWN_TAG. A repeated tag overwrites the earlier value, and an
        // absent tag leaves the field null.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            Tag.HMSHEADER -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            Tag.SESSIONID -> sessionID = ProtoAdapter.STRING.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return DeleteSessionReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          unknownFields = unknownFields
        )
      }
    }

    private object Tag {
      internal const val HMSHEADER: Int = 1

      internal const val SESSIONID: Int = 2
    }
  }
}
