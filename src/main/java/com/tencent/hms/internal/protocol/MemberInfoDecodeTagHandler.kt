/*
 * Decodes a member record into two holders: a User from tag 1 and a UserInSession from tag 2.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class MemberInfoDecodeTagHandler internal constructor(
  private val user: Ref.ObjectRef<User?>,
  private val reader: ProtoReader,
  private val userInSession: Ref.ObjectRef<UserInSession?>
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      1 -> user.element = User.ADAPTER.decode(reader)
      // If a tag is absent, its holder keeps the value passed in, so callers must allow for null.
      2 -> userInSession.element = UserInSession.ADAPTER.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
