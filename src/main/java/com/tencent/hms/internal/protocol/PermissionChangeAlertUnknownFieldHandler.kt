package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref

// Stores the alert's executor and user while the reader walks its tags.
internal class PermissionChangeAlertUnknownFieldHandler (
  private val executor: Ref.ObjectRef<ControlElement.MemberInfo?>, 
  private val reader: ProtoReader, 
  private val user: Ref.ObjectRef<ControlElement.MemberInfo?>
) : TagHandler {
  /**
   * Tags 1 and 2 overwrite on repeat, so the last one read wins. Any other tag returns
   * TagHandler.UNKNOWN_TAG, and the reader keeps it as an unknown field.
   */
  override fun decodeMessage(tag: Int): Any {
    return when (tag) {
      1 ->        executor.element = ControlElement.MemberInfo.ADAPTER.decode(reader)
      2 -> 
        user.element = ControlElement.MemberInfo.ADAPTER.decode(reader)
    else ->      TagHandler.UNKNOWN_TAG
    }
  }
}
