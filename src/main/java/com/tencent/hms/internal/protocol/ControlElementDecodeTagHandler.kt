/*
 * Decodes the body of a control element. Each of tags 1 to 3 decodes a nested element with that
 * element's ADAPTER and wraps it in the matching Control subtype in one shared holder.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.protocol.ControlElement.Control
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class ControlElementDecodeTagHandler internal constructor(
  private val control: Ref.ObjectRef<Control?>,
  private val reader: ProtoReader
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      // All three tags write the same holder, so if several appear, the last one read wins. If
      // none appears, the holder keeps the value the caller passed in.
      1 -> control.element = Control.Revoke(ControlElement.ControlRevokeElement.ADAPTER.decode(reader))
      2 -> control.element = Control.Update(ControlElement.ControlUpdateElement.ADAPTER.decode(reader))
      3 -> control.element = Control.SystemAlert(ControlElement.SystemAlertElement.ADAPTER.decode(reader))
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
