/*
 * Models a protobuf message holding one optional Session at tag 1, plus the raw bytes of any
 * fields it does not recognise. The companion ADAPTER writes session and then those bytes, sizes
 * the same two parts, and decodes by walking tags to the end. The Builder only hands back an
 * existing instance.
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

data class ChangeMsgAlertTypeRsp(

  @field:WireField(
    tag = 1,
    adapter = "Session.ADAPTER"
  )
  val session: Session? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<ChangeMsgAlertTypeRsp, ChangeMsgAlertTypeRsp.Builder>(ADAPTER, unknownFields) {

  /**
   * The builder wraps a copy, so build returns that copy rather than this instance.
   */
  override fun newBuilder(): Builder = Builder(copy())

  class Builder(private val message: ChangeMsgAlertTypeRsp) : Message.Builder<ChangeMsgAlertTypeRsp, Builder>() {

    override fun build(): ChangeMsgAlertTypeRsp = message
  }

  companion object {
    @JvmField val ADAPTER: ProtoAdapter<ChangeMsgAlertTypeRsp> =
        object : ProtoAdapter<ChangeMsgAlertTypeRsp>(
      FieldEncoding.LENGTH_DELIMITED,
      ChangeMsgAlertTypeRsp::class.java
    ) {
      override fun encodedSize(value: ChangeMsgAlertTypeRsp) : Int {
        // This must match what encode writes: the tagged session (nothing when null) plus the
        // preserved unknown bytes.
        return Session.ADAPTER.encodedSizeWithTag(1, value.session) + value.unknownFields.size
      }

      override fun encode(writer: ProtoWriter, value: ChangeMsgAlertTypeRsp) {
        Session.ADAPTER.encodeWithTag(writer, 1, value.session)
        // Unknown bytes go after field 1, so on re-encoding, preserved fields always come last.
        writer.writeBytes(value.unknownFields)
      }

      override fun decode(reader: ProtoReader) : ChangeMsgAlertTypeRsp {
        var session: Session? = null
        // forEachTag returns the bytes of every tag answered with TagHandler.UNKNOWN_TAG, so fields this
        // class does not know survive a decode and re-encode.
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            // If tag 1 appears twice, the later value replaces the earlier one.
            1 -> session = Session.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        // Input without tag 1 yields a message whose session is null.
        return ChangeMsgAlertTypeRsp(
          session = session,
          unknownFields = unknownFields
        )
      }
    }
  }
}
