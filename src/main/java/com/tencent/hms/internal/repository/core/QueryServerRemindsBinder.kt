package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QueryServerRemindsBinder(
    private val query: SessionDBQueriesImpl.QueryServerReminds
) : (c_2) -> Unit {
  override fun invoke(statement: c_2) {
    // Binds sid alone to placeholder 1; nothing else is set.
    statement.bindString(1, query.sid)
  }
}
