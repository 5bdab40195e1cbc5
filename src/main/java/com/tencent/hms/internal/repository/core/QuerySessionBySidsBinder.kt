package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QuerySessionBySidsBinder(
    private val query: SessionDBQueriesImpl.QuerySessionBySids
) : (c_2) -> Unit {
  /**
   * Placeholder count must equal sid.size, bound in iteration order.
   */
  override fun invoke(statement: c_2) {
    // Statement parameters are 1-based
    query.sid.forEachIndexed { index, element ->
      statement.bindString(index + 1, element)
    }
  }
}
