/*
 * Holds a request made of an optional header and a list of user ids, and turns it to and from
 * protobuf bytes through the companion ADAPTER. The adapter writes the header as field 1, each id
 * as its own field 2 entry, and then any unknown fields kept from decoding. Decode rebuilds the
 * message from those tags. newBuilder and Builder only hand back a copy of an existing message,
 * because Builder has no setters.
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

public data class GetUserProfileReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  public val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
  )
  public val uids: List<String> = emptyList(),
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<GetUserProfileReq, GetUserProfileReq.Builder>(ADAPTER, unknownFields) {
  public override fun newBuilder(): Builder {
    // copy() is shallow, so the new message shares the same uids list and header object with this
    // one.
    return Builder(this.copy())
  }

  public class Builder(
    private val message: GetUserProfileReq
  ) : Message.Builder<GetUserProfileReq, Builder>() {
    public override fun build(): GetUserProfileReq {
      return message
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<GetUserProfileReq> = object : ProtoAdapter<GetUserProfileReq>(
      FieldEncoding.LENGTH_DELIMITED,
      GetUserProfileReq::class.java
    ) {
      public override fun encodedSize(`value`: GetUserProfileReq): Int {
        var size = 0
        // A null header adds 0. With uids ["ab"] and no unknown fields, the total is 4: one key
        // byte, one length byte and two bytes of text.
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.uids)
        size += value.unknownFields.size
        return size
      }

      public override fun encode(writer: ProtoWriter, `value`: GetUserProfileReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.uids)
        // Unknown fields are written last, matching the last term of encodedSize, so the computed
        // size and the written bytes agree.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): GetUserProfileReq {
        val uids = mutableListOf<String>()
        var hmsHeader: HmsHeader? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 occurs more than once, the last header read replaces the earlier ones.
            1 -> { hmsHeader = HmsHeader.ADAPTER.decode(reader) }
            2 -> uids.add(ProtoAdapter.STRING.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return GetUserProfileReq(
          hmsHeader = hmsHeader,
          uids = uids,
          unknownFields = unknownFields
        )
      }
    }
  }
}
