/*
 * Binds the sid collection of the session lookup as consecutive string parameters starting at 1,
 * one per element, in iteration order.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QuerySessionBySidsBinder(
    private val query: SessionDBQueriesImpl.QuerySessionBySids
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    // Statement parameters are 1-based
    query.sid.forEachIndexed { index, element ->
      statement.bindString(index + 1, element)
    }
  }
}
