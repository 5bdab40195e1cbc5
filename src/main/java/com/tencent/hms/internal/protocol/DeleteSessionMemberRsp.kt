/*
 * Encodes and decodes a protobuf response that reports, for each user id, the outcome of removing
 * that member from a session. The outer message holds a repeated field 1 of result items, and each
 * item holds a string uid at tag 1 and a result code enum at tag 2. The companion ADAPTER objects
 * do all the wire work: the outer adapter passes each list element to the item adapter, and the
 * item adapter passes the code to the enum adapter. Tags the decoders do not recognise are kept as
 * unknownFields bytes and written back after the known fields, so they survive a decode and
 * re-encode.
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

data class DeleteSessionMemberRsp(
    @field:WireField(
        tag = 1,
        adapter = "DeleteSessionMemberResultItem.ADAPTER"
    )
    val results: List<DeleteSessionMemberResultItem> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
) : Message<DeleteSessionMemberRsp, DeleteSessionMemberRsp.Builder>(ADAPTER, unknownFields) {

  override fun newBuilder(): Builder {
    // Builder has no setters, so build returns this copy unchanged and a builder cannot alter the
    // message.
    return Builder(this.copy())
  }

  class Builder(private val message: DeleteSessionMemberRsp) : Message.Builder<DeleteSessionMemberRsp, Builder>() {

    override  fun build(): DeleteSessionMemberRsp {
      return message
    }
  }

  /**
   * Each constant's value is the integer sent on the wire, and fromValue maps it back.
   */
  enum class DeleteSessionMemberResultCode constructor(override val value: Int) : WireEnum {
    /**
     * 成功
     */
    Success(0),
    /**
     * 失败
     */
    Fail(1),
    /**
     * 不存在
     */
    NotExistInGroup(2),
    PermissionDeny(3);

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<DeleteSessionMemberResultCode> = object : EnumAdapter<DeleteSessionMemberResultCode>(DeleteSessionMemberResultCode::class.java) {
        override fun fromValue(value: Int): DeleteSessionMemberResultCode {
          return DeleteSessionMemberResultCode.fromValue(value)
        }
      }

      @JvmStatic
      fun fromValue(value: Int): DeleteSessionMemberResultCode {
        return when(value) {
          0 -> Success
          1 -> Fail
          2 -> NotExistInGroup
          3 -> PermissionDeny
          else -> throw IllegalArgumentException("Unexpected value: $value")
        }
      }
    }
  }

  data class DeleteSessionMemberResultItem(
      @field:WireField(
          tag = 1,
          adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
      )
      val uid: String? = null,
      @field:WireField(
          tag = 2,
          adapter = "DeleteSessionMemberResultCode.ADAPTER"
      )
      val resultCode: DeleteSessionMemberResultCode? = null,
      val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<DeleteSessionMemberResultItem, DeleteSessionMemberResultItem.Builder>(ADAPTER, unknownFields) {

    override fun newBuilder(): Builder {
      return Builder(this.copy())
    }

    class Builder(private val message: DeleteSessionMemberResultItem) : Message.Builder<DeleteSessionMemberResultItem, Builder>() {

      override  fun build(): DeleteSessionMemberResultItem {
        return message
      }
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<DeleteSessionMemberResultItem> = object : ProtoAdapter<DeleteSessionMemberResultItem>(
          FieldEncoding.LENGTH_DELIMITED, 
          DeleteSessionMemberResultItem::class.java
      ) {
        // The size must match what encode writes. It is the unknown bytes plus each tagged field,
        // and in Wire a null uid or resultCode adds 0 because null fields are not written.
        override fun encodedSize(value: DeleteSessionMemberResultItem): Int {
          var size = value.unknownFields.size
          size += STRING.encodedSizeWithTag(1, value.uid)
          size += DeleteSessionMemberResultCode.ADAPTER.encodedSizeWithTag(2, value.resultCode)
          return size
        }

        override fun encode(writer: ProtoWriter, value: DeleteSessionMemberResultItem) {
          // Known fields are written in tag order and the preserved unknown bytes go last, which
          // matches the sum in encodedSize.
          STRING.encodeWithTag(writer, 1, value.uid)
          DeleteSessionMemberResultCode.ADAPTER.encodeWithTag(writer, 2, value.resultCode)
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): DeleteSessionMemberResultItem {
          var uid: String? = null
          var resultCode: DeleteSessionMemberResultCode? = null
          // forEachTag reads to the end of this item and returns the bytes of every tag answered
          // with UNKNOWN_TAG. If a tag repeats, the last value read wins.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> uid = STRING.decode(reader)
              2 -> resultCode = DeleteSessionMemberResultCode.ADAPTER.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          // A field whose tag never appeared stays null.
          return DeleteSessionMemberResultItem(
              uid = uid,
              resultCode = resultCode,
              unknownFields = unknownFields
          )
        }
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<DeleteSessionMemberRsp> = object : ProtoAdapter<DeleteSessionMemberRsp>(
        FieldEncoding.LENGTH_DELIMITED, 
        DeleteSessionMemberRsp::class.java
    ) {
      override fun encodedSize(value: DeleteSessionMemberRsp): Int {
        var size = value.unknownFields.size
        // The repeated adapter counts each element with its own tag and length prefix, so an empty
        // list adds 0.
        size += DeleteSessionMemberResultItem.ADAPTER.asRepeated().encodedSizeWithTag(1, value.results)
        return size
      }

      override fun encode(writer: ProtoWriter, value: DeleteSessionMemberRsp) {
        // Each result is written as a separate tag-1 record, in list order.
        DeleteSessionMemberResultItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.results)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): DeleteSessionMemberRsp {
        val results = mutableListOf<DeleteSessionMemberResultItem>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag-1 record adds one element, so the list keeps the wire order and keeps
            // duplicate uids.
            1 -> results.add(DeleteSessionMemberResultItem.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // The mutable list is handed over as the read-only results property.
        return DeleteSessionMemberRsp(
            results = results,
            unknownFields = unknownFields
        )
      }
    }
  }
}
