/*
 * Binds the sid list held by the disable-storage query object as string parameters, the first sid
 * at position 1 and the rest following in iteration order.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryDisableStorageBySidsBinder(
    private val query: SessionDBQueriesImpl.QueryDisableStorageBySids
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    // Statement parameters are 1-based
    query.sid.forEachIndexed { index, element ->
      statement.bindString(index + 1, element)
    }
  }
}
