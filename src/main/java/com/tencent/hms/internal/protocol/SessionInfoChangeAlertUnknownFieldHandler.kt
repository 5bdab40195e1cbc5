package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref

// Stores the alert's executor, session and flag while the reader walks its tags.
internal class SessionInfoChangeAlertUnknownFieldHandler (
  private val executor: Ref.ObjectRef<ControlElement.MemberInfo?>, 
  private val reader: ProtoReader, 
  private val session: Ref.ObjectRef<Session?>, 
  private val flag: Ref.ObjectRef<Long?>
) : TagHandler {
  /**
   * A repeated tag overwrites the earlier value. Tags other than 1 to 3 return TagHandler.UNKNOWN_TAG and are
   * kept as unknown fields.
   */
  override fun decodeMessage(tag: Int): Any {
    return when (tag) {
      1 ->        executor.element = ControlElement.MemberInfo.ADAPTER.decode(reader)
      2 -> 
        session.element = Session.ADAPTER.decode(reader)
      // Read as INT64, a signed 64-bit varint, into a nullable Long.
      3 -> 
        flag.element = ProtoAdapter.INT64.decode(reader)
    else ->      TagHandler.UNKNOWN_TAG
    }
  }
}
