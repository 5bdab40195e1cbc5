/*
 * Carries a request with an optional HmsHeader at tag 1 and an optional session ID string at tag
 * 2, plus any unknown fields. The companion ADAPTER sizes, writes and reads these in tag order.
 * Unrecognised tags are kept as raw bytes, so decoding and then re-encoding carries them through.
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

data class QuitSessionReq(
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
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<QuitSessionReq, QuitSessionReq.Builder>(ADAPTER, unknownFields) {
  /**
   * newBuilder copies this message and build returns that copy as is, so no field can be changed
   * through the builder.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: QuitSessionReq) : Message.Builder<QuitSessionReq, Builder>() {
    override fun build(): QuitSessionReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<QuitSessionReq> = object : ProtoAdapter<QuitSessionReq>(
      FieldEncoding.LENGTH_DELIMITED,
      QuitSessionReq::class.java
    ) {
      // A null field adds 0 here, so a request with only sessionID set costs that field's tag,
      // length and UTF-8 bytes plus unknownFields.
      override fun encodedSize(value: QuitSessionReq): Int =
        HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
          ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: QuitSessionReq) {
        // Fields are written in tag order and null ones are left out; encodedSize has to stay in
        // step with these calls.
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): QuitSessionReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        // Fields may arrive in any order; a repeated tag replaces the earlier value, and tags
        // other than 1 and 2 are collected into unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return QuitSessionReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          unknownFields = unknownFields
        )
      }
    }
  }
}
