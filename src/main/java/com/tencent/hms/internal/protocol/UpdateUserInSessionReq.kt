/*
 * Describes a protobuf request carrying a header, session and user ids, a remark, an opaque byte
 * buffer and a numeric flag, with Wire-style binary encoding. The companion ADAPTER sizes, writes
 * and reads the six tagged fields. Bytes from tags it does not know are kept in unknownFields and
 * written back after the known fields, so they survive a decode-then-encode round trip. The nested
 * enum maps the integers 0, 1 and 2 to named constants and has its own adapter, while Builder only
 * hands back a copy and has no setters.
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

/**
 * Every field defaults to null, meaning absent on the wire, and the tag in each WireField must
 * match the number used for that field in ADAPTER's encode and decode.
 */
data class UpdateUserInSessionReq(

  @field:WireField(
      adapter = "HmsHeader.ADAPTER",
      tag = 1
  )
  val hmsHeader: HmsHeader? = null,

  @field:WireField(
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING",
      tag = 2
  )
  val sessionID: String? = null,

  @field:WireField(
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING",
      tag = 3
  )
  val uid: String? = null,

  @field:WireField(
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING",
      tag = 4
  )
  val remark: String? = null,

  @field:WireField(
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES",
      tag = 5
  )
  val businessBuffer: ByteString? = null,

  @field:WireField(
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64",
      tag = 6
  )
  val flag: Long? = null,

  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateUserInSessionReq, UpdateUserInSessionReq.Builder>(ADAPTER, unknownFields) {

  /**
   * Builds on copy(), a shallow data-class copy, so the builder holds a separate instance from the
   * one it came from, and build() returns that copy unchanged.
   */
  override fun newBuilder(): UpdateUserInSessionReq.Builder =
      UpdateUserInSessionReq.Builder(copy())

  enum class UserInSessionFieldFlag(
    override val value: Int
  ) : WireEnum {
    NOUSE(0),

    REMARK_FIELD(1),

    BUSINESSBUFFER_FIELD(2);

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<UserInSessionFieldFlag> =
          object : EnumAdapter<UserInSessionFieldFlag>(
              UserInSessionFieldFlag::class.java
          ) {
        override fun fromValue(value: Int): UserInSessionFieldFlag? {
          return UserInSessionFieldFlag.fromValue(value)
        }
      }

      /**
       * Any value other than 0, 1 or 2 throws IllegalArgumentException, and the ADAPTER's
       * fromValue above delegates here, so it throws as well instead of returning null.
       */
      @JvmStatic
      fun fromValue(value: Int): UserInSessionFieldFlag = when (value) {
        0 -> NOUSE
        1 -> REMARK_FIELD
        2 -> BUSINESSBUFFER_FIELD
        else -> throw IllegalArgumentException("Unexpected value: $value")
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateUserInSessionReq> = object :
        ProtoAdapter<UpdateUserInSessionReq>(
        FieldEncoding.LENGTH_DELIMITED,
        UpdateUserInSessionReq::class.java
    ) {
      // Must agree byte for byte with encode, because an enclosing message uses this size to write
      // the length prefix for this one, and null fields add 0. Example: sessionID "abc" costs 1
      // key byte + 1 length byte + 3 bytes = 5, and flag 1 costs 1 key byte + 1 varint byte = 2.
      override fun encodedSize(value: UpdateUserInSessionReq): Int {
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.uid)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.remark)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(5, value.businessBuffer)
        size += ProtoAdapter.INT64.encodedSizeWithTag(6, value.flag)
        return size
      }

      // Null fields are skipped, known fields go out in tag order 1 to 6, and unknownFields is
      // appended last unchanged.
      override fun encode(writer: ProtoWriter, value: UpdateUserInSessionReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.uid)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.remark)
        ProtoAdapter.BYTES.encodeWithTag(writer, 5, value.businessBuffer)
        ProtoAdapter.INT64.encodeWithTag(writer, 6, value.flag)
        writer.writeBytes(value.unknownFields)
      }

      // Each local starts null, so a field missing from the input stays null in the returned
      // message.
      override fun decode(reader: ProtoReader): UpdateUserInSessionReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        var uid: String? = null
        var remark: String? = null
        var businessBuffer: ByteString? = null
        var flag: Long? = null
        // A tag seen twice keeps its last value. Unmatched tags return TagHandler.UNKNOWN_TAG and are
        // collected into unknownFields.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
          1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
          2 -> sessionID = ProtoAdapter.STRING.decode(reader)
          3 -> uid = ProtoAdapter.STRING.decode(reader)
          4 -> remark = ProtoAdapter.STRING.decode(reader)
          5 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
          6 -> flag = ProtoAdapter.INT64.decode(reader)
          else -> TagHandler.UNKNOWN_TAG
        } }
        return UpdateUserInSessionReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          uid = uid,
          remark = remark,
          businessBuffer = businessBuffer,
          flag = flag,
          unknownFields = unknownFields
        )
      }
    }
  }

  /**
   * Holds a finished message rather than mutable fields, and build() returns that same instance.
   */
  class Builder(private val message: UpdateUserInSessionReq) : Message.Builder<UpdateUserInSessionReq, Builder>()  {
    override fun build(): UpdateUserInSessionReq {
      return message
    }
  }
}
