package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref

// Stores the alert's old owner, new owner and session while the reader walks its tags.
internal class TransferGroupOwnerAlertUnknownFieldHandler (
  private val oldOwner: Ref.ObjectRef<ControlElement.MemberInfo?>, 
  private val reader: ProtoReader, 
  private val newOwner: Ref.ObjectRef<ControlElement.MemberInfo?>, 
  private val session: Ref.ObjectRef<Session?>
) : TagHandler {
  /**
   * Both owners use the same MemberInfo adapter and differ only by tag, so swapping 1 and 2 would
   * swap old and new owner. Unmatched tags return TagHandler.UNKNOWN_TAG.
   */
  override fun decodeMessage(tag: Int): Any {
    return when (tag) {
      1 ->        oldOwner.element = ControlElement.MemberInfo.ADAPTER.decode(reader)
      2 -> 
        newOwner.element = ControlElement.MemberInfo.ADAPTER.decode(reader)
      3 -> 
        session.element = Session.ADAPTER.decode(reader)
    else ->      TagHandler.UNKNOWN_TAG
    }
  }
}
