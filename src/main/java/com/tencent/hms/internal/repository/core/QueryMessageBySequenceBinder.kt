package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * sequence binds at position 1 and sid at 2, reversing the sid-first order used elsewhere.
 */
internal class QueryMessageBySequenceBinder (private val sequence: MessageDBQueriesImpl.QueryMessageBySequence) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindLong(1, sequence.sequence)
    receiver.bindString(2, sequence.sid)
  }
}
