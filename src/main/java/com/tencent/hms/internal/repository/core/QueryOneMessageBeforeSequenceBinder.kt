package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * sid at position 1, sequence at 2; same layout as the after-sequence binder.
 */
internal class QueryOneMessageBeforeSequenceBinder (private val sequence: MessageDBQueriesImpl.QueryOneMessageBeforeSequence) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindString(1, sequence.sid)
    receiver.bindLong(2, sequence.sequence)
  }
}
