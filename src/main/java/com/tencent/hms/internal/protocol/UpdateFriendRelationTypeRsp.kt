/*
 * Defines a response message that holds a list of integer return codes plus any unrecognised
 * fields, with an adapter that sizes, writes and reads it as protobuf bytes. Each code is written
 * as its own tag-1 varint field rather than as one packed block. Decoding appends each tag-1 value
 * in the order read. Builder only wraps a copy of an existing message and returns it from build().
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

data class UpdateFriendRelationTypeRsp(
  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  val returnCodes: List<Int> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateFriendRelationTypeRsp, UpdateFriendRelationTypeRsp.Builder>(ADAPTER,
    unknownFields) {
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: UpdateFriendRelationTypeRsp) :
      Message.Builder<UpdateFriendRelationTypeRsp, Builder>() {
    override fun build(): UpdateFriendRelationTypeRsp = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateFriendRelationTypeRsp> = object :
        ProtoAdapter<UpdateFriendRelationTypeRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      UpdateFriendRelationTypeRsp::class.java
    ) {
      override fun encodedSize(value: UpdateFriendRelationTypeRsp): Int {
        var size = value.unknownFields.size
        // Each code costs one key byte plus its varint: 0 takes 2 bytes, while a negative code
        // such as -1 is sign-extended to a 10-byte varint, so it takes 11.
        size += ProtoAdapter.INT32.asRepeated().encodedSizeWithTag(1, value.returnCodes)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateFriendRelationTypeRsp) {
        ProtoAdapter.INT32.asRepeated().encodeWithTag(writer, 1, value.returnCodes)
        // Unrecognised bytes are appended after the codes, so a decode-then-encode round trip
        // keeps them.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UpdateFriendRelationTypeRsp {
        val returnCodes = mutableListOf<Int>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Codes are appended in the order they arrive, and a message with no tag 1 yields an
            // empty list.
            1 -> returnCodes.add(ProtoAdapter.INT32.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return UpdateFriendRelationTypeRsp(
          returnCodes = returnCodes,
          unknownFields = unknownFields
        )
      }
    }
  }
}
