/*
 * Decodes a destroy-session alert into two holders: the executing member from tag 1 and the
 * session from tag 2.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.protocol.ControlElement.MemberInfo
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class DestroySessionAlertDecodeTagHandler internal constructor(
  private val executor: Ref.ObjectRef<MemberInfo?>,
  private val reader: ProtoReader,
  private val session: Ref.ObjectRef<Session?>
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      1 -> executor.element = MemberInfo.ADAPTER.decode(reader)
      // In this alert the session sits at tag 2, while the delete and join alerts use tag 5, so
      // tag numbers cannot be copied between these handlers.
      2 -> session.element = Session.ADAPTER.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
