/*
 * Defines the protobuf request that carries an optional header and a list of data records, each
 * record holding a table name and a string-to-string map. Each message pairs an immutable data
 * class with a companion ProtoAdapter that computes the size, writes fields in tag order and reads
 * them back. Bytes for tags the decoder does not recognise are kept in unknownFields and appended
 * verbatim on encode, so they survive a decode/encode round trip.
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

data class DataReportReq(
    @field:WireField(
            tag = 1,
            adapter = "HmsHeader.ADAPTER"
    )
    val hmsHeader: HmsHeader? = null,
    @field:WireField(
            tag = 2,
            adapter = "DataRecord.ADAPTER"
    )
    val records: List<DataRecord> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<DataReportReq, DataReportReq.Builder>(ADAPTER, unknownFields) {

  /**
   * One record: tag 1 is the optional table name and tag 2 the map. dcFieldMap has no default, so
   * callers must always pass a map, even an empty one.
   */
  data class DataRecord(
      @field:WireField(
              tag = 1,
              adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
      )
      val dcTableName: String? = null,
      @field:WireField(
              tag = 2,
              adapter = "dcFieldMapAdapter"
      )
      val dcFieldMap: Map<String, String>,
      val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<DataRecord, DataRecord.Builder>(ADAPTER, unknownFields) {

    /**
     * copy() gives the builder its own instance. Builder has no setters, so build() returns that
     * copy unchanged.
     */
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(
        private val message: DataRecord
    ) : Message.Builder<DataRecord, Builder>() {

      override fun build(): DataRecord {
        return message
      }
    }

    companion object {
      @JvmField val ADAPTER: ProtoAdapter<DataRecord> = object : ProtoAdapter<DataRecord>(
          FieldEncoding.LENGTH_DELIMITED, 
          DataRecord::class.java
      ) {
        // On the wire a map is a series of key/value entries that all share one tag. This adapter
        // sizes, writes and reads those entries with string keys and values.
        private val dcFieldMapAdapter: ProtoAdapter<Map<String, String>> =
            ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

        // This must match what encode writes byte for byte. A null table name and an empty map
        // each add 0, since nothing is written for them.
        override fun encodedSize(value: DataRecord): Int = 
            ProtoAdapter.STRING.encodedSizeWithTag(1, value.dcTableName) + 
            dcFieldMapAdapter.encodedSizeWithTag(2, value.dcFieldMap) + 
            value.unknownFields.size

        override fun encode(writer: ProtoWriter, value: DataRecord) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.dcTableName)
          dcFieldMapAdapter.encodeWithTag(writer, 2, value.dcFieldMap)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): DataRecord {
          var dcTableName: String? = null
          val dcFieldMap = mutableMapOf<String, String>()
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> dcTableName = ProtoAdapter.STRING.decode(reader)
              // The entries from every tag-2 occurrence are merged into one map, so a repeated key
              // keeps its later value: entries a=1 then a=2 give {a=2}.
              2 -> dcFieldMap.putAll(dcFieldMapAdapter.decode(reader))
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return DataRecord(
              dcTableName = dcTableName,
              dcFieldMap = dcFieldMap,
              unknownFields = unknownFields
          )
        }
      }
    }
  }

  override fun newBuilder(): Builder = Builder(copy())

  class Builder(
      private val message: DataReportReq
  ) : Message.Builder<DataReportReq, Builder>() {

    override fun build(): DataReportReq {
      return message
    }
  }

  companion object {
    @JvmField val ADAPTER: ProtoAdapter<DataReportReq> = object : ProtoAdapter<DataReportReq>(
        FieldEncoding.LENGTH_DELIMITED, 
        DataReportReq::class.java
    ) {

      // asRepeated writes each record as its own tag-2 field, so this is the sum of each record's
      // tagged size. An empty list adds nothing.
      override fun encodedSize(value: DataReportReq): Int = 
          HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) + 
          DataRecord.ADAPTER.asRepeated().encodedSizeWithTag(2, value.records) + 
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: DataReportReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        DataRecord.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.records)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): DataReportReq {
        var hmsHeader: HmsHeader? = null
        val records = mutableListOf<DataRecord>()
        // forEachTag reads to the end of this message and returns the raw bytes of every tag
        // answered with UNKNOWN_TAG.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            // Each tag-2 occurrence is one record, appended in wire order, so the order of records
            // is kept.
            2 -> records.add(DataRecord.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return DataReportReq(
            hmsHeader = hmsHeader,
            records = records,
            unknownFields = unknownFields
        )
      }
    }
  }
}
