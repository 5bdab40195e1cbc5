package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QueryMessagesExistanceBinder (private val existance: MessageDBQueriesImpl.QueryMessagesExistance) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    // Each key takes the next position; three keys fill positions 1, 2 and 3, in iteration order.
    existance.client_key
        .forEachIndexed { index, value ->
      receiver.bindString(index + 1, value)
    }
  }
}
