/*
 * Models a response mapping string keys to BlackList entries, each a list of string uids, and
 * converts it to and from protocol buffer bytes. Each class has a companion ADAPTER whose encode
 * writes the fields in tag order and then the kept unknown bytes. Its decode gathers tags with
 * forEachTag and builds a new instance. The outer adapter hands each map value to
 * BlackList.ADAPTER through a map adapter.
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

/**
 * mapBlackList is required, and unknownFields carries tags this class does not read, so they
 * survive a decode and re-encode.
 */
data class BatchGetBlackListRsp(
  @field:WireField(
      tag = 2,
      adapter = "mapBlackListAdapter"
  )
  val mapBlackList: Map<String, BlackList>,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<BatchGetBlackListRsp, BatchGetBlackListRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder wraps a copy and has no setters, so build returns that copy unchanged.
   */
  override fun newBuilder(): Builder =
      Builder(this.copy())

  data class BlackList(
    @field:WireField(
        tag = 1,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val uids: List<String> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<BlackList, BlackList.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder =
        Builder(this.copy())

    class Builder(
      private val message: BlackList
    ): Message.Builder<BlackList, Builder>() {
      override fun build(): BlackList =
          message

    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<BlackList> = object : ProtoAdapter<BlackList>(
        FieldEncoding.LENGTH_DELIMITED,
        com.tencent.hms.internal.protocol.BatchGetBlackListRsp.BlackList::class.java
      ) {
        // Must count exactly the bytes encode writes. For uids ["a","b"], each entry costs one key
        // byte, one length byte and one character, giving 6 plus the unknown bytes.
        override fun encodedSize(value: com.tencent.hms.internal.protocol.BatchGetBlackListRsp.BlackList): Int {
          var size = value.unknownFields.size
          size += com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.uids)
          return size
        }

        override fun encode(writer: ProtoWriter,
            value: com.tencent.hms.internal.protocol.BatchGetBlackListRsp.BlackList) {
          com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.uids)
          // Unknown bytes go last, so fields kept from an earlier decode are written after uids
          // wherever they first appeared.
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): com.tencent.hms.internal.protocol.BatchGetBlackListRsp.BlackList {
          val uids = mutableListOf<String>()
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // Each tag 1 occurrence carries one string, so repeats append in wire order, and an
              // absent tag leaves uids empty.
              1 -> uids.add(com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.decode(reader))
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return com.tencent.hms.internal.protocol.BatchGetBlackListRsp.BlackList(
            uids = uids,
            unknownFields = unknownFields
          )
        }
      }
    }
  }

  class Builder(
    private val message: BatchGetBlackListRsp
  ): Message.Builder<BatchGetBlackListRsp, Builder>() {
    override fun build(): BatchGetBlackListRsp =
        message

  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<BatchGetBlackListRsp> = object : ProtoAdapter<BatchGetBlackListRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      com.tencent.hms.internal.protocol.BatchGetBlackListRsp::class.java
    ) {
      // This is the adapter named by the WireField annotation on mapBlackList. Each map entry is
      // keyed by STRING and valued by BlackList.ADAPTER.
      private val mapBlackListAdapter: ProtoAdapter<Map<String, BlackList>> =
          com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.newMapAdapter(
              com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING,
              com.tencent.hms.internal.protocol.BatchGetBlackListRsp.BlackList.ADAPTER
            )

      override fun encodedSize(value: com.tencent.hms.internal.protocol.BatchGetBlackListRsp): Int {
        var size = value.unknownFields.size
        size += mapBlackListAdapter.encodedSizeWithTag(2, value.mapBlackList)
        return size
      }

      override fun encode(writer: ProtoWriter,
          value: com.tencent.hms.internal.protocol.BatchGetBlackListRsp) {
        mapBlackListAdapter.encodeWithTag(writer, 2, value.mapBlackList)
        writer.writeBytes(value.unknownFields)
      }

      // An absent tag 2 yields an empty map rather than null, which matches the non-null field.
      override fun decode(reader: ProtoReader): com.tencent.hms.internal.protocol.BatchGetBlackListRsp {
        val mapBlackList = mutableMapOf<String, BlackList>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // putAll merges what each tag 2 occurrence decodes, so a key seen again keeps the
            // value read last.
            2 -> mapBlackList.putAll(mapBlackListAdapter.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return com.tencent.hms.internal.protocol.BatchGetBlackListRsp(
          mapBlackList = mapBlackList,
          unknownFields = unknownFields
        )
      }
    }
  }
}
