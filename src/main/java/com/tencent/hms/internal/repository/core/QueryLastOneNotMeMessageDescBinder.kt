package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * Binds sender at position 1; no sid is bound here.
 */
internal class QueryLastOneNotMeMessageDescBinder (private val desc: MessageDBQueriesImpl.QueryLastOneNotMeMessageDesc) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindString(1, desc.sender)
  }
}
