/*
 * Defines a protobuf response with a single optional 32-bit integer under tag 1, plus a Wire
 * adapter for it, laid out the same way as the request message. Encode writes tag 1 and then any
 * retained unknown bytes, and decode rebuilds an instance from the stream. The Builder just
 * returns the copy that newBuilder hands it.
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

data class UpdateSessionBannedRsp(
  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  val placeholder: Int? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateSessionBannedRsp, UpdateSessionBannedRsp.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    val builder = Builder(this.copy())
    return builder
  }

  class Builder(
    private val message: UpdateSessionBannedRsp
  ) : Message.Builder<UpdateSessionBannedRsp, Builder>() {
    override fun build(): UpdateSessionBannedRsp = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateSessionBannedRsp> = object :
        ProtoAdapter<UpdateSessionBannedRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      UpdateSessionBannedRsp::class.java
    ) {
      override fun encodedSize(value: UpdateSessionBannedRsp): Int {
        var size = value.unknownFields.size
        // The size is the retained unknown bytes plus tag 1 only, matching exactly what encode
        // writes.
        size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateSessionBannedRsp) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UpdateSessionBannedRsp {
        var placeholder: Int? = null
        // Any tag other than 1 is kept in unknownFields instead of being dropped, so input
        // carrying extra fields re-encodes with them intact. A repeated tag 1 keeps the last value
        // read.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> placeholder = ProtoAdapter.INT32.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return UpdateSessionBannedRsp(
          placeholder = placeholder,
          unknownFields = unknownFields
        )
      }
    }
  }
}
