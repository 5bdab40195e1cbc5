/*
 * Defines protobuf messages for a response made of entries, where each entry pairs an optional
 * Session with a list of Message values, along with the adapters that read and write them.
 * Decoding works from the outside in: the outer ADAPTER reads each tag-1 field through
 * SessionAndMessage.ADAPTER, which hands off to Session.ADAPTER and Message.ADAPTER. Encoding
 * follows the same path. Each encodedSize adds up the same terms that encode writes, so the two
 * must be changed together. Tags the adapters don't handle are kept as raw bytes and written after
 * the known fields.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField

import okio.ByteString

/**
 * Tag 1 is repeated, so an empty list writes no tag-1 fields, and decoding bytes with no tag-1
 * fields gives an empty list.
 */
data class GetSessionInfoRsp(
  @field:WireField(
    tag = 1,
    adapter = "SessionAndMessage.ADAPTER"
  )
  val sessionAndMessageList: List<SessionAndMessage> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<GetSessionInfoRsp, GetSessionInfoRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder holds a data-class copy and has no setters, so build returns a message equal to
   * this one but not this instance.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: GetSessionInfoRsp) :
      com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<GetSessionInfoRsp, Builder>() {
    override fun build(): GetSessionInfoRsp = message
  }

  /**
   * The outer decode reads one of these entries for each tag-1 field it finds; session stays null
   * when the entry's bytes hold no tag 1.
   */
  data class SessionAndMessage(
    @field:WireField(
      tag = 1,
      adapter = "Session.ADAPTER"
    )
    val session: Session? = null,
    @field:WireField(
      tag = 2,
      adapter = "Message.ADAPTER"
    )
    val latestMessages: List<Message> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<SessionAndMessage, SessionAndMessage.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(copy())

    class Builder(private val message: SessionAndMessage) :
        com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<SessionAndMessage, Builder>() {
      override fun build(): SessionAndMessage = message
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<SessionAndMessage> = object :
          ProtoAdapter<SessionAndMessage>(FieldEncoding.LENGTH_DELIMITED, SessionAndMessage::class.java) {
        // This sum must match exactly the bytes encode writes, because the enclosing
        // length-delimited field needs it to write the entry's length prefix.
        override fun encodedSize(value: SessionAndMessage): Int = 
          Session.ADAPTER.encodedSizeWithTag(1, value.session) + 
          Message.ADAPTER.asRepeated().encodedSizeWithTag(2, value.latestMessages) + 
          value.unknownFields.size

        override fun encode(writer: ProtoWriter, value: SessionAndMessage) {
          Session.ADAPTER.encodeWithTag(writer, 1, value.session)
          Message.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.latestMessages)
          // Unknown fields are written last, so after a decode and re-encode they follow tags 1
          // and 2 even if they came earlier in the input.
          writer.writeBytes(value.unknownFields)
        }

        override fun decode(reader: ProtoReader): SessionAndMessage {
          var session: Session? = null
          val latestMessages = mutableListOf<Message>()
          // Fields answered with TagHandler.UNKNOWN_TAG are gathered into the returned bytes, which encode
          // later writes back unchanged.
          val unknownFields = reader.forEachTag { tag ->
          	when (tag) {
              // If tag 1 appears more than once, each later Session replaces the earlier one
              // instead of being merged into it.
              1 -> session = Session.ADAPTER.decode(reader)
              // Each tag-2 field decodes one Message and appends it, so the list keeps the order
              // the messages had in the input.
              2 -> latestMessages.add(Message.ADAPTER.decode(reader))
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return SessionAndMessage(
            session = session,
            latestMessages = latestMessages,
            unknownFields = unknownFields
          )
        }
	  }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<GetSessionInfoRsp> = object :
        ProtoAdapter<GetSessionInfoRsp>(FieldEncoding.LENGTH_DELIMITED, GetSessionInfoRsp::class.java) {
      override fun encodedSize(value: GetSessionInfoRsp): Int =
          SessionAndMessage.ADAPTER.asRepeated().encodedSizeWithTag(1, value.sessionAndMessageList) +
          value.unknownFields.size

      override fun encode(writer: ProtoWriter, value: GetSessionInfoRsp) {
        SessionAndMessage.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.sessionAndMessageList)
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader): GetSessionInfoRsp {
        val sessionAndMessageList = mutableListOf<SessionAndMessage>()
        val unknownFields = reader.forEachTag { tag ->
        	when (tag) {
            // Each tag-1 field adds a new entry, and entries are never merged, even when two of
            // them carry equal sessions.
            1 -> sessionAndMessageList.add(SessionAndMessage.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetSessionInfoRsp(
          sessionAndMessageList = sessionAndMessageList,
          unknownFields = unknownFields
        )
	  }
    }
  }
}
