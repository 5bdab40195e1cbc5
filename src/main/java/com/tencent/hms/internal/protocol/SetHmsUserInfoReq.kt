/*
 * Defines a request message carrying an optional HmsHeader (tag 1) and a list of User entries (tag
 * 2), with a paired adapter that converts it to and from the protobuf wire format. The adapter's
 * encodedSize, encode and decode all use the same tag numbers. Any tags this class does not handle
 * are kept as raw bytes in unknownFields and written back after the known fields.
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

public data class SetHmsUserInfoReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER"
  )
  public val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "User.ADAPTER"
  )
  public val user: List<User> = emptyList(),
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<SetHmsUserInfoReq, SetHmsUserInfoReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The Builder receives a copy, and build() returns that copy unchanged, so the builder cannot
   * change any field; use the data class copy() to change one.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  /** Hands back the message it was created from. */
  public class Builder(private val message: SetHmsUserInfoReq) :
      Message.Builder<SetHmsUserInfoReq, Builder>() {
    public override fun build(): SetHmsUserInfoReq = message
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SetHmsUserInfoReq> = object : ProtoAdapter<SetHmsUserInfoReq>(
      FieldEncoding.LENGTH_DELIMITED,
      SetHmsUserInfoReq::class.java
    ) {
      // This must count exactly the bytes that encode writes. A null header adds nothing, and each
      // User adds its own tag and length prefix.
      public override fun encodedSize(`value`: SetHmsUserInfoReq): Int = 
        HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
                User.ADAPTER.asRepeated().encodedSizeWithTag(2, value.user) +
        value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: SetHmsUserInfoReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        User.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.user)
        // Writing the preserved unknown bytes last lets tags this class does not know pass through
        // a decode and re-encode round trip.
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): SetHmsUserInfoReq {
        var hmsHeader: HmsHeader? = null
        val user = mutableListOf<User>()
        // forEachTag returns the raw bytes of every tag for which the lambda yields UNKNOWN_TAG.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 occurs more than once, each occurrence overwrites the previous one, so the
            // last header wins.
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            // Each tag-2 occurrence appends one User in wire order, so a message with no tag 2
            // decodes to an empty list.
            2 -> user.add(User.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return SetHmsUserInfoReq(
          hmsHeader = hmsHeader,
          user = user,
          unknownFields = unknownFields
        )
      }
    }
  }
}
