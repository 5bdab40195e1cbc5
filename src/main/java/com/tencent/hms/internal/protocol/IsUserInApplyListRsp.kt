/*
 * Defines a protobuf response that maps string keys to booleans at tag 1, with a Wire adapter
 * built around a map adapter for string keys and bool values. Encoding sizes and writes that map,
 * then appends retained unknown bytes. Decoding merges every tag-1 entry into one map and keeps
 * other tags as unknownFields. Unlike the fields in the other messages, the map has no default, so
 * callers must supply it when constructing.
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

data class IsUserInApplyListRsp(
        @field:WireField(
        tag = 1,
        adapter = "isInApplyListAdapter"
    )
    val isInApplyList: Map<String, Boolean>,
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<IsUserInApplyListRsp, IsUserInApplyListRsp.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: IsUserInApplyListRsp) : Message.Builder<IsUserInApplyListRsp, Builder>() {
        override fun build(): IsUserInApplyListRsp = message
    }

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<IsUserInApplyListRsp> = object : ProtoAdapter<IsUserInApplyListRsp>(
            FieldEncoding.LENGTH_DELIMITED,
            IsUserInApplyListRsp::class.java
        ) {
            // Created once per adapter and shared by size, encode and decode. As a map adapter it
            // writes each key-value pair as its own tag-1 entry, so an empty map writes nothing.
            private val isInApplyListAdapter: ProtoAdapter<Map<String, Boolean>> = ProtoAdapter.newMapAdapter(ProtoAdapter.STRING,
            ProtoAdapter.BOOL)

            override fun encodedSize(value: IsUserInApplyListRsp): Int {
                var size = isInApplyListAdapter.encodedSizeWithTag(1, value.isInApplyList)
                size += value.unknownFields.size
                return size
            }

            override fun encode(writer: ProtoWriter, value: IsUserInApplyListRsp) {
                isInApplyListAdapter.encodeWithTag(writer, 1, value.isInApplyList)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): IsUserInApplyListRsp {
                val isInApplyList = mutableMapOf<String, Boolean>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 record decodes to a one-entry map, and putAll merges them, so
                        // a repeated key keeps the last value seen.
                        1 -> isInApplyList.putAll(isInApplyListAdapter.decode(reader))
                        else -> return@forEachTag TagHandler.UNKNOWN_TAG
                    }
                }
                return IsUserInApplyListRsp(
                    isInApplyList = isInApplyList,
                    unknownFields = unknownFields
                )
            }
        }
    }
}
