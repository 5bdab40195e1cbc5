/*
 * Decodes an update control element into two caller-supplied holders: the sequence of the message
 * being updated, and its new content as a nested Update.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.protocol.ControlElement.ControlUpdateElement.Update
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

internal class ControlUpdateElementDecodeTagHandler internal constructor(
  private val updatedMessageSequence: Ref.ObjectRef<Long>,
  private val reader: ProtoReader,
  private val updateContent: Ref.ObjectRef<Update?>
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      // If tag 1 never appears, the holder keeps whatever value the caller set.
      1 -> updatedMessageSequence.element = ProtoAdapter.INT64.decode(reader)
      // Update.ADAPTER consumes the whole length-delimited nested message. A later tag 2 replaces
      // an earlier one rather than merging with it.
      2 -> updateContent.element = Update.ADAPTER.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
