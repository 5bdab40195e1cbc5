/*
 * Defines a response message whose only declared field is an optional INT32 named placeholder at
 * tag 1, together with its Wire adapter. Decoding keeps any unrecognised tags in unknownFields,
 * and encoding appends them after tag 1. This means fields the class does not declare survive a
 * decode followed by a re-encode.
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

data class UpdateSessionPermissionRsp(
    @WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val placeholder: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateSessionPermissionRsp,
    UpdateSessionPermissionRsp.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder(this.copy())

  class Builder(
    private val message: UpdateSessionPermissionRsp
  ) : Message.Builder<UpdateSessionPermissionRsp,
      Builder>()  {
    override fun build(): UpdateSessionPermissionRsp = this.message

  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateSessionPermissionRsp> = object :
        ProtoAdapter<UpdateSessionPermissionRsp>( FieldEncoding.LENGTH_DELIMITED,
        UpdateSessionPermissionRsp::class.java) {
      // For example, placeholder = 5 costs one key byte (field 1, varint) plus one value byte,
      // giving 2. A negative value is sign-extended to a ten-byte varint under INT32, so it costs
      // 11 bytes including the key.
      override fun encodedSize(value: UpdateSessionPermissionRsp): Int = INT32.encodedSizeWithTag(
        1, value.placeholder) + value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: UpdateSessionPermissionRsp) {

        INT32.encodeWithTag(writer, 1, value.placeholder)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UpdateSessionPermissionRsp {
        var placeholder: Int? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, each read overwrites the previous value, so the
            // last one read wins.
            1 -> placeholder = INT32.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return UpdateSessionPermissionRsp(placeholder, unknownFields)
      }

    }
  }
}
