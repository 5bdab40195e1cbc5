/*
 * Models a protobuf response that holds a list of per-uid feedback results, with Wire adapters
 * that size, encode and decode it by hand. Encoding the outer message writes each
 * FeedbackResultItem under tag 1 through the nested adapter, then appends any unknown fields kept
 * from decoding. Decoding walks the tags in wire order. It adds one item for each tag-1 field and
 * hands any other tag back to the reader, which keeps it as unknown bytes. Each encodedSize must
 * equal the bytes its matching encode writes, because length-delimited framing depends on it.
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

data class ApplicationFeedbackRsp(
  @field:WireField(
    tag = 1,
    adapter = "FeedbackResultItem.ADAPTER"
  )
  val results: List<FeedbackResultItem> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<ApplicationFeedbackRsp, ApplicationFeedbackRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder wraps a copy of this message and has no setters, so build returns that copy
   * unchanged and newBuilder().build() equals the original.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: ApplicationFeedbackRsp) : Message.Builder<ApplicationFeedbackRsp, Builder>() {
    override fun build(): ApplicationFeedbackRsp = message
  }

  data class FeedbackResultItem(
    @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val uid: String? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val resultCode: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<FeedbackResultItem, FeedbackResultItem.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: FeedbackResultItem) : Message.Builder<FeedbackResultItem, Builder>() {
      override fun build(): FeedbackResultItem = message
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<FeedbackResultItem> = object : ProtoAdapter<FeedbackResultItem>(
        FieldEncoding.LENGTH_DELIMITED, 
        FeedbackResultItem::class.java 
      ) {
        // The size is the unknown-field bytes plus each present field's tag, length and payload. A
        // null uid or resultCode adds 0, which matches encode writing nothing for it.
        override fun encodedSize(value: FeedbackResultItem): Int {
          var size = value.unknownFields.size + 
              ProtoAdapter.STRING.encodedSizeWithTag(1, value.uid) +
              ProtoAdapter.INT32.encodedSizeWithTag(2, value.resultCode)
          return size
        }

        override fun encode(writer: ProtoWriter, value: FeedbackResultItem) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uid)
          ProtoAdapter.INT32.encodeWithTag(writer, 2, value.resultCode)
          // Unknown fields are written last, so an item that is decoded and then re-encoded keeps
          // the bytes of tags this code does not handle.
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): FeedbackResultItem {
          var uid : String? = null
          var resultCode : Int? = null
          // If a tag appears more than once, the later value overwrites the earlier one. A tag
          // that is absent leaves its field null.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> uid = ProtoAdapter.STRING.decode(reader)
              2 -> resultCode = ProtoAdapter.INT32.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return FeedbackResultItem(uid, resultCode, unknownFields)
        }
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ApplicationFeedbackRsp> = object : ProtoAdapter<ApplicationFeedbackRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      ApplicationFeedbackRsp::class.java 
    ) {
      override fun encodedSize(value: ApplicationFeedbackRsp): Int {
        var size = value.unknownFields.size + 
            FeedbackResultItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.results)
        return size
      }

      override fun encode(writer: ProtoWriter, value: ApplicationFeedbackRsp) {
        FeedbackResultItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.results)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): ApplicationFeedbackRsp {
        // Each tag-1 field decodes exactly one item, so repeated entries build up in wire order
        // instead of replacing each other.
        val results = mutableListOf<FeedbackResultItem>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> results.add(FeedbackResultItem.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return ApplicationFeedbackRsp(results, unknownFields)
      }
    }
  }
}
