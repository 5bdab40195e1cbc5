/*
 * Carries a response that maps string keys to User records, with protobuf encoding and decoding
 * supplied by the companion ADAPTER. The adapter writes each map entry as a tag 1 record through
 * mapSessionInfoAdapter, followed by any unknown fields kept from decoding. Unlike the request
 * types, mapSessionInfo has no default value, so callers must pass a map.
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

public data class GetUserProfileRsp(
  @field:WireField(
    tag = 1,
    adapter = "mapSessionInfoAdapter"
  )
  public val mapSessionInfo: Map<String, User>,
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetUserProfileRsp, GetUserProfileRsp.Builder>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Builder {
    return Builder(this.copy())
  }

  public class Builder(
    private val message: GetUserProfileRsp
  ) : Message.Builder<GetUserProfileRsp, Builder>() {
    public override fun build(): GetUserProfileRsp {
      return message
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GetUserProfileRsp> = object : ProtoAdapter<GetUserProfileRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      GetUserProfileRsp::class.java
    ) {
      // Built once per adapter and reused by encodedSize, encode and decode, so every path uses
      // the same key and value encoding.
      private val mapSessionInfoAdapter: ProtoAdapter<Map<String, User>> =
          ProtoAdapter.newMapAdapter<String, User>(ProtoAdapter.STRING, User.ADAPTER)

      public override fun encodedSize(`value`: GetUserProfileRsp): Int {
        var size = 0
        size += mapSessionInfoAdapter.encodedSizeWithTag(1, value.mapSessionInfo)
        // Kept unknown bytes are counted as they are, because encode writes them unchanged after
        // the map.
        size += value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetUserProfileRsp) {
        mapSessionInfoAdapter.encodeWithTag(writer, 1, value.mapSessionInfo)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): GetUserProfileRsp {
        val mapSessionInfo = mutableMapOf<String, User>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Each tag 1 occurrence carries one map entry, so entries are merged with putAll, and
            // a key that repeats keeps the value read last.
            1 -> mapSessionInfo.putAll(mapSessionInfoAdapter.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetUserProfileRsp(
          mapSessionInfo = mapSessionInfo,
          unknownFields = unknownFields
        )
      }
    }
  }
}
