/*
 * Binds every sid of the max-sequence query in order, so three sids fill parameters 1, 2 and 3; an
 * empty list binds nothing.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryMaxSequenceBySidsBinder(
    private val query: SessionDBQueriesImpl.QueryMaxSequenceBySids
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    // Statement parameters are 1-based
    query.sid.forEachIndexed { index, element ->
      statement.bindString(index + 1, element)
    }
  }
}
