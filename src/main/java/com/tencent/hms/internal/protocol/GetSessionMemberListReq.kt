/*
 * Defines the protobuf request that asks for a session's member list, carrying an optional header,
 * session ID and Type filter. The companion ADAPTER turns the message into wire bytes and back:
 * encodedSize and encode walk tags 1 to 3 in order and append unknownFields last, while decode
 * collects the three fields and keeps unrecognized tags in unknownFields. Builder only wraps the
 * copy that newBuilder gives it and returns that copy.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.EnumAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireEnum
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField
import okio.ByteString

data class GetSessionMemberListReq(
  @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER") val hmsHeader: HmsHeader? = null,
  @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING") val sessionID: String? = null,
  @field:WireField(tag = 3, adapter = "Type.ADAPTER") val type: Type? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetSessionMemberListReq, GetSessionMemberListReq.Builder>(ADAPTER, unknownFields) {
  /**
   * copy() gives the Builder its own instance, so build() returns an equal but separate message.
   */
  override fun newBuilder(): Builder = Builder(copy())

  /**
   * Selects which members the request asks for; value is the number written on the wire for tag 3.
   */
  enum class Type(override val value: Int) : WireEnum {
    AllMember(0),

    BannedMember(1);


    companion object {
      @JvmField val ADAPTER : ProtoAdapter<Type> = object : EnumAdapter<Type>(Type::class.java) { override fun fromValue(value: Int) = Type.fromValue(value) }

      @JvmStatic
      fun fromValue(value: Int): Type = when (value) {
        0 -> AllMember
        1 -> BannedMember
        else -> throw IllegalArgumentException("Unexpected value: $value")
      }
    }
  }

  companion object {
    @JvmField val ADAPTER : ProtoAdapter<GetSessionMemberListReq> = object : ProtoAdapter<GetSessionMemberListReq>(
      FieldEncoding.LENGTH_DELIMITED, 
      GetSessionMemberListReq::class.java
    ) {
      // Must agree with encode byte for byte, since the sum serves as the length prefix when this
      // message is nested; a three-character ASCII sessionID costs 1 key byte, 1 length byte and 3
      // data bytes, 5 in all, and BannedMember adds 1 key byte and 1 varint byte.
      override fun encodedSize(value: GetSessionMemberListReq): Int {
          var size = value.unknownFields.size
          size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
          size += Type.ADAPTER.encodedSizeWithTag(3, value.type)
          return size
        }

      override fun encode(writer: ProtoWriter, value: GetSessionMemberListReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        Type.ADAPTER.encodeWithTag(writer, 3, value.type)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionMemberListReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        var type: Type? = null
        // forEachTag runs this block once per field read; returning UNKNOWN_TAG makes the reader
        // keep that field's raw bytes in the ByteString it returns. A tag seen twice overwrites
        // the earlier value.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = ProtoAdapter.STRING.decode(reader)
            3 -> type = Type.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetSessionMemberListReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          type = type,
          unknownFields = unknownFields
        )
      }
    }
  }

  // Wraps an already built message; build() hands it back unchanged.
  class Builder(private val message: GetSessionMemberListReq) : Message.Builder<GetSessionMemberListReq, Builder>() {
    override fun build(): GetSessionMemberListReq = message
  }
}
