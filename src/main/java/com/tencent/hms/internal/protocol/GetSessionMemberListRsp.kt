/*
 * Defines the protobuf response listing session members, each a MemberInfo that pairs an optional
 * User with an optional UserInSession. Both the outer message and MemberInfo have a companion
 * ADAPTER that sizes, writes and reads fields in tag order and keeps unrecognized tags as
 * unknownFields bytes written after the known fields. The outer adapter treats tag 1 as repeated:
 * decoding runs MemberInfo.ADAPTER once per occurrence to build the list, and encoding writes one
 * tag-1 entry per element. Builders only wrap a copy and return it.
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

data class GetSessionMemberListRsp(
  @field:WireField(tag = 1, adapter = "MemberInfo.ADAPTER") val memberList: List<MemberInfo> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionMemberListRsp, GetSessionMemberListRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * copy() is shallow, so the new message shares the same memberList reference as the original.
   */
  override fun newBuilder(): Builder = Builder(copy())

  data class MemberInfo(
    @field:WireField(tag = 1, adapter = "User.ADAPTER") val `user`: User? = null,
    @field:WireField(tag = 2, adapter = "UserInSession.ADAPTER") val userInSession: UserInSession? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<MemberInfo, MemberInfo.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())

    companion object {
      @JvmField val ADAPTER : ProtoAdapter<MemberInfo> = object : ProtoAdapter<MemberInfo>(
        FieldEncoding.LENGTH_DELIMITED,
        MemberInfo::class.java
      ) {
        // Each present part adds its key, length and body; absent parts add nothing, so a
        // MemberInfo with no user, no userInSession and no unknown fields sizes to 0.
        override fun encodedSize(value: MemberInfo): Int {
          var size = value.unknownFields.size
          size += User.ADAPTER.encodedSizeWithTag(1, value.`user`)
          size += UserInSession.ADAPTER.encodedSizeWithTag(2, value.userInSession)
          return size
        }

        override fun encode(writer: ProtoWriter, value: MemberInfo) {
          User.ADAPTER.encodeWithTag(writer, 1, value.`user`)
          UserInSession.ADAPTER.encodeWithTag(writer, 2, value.userInSession)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): MemberInfo {
          var user: User? = null
          var userInSession: UserInSession? = null
          // Unrecognized tags are kept by the reader rather than dropped, so re-encoding writes
          // them back after user and userInSession.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> user = User.ADAPTER.decode(reader)
              2 -> userInSession = UserInSession.ADAPTER.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return MemberInfo(
            `user` = user,
            userInSession = userInSession,
            unknownFields = unknownFields
          )
        }
      }
    }

    // Wraps an already built message; build() hands it back unchanged.
    class Builder(private val message: MemberInfo) : Message.Builder<MemberInfo, Builder>() {
      override fun build(): MemberInfo = message
    }
  }

  companion object {
    @JvmField val ADAPTER : ProtoAdapter<GetSessionMemberListRsp> = object :
        ProtoAdapter<GetSessionMemberListRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetSessionMemberListRsp::class.java
    ) {
      override fun encodedSize(value: GetSessionMemberListRsp): Int {
          var size = value.unknownFields.size
          // asRepeated sizes each element as its own tag-1 field; two members give two keys, two
          // length prefixes and two bodies, and an empty list adds 0.
          size += MemberInfo.ADAPTER.asRepeated().encodedSizeWithTag(1, value.memberList)
          return size
        }

      override fun encode(writer: ProtoWriter, value: GetSessionMemberListRsp) {
        MemberInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.memberList)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionMemberListRsp {
        // Starts empty, so a response with no tag-1 fields decodes to an empty list; each tag-1
        // occurrence is appended in wire order.
        val memberList = mutableListOf<MemberInfo>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> memberList.add(MemberInfo.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetSessionMemberListRsp(
          memberList = memberList,
          unknownFields = unknownFields
        )
      }
    }
  }

  // Wraps an already built message; build() hands it back unchanged.
  class Builder(private val message: GetSessionMemberListRsp) : Message.Builder<GetSessionMemberListRsp, Builder>() {
    override fun build(): GetSessionMemberListRsp = message
  }
}
