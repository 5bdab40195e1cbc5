/*
 * Carries the response to a user-info update: one optional User at tag 1 plus raw unrecognised
 * bytes. The companion ADAPTER sizes, writes and reads it in the protobuf wire format.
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

data class UpdateUserInfoRsp(
  @field:WireField(tag = 1, adapter = "User.ADAPTER")
  val user: User? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateUserInfoRsp, UpdateUserInfoRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * As in the request type, the Builder has no setters and build() just returns the copy taken
   * here.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: UpdateUserInfoRsp) : Message.Builder<UpdateUserInfoRsp,
      Builder>() {
    override fun build(): UpdateUserInfoRsp = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateUserInfoRsp> = object :
        ProtoAdapter<UpdateUserInfoRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      UpdateUserInfoRsp::class
          .java
    ) {
      // A null user adds 0 bytes, so an empty response measures only its unknown bytes. This sum
      // must match what encode writes.
      override fun encodedSize(value: UpdateUserInfoRsp): Int = User.ADAPTER.encodedSizeWithTag(1,
          value.user) + value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: UpdateUserInfoRsp) {
        User.ADAPTER.encodeWithTag(writer, 1, value.user)
        writer.writeBytes(value.unknownFields)
      }

      // Any tag other than 1 is kept raw in unknownFields. If tag 1 repeats, the last User decoded
      // is the one kept.
      override fun decode(reader: ProtoReader): UpdateUserInfoRsp {
        var user: User? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> user = User.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return UpdateUserInfoRsp(user, unknownFields)
      }
    }
  }
}
