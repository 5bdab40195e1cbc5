/*
 * Defines the reply to the data report request, whose only known field is an optional boolean
 * under tag 1. Its ADAPTER follows the same size, encode and decode pattern as the request: a null
 * value writes nothing, and any other tags read during decode are kept as raw bytes and written
 * back after the known field.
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

data class DataReportRsp(
    @field:WireField(
            tag = 1,
            adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL"
    )
    val placeholder: Boolean? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<DataReportRsp, DataReportRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder wraps a copy and has no setters, so build() returns that copy as is.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(
      private val message: DataReportRsp
  ) : Message.Builder<DataReportRsp, Builder>() {

    override fun build(): DataReportRsp {
      return message
    }
  }

  companion object {
    @JvmField val ADAPTER: ProtoAdapter<DataReportRsp> = object : ProtoAdapter<DataReportRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      DataReportRsp::class.java
    ) {
      // A present boolean takes one tag byte plus one value byte, 2 bytes in all. A null adds 0,
      // so an empty reply's size is just its unknown bytes.
      override fun encodedSize(value: DataReportRsp): Int = 
          ProtoAdapter.BOOL.encodedSizeWithTag(1, value.placeholder) + 
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: DataReportRsp) {
        ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.placeholder)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): DataReportRsp {
        var placeholder: Boolean? = null
        // Unrecognised tags fall through to UNKNOWN_TAG, and forEachTag collects their bytes into
        // the ByteString it returns.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> placeholder = ProtoAdapter.BOOL.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return DataReportRsp(
            placeholder = placeholder,
            unknownFields = unknownFields
        )
      }
    }
  }
}
