/*
 * Defines the protobuf response that maps each session ID to the member UIDs of that session, with
 * a nested MemberUidList message for the map values. The outer adapter encodes the map under tag 1
 * through a map adapter. That adapter uses the string adapter for keys and MemberUidList.ADAPTER
 * for values, so sizing, writing and reading of each value are delegated to the nested adapter. At
 * both levels, unrecognised tags are kept in unknownFields and written after the known fields.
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
 * sessionMemberUids has no default value, so callers must always pass a map, even an empty one.
 */
data class GetSessionMemberUidListRsp(
  @field:WireField(
    tag = 1,
    adapter = "sessionMemberUidsAdapter"
  )
  val sessionMemberUids: Map<String, GetSessionMemberUidListRsp.MemberUidList>,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionMemberUidListRsp, GetSessionMemberUidListRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * newBuilder wraps a copy of this message, and build returns that copy without changes.
   */
  override fun newBuilder(): Builder = com.tencent.hms.internal.protocol.GetSessionMemberUidListRsp.Builder(copy())

  class Builder(private val message: GetSessionMemberUidListRsp) :
      Message.Builder<GetSessionMemberUidListRsp, Builder>() {
    override fun build(): GetSessionMemberUidListRsp = message
  }

  /**
   * Holds one map value: the UIDs of a single session, stored as a repeated string field under tag
   * 1.
   */
  data class MemberUidList(
    @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val uidList: List<String> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<MemberUidList, MemberUidList.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = MemberUidList.Builder(copy())

    class Builder(private val message: MemberUidList) :
        Message.Builder<MemberUidList, Builder>() {
      override fun build(): MemberUidList = message
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<MemberUidList> =
          object : ProtoAdapter<MemberUidList>(
        FieldEncoding.LENGTH_DELIMITED,
        MemberUidList::class.java
      ) {
        override fun encodedSize(value: MemberUidList): Int {
          var size = value.unknownFields.size
          // Sizing must mirror encode exactly, because the enclosing map entry's length prefix is
          // derived from this value.
          size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(1, value.uidList)
          return size
        }

        override fun encode(writer: ProtoWriter, value: MemberUidList) {
          ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 1, value.uidList)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): MemberUidList {
          val uidList = mutableListOf<String>()
          val unknownFields = reader.forEachTag { tag -> when (tag) {
            // Each tag-1 record adds one UID in wire order, and duplicate UIDs are kept.
            1 -> uidList.add(ProtoAdapter.STRING.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          } }
          return MemberUidList(
            uidList = uidList,
            unknownFields = unknownFields
          )
        }
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetSessionMemberUidListRsp> =
        object : ProtoAdapter<GetSessionMemberUidListRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      GetSessionMemberUidListRsp::class.java
    ) {
      // This is created once per adapter instance. Each map entry is written as its own tag-1
      // record holding the key and its MemberUidList.
      private val sessionMemberUidsAdapter: ProtoAdapter<Map<String, MemberUidList>> =
          ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, MemberUidList.ADAPTER)

      override fun encodedSize(value: GetSessionMemberUidListRsp): Int {
        var size = value.unknownFields.size
        // Keep this in step with encode, because both walk the same map under the same tag.
        size += sessionMemberUidsAdapter.encodedSizeWithTag(1, value.sessionMemberUids)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetSessionMemberUidListRsp) {
        sessionMemberUidsAdapter.encodeWithTag(writer, 1, value.sessionMemberUids)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionMemberUidListRsp {
        val sessionMemberUids = mutableMapOf<String, MemberUidList>()
        val unknownFields = reader.forEachTag { tag -> when (tag) {
          // Each tag-1 record decodes to a single-entry map that putAll merges in. For example,
          // entries s1 to [u1] followed by s1 to [u2] leave s1 mapped to [u2]. A response with no
          // tag-1 records yields an empty map.
          1 -> sessionMemberUids.putAll(sessionMemberUidsAdapter.decode(reader))
          else -> TagHandler.UNKNOWN_TAG
        } }
        return GetSessionMemberUidListRsp(
          sessionMemberUids = sessionMemberUids,
          unknownFields = unknownFields
        )
      }
    }
  }
}
