/*
 * Decodes an exit-session alert. Tag 1 gives the member who left and tag 4 gives the session, each
 * stored in a holder supplied by the caller.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.protocol.ControlElement.MemberInfo
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class ExitSessionAlertDecodeTagHandler internal constructor(
  private val exitUser: Ref.ObjectRef<MemberInfo?>,
  private val reader: ProtoReader,
  private val session: Ref.ObjectRef<Session?>
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      1 -> exitUser.element = MemberInfo.ADAPTER.decode(reader)
      // Tags 2 and 3 are not matched here; like any other unmatched tag, they return UNKNOWN_TAG.
      4 -> session.element = Session.ADAPTER.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
