/*
 * Defines a protobuf request made of an optional header, a session ID and three client-side
 * sequence numbers, together with the Wire adapter that sizes, writes and reads it. ADAPTER.encode
 * writes the known fields in tag order 1 to 5 and then appends any preserved unknown bytes.
 * ADAPTER.decode rebuilds an instance from a reader. Every field is nullable, and a null field is
 * left out of the encoding, so a decoded request can have any subset of its fields set. Tags this
 * class does not know survive a decode-then-encode round trip through unknownFields.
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
 * Each WireField tag must match the tag used for that field in ADAPTER's encodedSize, encode and
 * decode, so changing one without the others breaks the wire format. unknownFields keeps the raw
 * bytes of unrecognized tags and is passed with ADAPTER to the Message base class.
 */
data class GetNotifyMessageReq (
    @field:WireField(
        tag = 1,
        adapter = "HmsHeader.ADAPTER"
    )
    val hmsHeader: HmsHeader? = null,
    @field:WireField(
        tag = 2,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    val sessionID: String? = null,
    /**
     * 客户端收到的最大序列号
     */
    @field:WireField(
        tag = 3,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val clientMaxSequence: Long? = null,
    /**
     * 客户端这个会话最大不计数的序列号
     */
    @field:WireField(
        tag = 4,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val clientMaxNotCountSequence: Long? = null,
    /**
     * 客户端最大的外部消息序列号
     */
    @field:WireField(
        tag = 5,
        adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT64"
    )
    val clientMaxOutsideSequence: Long? = null,
    val unknownFields: ByteString = ByteString.EMPTY
) : com.tencent.hms.internal.repacked.com.squareup.wire.Message<GetNotifyMessageReq, GetNotifyMessageReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder receives a shallow copy, and build returns that instance unchanged, so the builder
   * yields an equal message and cannot change any field.
   */
  override fun newBuilder(): Builder {
    return Builder(copy())
  }

  /**
   * Every field is compared, including unknownFields, so two requests with the same known values
   * but different unrecognized bytes are not equal.
   */
  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is GetNotifyMessageReq) return false
    return hmsHeader == other.hmsHeader
        && sessionID == other.sessionID
        && clientMaxSequence == other.clientMaxSequence
        && clientMaxNotCountSequence == other.clientMaxNotCountSequence
        && clientMaxOutsideSequence == other.clientMaxOutsideSequence
        && unknownFields == other.unknownFields
  }

  /**
   * Fields are folded in declaration order with multiplier 31, and null counts as 0. For example,
   * if only clientMaxOutsideSequence is 1, the result stays 0 through the first four steps,
   * becomes 1, and then becomes 31 + unknownFields.hashCode().
   */
  override fun hashCode(): Int {
    var result = hmsHeader?.hashCode() ?: 0
    result = result * 31 + (sessionID?.hashCode() ?: 0)
    result = result * 31 + (clientMaxSequence?.hashCode() ?: 0)
    result = result * 31 + (clientMaxNotCountSequence?.hashCode() ?: 0)
    result = result * 31 + (clientMaxOutsideSequence?.hashCode() ?: 0)
    result = result * 31 + unknownFields.hashCode()
    return result
  }

  override fun toString(): String =
      "GetNotifyMessageReq(hmsHeader=$hmsHeader, sessionID=$sessionID, clientMaxSequence=$clientMaxSequence, " +
      "clientMaxNotCountSequence=$clientMaxNotCountSequence, clientMaxOutsideSequence=$clientMaxOutsideSequence, " +
      "unknownFields=$unknownFields)"

  class Builder(
    private val message: GetNotifyMessageReq
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<GetNotifyMessageReq, Builder>() {
    override  fun build(): GetNotifyMessageReq = message
  }

  companion object {
    /**
     * ProtoAdapter for [GetNotifyMessageReq]
     */
    @JvmField
    val ADAPTER: ProtoAdapter<GetNotifyMessageReq> =
        object : ProtoAdapter<GetNotifyMessageReq>(
          FieldEncoding.LENGTH_DELIMITED,
          GetNotifyMessageReq::class.java
        ) {
          // This must agree with encode. A null field adds 0 bytes, a present field adds its key
          // plus its varint or length-prefixed body, and the unknown bytes are counted as is.
          override fun encodedSize(value: GetNotifyMessageReq): Int =
              HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
              ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID) +
              ProtoAdapter.INT64.encodedSizeWithTag(3, value.clientMaxSequence) +
              ProtoAdapter.INT64.encodedSizeWithTag(4, value.clientMaxNotCountSequence) +
              ProtoAdapter.INT64.encodedSizeWithTag(5, value.clientMaxOutsideSequence) +
              value.unknownFields.size

          override fun encode(writer: ProtoWriter, value: GetNotifyMessageReq) {
            HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
            ProtoAdapter.INT64.encodeWithTag(writer, 3, value.clientMaxSequence)
            ProtoAdapter.INT64.encodeWithTag(writer, 4, value.clientMaxNotCountSequence)
            ProtoAdapter.INT64.encodeWithTag(writer, 5, value.clientMaxOutsideSequence)
            // Unknown bytes are written last, after all known fields, exactly as decode captured
            // them.
            writer.writeBytes(value.unknownFields)
          }

          override fun decode(reader: ProtoReader): GetNotifyMessageReq {
            var hmsHeader: HmsHeader? = null
            var sessionID: String? = null
            var clientMaxSequence: Long? = null
            var clientMaxNotCountSequence: Long? = null
            var clientMaxOutsideSequence: Long? = null
            // forEachTag runs the lambda once for each field in the input. Returning UNKNOWN_TAG
            // lets the reader keep that field's bytes, which forEachTag returns as the ByteString
            // stored in unknownFields. If a tag appears twice, each branch simply assigns, so the
            // later value replaces the earlier one.
            val unknownFields = reader.forEachTag { tag ->
              when (tag) {
                1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
                2 -> sessionID = ProtoAdapter.STRING.decode(reader)
                3 -> clientMaxSequence = ProtoAdapter.INT64.decode(reader)
                4 -> clientMaxNotCountSequence = ProtoAdapter.INT64.decode(reader)
                5 -> clientMaxOutsideSequence = ProtoAdapter.INT64.decode(reader)
                else -> TagHandler.UNKNOWN_TAG
              }
            }
            // Fields that never appeared in the input stay null, which matches the constructor
            // defaults.
            return GetNotifyMessageReq(
              hmsHeader = hmsHeader,
              sessionID = sessionID,
              clientMaxSequence = clientMaxSequence,
              clientMaxNotCountSequence = clientMaxNotCountSequence,
              clientMaxOutsideSequence = clientMaxOutsideSequence,
              unknownFields = unknownFields
            )
          }
        }
  }
}
