/*
 * Defines the request message that carries one optional read-receipt setting as field 1, together
 * with its protobuf adapter. Encoding writes field 1 when it is set and then appends the retained
 * unknown bytes. Decoding runs the reader's tag loop with SettingTypeTagHandler, which fills a
 * shared reference that becomes the field, while every other tag is collected as unknown bytes.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.EnumAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.WireEnum
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField
import kotlin.jvm.internal.Ref
import okio.ByteString

internal data class UpdateReadReceiptSettingReq(
  @field:WireField(
    tag = 1,
    adapter = "SettingType.ADAPTER"
  )
  public val settingType: SettingType? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateReadReceiptSettingReq, UpdateReadReceiptSettingReq.Builder>(ADAPTER,
    unknownFields) {
  /**
   * The builder wraps a copy of this message and has no setters, so build() hands back a message
   * equal to this one.
   */
  override fun newBuilder(): Builder {
    val builder = Builder(this.copy())
    return builder
  }

  public class Builder(
    private val message: UpdateReadReceiptSettingReq
  ) : Message.Builder<UpdateReadReceiptSettingReq, Builder>() {
    override fun build(): UpdateReadReceiptSettingReq {
      return message
    }
  }

  /**
   * The constructor argument is the number written on the wire: Close is 0 and Open is 1.
   */
  internal enum class SettingType(
    override val `value`: Int
  ) : WireEnum {
    Close(0),

    Open(1);

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<SettingType> = object : EnumAdapter<SettingType>(
        SettingType::class.java) {
        // Delegates to fromValue below, so an unrecognised number throws IllegalArgumentException
        // out of decode instead of returning null.
        protected override fun fromValue(`value`: Int): SettingType? = SettingType.fromValue(value)
      }

      /**
       * Maps only 0 and 1; any other number, for example 2, throws.
       */
      @JvmStatic
      public fun fromValue(`value`: Int): SettingType = when (value) {
        0 -> Close
        1 -> Open
        else -> throw IllegalArgumentException("Unexpected value: ${value}")
      }
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<UpdateReadReceiptSettingReq> = object :
        ProtoAdapter<UpdateReadReceiptSettingReq>(
      FieldEncoding.LENGTH_DELIMITED,
      UpdateReadReceiptSettingReq::class.java
    ) {
      // Must count exactly the bytes that encode writes: field 1 first, then the unknown bytes.
      public override fun encodedSize(`value`: UpdateReadReceiptSettingReq): Int {
        var size = 0
        // A null setting adds 0 bytes; Open adds 2, one key byte for tag 1 and one varint byte for
        // value 1, and Close also adds 2 because a non-null zero is still written.
        size += SettingType.ADAPTER.encodedSizeWithTag(1, value.settingType)
        size += value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: UpdateReadReceiptSettingReq): Unit {
        SettingType.ADAPTER.encodeWithTag(writer, 1, value.settingType)
        // The unknown bytes go last, which matches the order counted in encodedSize.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): UpdateReadReceiptSettingReq {
        // Starts as null so that a message without tag 1 decodes with settingType null.
        val settingTypeRef = Ref.ObjectRef<SettingType?>().apply {
          element = null
        }
        // Each tag 1 the loop meets overwrites the reference, so if the tag appears twice the last
        // value wins.
        val unknownFields = reader.forEachTag(SettingTypeTagHandler(settingTypeRef, reader))
        return UpdateReadReceiptSettingReq(
          settingType = settingTypeRef.element,
          unknownFields = unknownFields
        )
      }
    }
  }
}
