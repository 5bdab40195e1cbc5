package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

/**
 * Both range bounds, sequence and sequence_, bind first; sid follows at position 3.
 */
internal class QueryMessagesBySequenceRangeAscBinder (private val asc: MessageDBQueriesImpl.QueryMessagesBySequenceRangeAsc) : (c_2) -> Unit {
  override fun invoke(receiver: c_2) {
    receiver.bindLong(1, asc.sequence)
    receiver.bindLong(2, asc.sequence_)
    receiver.bindString(3, asc.sid)
  }
}
