package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * Binds only the sid, at position 1.
 */
internal class QueryMessageCountBySidBinder (private val sid: MessageDBQueriesImpl.QueryMessageCountBySid) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindString(1, sid.sid)
  }
}
