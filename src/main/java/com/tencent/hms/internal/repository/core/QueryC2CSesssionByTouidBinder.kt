/*
 * Binds a lookup by to_uid and type: to_uid goes to parameter 1 and type to parameter 2, both read
 * from the query object.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryC2CSesssionByTouidBinder(
    private val query: SessionDBQueriesImpl.QueryC2CSesssionByTouid
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.to_uid)
    statement.bindLong(2, query.type)
  }
}
