/*
 * Decodes a system alert whose body is one of eight alert kinds. Each tag from 1 to 8 decodes its
 * nested message with that message's ADAPTER and wraps the result in the matching AlertData case.
 * All eight write the same holder, so after decoding it holds at most one alert.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.AlertData
import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.BannedChangeAlert
import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.DeleteFromSessionAlert
import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.DestroySessionAlert
import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.ExitSessionAlert
import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.JoinSessionAlert
import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.PermissionChangeAlert
import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.SessionInfoChangeAlert
import com.tencent.hms.internal.protocol.ControlElement.SystemAlertElement.TransferGroupOwnerAlert
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class SystemAlertElementDecodeTagHandler internal constructor(
  private val alertData: Ref.ObjectRef<AlertData?>,
  private val reader: ProtoReader
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    // Each branch reads the whole length-delimited nested message from reader before returning, so
    // the reader is left at the start of the next field.
    when (tag) {
      // Tag numbers map to cases in a fixed order; for example, tag 4 yields BecomeOwner wrapping
      // a TransferGroupOwnerAlert. Renumbering a branch would break decoding of any data written
      // with the current numbering.
      1 -> alertData.element = AlertData.JoinSession(JoinSessionAlert.ADAPTER.decode(reader))
      2 -> alertData.element = AlertData.ExitSession(ExitSessionAlert.ADAPTER.decode(reader))
      3 -> alertData.element = AlertData.DeleteFromSession(DeleteFromSessionAlert.ADAPTER.decode(reader))
      4 -> alertData.element = AlertData.BecomeOwner(TransferGroupOwnerAlert.ADAPTER.decode(reader))
      5 -> alertData.element = AlertData.PermissionChange(PermissionChangeAlert.ADAPTER.decode(reader))
      6 -> alertData.element = AlertData.SessionInfoChange(SessionInfoChangeAlert.ADAPTER.decode(reader))
      7 -> alertData.element = AlertData.BannedChange(BannedChangeAlert.ADAPTER.decode(reader))
      // If more than one alert tag appears, each decode replaces the holder, so the last one in
      // the stream wins. A tag outside 1 to 8 leaves the holder unchanged.
      8 -> alertData.element = AlertData.DestroySession(DestroySessionAlert.ADAPTER.decode(reader))
      else -> return TagHandler.UNKNOWN_TAG
    }
    // Any return other than TagHandler.UNKNOWN_TAG tells the caller the field was consumed.
    return Unit
  }
}
