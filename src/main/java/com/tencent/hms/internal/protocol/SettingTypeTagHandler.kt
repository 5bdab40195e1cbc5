package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoReader
import com.tencent.hms.internal.repacked.com.squareup.wire.TagHandler
import kotlin.jvm.internal.Ref

// Reads field 1 into the shared reference; any other tag is kept as an unknown field.
internal class SettingTypeTagHandler(
  private val settingTypeRef: Ref.ObjectRef<UpdateReadReceiptSettingReq.SettingType?>,
  private val reader: ProtoReader
) : TagHandler {
  override fun decodeMessage(tag: Int): Any {
    return when (tag) {
      1 -> {
        // If tag 1 repeats, each read overwrites the last one, so the final value wins.
        settingTypeRef.element =
            UpdateReadReceiptSettingReq.SettingType.ADAPTER.decode(reader)
        // Returning Unit marks the tag as used. TagHandler.UNKNOWN_TAG makes forEachTag keep the raw bytes.
        Unit
      }
      else -> TagHandler.UNKNOWN_TAG
    }
  }
}
