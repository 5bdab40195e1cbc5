package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QueryMessagesByClientKeyBinder (private val key: MessageDBQueriesImpl.QueryMessagesByClientKey) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    // Positions start at 1, so element 0 goes to position 1; an empty collection binds nothing.
    key.client_key
        .forEachIndexed { index, value ->
      receiver.bindString(index + 1, value)
    }
  }
}
