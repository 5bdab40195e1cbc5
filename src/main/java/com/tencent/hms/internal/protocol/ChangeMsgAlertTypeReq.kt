/*
 * Models a request carrying an HmsHeader, a session ID string and a MsgAlertType, all optional,
 * and converts it to and from protocol buffer bytes through the companion ADAPTER. encodedSize and
 * encode visit tags 1 to 3 in order and then append the kept unknown bytes. decode reads the tags
 * back into local variables before building the instance.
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

/**
 * Every field defaults to null, so a request can be built with only some of them set.
 * unknownFields holds unread tags for re-encoding.
 */
data class ChangeMsgAlertTypeReq(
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
  @field:WireField(
      tag = 3,
      adapter = "MsgAlertType.ADAPTER"
  )
  val msgAlertType: MsgAlertType? = null,
  val unknownFields: ByteString = ByteString.EMPTY
) : Message<ChangeMsgAlertTypeReq, ChangeMsgAlertTypeReq.Builder>(ADAPTER, unknownFields) {
  /**
   * newBuilder wraps a copy, and build returns it as is, since the Builder offers no setters.
   */
  override fun newBuilder(): Builder =
      Builder(this.copy())

  class Builder(
    private val message: ChangeMsgAlertTypeReq
  ): Message.Builder<ChangeMsgAlertTypeReq, Builder>() {
    override fun build(): ChangeMsgAlertTypeReq =
        message

  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ChangeMsgAlertTypeReq> = object :
        ProtoAdapter<ChangeMsgAlertTypeReq>(
      FieldEncoding.LENGTH_DELIMITED,
      com.tencent.hms.internal.protocol.ChangeMsgAlertTypeReq::class.java
    ) {
      // Adds the same three tagged fields that encode writes, plus the raw size of unknownFields,
      // so the two methods must change together.
      override fun encodedSize(value: com.tencent.hms.internal.protocol.ChangeMsgAlertTypeReq):
          Int {
        var size = value.unknownFields.size
        size += HmsHeader.ADAPTER.encodedSizeWithTag(1, value.hmsHeader)
        size += com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.encodedSizeWithTag(2, value.sessionID)
        size += MsgAlertType.ADAPTER.encodedSizeWithTag(3, value.msgAlertType)
        return size
      }

      override fun encode(writer: ProtoWriter,
          value: com.tencent.hms.internal.protocol.ChangeMsgAlertTypeReq) {
        HmsHeader.ADAPTER.encodeWithTag(writer, 1, value.hmsHeader)
        com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sessionID)
        MsgAlertType.ADAPTER.encodeWithTag(writer, 3, value.msgAlertType)
        // Unknown bytes follow the known fields, so their original position in the input is not
        // kept.
        writer.writeBytes(value.unknownFields)
      }

      // A field whose tag never appears stays null. A tag seen twice keeps the last value, since
      // each case simply reassigns the variable.
      override fun decode(reader: ProtoReader): com.tencent.hms.internal.protocol.ChangeMsgAlertTypeReq {
        var hmsHeader: HmsHeader? = null
        var sessionID: String? = null
        var msgAlertType: MsgAlertType? = null
        val unknownFields = reader.forEachTag { tag ->
          when (tag) {
            1 -> hmsHeader = HmsHeader.ADAPTER.decode(reader)
            2 -> sessionID = com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter.STRING.decode(reader)
            3 -> msgAlertType = MsgAlertType.ADAPTER.decode(reader)
            else -> TagHandler.UNKNOWN_TAG
          }
        }
        return com.tencent.hms.internal.protocol.ChangeMsgAlertTypeReq(
          hmsHeader = hmsHeader,
          sessionID = sessionID,
          msgAlertType = msgAlertType,
          unknownFields = unknownFields
        )
      }
    }
  }
}
