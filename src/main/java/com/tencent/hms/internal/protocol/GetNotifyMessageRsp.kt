/*
 * Defines a protobuf response with three repeated fields (full messages, not-counted sequence
 * numbers and brief outside messages), plus its Wire adapter. ADAPTER.encode writes each list
 * element as its own tagged entry in tag order 1, 2, 3 and then appends the preserved unknown
 * bytes. ADAPTER.decode appends each entry to the matching list as it is read. Empty lists are the
 * defaults and produce no bytes, so an empty response encodes only its unknown fields.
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
 * 服务端返回的内容
 */
data class GetNotifyMessageRsp (
    @field:WireField(
        tag = 1,
        adapter = "Message.ADAPTER"
    )
    val messages: List<Message> = emptyList(),

    /**
     * 表示有那些消息是不计数的的
     */
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val notCountSequences: List<Long> = emptyList(),
    @field:WireField(
        tag = 3,
        adapter = "OutsideMessageBrief.ADAPTER"
    )
    val outsideMessages: List<OutsideMessageBrief> = emptyList(),
    val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<GetNotifyMessageRsp, GetNotifyMessageRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * This follows the same pattern as the request: the builder holds a shallow copy that build
   * returns as is, so the copy shares its lists with the original.
   */
  override fun newBuilder(): Builder {
    return Builder(copy())
  }

  /**
   * List equality is element by element and in order, so the same entries in a different order
   * make two responses unequal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetNotifyMessageRsp) return false
    return messages == other.messages
        && notCountSequences == other.notCountSequences
        && outsideMessages == other.outsideMessages
        && unknownFields == other.unknownFields
  }

  override fun hashCode(): Int {
    var result = messages.hashCode()
    result = result * 31 + notCountSequences.hashCode()
    result = result * 31 + outsideMessages.hashCode()
    result = result * 31 + unknownFields.hashCode()
    return result
  }

  override fun toString(): String =
      "GetNotifyMessageRsp(messages=$messages, notCountSequences=$notCountSequences, " +
      "outsideMessages=$outsideMessages, unknownFields=$unknownFields)"

  class Builder(
    private val message: GetNotifyMessageRsp
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<GetNotifyMessageRsp, Builder>() {
    override  fun build(): GetNotifyMessageRsp = message
  }

  companion object {
    /**
     * ProtoAdapter for [GetNotifyMessageRsp]
     */
    @JvmField
    val ADAPTER: ProtoAdapter<GetNotifyMessageRsp> =
        object : ProtoAdapter<GetNotifyMessageRsp>(
          FieldEncoding.LENGTH_DELIMITED,
          GetNotifyMessageRsp::class.java
        ) {
          // asRepeated sizes a list as the sum of each element's tagged size. For example, two
          // entries under tag 1 cost 2 × (one key byte + length prefix + body), and an empty list
          // costs 0.
          override fun encodedSize(value: GetNotifyMessageRsp): Int =
              Message.ADAPTER.asRepeated().encodedSizeWithTag(1, value.messages) +
              ProtoAdapter.INT64.asRepeated().encodedSizeWithTag(2, value.notCountSequences) +
              OutsideMessageBrief.ADAPTER.asRepeated().encodedSizeWithTag(3, value.outsideMessages) +
              value.unknownFields.size

          // Elements are written in list order, so decode rebuilds each list in the same order.
          // asRepeated writes notCountSequences as one tag-2 varint entry per value.
          override fun encode(writer: ProtoWriter, value: GetNotifyMessageRsp) {
            Message.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.messages)
            ProtoAdapter.INT64.asRepeated().encodeWithTag(writer, 2, value.notCountSequences)
            OutsideMessageBrief.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.outsideMessages)
            writer.writeBytes(value.unknownFields)
          }

          override fun decode(reader: ProtoReader): GetNotifyMessageRsp {
            // These lists collect entries as their tags arrive. A repeated tag appends instead of
            // overwriting, so entries for different lists can be interleaved in the input and
            // still end up in their own lists in arrival order.
            val messages = mutableListOf<Message>()
            val notCountSequences = mutableListOf<Long>()
            val outsideMessages = mutableListOf<OutsideMessageBrief>()
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> messages.add(Message.ADAPTER.decode(reader))
                2 -> notCountSequences.add(ProtoAdapter.INT64.decode(reader))
                3 -> outsideMessages.add(OutsideMessageBrief.ADAPTER.decode(reader))
                else -> TagHandler.UNKNOWN_TAG
              }
            }
            // The mutable lists are passed directly into the response, which exposes them through
            // the read-only List type.
            return GetNotifyMessageRsp(
              messages = messages,
              notCountSequences = notCountSequences,
              outsideMessages = outsideMessages,
              unknownFields = unknownFields
            )
          }
        }
  }
}
