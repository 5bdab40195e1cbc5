/*
 * Defines a request message and the adapters that convert it to and from protobuf bytes. The
 * request carries an optional header and a list of relation entries, and each entry pairs two uid
 * strings with an integer type. The outer adapter hands the header to HmsHeader's adapter and each
 * entry to the nested FriendRelation adapter. Sizing, writing and reading all walk the fields in
 * tag order. Both message types are immutable: their Builder only wraps a copy and returns it.
 * Tags a decoder does not recognise are kept as raw bytes and written back after the known fields.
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

data class UpdateFriendRelationTypeReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "FriendRelation.ADAPTER"
  )
  val friendRelations: List<FriendRelation> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateFriendRelationTypeReq, UpdateFriendRelationTypeReq.Builder>(ADAPTER,
    unknownFields) {
  /**
   * The Builder has no setters, so build() hands back this copy unchanged.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: UpdateFriendRelationTypeReq) :
      Message.Builder<UpdateFriendRelationTypeReq, Builder>() {
    override fun build(): UpdateFriendRelationTypeReq = message
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<UpdateFriendRelationTypeReq> = object :
        ProtoAdapter<UpdateFriendRelationTypeReq>(
      FieldEncoding.LENGTH_DELIMITED,
      UpdateFriendRelationTypeReq::class.java
    ) {
      // Adds the unknown bytes to each field's tagged size; a null header or an empty list adds
      // nothing. This must match encode byte for byte, because an enclosing message uses it for
      // its length prefix.
      override fun encodedSize(value: UpdateFriendRelationTypeReq): Int {
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        // Each entry is written as its own tag-2 record (key, length, body), so two entries cost
        // two keys and two length prefixes.
        size +=
            FriendRelation.ADAPTER.asRepeated().encodedSizeWithTag(2, value.friendRelations)
        return size
      }

      override fun encode(writer: ProtoWriter, value: UpdateFriendRelationTypeReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        FriendRelation.ADAPTER.asRepeated().encodeWithTag(writer, 2,
            value.friendRelations)
        // Unknown fields are written last, after the known tags, so re-encoding a decoded message
        // keeps bytes it could not interpret.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader
      ): UpdateFriendRelationTypeReq {
        var hmsHeader: HmsHeader? = null
        val friendRelations = mutableListOf<FriendRelation>()
        // forEachTag runs the block once per field read and returns the bytes of every tag mapped
        // to UNKNOWN_TAG.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears more than once, the last header read replaces the earlier ones.
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            // Entries are appended in wire order, and duplicates are kept.
            2 -> friendRelations.add(FriendRelation.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return UpdateFriendRelationTypeReq(
          hmsHeader = hmsHeader,
          friendRelations = friendRelations,
          unknownFields = unknownFields
        )
      }
    }
  }

  data class FriendRelation(
    @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val masterUid: String? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val slaveUid: String? = null,
    @field:WireField(
      tag = 3,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val friendType: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<FriendRelation, FriendRelation.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: FriendRelation) :
        Message.Builder<FriendRelation, Builder>() {
      override fun build(): FriendRelation = message
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<FriendRelation> = object : ProtoAdapter<FriendRelation>(
        FieldEncoding.LENGTH_DELIMITED,
        FriendRelation::class.java
      ) {
        // Example: masterUid "ab", slaveUid null and friendType 5 give 4 bytes for tag 1 (1 key +
        // 1 length + 2), 0 for tag 2 and 2 for tag 3 (1 key + 1 varint), so 6 in all.
        override fun encodedSize(value: FriendRelation): Int {
          var size = value.unknownFields.size
          size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.masterUid)
          size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.slaveUid)
          size += ProtoAdapter.INT32.encodedSizeWithTag(3, value.friendType)
          return size
        }

        override fun encode(writer: ProtoWriter, value: FriendRelation) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.masterUid)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.slaveUid)
          ProtoAdapter.INT32.encodeWithTag(writer, 3, value.friendType)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): FriendRelation {
          var masterUid: String? = null
          var slaveUid: String? = null
          var friendType: Int? = null
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> masterUid = ProtoAdapter.STRING.decode(reader)
              2 -> slaveUid = ProtoAdapter.STRING.decode(reader)
              // If tag 3 is absent, friendType stays null, which is distinct from an explicit 0.
              3 -> friendType = ProtoAdapter.INT32.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return FriendRelation(
            masterUid = masterUid,
            slaveUid = slaveUid,
            friendType = friendType,
            unknownFields = unknownFields
          )
        }
      }
    }
  }
}
