package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * Here sid comes last, at position 3, after the two sequence values.
 */
internal class QueryMessageByLocalSequenceBinder (private val sequence: MessageDBQueriesImpl.QueryMessageByLocalSequence) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindLong(1, sequence.local_sequence)
    receiver.bindLong(2, sequence.help_sequence)
    receiver.bindString(3, sequence.sid)
  }
}
