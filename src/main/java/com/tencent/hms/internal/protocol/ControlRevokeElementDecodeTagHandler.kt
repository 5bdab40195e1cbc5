/*
 * Decodes a revoke control element, whose single field is the sequence of the revoked message,
 * into a Ref holder supplied by the caller.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException

/**
 * Only tag 1 is known; any other tag comes back as TagHandler.UNKNOWN_TAG.
 */
internal class ControlRevokeElementDecodeTagHandler internal constructor(
  private val revokedMessageSequence: Ref.ObjectRef<Long>,
  private val reader: ProtoReader
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      // INT64 reads a varint as a signed 64-bit value. A second tag 1 in the stream overwrites the
      // first.
      1 -> revokedMessageSequence.element = ProtoAdapter.INT64.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
