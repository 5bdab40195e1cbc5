/*
 * Defines a protobuf message with five optional per-session fields for a user, together with the
 * adapter that sizes, writes and reads it. Encoding writes the set fields under tags 1 to 5 and
 * then appends unknownFields as raw bytes. Decoding walks the tags, fills local variables and
 * keeps unrecognised tags as bytes, so a decode-then-encode round trip does not drop them. The
 * sizes returned by encodedSize must match what encode writes, byte for byte.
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
 * Each field is nullable, and null means absent on the wire. unknownFields holds the
 * already-encoded bytes of tags this class does not know.
 */
data class UserRelatedSessionInfo(
  @field:WireField(
    tag = 1,
    adapter = "MsgAlertType.ADAPTER"
  )
  val msgAlertType: MsgAlertType? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  val friendType: Int? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  val updateTimestamp: Long? = null,
  @field:WireField(
    tag = 4,
    adapter = "PermissionType.ADAPTER"
  )
  val permission: PermissionType? = null,
  @field:WireField(
    tag = 5,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val toUid: String? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UserRelatedSessionInfo, UserRelatedSessionInfo.Builder>(ADAPTER, unknownFields) {
  /**
   * The copy carries every field, including unknownFields, so the builder starts from an equal
   * message.
   */
  override fun newBuilder(): Builder =
      Builder(copy(msgAlertType, friendType, updateTimestamp, permission, toUid,
          unknownFields))

  class Builder(private val message: UserRelatedSessionInfo) :
      Message.Builder<UserRelatedSessionInfo, Builder>() {
    // Builder has no setters, so build returns the held copy unchanged.
    override fun build(): UserRelatedSessionInfo = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UserRelatedSessionInfo> =
        object : ProtoAdapter<UserRelatedSessionInfo>(
      FieldEncoding.LENGTH_DELIMITED,
      UserRelatedSessionInfo::class.java
    ) {
      // A null field adds nothing to the sum, so a message with only toUid set is sized from tag 5
      // plus any unknown bytes.
      override fun encodedSize(value: UserRelatedSessionInfo): Int {
        var size = value.unknownFields.size
        size += MsgAlertType.ADAPTER.encodedSizeWithTag(1, value.msgAlertType)
        size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.friendType)
        size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.updateTimestamp)
        size += PermissionType.ADAPTER.encodedSizeWithTag(4, value.permission)
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.toUid)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UserRelatedSessionInfo) {
        MsgAlertType.ADAPTER.encodeWithTag(writer, 1, value.msgAlertType)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.friendType)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.updateTimestamp)
        PermissionType.ADAPTER.encodeWithTag(writer, 4, value.permission)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.toUid)
        // Unknown bytes always go last, after the known tags, whatever their position was in the
        // input.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): UserRelatedSessionInfo {
        var msgAlertType: MsgAlertType? = null
        var friendType: Int? = null
        var updateTimestamp: Long? = null
        var permission: PermissionType? = null
        var toUid: String? = null
        // If a tag appears twice, the later value overwrites the earlier one. Tags answered with
        // UNKNOWN_TAG are gathered into the returned bytes.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> msgAlertType = MsgAlertType.ADAPTER.decode(reader)
            2 -> friendType = ProtoAdapter.INT32.decode(reader)
            3 -> updateTimestamp = ProtoAdapter.INT64.decode(reader)
            4 -> permission = PermissionType.ADAPTER.decode(reader)
            5 -> toUid = ProtoAdapter.STRING.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // Any tag missing from the input leaves its field null.
        return UserRelatedSessionInfo(
          msgAlertType = msgAlertType,
          friendType = friendType,
          updateTimestamp = updateTimestamp,
          permission = permission,
          toUid = toUid,
          unknownFields = unknownFields
        )
      }
    }
  }
}
