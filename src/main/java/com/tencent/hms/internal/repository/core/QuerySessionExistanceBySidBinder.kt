/*
 * Binds the one sid being checked for existence as parameter 1, read from the query object each
 * time the binder runs.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QuerySessionExistanceBySidBinder(
    private val query: SessionDBQueriesImpl.QuerySessionExistanceBySid
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.sid)
  }
}
