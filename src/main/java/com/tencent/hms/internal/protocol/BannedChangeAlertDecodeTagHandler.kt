/*
 * Decodes one field of a banned-change alert per call and stores it in Ref holders passed in by
 * the caller. Tags 1 and 2 each decode a MemberInfo into their own holder, and tag 3 decodes a
 * 64-bit duration value.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.protocol.ControlElement.MemberInfo
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class BannedChangeAlertDecodeTagHandler internal constructor(
  private val executor: Ref.ObjectRef<MemberInfo?>,
  private val reader: ProtoReader,
  private val user: Ref.ObjectRef<MemberInfo?>,
  private val durationTimestampOfBan: Ref.ObjectRef<Long?>
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      1 -> executor.element = MemberInfo.ADAPTER.decode(reader)
      2 -> user.element = MemberInfo.ADAPTER.decode(reader)
      // INT64 reads a varint as a signed 64-bit value. A repeated tag 3 overwrites the earlier
      // value. Any unmatched tag returns UNKNOWN_TAG and leaves every holder unchanged.
      3 -> durationTimestampOfBan.element = ProtoAdapter.INT64.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
