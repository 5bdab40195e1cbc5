/*
 * Carries a user-info update request as a protobuf message with six nullable fields (header, uid,
 * name, avatar URL, a byte buffer and a 64-bit flag) plus any unrecognised bytes. The companion
 * ADAPTER sizes, writes and reads the message in field-tag order 1 to 6. Decoding rebuilds a fresh
 * immutable instance. The nested enum maps the integer codes 0, 1, 2 and 4 to constants and has
 * its own adapter.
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

data class UpdateUserInfoReq(
  @field:WireField(tag = 1, adapter = "HmsHeader.ADAPTER")
  val hmsHeader: HmsHeader? = null,
  @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
  val uid: String? = null,
  @field:WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
  val name: String? = null,
  @field:WireField(tag = 4, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
  val avatarUrl: String? = null,
  @field:WireField(tag = 5, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES")
  val businessBuffer: ByteString? = null,
  @field:WireField(tag = 6, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
  val flag: Long? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateUserInfoReq, UpdateUserInfoReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder only holds a copy of this message and has no setters, so build() hands back that
   * copy unchanged.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: UpdateUserInfoReq) : Message.Builder<UpdateUserInfoReq,
      Builder>() {
    override fun build(): UpdateUserInfoReq = message
  }

  /**
   * The values are distinct powers of two, so they can be ORed as bits. For example, NAME_FIELD
   * and AVATARURL_FIELD give 3.
   */
  enum class UserInfoFieldFlag private constructor(
    override val value: Int
  ) : WireEnum {
    NOUSE(0),

    NAME_FIELD(1),

    AVATARURL_FIELD(2),

    BUSINESSBUFFER_FIELD(4);


    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<UserInfoFieldFlag> = object :
          EnumAdapter<UserInfoFieldFlag>(UserInfoFieldFlag::class.java) {
        // This delegates to the static lookup below, so the adapter and direct callers accept and
        // reject exactly the same codes.
        override fun fromValue(value: Int): UserInfoFieldFlag = UserInfoFieldFlag.fromValue(value)
      }

      @JvmStatic
      fun fromValue(value: Int): UserInfoFieldFlag = when (value) {
        0 -> NOUSE
        1 -> NAME_FIELD
        2 -> AVATARURL_FIELD
        4 -> BUSINESSBUFFER_FIELD
        else -> throw IllegalArgumentException("Unexpected value: $value")
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateUserInfoReq> = object :
        ProtoAdapter<UpdateUserInfoReq>(
      FieldEncoding.LENGTH_DELIMITED,
      UpdateUserInfoReq::class
          .java
    ) {
      // A null field contributes 0 bytes, because encodedSizeWithTag skips nulls. The total must
      // equal what encode writes, since it is used as the length prefix. For example, uid "ab"
      // costs 1 tag byte plus 1 length byte plus 2 data bytes, giving 4. A flag of 1 costs 2
      // bytes.
      override fun encodedSize(value: UpdateUserInfoReq): Int = value.hmsHeader.let {
        HmsHeader.ADAPTER.encodedSizeWithTag(1, it)
      } + value.uid.let {
        ProtoAdapter.STRING.encodedSizeWithTag(2, it)
      } + value.name.let {
        ProtoAdapter.STRING.encodedSizeWithTag(3, it)
      } + value.avatarUrl.let {
        ProtoAdapter.STRING.encodedSizeWithTag(4, it)
      } + value.businessBuffer.let {
        ProtoAdapter.BYTES.encodedSizeWithTag(5, it)
      } + value.flag.let { ProtoAdapter.INT64.encodedSizeWithTag(6, it) } +
          value.unknownFields.size

      // Null fields are not written. Unknown bytes are appended after all known fields, so they
      // come out last even if they arrived between known tags.
      override fun encode(writer: ProtoWriter, value: UpdateUserInfoReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.uid)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.name)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.avatarUrl)
        ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.businessBuffer)
        ProtoAdapter.INT64.encodeWithTag(writer, 6, value.flag)
        writer.writeBytes(value.unknownFields)
      }

      // A field missing from the input stays null, which is the same as its constructor default.
      override fun decode(reader: ProtoReader): UpdateUserInfoReq {
        var hmsHeader: HmsHeader? = null
        var uid: String? = null
        var name: String? = null
        var avatarUrl: String? = null
        var businessBuffer: ByteString? = null
        var flag: Long? = null
        // Returning TagHandler.UNKNOWN_TAG keeps the raw field in unknownFields. If a tag repeats, the later
        // value replaces the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> uid = ProtoAdapter.STRING.decode(reader)
            3 -> name = ProtoAdapter.STRING.decode(reader)
            4 -> avatarUrl = ProtoAdapter.STRING.decode(reader)
            5 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
            6 -> flag = ProtoAdapter.INT64.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // The arguments are positional and must follow the constructor order. The unknownFields
        // value holds only the bytes of tags not matched above.
        return UpdateUserInfoReq(
            hmsHeader,
            uid,
            name,
            avatarUrl,
            businessBuffer,
            flag,
            unknownFields
        )
      }
    }
  }
}
