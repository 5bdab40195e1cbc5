/*
 * Models a heartbeat request whose only known content is an optional header, and converts it to
 * and from protobuf bytes through the companion ADAPTER. Encoding writes the header under tag 1,
 * followed by any kept unknown bytes. Decoding reads tags until the message ends and keeps
 * everything it does not recognise.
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

public data class HeartbeatReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  public val hmsHeader: HmsHeader? = null,
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<HeartbeatReq, HeartbeatReq.Builder>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Builder {
    // The builder wraps a copy, so build returns that copy rather than the original instance.
    return Builder(this.copy())
  }

  public class Builder(
    private val message: HeartbeatReq
  ) : Message.Builder<HeartbeatReq, Builder>() {
    public override fun build(): HeartbeatReq {
      return message
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<HeartbeatReq> = object : ProtoAdapter<HeartbeatReq>(
      FieldEncoding.LENGTH_DELIMITED,
      HeartbeatReq::class.java
    ) {
      public override fun encodedSize(`value`: HeartbeatReq): Int {
        var size = 0
        // With no header and no unknown fields this sums to 0, so an empty heartbeat encodes as
        // zero bytes.
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        size += value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: HeartbeatReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): HeartbeatReq {
        var hmsHeader: HmsHeader? = null
        // forEachTag keeps the raw bytes of tags answered with TagHandler.UNKNOWN_TAG, so they survive a
        // decode and re-encode.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // A repeated tag 1 overwrites the header, so the last one on the wire is kept.
            1 -> { hmsHeader = HmsHeader.ADAPTER.decode(reader) }
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return HeartbeatReq(
          hmsHeader = hmsHeader,
          unknownFields = unknownFields
        )
      }
    }
  }
}
