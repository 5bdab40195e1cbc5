/*
 * Encodes and decodes a protobuf message whose one payload is one of four alternatives, tagged 1
 * to 4, or absent. The sealed Data type holds whichever alternative is set. The companion ADAPTER
 * switches on that subtype to size and write it, then appends the unknown fields kept from
 * decoding so they survive a round trip.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import okio.ByteString

data class PushData(
  val data: Data? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<PushData, PushData.Builder>(ADAPTER, unknownFields) {
  /**
   * Builder wraps a copy of this message and build returns that copy unchanged, so the builder
   * offers no setters.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: PushData) : Message.Builder<PushData, Builder>() {
    override fun build(): PushData = message
  }

  /**
   * Only one subtype can be held at a time, which keeps the four payload fields mutually
   * exclusive; a null data means none is set.
   */
  sealed class Data {
    data class Notify(val notify: com.tencent.hms.internal.protocol.Notify) : Data()

    data class NotifyData(val notifyData: com.tencent.hms.internal.protocol.NotifyData) : Data()

    data class ReadSeqRanges(val readSeqRanges: com.tencent.hms.internal.protocol.ReadSeqRanges) : Data()

    data class CustomizePush(val customizePush: com.tencent.hms.internal.protocol.CustomizePush) : Data()
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<PushData> = object : ProtoAdapter<PushData>(
      FieldEncoding.LENGTH_DELIMITED,
      PushData::class.java
    ) {
      override fun encodedSize(value: PushData): Int {
        val data = value.data
        // Sizes only the alternative that is present, under its own tag; a null data adds 0, so a
        // default PushData measures only its unknown-field bytes.
        return when (data) {
          is Data.Notify -> Notify.ADAPTER.encodedSizeWithTag(1, data.notify)
          is Data.NotifyData -> NotifyData.ADAPTER.encodedSizeWithTag(2, data.notifyData)
          is Data.ReadSeqRanges -> ReadSeqRanges.ADAPTER.encodedSizeWithTag(3, data.readSeqRanges)
          is Data.CustomizePush -> CustomizePush.ADAPTER.encodedSizeWithTag(4, data.customizePush)
          else -> 0
        } + value.unknownFields.size
      }

      override fun encode(writer: ProtoWriter, value: PushData) {
        val data = value.data
        when (data) {
          is Data.Notify -> Notify.ADAPTER.encodeWithTag(writer, 1, data.notify)
          is Data.NotifyData -> NotifyData.ADAPTER.encodeWithTag(writer, 2, data.notifyData)
          is Data.ReadSeqRanges -> ReadSeqRanges.ADAPTER.encodeWithTag(writer, 3, data.readSeqRanges)
          is Data.CustomizePush -> CustomizePush.ADAPTER.encodeWithTag(writer, 4, data.customizePush)
          else -> {
          }
        }
        // Unknown fields follow the known field, the same bytes encodedSize counted.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): PushData {
        var data: Data? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each recognised tag overwrites data, so when several alternatives appear the last
            // one read wins; other tags are gathered into unknownFields by forEachTag.
            1 -> data = Data.Notify(Notify.ADAPTER.decode(reader))
            2 -> data = Data.NotifyData(NotifyData.ADAPTER.decode(reader))
            3 -> data = Data.ReadSeqRanges(ReadSeqRanges.ADAPTER.decode(reader))
            4 -> data = Data.CustomizePush(CustomizePush.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return PushData(
          data = data,
          unknownFields = unknownFields
        )
      }
    }
  }
}
