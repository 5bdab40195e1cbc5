/*
 * Defines the protobuf request message that carries an HmsHeader, a target uid and a remark
 * string, together with the Wire adapter that converts it to and from bytes. Encoding writes the
 * three fields in tag order and then appends any unknown fields kept from an earlier decode, so
 * those bytes survive a decode-encode round trip. Decoding reads tags until the message ends and
 * rebuilds an immutable instance.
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

public data class UpdateC2CUserRemarkReq(
  @field:WireField(
    tag = 1,
    adapter = "HmsHeader.ADAPTER",
  )
  public val hmsHeader: HmsHeader? = null,
  @field:WireField(
    tag = 2,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING",
  )
  public val toUid: String? = null,
  @field:WireField(
    tag = 3,
    adapter = "com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING",
  )
  public val remark: String? = null,
  public val unknownFields: ByteString = ByteString.EMPTY
) : Message<UpdateC2CUserRemarkReq, UpdateC2CUserRemarkReq.Builder>(ADAPTER, unknownFields) {
  /**
   * The builder holds a copy of this message, and build returns that stored instance unchanged, so
   * this builder offers no setters.
   */
  public override fun newBuilder(): Builder = Builder(copy())

  public class Builder(
    private val message: UpdateC2CUserRemarkReq
  ) : com.tencent.hms.internal.repacked.com.squareup.wire.Message.Builder<UpdateC2CUserRemarkReq, Builder>() {
    public override fun build(): UpdateC2CUserRemarkReq = message
  }

  public companion object {
    @JvmField
    public val ADAPTER: ProtoAdapter<UpdateC2CUserRemarkReq> = object :
        ProtoAdapter<UpdateC2CUserRemarkReq>(
      FieldEncoding.LENGTH_DELIMITED, 
      UpdateC2CUserRemarkReq::class.java
    ) {
      // Must equal the byte count that encode writes. A null field adds 0. Setting toUid to "abc"
      // adds 5: one key byte for tag 2, one length byte and three data bytes. The raw
      // unknownFields bytes are counted at their own length because encode copies them verbatim.
      public override fun encodedSize(value: UpdateC2CUserRemarkReq): Int = 
        HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader) +
        ProtoAdapter.STRING.encodedSizeWithTag(2, value.toUid) +
        ProtoAdapter.STRING.encodedSizeWithTag(3, value.remark) +
        value.unknownFields.size

      // A null field writes nothing, so a default instance with no unknown fields encodes to zero
      // bytes.
      public override fun encode(writer: ProtoWriter, value: UpdateC2CUserRemarkReq): Unit {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        ProtoAdapter.STRING.encodeWithTag(writer, 2, value.toUid)
        ProtoAdapter.STRING.encodeWithTag(writer, 3, value.remark)
        writer.writeBytes(value.unknownFields)
      }

      public override fun decode(reader: ProtoReader): UpdateC2CUserRemarkReq {
        var hmsHeader: HmsHeader? = null
        var toUid: String? = null
        var remark: String? = null
        // forEachTag runs the block once per field read. It gathers every tag that returns
        // UNKNOWN_TAG into the returned ByteString, so fields this class does not declare are
        // kept. If a tag appears twice, the later value overwrites the earlier one.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> toUid = ProtoAdapter.STRING.decode(reader)
            3 -> remark = ProtoAdapter.STRING.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return UpdateC2CUserRemarkReq(
          hmsHeader = hmsHeader,
          toUid = toUid,
          remark = remark,
          unknownFields = unknownFields
        )
      }
    }
  }
}
