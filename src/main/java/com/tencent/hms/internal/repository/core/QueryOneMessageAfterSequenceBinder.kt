package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * sid at position 1, sequence at 2; same layout as the before-sequence binder.
 */
internal class QueryOneMessageAfterSequenceBinder (private val sequence: MessageDBQueriesImpl.QueryOneMessageAfterSequence) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindString(1, sequence.sid)
    receiver.bindLong(2, sequence.sequence)
  }
}
