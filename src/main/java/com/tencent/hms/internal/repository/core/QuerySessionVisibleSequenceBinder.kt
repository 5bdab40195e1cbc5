package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QuerySessionVisibleSequenceBinder(
    private val query: SessionDBQueriesImpl.QuerySessionVisibleSequence
) : (c_2) -> Unit {
  override fun invoke(statement: c_2) {
    // Only sid is bound, to the first and only placeholder.
    statement.bindString(1, query.sid)
  }
}
