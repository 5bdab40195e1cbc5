/*
 * Decodes the fields of an update's content: a type, a text and a raw payload, each written into
 * its own holder.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref
import java.net.ProtocolException
import okio.ByteString

internal class ControlUpdateElementUpdateDecodeTagHandler internal constructor(
  private val type: Ref.ObjectRef<Int>,
  private val reader: ProtoReader,
  private val text: Ref.ObjectRef<String>,
  private val payload: Ref.ObjectRef<ByteString>
) : TagHandler {
  @Throws(ProtocolException::class)
  override fun decodeMessage(tag: Int): Any? {
    when (tag) {
      // SINT32 uses zigzag varint encoding, so a type of -1 arrives as wire value 1 and 1 arrives
      // as 2, which keeps small negative values short.
      1 -> type.element = ProtoAdapter.SINT32.decode(reader)
      2 -> text.element = ProtoAdapter.STRING.decode(reader)
      // BYTES returns the length-delimited field as an okio ByteString without parsing it further.
      3 -> payload.element = ProtoAdapter.BYTES.decode(reader)
      else -> return TagHandler.UNKNOWN_TAG
    }
    return Unit
  }
}
