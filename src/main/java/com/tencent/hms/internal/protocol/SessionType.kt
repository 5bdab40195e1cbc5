/*
 * Maps the session kind to its protobuf enum number and back, with ADAPTER handing number lookup
 * to fromValue so the codec and direct callers share one mapping.
 */
package com.tencent.hms.internal.protocol

import com.tencent.hms.internal.repacked.com.squareup.wire.EnumAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.ProtoAdapter
import com.tencent.hms.internal.repacked.com.squareup.wire.WireEnum

enum class SessionType(
  override val value: Int
) : WireEnum {
  /**
   * Each constant's value is its wire number, so renumbering one changes how data already encoded
   * is read.
   */
  C2C(0),

  GROUP(1),

  CHAT_ROOM(2);

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<SessionType> = object : EnumAdapter<SessionType>(SessionType::class.java) {
      override fun fromValue(value: Int): SessionType? = SessionType.fromValue(value)
    }

    /**
     * Unknown numbers return null.
     */
    @JvmStatic
    fun fromValue(value: Int): SessionType? = when (value) {
      0 -> C2C
      1 -> GROUP
      2 -> CHAT_ROOM
      else -> null
    }
  }
}
