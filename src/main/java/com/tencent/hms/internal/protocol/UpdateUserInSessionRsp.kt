/*
 * Describes a protobuf response wrapping a single UserInSession at tag 1, with a companion ADAPTER
 * that sizes, writes and reads it through UserInSession.ADAPTER. Unknown tags are kept in
 * unknownFields and written back after the known field, and Builder only returns a copy of the
 * message.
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

data class UpdateUserInSessionRsp(

  @field:WireField(
      adapter = "UserInSession.ADAPTER",
      tag = 1
  )
  val userInSession: UserInSession? = null,

  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateUserInSessionRsp, UpdateUserInSessionRsp.Builder>(ADAPTER, unknownFields) {

  override fun newBuilder(): UpdateUserInSessionRsp.Builder =
      UpdateUserInSessionRsp.Builder(copy())

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateUserInSessionRsp> = object :
        ProtoAdapter<UpdateUserInSessionRsp>(
        FieldEncoding.LENGTH_DELIMITED,
        UpdateUserInSessionRsp::class.java
    ) {
      // A null userInSession contributes 0, so an empty response sizes to just its unknown bytes,
      // and this total must match what encode writes.
      override fun encodedSize(value: UpdateUserInSessionRsp): Int {
        var size = value.unknownFields.size
        size += UserInSession.ADAPTER.encodedSizeWithTag(1, value.userInSession)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateUserInSessionRsp) {
        UserInSession.ADAPTER.encodeWithTag(writer, 1, value.userInSession)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UpdateUserInSessionRsp {
        var userInSession: UserInSession? = null
        // When tag 1 appears more than once, the last decoded value is kept, and every other tag
        // is returned as UNKNOWN_TAG and ends up in unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
          1 -> userInSession = UserInSession.ADAPTER.decode(reader)
          else -> TagHandler.UNKNOWN_TAG
        } }
        return UpdateUserInSessionRsp(
          userInSession = userInSession,
          unknownFields = unknownFields
        )
      }
    }
  }

  /**
   * build() returns the copy made by newBuilder unchanged, since there are no setters.
   */
  class Builder(private val message: UpdateUserInSessionRsp) : Message.Builder<UpdateUserInSessionRsp, Builder>()  {
    override fun build(): UpdateUserInSessionRsp {
      return message
    }
  }
}
