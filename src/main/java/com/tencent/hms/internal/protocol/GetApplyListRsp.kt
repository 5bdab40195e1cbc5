/*
 * A protobuf response message with an optional INT32 at tag 1 and a string-keyed map of
 * ApplyContent entries at tag 2. Each ApplyContent holds a repeated string list and an optional
 * byte blob. Each class's companion ADAPTER does the wire work. encodedSize and encode walk the
 * known fields in tag order and write unknownFields last. decode loops over tags with forEachTag,
 * fills local variables, and only then builds the immutable data class. The outer adapter hands
 * each map value to ApplyContent.ADAPTER through a map adapter.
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

data class GetApplyListRsp(
  @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32")
  val placeholder: Int? = null,
  @field:WireField(tag = 2,
      adapter = "applyContentAdapter")
  val applyContent: Map<String, ApplyContent>,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetApplyListRsp, GetApplyListRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder holds a full copy of this message and has no setters, so newBuilder().build()
   * gives an equal but separate object.
   */
  override fun newBuilder(): Builder = Builder(copy(placeholder, applyContent, unknownFields))

  class Builder(private val message: GetApplyListRsp) : Message.Builder<GetApplyListRsp, Builder>() {
    override fun build(): GetApplyListRsp = message
  }

  data class ApplyContent(
    @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    public val uidList: List<String> = emptyList(),
    @field:WireField(tag = 2, adapter =
        "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES") public val businessBuffer: ByteString? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<ApplyContent, ApplyContent.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy(uidList, businessBuffer, unknownFields))

    class Builder(private val message: ApplyContent) : Message.Builder<ApplyContent,
        Builder>() {
      override fun build(): ApplyContent = message
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<ApplyContent> = object : ProtoAdapter<ApplyContent>(
        FieldEncoding.LENGTH_DELIMITED, ApplyContent::class.java) {
        // This must match encode byte for byte, because the result becomes the length prefix when
        // this message is nested. A null businessBuffer adds 0, and each uidList string adds its
        // own tag and length.
        override fun encodedSize(value: ApplyContent): Int = ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.uidList) +
            ProtoAdapter.BYTES.encodedSizeWithTag(2, value.businessBuffer) + value.unknownFields.size

        override fun encode(writer: ProtoWriter, value: ApplyContent) {
          // Strings are written as one tag-1 field per element. For example, ["a","b"] gives two
          // tag-1 fields, which decode appends back in the same order.
          ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.uidList)
          ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.businessBuffer)
          // Unknown fields captured by decode are written back after the known ones, so tags this
          // class does not model survive a decode and re-encode.
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): ApplyContent {
          val uidList = mutableListOf<String>()
          var businessBuffer: ByteString? = null
          // Returning TagHandler.UNKNOWN_TAG makes the reader keep that field's bytes, and forEachTag returns
          // them as unknownFields.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // Each tag-1 occurrence appends one element, so repeats accumulate. Tag 2 overwrites
              // instead, so the last value seen is kept.
              1 -> uidList.add(ProtoAdapter.STRING.decode(reader))
              2 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return ApplyContent(
            uidList = uidList,
            businessBuffer = businessBuffer,
            unknownFields = unknownFields
          )
        }
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetApplyListRsp> = object : ProtoAdapter<GetApplyListRsp>(
      FieldEncoding.LENGTH_DELIMITED, GetApplyListRsp::class.java) {
      // This is a map adapter with STRING keys and ApplyContent values. Its name matches the
      // adapter string in the WireField annotation on applyContent.
      private val applyContentAdapter: ProtoAdapter<Map<String, ApplyContent>> =
          ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ApplyContent.ADAPTER)

      // This sums the tagged sizes of both known fields plus the raw unknown bytes. A null
      // placeholder or an empty map adds 0.
      override fun encodedSize(value: GetApplyListRsp): Int = ProtoAdapter.INT32.encodedSizeWithTag(1,
          value.placeholder) + applyContentAdapter.encodedSizeWithTag(2, value.applyContent) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetApplyListRsp) {
        ProtoAdapter.INT32.encodeWithTag(writer, 1, value.placeholder)
        applyContentAdapter.encodeWithTag(writer, 2, value.applyContent)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetApplyListRsp {
        var placeholder: Int? = null
        val applyContent = mutableMapOf<String, ApplyContent>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> placeholder = ProtoAdapter.INT32.decode(reader)
            // Each tag-2 field is decoded into a map and merged with putAll. Entries from separate
            // fields therefore accumulate, and a key that appears again keeps the later
            // ApplyContent.
            2 -> applyContent.putAll(applyContentAdapter.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // The mutable map is passed straight in, and the data class exposes it only through the
        // read-only Map type.
        return GetApplyListRsp(
          placeholder = placeholder,
          applyContent = applyContent,
          unknownFields = unknownFields
        )
      }
    }
  }
}
