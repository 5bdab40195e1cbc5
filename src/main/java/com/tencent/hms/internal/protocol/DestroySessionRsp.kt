/*
 * Defines a protobuf message with one optional int32 field at tag 1, plus the raw bytes of any
 * fields it does not recognize, and the Wire adapter that sizes, writes and reads it. Encoding
 * writes field 1 and then appends the unknown bytes unchanged. Decoding walks every tag, keeping
 * tag 1 and collecting the rest, so a decode followed by an encode preserves fields this class
 * does not model.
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

public data class DestroySessionRsp(
  @WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  public val placeholder: Int? = null,
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<DestroySessionRsp, DestroySessionRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder wraps a copy of this message, and build() hands that same copy back, since the
   * builder has no setters.
   */
  override fun newBuilder(): Builder = Builder(copy())

  public class Builder(
    private val message: DestroySessionRsp
  ) : Message.Builder<DestroySessionRsp, Builder>() {
    override fun build(): DestroySessionRsp = this.message
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<DestroySessionRsp> =
        object : ProtoAdapter<DestroySessionRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      DestroySessionRsp::class.java
    ) {
      // Must equal the byte count that encode writes: a null placeholder contributes 0 bytes, and
      // placeholder = 1 contributes 2 (one tag byte and one varint byte).
      public override fun encodedSize(value: DestroySessionRsp): Int =
          ProtoAdapter.INT32.encodedSizeWithTag(1, value.placeholder) +
          value.unknownFields.size

      public override fun encode(writer: ProtoWriter, value: DestroySessionRsp) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
        // The unknown-field bytes already carry their own tags, so they are appended raw after
        // field 1.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): DestroySessionRsp {
        var placeholder: Int? = null
        // Tags answered with TagHandler.UNKNOWN_TAG are kept and returned here as the unknown-field bytes.
        val unknownFields = reader.forEachTag(TagHandler { tag ->
          when (tag) {
            // If tag 1 occurs more than once, the later value overwrites the earlier one.
            1 -> placeholder = ProtoAdapter.INT32.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        })
        return DestroySessionRsp(
          placeholder = placeholder,
          unknownFields = unknownFields
        )
      }
    }
  }
}
