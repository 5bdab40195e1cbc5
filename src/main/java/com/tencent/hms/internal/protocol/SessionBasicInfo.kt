/*
 * Holds a session's basic attributes as a protobuf message and converts it to and from the wire
 * format through the Wire runtime. Each property is an optional field with its own tag, from 1 to
 * 12, and ADAPTER is the one codec for all of them. encodedSize and encode walk the same twelve
 * fields in tag order, and decode rebuilds an instance from a ProtoReader. Tags the decoder does
 * not recognise are kept as raw bytes in unknownFields and written back after the known fields on
 * encode, so a read-then-write keeps them. The session kind at tag 2 goes through
 * SessionType.ADAPTER.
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
 * Every known field defaults to null, which means absent on the wire; unknownFields defaults to
 * empty and is passed to the Message base together with ADAPTER.
 */
data class SessionBasicInfo(

  @field:WireField(
    tag = 1,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val sid: String? = null,

  @field:WireField(
    tag = 2,
    adapter = "SessionType.ADAPTER"
  )
  val type: SessionType? = null,

  @field:WireField(
    tag = 3,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  val updateTimestamp: Long? = null,

  @field:WireField(
    tag = 4,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val avatarUrl: String? = null,

  @field:WireField(
    tag = 5,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val name: String? = null,

  @field:WireField(
    tag = 6,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES"
  )
  val businessBuffer: ByteString? = null,

  @field:WireField(
    tag = 7,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val toUid: String? = null,

  @field:WireField(
    tag = 8,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
  )
  val createTimestamp: Long? = null,

  @field:WireField(
    tag = 9,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL"
  )
  val isDestroy: Boolean? = null,

  @field:WireField(
    tag = 10,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
  )
  val memberNumber: Int? = null,

  @field:WireField(
    tag = 11,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  val ownerUid: String? = null,

  @field:WireField(
    tag = 12,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL"
  )
  val isNeedAgree: Boolean? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<SessionBasicInfo, SessionBasicInfo.Builder>(ADAPTER, unknownFields) {
  // Hands the builder a data-class copy of this message; since Builder has no setters, build()
  // returns that copy unchanged, so a builder round trip yields an equal but distinct instance.
  override fun newBuilder(): Builder {
    val builder = Builder(this.copy())
    return builder
  }

  class Builder(
    private val message: SessionBasicInfo
  ) : Message.Builder<SessionBasicInfo, Builder>() {
    override fun build(): SessionBasicInfo = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SessionBasicInfo> = object : ProtoAdapter<SessionBasicInfo>(
      FieldEncoding.LENGTH_DELIMITED, 
      SessionBasicInfo::class.java
    ) {
      // Must add up to exactly the bytes that encode writes, since that count becomes the length
      // prefix when this message is nested; each field costs its key plus its payload, and a null
      // field adds nothing. Example: with only sid = "ab" set, the size is 1 key byte + 1 length
      // byte + 2 data bytes = 4.
      override fun encodedSize(value: SessionBasicInfo): Int {
        var size = value.unknownFields.size
        size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sid)
        size += com.tencent.hms.internal.protocol.SessionType.ADAPTER.encodedSizeWithTag(2, value.type)
        size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.updateTimestamp)
        size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.avatarUrl)
        size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.name)
        size += ProtoAdapter.BYTES.encodedSizeWithTag(6, value.businessBuffer)
        size += ProtoAdapter.STRING.encodedSizeWithTag(7, value.toUid)
        size += ProtoAdapter.INT64.encodedSizeWithTag(8, value.createTimestamp)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(9, value.isDestroy)
        size += ProtoAdapter.INT32.encodedSizeWithTag(10, value.memberNumber)
        size += ProtoAdapter.STRING.encodedSizeWithTag(11, value.ownerUid)
        size += ProtoAdapter.BOOL.encodedSizeWithTag(12, value.isNeedAgree)
        return size
      }

      // Writes the fields in ascending tag order and skips nulls, so the output matches the byte
      // count from encodedSize.
      override fun encode(writer: ProtoWriter, value: SessionBasicInfo) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sid)
        com.tencent.hms.internal.protocol.SessionType.ADAPTER.encodeWithTag(writer, 2, value.type)
        ProtoAdapter.INT64.encodeWithTag(writer, 3, value.updateTimestamp)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.avatarUrl)
        ProtoAdapter.STRING.encodeWithTag(writer, 5, value.name)
        ProtoAdapter.BYTES.encodeWithTag(writer, 6, value.businessBuffer)
        ProtoAdapter.STRING.encodeWithTag(writer, 7, value.toUid)
        ProtoAdapter.INT64.encodeWithTag(writer, 8, value.createTimestamp)
        ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.isDestroy)
        ProtoAdapter.INT32.encodeWithTag(writer, 10, value.memberNumber)
        ProtoAdapter.STRING.encodeWithTag(writer, 11, value.ownerUid)
        ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.isNeedAgree)
        // Unknown fields go last and already hold their own keys, so they reappear verbatim for
        // readers that know those tags.
        writer.writeBytes(value.unknownFields)
      }

      // Starts every field as null, so a tag absent from the input leaves that property null
      // rather than a default such as 0 or false.
      override fun decode(reader: ProtoReader): SessionBasicInfo {
        var sid: String? = null
        var type: SessionType? = null
        var updateTimestamp: Long? = null
        var avatarUrl: String? = null
        var name: String? = null
        var businessBuffer: ByteString? = null
        var toUid: String? = null
        var createTimestamp: Long? = null
        var isDestroy: Boolean? = null
        var memberNumber: Int? = null
        var ownerUid: String? = null
        var isNeedAgree: Boolean? = null
        // forEachTag runs the block once per field in the input and collects the bytes of each tag
        // answered with UNKNOWN_TAG into the returned ByteString; if a tag repeats, the later
        // assignment overwrites the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> sid = ProtoAdapter.STRING.decode(reader)
            2 -> type = com.tencent.hms.internal.protocol.SessionType.ADAPTER.decode(reader)
            3 -> updateTimestamp = ProtoAdapter.INT64.decode(reader)
            4 -> avatarUrl = ProtoAdapter.STRING.decode(reader)
            5 -> name = ProtoAdapter.STRING.decode(reader)
            6 -> businessBuffer = ProtoAdapter.BYTES.decode(reader)
            7 -> toUid = ProtoAdapter.STRING.decode(reader)
            8 -> createTimestamp = ProtoAdapter.INT64.decode(reader)
            9 -> isDestroy = ProtoAdapter.BOOL.decode(reader)
            10 -> memberNumber = ProtoAdapter.INT32.decode(reader)
            11 -> ownerUid = ProtoAdapter.STRING.decode(reader)
            12 -> isNeedAgree = ProtoAdapter.BOOL.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return SessionBasicInfo(
          sid = sid,
          type = type,
          updateTimestamp = updateTimestamp,
          avatarUrl = avatarUrl,
          name = name,
          businessBuffer = businessBuffer,
          toUid = toUid,
          createTimestamp = createTimestamp,
          isDestroy = isDestroy,
          memberNumber = memberNumber,
          ownerUid = ownerUid,
          isNeedAgree = isNeedAgree,
          unknownFields = unknownFields
        )
      }
    }
  }
}
