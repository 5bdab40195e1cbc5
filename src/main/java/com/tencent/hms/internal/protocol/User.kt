/*
 * Defines a user record as a protobuf message with a Wire adapter that converts it to and from the
 * wire format. encodedSize and encode walk the same six tagged fields in ascending tag order, then
 * account for unknownFields. decode rebuilds a User from whatever tags arrive and leaves absent
 * fields null. The Builder only returns the copy it was handed, so newBuilder().build() yields an
 * equal message.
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
 * Every field defaults to null, and Wire's tagged encoders write nothing for null, so an unset
 * field adds zero bytes. No field here uses tag 5.
 */
data class User(
    @WireField(tag = 1, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val uid: String? = null,
    @WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val name: String? = null,
    @WireField(tag = 3, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val avatarUrl: String? = null,
    @WireField(tag = 4, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
    val remark: String? = null,
    @WireField(tag = 6, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64")
    val updateTimestamp: Long? = null,
    @WireField(tag = 7, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES")
    val businessBuffer: ByteString? = null,
    val unknownFields: ByteString = ByteString.EMPTY,
) : Message<User, User.Builder>(ADAPTER, unknownFields) {
  /**
   * Builder exposes no setters, so build returns this data-class copy unchanged.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: User) :
      Message.Builder<User, Builder>() {

    override fun build(): User = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<User> = object : ProtoAdapter<User>(
      FieldEncoding.LENGTH_DELIMITED, 
      User::class.java
    ) {
      // This total must match what encode writes byte for byte, because enclosing messages use it
      // as the length prefix. For example, uid "ab" costs 1 key byte + 1 length byte + 2 data
      // bytes = 4.
      override fun encodedSize(value: User): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.uid)
        size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.avatarUrl)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.remark)
        // INT64 is a varint, so a negative timestamp always takes 10 bytes plus the key.
        size += ProtoAdapter.INT64.encodedSizeWithTag(6, value.updateTimestamp)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(7, value.businessBuffer)
        return size
      }

      // unknownFields is written last, so preserved tags such as 5 come after tag 7 on re-encode,
      // whatever their original position.
      override fun encode(writer: ProtoWriter, value: User) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uid)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.avatarUrl)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.remark)
        ProtoAdapter.INT64.encodeWithTag(writer, 6, value.updateTimestamp)
        ProtoAdapter.BYTES.encodeWithTag(writer, 7, value.businessBuffer)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): User {
        var uid: String? = null
        var name: String? = null
        var avatarUrl: String? = null
        var remark: String? = null
        var updateTimestamp: Long? = null
        var businessBuffer: ByteString? = null
        // Tags not listed here, tag 5 included, fall to TagHandler.UNKNOWN_TAG; their raw bytes are collected
        // into unknownFields, so re-encoding keeps them.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> uid = ProtoAdapter.STRING.decode(reader)
            2 -> name = ProtoAdapter.STRING.decode(reader)
            3 -> avatarUrl = ProtoAdapter.STRING.decode(reader)
            4 -> remark = ProtoAdapter.STRING.decode(reader)
            6 -> updateTimestamp = ProtoAdapter.INT64.decode(reader)
            7 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // If a tag appears more than once, the last decoded value wins, because each match
        // overwrites the local variable.
        return User(
            uid = uid,
            name = name,
            avatarUrl = avatarUrl,
            remark = remark,
            updateTimestamp = updateTimestamp,
            businessBuffer = businessBuffer,
            unknownFields = unknownFields
        )
      }
    }
  }
}
