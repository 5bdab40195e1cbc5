/*
 * Decodes a delete-from-session alert. It fills an executor holder, a list of users and a session
 * holder, all passed in by the caller.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.protocol.ControlElement.MemberInfo
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class DeleteFromSessionAlertDecodeTagHandler internal constructor(
  private val executor: Ref.ObjectRef<MemberInfo?>,
  private val reader: ProtoReader,
  private val users: MutableList<MemberInfo>,
  private val session: Ref.ObjectRef<Session?>
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      1 -> executor.element = MemberInfo.ADAPTER.decode(reader)
      // Repeated field: each occurrence appends in wire order; add's Boolean just has to differ
      // from TagHandler.UNKNOWN_TAG.
      2 -> return users.add(MemberInfo.ADAPTER.decode(reader))
      // Tag 5 holds the session. Tags 3 and 4 fall to the else branch and return UNKNOWN_TAG, so
      // only tags 1, 2 and 5 fill anything here.
      5 -> session.element = Session.ADAPTER.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
