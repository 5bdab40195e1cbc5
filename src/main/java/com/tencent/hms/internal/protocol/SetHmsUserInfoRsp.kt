/*
 * Defines the response message, which is a list of FailedIdWithRet entries under tag 1, each
 * pairing a uid string (tag 1) with an INT32 ret (tag 2). Each of the two message types has its
 * own adapter, and the outer adapter calls the nested one once per list element for size, encoding
 * and decoding. At both levels, tags that are not recognised are collected into unknownFields and
 * re-emitted after the known fields, so they survive a decode and re-encode.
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

public data class SetHmsUserInfoRsp(
  @field:WireField(
    tag = 1,
    adapter = "FailedIdWithRet.ADAPTER"
  )
  public val failedIdWithRet: List<SetHmsUserInfoRsp.FailedIdWithRet> = emptyList(),
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<SetHmsUserInfoRsp, SetHmsUserInfoRsp.Builder>(ADAPTER, unknownFields) {
  /**
   * As in the request message, build() returns the copy passed to the Builder, so the builder
   * cannot alter any field.
   */
  override fun newBuilder(): Builder = Builder(this.copy())

  /** Hands back the message it was created from. */
  public class Builder(private val message: SetHmsUserInfoRsp) :
      Message.Builder<SetHmsUserInfoRsp, SetHmsUserInfoRsp.Builder>() {
    public override fun build(): SetHmsUserInfoRsp = message
  }

  /**
   * Both fields are nullable and default to null, so a tag missing on the wire decodes as null
   * rather than an empty string or zero.
   */
  public data class FailedIdWithRet(
    @field:WireField(
      tag = 1,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING"
    )
    public val uid: String? = null,
    @field:WireField(
      tag = 2,
      adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.INT32"
    )
    public val ret: Int? = null,
    public val unknownFields: ByteString = ByteString.EMPTY
  ) : Message<SetHmsUserInfoRsp.FailedIdWithRet,
      SetHmsUserInfoRsp.FailedIdWithRet.Builder>(ADAPTER, unknownFields) {
    override fun newBuilder(): Builder = Builder(this.copy())

    /** Hands back the message it was created from. */
    public class Builder(
      private val message: SetHmsUserInfoRsp.FailedIdWithRet
    ) : Message.Builder<SetHmsUserInfoRsp.FailedIdWithRet,
        SetHmsUserInfoRsp.FailedIdWithRet.Builder>() {
      public override fun build(): SetHmsUserInfoRsp.FailedIdWithRet = message
    }

    public companion object {
      @JvmField
      public val ADAPTER: ProtoAdapter<SetHmsUserInfoRsp.FailedIdWithRet> =
          object : ProtoAdapter<SetHmsUserInfoRsp.FailedIdWithRet>(
        FieldEncoding.LENGTH_DELIMITED,
        SetHmsUserInfoRsp.FailedIdWithRet::class.java
      ) {
        // The total is the sum of each non-null field with its tag, plus the preserved unknown
        // bytes, and it must match what encode writes.
        public override fun encodedSize(`value`: SetHmsUserInfoRsp.FailedIdWithRet): Int = 
          ProtoAdapter.STRING.encodedSizeWithTag(1, value.uid) +
                  ProtoAdapter.INT32.encodedSizeWithTag(2, value.ret) +
          value.unknownFields.size

        public override fun encode(writer: ProtoWriter,
            `value`: SetHmsUserInfoRsp.FailedIdWithRet) {
          // A null uid writes nothing, so it stays absent on the wire and decodes back to null.
          ProtoAdapter.STRING.encodeWithTag(writer, 1, value.uid)
          // ret is written as an INT32 varint, so a negative value such as -1 takes ten bytes and
          // a small positive value such as 5 takes one byte, plus the tag byte.
          ProtoAdapter.INT32.encodeWithTag(writer, 2, value.ret)
          // Unknown bytes go after the known fields, in the same order as encodedSize counts them.
          writer.writeBytes(value.unknownFields)
        }

        public override fun decode(reader: ProtoReader): SetHmsUserInfoRsp.FailedIdWithRet {
          var uid: String? = null
          var ret: Int? = null
          // Tags other than 1 and 2 return UNKNOWN_TAG, so their bytes are collected into the
          // unknownFields that this call returns.
          val unknownFields = reader.forEachTag { tag ->
            when (tag) {
              1 -> uid = ProtoAdapter.STRING.decode(reader)
              // A repeated tag 2 overwrites ret, so the last value wins.
              2 -> ret = ProtoAdapter.INT32.decode(reader)
              else -> TagHandler.UNKNOWN_TAG
            }
          }
          return FailedIdWithRet(
            uid = uid,
            ret = ret,
            unknownFields = unknownFields
          )
        }
      }
    }
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<SetHmsUserInfoRsp> = object : ProtoAdapter<SetHmsUserInfoRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      SetHmsUserInfoRsp::class.java
    ) {
      // Each list element is counted as its own tag-1 field with a length prefix, so an empty list
      // adds zero bytes.
      public override fun encodedSize(`value`: SetHmsUserInfoRsp): Int = 
        FailedIdWithRet.ADAPTER.asRepeated().encodedSizeWithTag(1, value.failedIdWithRet) +
        value.unknownFields.size

      public override fun encode(writer: ProtoWriter, `value`: SetHmsUserInfoRsp) {
        // Each entry is written as a separate tag-1 field in list order, which is the order decode
        // rebuilds.
        FailedIdWithRet.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.failedIdWithRet)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): SetHmsUserInfoRsp {
        val failedIdWithRet = mutableListOf<SetHmsUserInfoRsp.FailedIdWithRet>()
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // Entries are appended in the order they arrive, and a response with no tag 1 yields
            // an empty list.
            1 -> failedIdWithRet.add(SetHmsUserInfoRsp.FailedIdWithRet.ADAPTER.decode(reader))
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // The list passed here is the mutable list built during decoding, exposed through the
        // read-only List type.
        return SetHmsUserInfoRsp(
          failedIdWithRet = failedIdWithRet,
          unknownFields = unknownFields
        )
      }
    }
  }
}
