package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * Two arguments: sid at position 1, then value at position 2.
 */
internal class QueryLastMessagesDescBinder (private val desc: MessageDBQueriesImpl.QueryLastMessagesDesc) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindString(1, desc.sid)
    receiver.bindLong(2, desc.value)
  }
}
