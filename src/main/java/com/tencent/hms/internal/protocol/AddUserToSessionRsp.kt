/*
 * Models a response listing per-user outcomes of adding users to a session, and converts it to and
 * from protobuf wire bytes with a repackaged Wire runtime. The outer message holds a repeated
 * field 1 of nested items. Each item holds a string field 1 and a field 2 read and written by
 * AddToSessionResultCode.ADAPTER. Each companion ADAPTER computes the size of its type, writes it
 * and reads it, and the outer adapter hands every list element to the nested item's adapter. Tags
 * the decoders do not recognize are kept as unknownFields bytes and written back after the known
 * fields.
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

data class AddUserToSessionRsp(
  @field:WireField(
    tag = 1,
    adapter = "AddToSessionResultItem.ADAPTER"
  )
  val results: List<AddToSessionResultItem> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<AddUserToSessionRsp, AddUserToSessionRsp.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    // The builder wraps a copy of this message, and the shown Builder has no setters, so it only
    // holds that copy.
    val builder = Builder(this.copy())
    return builder
  }

  class Builder(
    private val message: AddUserToSessionRsp
  ) : Message.Builder<AddUserToSessionRsp, Builder>() {

    /**
     * Returns the stored message unchanged, so repeated calls give the same instance.
     */
    override fun build(): com.tencent.hms.internal.protocol.AddUserToSessionRsp = message
  }

  data class AddToSessionResultItem(
    @field:WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val uid: String? = null,
    @field:WireField(
      tag = 2,
      adapter = "AddToSessionResultCode.ADAPTER"
    )
    val resultCode: AddToSessionResultCode? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<AddToSessionResultItem, AddToSessionResultItem.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
      val builder = Builder(this.copy())
      return builder
    }

    class Builder(
      private val message: AddToSessionResultItem
    ) : Message.Builder<AddToSessionResultItem, Builder>() {

      override fun build(): com.tencent.hms.internal.protocol.AddUserToSessionRsp.AddToSessionResultItem = message
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<AddToSessionResultItem> = object :
          ProtoAdapter<AddToSessionResultItem>(
        FieldEncoding.LENGTH_DELIMITED, 
        com.tencent.hms.internal.protocol.AddUserToSessionRsp.AddToSessionResultItem::class.java
      ) {
        // The size must equal what encode writes. A null uid or resultCode adds 0, because Wire's
        // encodedSizeWithTag skips null values, and the raw unknown bytes are counted as they are.
        override fun encodedSize(value: AddToSessionResultItem): Int = 
            ProtoAdapter.STRING.encodedSizeWithTag(1, value.uid) +
            AddToSessionResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode) +
            value.unknownFields.size

        // Known fields are written first and unknown bytes last, matching the size sum above.
        override fun encode(writer: ProtoWriter, value: AddToSessionResultItem) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uid)
          AddToSessionResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): AddToSessionResultItem {
          var uid: String? = null
          var resultCode: AddToSessionResultCode? = null
          // forEachTag calls the handler for each tag. Bytes from tags answered with UNKNOWN_TAG
          // become the returned ByteString, which run passes in as unknownFields.
          return reader.forEachTag(object : TagHandler {
        override fun decodeMessage(tag: Int): Any? = when (tag) {
            // If tag 1 appears twice, the later uid overwrites the earlier one.
            1 -> uid = ProtoAdapter.STRING.decode(reader)
            2 -> resultCode = AddToSessionResultCode.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
          }).run {
            com.tencent.hms.internal.protocol.AddUserToSessionRsp.AddToSessionResultItem(
              uid, 
              resultCode, 
              this)
          }
        }
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<AddUserToSessionRsp> = object :
        ProtoAdapter<AddUserToSessionRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      com.tencent.hms.internal.protocol.AddUserToSessionRsp::class.java
    ) {
      // asRepeated gives each element its own tag-1 record. Two items mean two records, and an
      // empty list adds 0 bytes.
      override fun encodedSize(value: AddUserToSessionRsp): Int = 
          AddToSessionResultItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.results) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: AddUserToSessionRsp) {
        AddToSessionResultItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.results)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): AddUserToSessionRsp {
        val results = mutableListOf<AddToSessionResultItem>()
        return reader.forEachTag(object : TagHandler {
        override fun decodeMessage(tag: Int): Any? = when (tag) {
            // Each tag-1 occurrence appends one item, so the list keeps wire order.
            1 -> results.add(AddToSessionResultItem.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }).run {
          com.tencent.hms.internal.protocol.AddUserToSessionRsp(
            results, 
            this)
        }
      }
    }
  }
}
