/*
 * Describes a protobuf response that maps a string key to a SeqRangeList, encoded and decoded
 * through the companion ADAPTER. Encoding writes the single map field as tag 1, followed by any
 * preserved unknown bytes. Decoding merges every tag-1 entry into one map and keeps all other tags
 * as raw bytes. As in the request type, the Builder returns a copy unchanged.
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

data class GetReadSeqRangesRsp(
  @field:WireField(
    tag = 1,
    adapter = "userSeqRangeListAdapter"
  )
  val userSeqRangeList: Map<String, SeqRangeList>,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetReadSeqRangesRsp, GetReadSeqRangesRsp.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder = Builder(copy())

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetReadSeqRangesRsp) return false
    // unknownFields take part in equality, so otherwise identical responses with different
    // unrecognized bytes compare unequal.
    return unknownFields == other.unknownFields
        && userSeqRangeList == other.userSeqRangeList
  }

  class Builder(private val message: GetReadSeqRangesRsp) : Message.Builder<GetReadSeqRangesRsp,
      Builder>() {
    override fun build(): GetReadSeqRangesRsp = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetReadSeqRangesRsp> = object :
        ProtoAdapter<GetReadSeqRangesRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetReadSeqRangesRsp::class.java
    ) {
      // Each entry is a nested message with the string key under tag 1 and the SeqRangeList,
      // encoded by its own ADAPTER, under tag 2.
      private val userSeqRangeListAdapter: ProtoAdapter<Map<String, SeqRangeList>> =
          ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, SeqRangeList.ADAPTER)

      // This has to count exactly what encode writes; an empty map contributes zero bytes here and
      // writes nothing there.
      override fun encodedSize(value: GetReadSeqRangesRsp): Int =
          userSeqRangeListAdapter.encodedSizeWithTag(1, value.userSeqRangeList) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetReadSeqRangesRsp) {
        userSeqRangeListAdapter.encodeWithTag(writer, 1, value.userSeqRangeList)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetReadSeqRangesRsp {
        // The map is empty by default, so a response without tag 1 still yields a valid non-null
        // map.
        val userSeqRangeList = mutableMapOf<String, SeqRangeList>()
        val unknownFields = reader.forEachTag { tag -> when (tag) {
          // One entry arrives per tag-1 occurrence, and putAll lets a later duplicate key
          // overwrite an earlier SeqRangeList.
          1 -> userSeqRangeList.putAll(userSeqRangeListAdapter.decode(reader))
          else -> TagHandler.UNKNOWN_TAG
        } }
        return GetReadSeqRangesRsp(
          userSeqRangeList = userSeqRangeList,
          unknownFields = unknownFields
        )
      }
    }
  }
}
