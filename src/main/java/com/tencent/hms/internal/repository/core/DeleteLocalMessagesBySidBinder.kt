package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class DeleteLocalMessagesBySidBinder (private val sid: String) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    // The sid string is bound at position 1 only.
    receiver.bindString(1, sid)
  }
}
