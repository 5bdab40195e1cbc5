/*
 * CreateSessionReq is a protobuf message with seven optional fields, and its ADAPTER turns it into
 * bytes and back using the repacked Wire runtime. encodedSize and encode visit the fields in tag
 * order from 1 to 7 and then add the raw unknown-field bytes. decode reads tags in any order and
 * fills local holders, then builds one immutable instance from them. Tags it does not recognise
 * are returned to the reader, which keeps them in unknownFields, so encoding again carries them
 * through.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.Message
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField
import kotlin.jvm.internal.Ref
import okio.ByteString

data class CreateSessionReq(@field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
) val hmsHeader: HmsHeader? = null,
    @field:WireField(
    tag = 2,
    adapter = "SessionType.ADAPTER"
) val type: SessionType? = null,
    @field:WireField(tag = 3,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
) val uids: List<String> = emptyList(),
    @field:WireField(tag = 4,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
) val avatarUrl: String? = null,
    @field:WireField(tag = 5,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
) val name: String? = null,
    @field:WireField(tag = 6,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BYTES"
) val businessBuffer: ByteString? = null,
    @field:WireField(tag = 7,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.BOOL"
) val isNeedAgree: Boolean? = null,
    val unknownFields: ByteString = ByteString.EMPTY) : Message<CreateSessionReq, CreateSessionReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder wraps a copy, and build() returns that copy unchanged, so a new builder has no way
   * to change any field.
   */
  override fun newBuilder(): CreateSessionReq.Builder {
    return Builder(this.copy())
  }

  class Builder(private val message: CreateSessionReq) : Message.Builder<CreateSessionReq, CreateSessionReq.Builder>() {
    override fun build(): CreateSessionReq {
      return message
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<CreateSessionReq> = object
        : ProtoAdapter<CreateSessionReq>(
            FieldEncoding.LENGTH_DELIMITED,     
            CreateSessionReq::class.java
        ) {
      // The total must equal the number of bytes encode writes. Null fields and an empty uids list
      // add zero. For example, uids ["a","b"] adds 3 bytes per entry (key byte 26, length 1, one
      // char), so 6 in total.
      override fun encodedSize(value: CreateSessionReq): Int {
        return HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) + SessionType.ADAPTER.encodedSizeWithTag(2, value.type) + STRING.asRepeated().encodedSizeWithTag(3, value.uids) + STRING.encodedSizeWithTag(4, value.avatarUrl) + STRING.encodedSizeWithTag(5, value.name) + BYTES.encodedSizeWithTag(6, value.businessBuffer) + BOOL.encodedSizeWithTag(7, value.isNeedAgree) + value.unknownFields.size
      }

      override fun encode(writer: ProtoWriter, value: CreateSessionReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        SessionType.ADAPTER.encodeWithTag(writer, 2, value.type)
        // Each uid is written as its own tag-3 record, because strings cannot be packed.
        STRING.asRepeated().encodeWithTag(writer, 3, value.uids)
        STRING.encodeWithTag(writer, 4, value.avatarUrl)
        STRING.encodeWithTag(writer, 5, value.name)
        BYTES.encodeWithTag(writer, 6, value.businessBuffer)
        BOOL.encodeWithTag(writer, 7, value.isNeedAgree)
        // Unknown fields are written after the known ones, so a message that passes through this
        // code keeps tags it does not understand.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): CreateSessionReq {
        // Ref.ObjectRef holders let the anonymous TagHandler below assign these locals while
        // forEachTag calls it once per tag.
        val hmsHeader: Ref.ObjectRef<HmsHeader?> = Ref.ObjectRef()
        hmsHeader.element = null
        val type: Ref.ObjectRef<SessionType?> = Ref.ObjectRef()
        type.element = null
        val uids = mutableListOf<String>()
        val avatarUrl: Ref.ObjectRef<String?> = Ref.ObjectRef()
        avatarUrl.element = null
        val name: Ref.ObjectRef<String?> = Ref.ObjectRef()
        name.element = null
        val businessBuffer: Ref.ObjectRef<ByteString?> = Ref.ObjectRef()
        businessBuffer.element = null
        val isNeedAgree: Ref.ObjectRef<Boolean?> = Ref.ObjectRef()
        isNeedAgree.element = null
        val unknownFields = reader.forEachTag(object : TagHandler {
    override fun decodeMessage(tag: Int): Any {
      return when (tag) {
        1 -> 
            hmsHeader.element = HmsHeader.ADAPTER.decode(reader)
        2 -> 
            type.element = SessionType.ADAPTER.decode(reader)
        // A repeated tag 3 adds each occurrence to the list. Every other known tag overwrites its
        // holder, so the last value read wins.
        3 ->
            uids.add(ProtoAdapter.STRING.decode(reader))
        4 -> 
            avatarUrl.element = ProtoAdapter.STRING.decode(reader)
        5 -> 
            name.element = ProtoAdapter.STRING.decode(reader)
        6 -> 
            businessBuffer.element = ProtoAdapter.BYTES.decode(reader)
        7 -> 
            isNeedAgree.element = ProtoAdapter.BOOL.decode(reader)
      else -> 
        TagHandler.UNKNOWN_TAG
      }
    }
  }
  )
        // A tag that never appeared leaves its field null, and uids empty.
        return CreateSessionReq(hmsHeader=hmsHeader.element, type=type.element, uids=uids, avatarUrl=avatarUrl.element, name=name.element, businessBuffer=businessBuffer.element, isNeedAgree=isNeedAgree.element, unknownFields=unknownFields)
      }
    }
  }
}
