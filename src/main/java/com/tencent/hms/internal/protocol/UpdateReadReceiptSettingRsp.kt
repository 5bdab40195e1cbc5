/*
 * Defines the response message that holds one optional int32 as field 1, plus retained unknown
 * bytes, together with its protobuf adapter. Encoding writes field 1 when it is non-null and then
 * the unknown bytes. Decoding loops over the tags with PlaceholderTagHandler, which fills a shared
 * reference that the message is then built from.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField
import kotlin.jvm.internal.Ref
import okio.ByteString

internal data class UpdateReadReceiptSettingRsp(
  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  public val placeholder: Int? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateReadReceiptSettingRsp, UpdateReadReceiptSettingRsp.Builder>(ADAPTER,
    unknownFields) {
  /**
   * The builder holds a copy of this message and has no setters, so build() returns it unchanged.
   */
  override fun newBuilder(): Builder {
    val builder = Builder(this.copy())
    return builder
  }

  public class Builder(
    private val message: UpdateReadReceiptSettingRsp
  ) : Message.Builder<UpdateReadReceiptSettingRsp, Builder>() {
    override fun build(): UpdateReadReceiptSettingRsp {
      return message
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<UpdateReadReceiptSettingRsp> = object :
        ProtoAdapter<UpdateReadReceiptSettingRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      UpdateReadReceiptSettingRsp::class.java
    ) {
      public override fun encodedSize(`value`: UpdateReadReceiptSettingRsp): Int {
        var size = 0
        // As an int32 varint, placeholder 5 costs 2 bytes including its key, while -1 is
        // sign-extended to 10 value bytes for 11 in total; a null value costs 0.
        size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder)
        size += value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: UpdateReadReceiptSettingRsp): Unit {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
        // The retained unknown bytes are written after field 1, so the sum in encodedSize matches
        // what is written.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): UpdateReadReceiptSettingRsp {
        // Null is the starting value, so when tag 1 is absent the decoded placeholder stays null.
        val placeholderRef = Ref.ObjectRef<Int?>().apply {
          element = null
        }
        // A repeated tag 1 overwrites the reference on each call, so only the last value is kept.
        val unknownFields = reader.forEachTag(PlaceholderTagHandler(placeholderRef, reader))
        return UpdateReadReceiptSettingRsp(
          placeholder = placeholderRef.element,
          unknownFields = unknownFields
        )
      }
    }
  }
}
