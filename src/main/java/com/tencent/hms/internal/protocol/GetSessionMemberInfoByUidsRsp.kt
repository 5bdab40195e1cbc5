/*
 * Defines a protobuf response that carries a list of member records and an optional integer at tag
 * 2. Each member record pairs a User with that user's UserInSession data. Each message is an
 * immutable data class with a companion ADAPTER that sizes, writes and reads it through Wire's
 * ProtoWriter and ProtoReader. The outer adapter hands each list element to the nested MemberInfo
 * adapter, which in turn delegates to the User and UserInSession adapters. Tags that decoding does
 * not recognise are kept as unknownFields and written back after the known fields.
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

data class GetSessionMemberInfoByUidsRsp(
  @field:WireField(tag = 1, adapter = "MemberInfo.ADAPTER")
  val memberList: List<MemberInfo> = emptyList(),
  @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32")
  val placeholder: Int? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionMemberInfoByUidsRsp, GetSessionMemberInfoByUidsRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder wraps a shallow copy made by the data class, and build returns that same instance
   * unchanged.
   */
  override fun newBuilder(): Builder = Builder(copy())

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetSessionMemberInfoByUidsRsp> = object : ProtoAdapter<GetSessionMemberInfoByUidsRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      GetSessionMemberInfoByUidsRsp::class.java
    ) {
      override fun encodedSize(value: GetSessionMemberInfoByUidsRsp): Int {
        var size = value.unknownFields.size
        // asRepeated sizes every element with its own tag 1 header, so an empty list adds zero
        // bytes.
        size += MemberInfo.ADAPTER.asRepeated().encodedSizeWithTag(1, value.memberList)
        // A null placeholder contributes no bytes and encode writes nothing for it.
        size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.placeholder)
        return size
      }

      override fun encode(writer: ProtoWriter, value: GetSessionMemberInfoByUidsRsp) {
        MemberInfo.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.memberList)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.placeholder)
        // Unknown fields go last, so bytes from tags this type does not know are re-emitted as
        // they were read.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionMemberInfoByUidsRsp {
        val memberList = mutableListOf<MemberInfo>()
        var placeholder: Int? = null
        // forEachTag reads tags until the end of this message and returns the raw bytes of every
        // tag answered with UNKNOWN_TAG.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each occurrence of tag 1 appends one element, so the entries stay in wire order.
            1 -> memberList.add(MemberInfo.ADAPTER.decode(reader))
            // If tag 2 appears twice, the later value overwrites the earlier one.
            2 -> placeholder = ProtoAdapter.INT32.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetSessionMemberInfoByUidsRsp(
          memberList = memberList,
          placeholder = placeholder,
          unknownFields = unknownFields
        )
      }
    }
  }

  /**
   * One member entry whose two fields are both optional nested messages.
   */
  data class MemberInfo(
    @field:WireField(tag = 1, adapter = "User.ADAPTER")
    val user: User? = null,
    @field:WireField(tag = 2, adapter = "UserInSession.ADAPTER")
    val userInSession: UserInSession? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<MemberInfo, MemberInfo.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<MemberInfo> = object : ProtoAdapter<MemberInfo>(
        FieldEncoding.LENGTH_DELIMITED,
        MemberInfo::class.java
      ) {
        override fun encodedSize(value: MemberInfo): Int {
          var size = value.unknownFields.size
          // A missing user or userInSession adds no bytes here and is skipped in encode.
          size += User.ADAPTER.encodedSizeWithTag(1, value.user)
          size += UserInSession.ADAPTER.encodedSizeWithTag(2, value.userInSession)
          return size
        }

        override fun encode(writer: ProtoWriter, value: MemberInfo) {
          User.ADAPTER.encodeWithTag(writer, 1, value.user)
          UserInSession.ADAPTER.encodeWithTag(writer, 2, value.userInSession)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): MemberInfo {
          var user: User? = null
          var userInSession: UserInSession? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // A repeated tag 1 replaces the earlier User rather than merging the two.
              1 -> user = User.ADAPTER.decode(reader)
              2 -> userInSession = UserInSession.ADAPTER.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return MemberInfo(
            user = user,
            userInSession = userInSession,
            unknownFields = unknownFields
          )
        }
      }
    }

    /**
     * Holds the copied message and has no setters, so build simply returns it.
     */
    class Builder(
      private val message: MemberInfo
    ) : Message.Builder<MemberInfo, Builder>() {
      override fun build(): MemberInfo = message
    }
  }

  class Builder(
    private val message: GetSessionMemberInfoByUidsRsp
  ) : Message.Builder<GetSessionMemberInfoByUidsRsp, Builder>() {
    override fun build(): GetSessionMemberInfoByUidsRsp = message
  }
}
