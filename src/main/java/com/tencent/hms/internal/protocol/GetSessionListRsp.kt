/*
 * Defines a protobuf response message and its Wire adapters. The message holds a list of entries,
 * each pairing an optional session with its latest messages, plus a list of session ID strings.
 * Encoding writes tag 1 records, then tag 2 records, then appends any preserved unknown bytes
 * unchanged. encodedSize must add up exactly the same parts, or the length prefix written for a
 * nested message will not match its body. Decoding reads tags in wire order and collects repeated
 * fields into mutable lists; nested entries are handed to the inner adapter.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import com.tencent.hms.internal.repacked.com.squareup.wire.WireField

data class GetSessionListRsp(
  @field:WireField(tag = 1, adapter = "SessionAndMessage.ADAPTER")
  val sessionAndMessageList: List<SessionAndMessage> = listOf(),
  @field:WireField(tag = 2, adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING")
  val sessionIDs: List<String> = listOf(),
  val unknownFields: okio.ByteString = okio.ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<GetSessionListRsp, GetSessionListRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder gets a copy of this instance, and its build returns that copy unchanged, so the
   * builder has no setters and round-trips to an equal message.
   */
  override fun newBuilder() = Builder(copy())

  data class SessionAndMessage(
    @field:WireField(tag = 1, adapter = "Session.ADAPTER")
    val session: com.tencent.hms.internal.protocol.Session? = null,
    @field:WireField(tag = 2, adapter = "Message.ADAPTER")
    val latestMessages: List<com.tencent.hms.internal.protocol.Message> = listOf(),
    val unknownFields: okio.ByteString = okio.ByteString.EMPTY
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<SessionAndMessage, SessionAndMessage.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder() = Builder(copy())

    class Builder(private val message: SessionAndMessage) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<SessionAndMessage, com.tencent.hms.internal.protocol.GetSessionListRsp.SessionAndMessage.Builder>() {
      // Every call to build on one builder returns the same wrapped object.
      public override fun build(): SessionAndMessage = message
    }

    companion object {
      @JvmField public val ADAPTER: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter<SessionAndMessage> = object : com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter<SessionAndMessage>(
          com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding.LENGTH_DELIMITED,
          SessionAndMessage::class.java
      ) {
        public override fun encodedSize(value: SessionAndMessage): Int {
          // Each term mirrors one write in encode below. In Wire a null session and an empty list
          // each add 0 bytes, matching what encode writes for them.
          return com.tencent.hms.internal.protocol.Session.ADAPTER.encodedSizeWithTag(1, value.session) +
          com.tencent.hms.internal.protocol.Message.ADAPTER.asRepeated().encodedSizeWithTag(2, value.latestMessages) +
          value.unknownFields.size
        }

        public override fun encode(writer: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter, value: SessionAndMessage) {
          // A null session writes nothing, so a later decode leaves session null. The repeated
          // field writes one tagged record per element, so three messages give three tag-2
          // records.
          com.tencent.hms.internal.protocol.Session.ADAPTER.encodeWithTag(writer, 1, value.session)
          com.tencent.hms.internal.protocol.Message.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.latestMessages)
          // Unknown bytes are appended after the known fields, so their position in the output can
          // differ from where they arrived; protobuf parsing accepts fields in any order.
          writer.writeBytes(value.unknownFields)
        }

        public override fun decode(reader: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader): SessionAndMessage {
          // If tag 1 appears more than once, each decode overwrites this variable, so the last
          // session read is the one kept.
          var session: com.tencent.hms.internal.protocol.Session? = null
          val latestMessages = mutableListOf<com.tencent.hms.internal.protocol.Message>()
          // Returning TagHandler.UNKNOWN_TAG makes the reader keep that field's raw bytes. forEachTag returns
          // them, so re-encoding keeps fields this class does not model.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> session = com.tencent.hms.internal.protocol.Session.ADAPTER.decode(reader)
              // Each tag-2 record adds one element, so list order follows wire order.
              2 -> latestMessages.add(com.tencent.hms.internal.protocol.Message.ADAPTER.decode(reader))
              else -> com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler.UNKNOWN_TAG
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

  class Builder(private val message: GetSessionListRsp) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<GetSessionListRsp, GetSessionListRsp.Builder>() {
    public override fun build(): GetSessionListRsp = message
  }

  companion object {
    /**
     * LENGTH_DELIMITED means that, when nested, this message is written as a length prefix
     * followed by the bytes that encodedSize counts.
     */
    @JvmField public val ADAPTER: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter<GetSessionListRsp> = object : com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter<GetSessionListRsp>(
        com.tencent.hms.internal.repacked.com.squareup.wire.FieldEncoding.LENGTH_DELIMITED,
        GetSessionListRsp::class.java
    ) {
      public override fun encodedSize(value: GetSessionListRsp): Int {
        // For each entry, the repeated size counts a tag, a length varint and the inner adapter's
        // encodedSize.
        return com.tencent.hms.internal.protocol.GetSessionListRsp.SessionAndMessage.ADAPTER.asRepeated().encodedSizeWithTag(1, value.sessionAndMessageList) +
        com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.sessionIDs) +
        value.unknownFields.size
      }

      public override fun encode(writer: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoWriter, value: GetSessionListRsp) {
        com.tencent.hms.internal.protocol.GetSessionListRsp.SessionAndMessage.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.sessionAndMessageList)
        // Each ID becomes its own tag-2 record (key byte, length byte, UTF-8 bytes). For example,
        // ["a","b"] writes 3 + 3 = 6 bytes.
        com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.sessionIDs)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader): GetSessionListRsp {
        val sessionAndMessageList = mutableListOf<com.tencent.hms.internal.protocol.GetSessionListRsp.SessionAndMessage>()
        val sessionIDs = mutableListOf<String>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // The inner adapter reads only within this entry's length prefix, so its unknown tags
            // stay with the entry rather than with the outer message.
            1 -> sessionAndMessageList.add(com.tencent.hms.internal.protocol.GetSessionListRsp.SessionAndMessage.ADAPTER.decode(reader))
            2 -> sessionIDs.add(com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.decode(reader))
            else -> com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler.UNKNOWN_TAG
          }
        }
        return GetSessionListRsp(
          sessionAndMessageList = sessionAndMessageList,
          sessionIDs = sessionIDs,
          unknownFields = unknownFields
        )
      }
    }
  }
}
