package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * Only one argument is bound: sid, at position 1.
 */
internal class QueryLastOneMessageBySidDescBinder (private val desc: MessageDBQueriesImpl.QueryLastOneMessageBySidDesc) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindString(1, desc.sid)
  }
}
