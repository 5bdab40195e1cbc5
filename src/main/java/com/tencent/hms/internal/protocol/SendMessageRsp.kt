/*
 * Defines the protobuf response to a send-message request as a list of per-message results, along
 * with the Wire adapters that size, write and read it. SendMessageRsp.ADAPTER handles the outer
 * message and hands each tag-1 element to MessageResult.ADAPTER, which reads and writes seven
 * optional scalar and nested fields. Both adapters keep any unrecognized tags as raw bytes in
 * unknownFields and append them after the known fields when encoding. The builders only wrap a
 * copy of an existing message and return it, so values are set through constructor arguments or
 * copy rather than through the builder.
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
 * Absent results decode to an empty list and unknownFields defaults to empty bytes, so a default
 * instance encodes to zero bytes.
 */
data class SendMessageRsp(
  @field:WireField(
    tag = 1,
    adapter = "MessageResult.ADAPTER"
  )
  val results: List<MessageResult> = emptyList(),
  val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<SendMessageRsp, SendMessageRsp.Builder>(ADAPTER, unknownFields) {
  override fun newBuilder(): Builder {
    // The builder wraps a data-class copy, so build returns a message equal to this one but a
    // distinct instance.
    val result = copy()
    return Builder(result)
  }

  class Builder internal constructor(
    private val message: SendMessageRsp
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<SendMessageRsp, Builder>() {
    @SuppressWarnings("unchecked")
    override fun build(): SendMessageRsp {
      // The builder has no setters, so build returns exactly the instance that newBuilder passed
      // in.
      return message
    }
  }

  /**
   * Every known field is nullable, and null means the tag was absent from the input and is skipped
   * on encode. For example, a result with only returnCode set writes just tag 7.
   */
  data class MessageResult(
    @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val sequence: Long? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val clientKey: String? = null,
    @field:WireField(
      tag = 3,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val countSequence: Long? = null,
    @field:WireField(
      tag = 4,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val revokeNumber: Long? = null,
    @field:WireField(
      tag = 5,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val timestamp: Long? = null,
    @field:WireField(
      tag = 6,
      adapter = "Message.ADAPTER"
    )
    val message: Message? = null,
    @field:WireField(
      tag = 7,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    val returnCode: Int? = null,
    val unknownFields: ByteString = ByteString.EMPTY
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<MessageResult, MessageResult.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder {
      val result = copy()
      return Builder(result)
    }

    class Builder internal constructor(
      private val message: MessageResult
    ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<MessageResult, Builder>() {
      @SuppressWarnings("unchecked")
      override fun build(): MessageResult {
        return message
      }
    }

    companion object {
      @JvmField
      val ADAPTER: ProtoAdapter<MessageResult> = object : ProtoAdapter<MessageResult>(
        FieldEncoding.LENGTH_DELIMITED, 
        MessageResult::class.java 
      ) {
        // This must stay in step with encode, because Wire uses this size as the length prefix
        // when a MessageResult is nested in a SendMessageRsp. Null fields add nothing. For
        // example, sequence = 5 with every other field null gives one key byte (tag 1, varint)
        // plus one value byte, so 2.
        @SuppressWarnings("unchecked")
        override fun encodedSize(value: MessageResult): Int = 
          ProtoAdapter.INT64.encodedSizeWithTag(1, value.sequence) +
          ProtoAdapter.STRING.encodedSizeWithTag(2, value.clientKey) +
          ProtoAdapter.INT64.encodedSizeWithTag(3, value.countSequence) +
          ProtoAdapter.INT64.encodedSizeWithTag(4, value.revokeNumber) +
          ProtoAdapter.INT64.encodedSizeWithTag(5, value.timestamp) +
          Message.ADAPTER.encodedSizeWithTag(6, value.message) +
          ProtoAdapter.INT32.encodedSizeWithTag(7, value.returnCode) +
          value.unknownFields.size
        
        // Fields are written in tag order, but decode accepts them in any order because it
        // dispatches on each tag as it reads it.
        override fun encode(writer: ProtoWriter, value: MessageResult) {
          ProtoAdapter.INT64.encodeWithTag(writer, 1, value.sequence)
          ProtoAdapter.STRING.encodeWithTag(writer, 2, value.clientKey)
          ProtoAdapter.INT64.encodeWithTag(writer, 3, value.countSequence)
          ProtoAdapter.INT64.encodeWithTag(writer, 4, value.revokeNumber)
          ProtoAdapter.INT64.encodeWithTag(writer, 5, value.timestamp)
          Message.ADAPTER.encodeWithTag(writer, 6, value.message)
          ProtoAdapter.INT32.encodeWithTag(writer, 7, value.returnCode)
          writer.writeBytes(value.unknownFields)
        }

        @SuppressWarnings("unchecked")
        override fun decode(reader: ProtoReader): MessageResult {
          var sequence: Long? = null
          var clientKey: String? = null
          var countSequence: Long? = null
          var revokeNumber: Long? = null
          var timestamp: Long? = null
          var message: Message? = null
          var returnCode: Int? = null
          // Tags not listed below are returned as TagHandler.UNKNOWN_TAG, so forEachTag keeps their raw
          // bytes; encode writes them back, so fields this class does not know survive a decode
          // and re-encode.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              // If a tag appears more than once, each assignment overwrites the last, so the final
              // occurrence in the input is kept.
              1 -> sequence = ProtoAdapter.INT64.decode(reader)
              2 -> clientKey = ProtoAdapter.STRING.decode(reader)
              3 -> countSequence = ProtoAdapter.INT64.decode(reader)
              4 -> revokeNumber = ProtoAdapter.INT64.decode(reader)
              5 -> timestamp = ProtoAdapter.INT64.decode(reader)
              6 -> message = Message.ADAPTER.decode(reader)
              7 -> returnCode = ProtoAdapter.INT32.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
            
          }
          // Any field whose tag never appeared keeps its null initial value.
          return MessageResult(
            sequence = sequence,
            clientKey = clientKey,
            countSequence = countSequence,
            revokeNumber = revokeNumber,
            timestamp = timestamp,
            message = message,
            returnCode = returnCode,
            unknownFields = unknownFields
          )
        }
        
      }
    }
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SendMessageRsp> = object : ProtoAdapter<SendMessageRsp>(
      FieldEncoding.LENGTH_DELIMITED, 
      SendMessageRsp::class.java 
    ) {
      @SuppressWarnings("unchecked")
      override fun encodedSize(value: SendMessageRsp): Int = 
        MessageResult.ADAPTER.asRepeated().encodedSizeWithTag(1, value.results) +
        value.unknownFields.size
      
      override fun encode(writer: ProtoWriter, value: SendMessageRsp) {
        // Results are written in list order, and decode keeps that order when it appends them.
        MessageResult.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.results)
        writer.writeBytes(value.unknownFields)
      }

      @SuppressWarnings("unchecked")
      override fun decode(reader: ProtoReader): SendMessageRsp {
        // Each tag-1 field is appended as it is read, so element order and duplicates match the
        // input. The mutable list is then held as the read-only results.
        val results = mutableListOf<MessageResult>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> results.add(MessageResult.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
          
        }
        return SendMessageRsp(
          results = results,
          unknownFields = unknownFields
        )
      }
      
    }
  }
}
