package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class ChangeAllMessageStatusBinder (
  private val status: Long,
  private val status2: Long
) : (c_2) -> Unit {
  /**
   * Both values bind as given: status at position 1, status2 at position 2.
   */
  override fun invoke(receiver: c_2) {
    receiver.bindLong(1, status)
    receiver.bindLong(2, status2)
  }
}
