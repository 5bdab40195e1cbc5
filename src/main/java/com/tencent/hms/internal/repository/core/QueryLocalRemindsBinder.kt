package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QueryLocalRemindsBinder(
    private val query: SessionDBQueriesImpl.QueryLocalReminds
) : (c_2) -> Unit {
  override fun invoke(statement: c_2) {
    // The sid is bound to the only placeholder, index 1.
    statement.bindString(1, query.sid)
  }
}
