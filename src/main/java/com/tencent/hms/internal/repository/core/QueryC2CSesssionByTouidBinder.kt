package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QueryC2CSesssionByTouidBinder(
    private val query: SessionDBQueriesImpl.QueryC2CSesssionByTouid
) : (c_2) -> Unit {
  /**
   * Binds to_uid to placeholder 1 and type to 2, matching query order.
   */
  override fun invoke(statement: c_2) {
    statement.bindString(1, query.to_uid)
    statement.bindLong(2, query.type)
  }
}
