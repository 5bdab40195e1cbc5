/*
 * Binds the sid of the server-reminds query object as parameter 1; no other parameter is set here.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryServerRemindsBinder(
    private val query: SessionDBQueriesImpl.QueryServerReminds
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.sid)
  }
}
