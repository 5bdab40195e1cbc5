package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QueryDisableStorageBySidsBinder(
    private val query: SessionDBQueriesImpl.QueryDisableStorageBySids
) : (c_2) -> Unit {
  /**
   * Placeholder count must equal sid.size; an empty collection binds nothing.
   */
  override fun invoke(statement: c_2) {
    // Statement parameters are 1-based
    query.sid.forEachIndexed { index, element ->
      statement.bindString(index + 1, element)
    }
  }
}
