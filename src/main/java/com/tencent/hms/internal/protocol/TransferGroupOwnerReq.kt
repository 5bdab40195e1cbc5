/*
 * Defines the request message that carries an HmsHeader, a session ID string and a target uid
 * string, together with its protobuf codec. ADAPTER is the codec for this type. Its encode writes
 * tags 1 to 3 in order, followed by any retained unknown bytes, and encodedSize must add up those
 * same parts. Its decode rebuilds an instance from whatever tags arrive. Unknown tags read by
 * decode are kept in unknownFields and written back by encode, so a decode-then-encode round trip
 * keeps them. Every field defaults to null, so an empty input yields an instance with all fields
 * null.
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

data class TransferGroupOwnerReq(
  @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER")
  val hmsHeader: HmsHeader? = null,
  @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
  val sessionID: String? = null,
  @field:WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
  val toUid: String? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<TransferGroupOwnerReq, TransferGroupOwnerReq.Builder>(ADAPTER, unknownFields) {
  /**
   * copy() makes a new instance with the same field references, and the builder then returns that
   * instance unchanged.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  // Holds an already complete message; build() hands it back as is.
  class Builder(
    private val message: TransferGroupOwnerReq
  ) : Message.Builder<TransferGroupOwnerReq, Builder>() {
    override fun build(): TransferGroupOwnerReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<TransferGroupOwnerReq> = object : ProtoAdapter<TransferGroupOwnerReq>(
      FieldEncoding.LENGTH_DELIMITED,
      TransferGroupOwnerReq::class.java
    ) {
      // This must count exactly the bytes that encode writes. A null field contributes zero
      // because encodedSizeWithTag skips null values; for example, setting only toUid gives its
      // tagged size plus unknownFields.size.
      override fun encodedSize(value: TransferGroupOwnerReq): Int =
        HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
          ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID) +
          ProtoAdapter.STRING.encodedSizeWithTag(3, value.toUid) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: TransferGroupOwnerReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.toUid)
        // Unknown bytes go last, after the known tags, in the form decode collected them.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): TransferGroupOwnerReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        var toUid: String? = null
        // Tags not matched below return TagHandler.UNKNOWN_TAG and are collected into the returned bytes. A
        // tag seen twice keeps its last value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            3 -> toUid = ProtoAdapter.STRING.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return TransferGroupOwnerReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          toUid = toUid,
          unknownFields = unknownFields
        )
      }
    }
  }
}
