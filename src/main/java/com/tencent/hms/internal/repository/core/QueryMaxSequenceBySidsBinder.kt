package com.tencent.hms.internal.repository.core

import com.b.b.b.c_2

internal class QueryMaxSequenceBySidsBinder(
    private val query: SessionDBQueriesImpl.QueryMaxSequenceBySids
) : (c_2) -> Unit {
  /**
   * Each sid fills the next placeholder, so query order follows iteration order.
   */
  override fun invoke(statement: c_2) {
    // Statement parameters are 1-based
    query.sid.forEachIndexed { index, element ->
      statement.bindString(index + 1, element)
    }
  }
}
