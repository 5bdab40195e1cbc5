package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * The single client_key string fills position 1.
 */
internal class QueryMessageIndexBinder (private val index: MessageDBQueriesImpl.QueryMessageIndex) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindString(1, index.client_key)
  }
}
