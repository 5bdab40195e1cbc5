/*
 * Decodes a join-session alert. It fills the inviter holder, the list of joined users and the
 * session holder, all supplied by the caller.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.protocol.ControlElement.MemberInfo
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class JoinSessionAlertDecodeTagHandler internal constructor(
  private val inviter: Ref.ObjectRef<MemberInfo?>,
  private val reader: ProtoReader,
  private val joinUsers: MutableList<MemberInfo>,
  private val session: Ref.ObjectRef<Session?>
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      1 -> inviter.element = MemberInfo.ADAPTER.decode(reader)
      // This is a repeated field: each occurrence appends one MemberInfo, so three tag-2 fields
      // yield a list of three in wire order. The list is never cleared here, so it must start
      // empty.
      2 -> return joinUsers.add(MemberInfo.ADAPTER.decode(reader))
      5 -> session.element = Session.ADAPTER.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
