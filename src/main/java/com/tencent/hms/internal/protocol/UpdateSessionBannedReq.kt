/*
 * Defines a protobuf message carrying a header, two strings and a 64-bit integer, plus a Wire
 * adapter that sizes, writes and reads it. Encoding goes through the companion ADAPTER, which
 * writes fields 1 to 4 in tag order and then any unknown bytes kept from an earlier decode.
 * Decoding collects the same tags back into a new instance. The Builder only hands back the copy
 * that newBuilder gives it, so it has no setters and building never changes the original.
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

data class UpdateSessionBannedReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val sessionID: String? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val uid: String? = null,
  @field:WireField(
    tag = 4,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  val durationTimestampOfBan: Long? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateSessionBannedReq, UpdateSessionBannedReq.Builder>(ADAPTER, unknownFields) {
  /**
   * Builds from a data-class copy, so the builder holds its own instance rather than this one. The
   * copy is shallow and shares the header object and strings.
   */
  override fun newBuilder(): Builder {
    val builder = Builder(this.copy())
    return builder
  }

  class Builder(
    private val message: UpdateSessionBannedReq
  ) : Message.Builder<UpdateSessionBannedReq, Builder>() {
    override fun build(): UpdateSessionBannedReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateSessionBannedReq> = object :
        ProtoAdapter<UpdateSessionBannedReq>(
      FieldEncoding.LENGTH_DELIMITED,
      UpdateSessionBannedReq::class.java
    ) {
      // Must add up exactly the parts that encode writes: the retained unknown bytes plus each
      // tagged field. A length-delimited encoding of this message needs this size before the bytes
      // are written.
      override fun encodedSize(value: UpdateSessionBannedReq): Int {
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1,
            value.hmsHeader)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.uid)
        size += ProtoAdapter.INT64.encodedSizeWithTag(4, value.durationTimestampOfBan)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateSessionBannedReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.uid)
        ProtoAdapter.INT64.encodeWithTag(writer, 4, value.durationTimestampOfBan)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UpdateSessionBannedReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        var uid: String? = null
        var durationTimestampOfBan: Long? = null
        // forEachTag returns the bytes of every tag answered with UNKNOWN_TAG, so fields outside 1
        // to 4 are kept here and written back out by encode. If a known tag appears twice, the
        // later value overwrites the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            3 -> uid = ProtoAdapter.STRING.decode(reader)
            4 -> durationTimestampOfBan = ProtoAdapter.INT64.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // Fields absent from the input stay null, matching the constructor defaults.
        return UpdateSessionBannedReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          uid = uid,
          durationTimestampOfBan = durationTimestampOfBan,
          unknownFields = unknownFields
        )
      }
    }
  }
}
