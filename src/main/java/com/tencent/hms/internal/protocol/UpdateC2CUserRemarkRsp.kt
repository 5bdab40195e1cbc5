/*
 * Defines the protobuf response to a remark update, holding one optional User, plus the Wire
 * adapter that serializes it. The adapter writes the user under tag 1, followed by any preserved
 * unknown bytes. When decoding, it keeps unrecognised tags in unknownFields, so re-encoding
 * reproduces them.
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

public data class UpdateC2CUserRemarkRsp(
  @field:WireField(
    tag = 1,
    adapter = "User.ADAPTER",
  )
  public val user: User? = null,
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateC2CUserRemarkRsp, UpdateC2CUserRemarkRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * Builds on a copy of this response, and build returns that same copy unmodified.
   */
  public override fun newBuilder(): Builder = Builder(copy())

  public class Builder(
    private val message: UpdateC2CUserRemarkRsp
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<UpdateC2CUserRemarkRsp, Builder>() {
    public override fun build(): UpdateC2CUserRemarkRsp = message
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<UpdateC2CUserRemarkRsp> = object :
        ProtoAdapter<UpdateC2CUserRemarkRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdateC2CUserRemarkRsp::class.java
    ) {
      // Must match encode byte for byte: the tagged User size, or 0 when user is null, plus the
      // raw length of unknownFields.
      public override fun encodedSize(value: UpdateC2CUserRemarkRsp): Int = 
        User.ADAPTER.encodedSizeWithTag(1, value.user) +
        value.unknownFields.size

      public override fun encode(writer: ProtoWriter, value: UpdateC2CUserRemarkRsp): Unit {
        User.ADAPTER.encodeWithTag(writer, 1, value.user)
        // Unknown bytes go last, after the known field, so the encoded size computed above lines
        // up with what is written.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): UpdateC2CUserRemarkRsp {
        var user: User? = null
        // Each tag other than 1 is handed back as UNKNOWN_TAG and collected into unknownFields. If
        // tag 1 repeats, the last decoded User replaces the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> user = User.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return UpdateC2CUserRemarkRsp(
          user = user,
          unknownFields = unknownFields
        )
      }
    }
  }
}
