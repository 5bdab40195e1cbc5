package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref

// Reads field 1 into the shared reference; any other tag is kept as an unknown field.
internal class PlaceholderTagHandler(
  private val placeholderRef: Ref.ObjectRef<Int?>,
  private val reader: ProtoReader
) : TagHandler {
  override fun decodeMessage(tag: Int): Any {
    return when (tag) {
      1 -> {
        // If tag 1 repeats, each read overwrites the last one, so the final value wins.
        placeholderRef.element = ProtoAdapter.INT32.decode(reader)
        Unit
      }
      else -> TagHandler.UNKNOWN_TAG
    }
  }
}
