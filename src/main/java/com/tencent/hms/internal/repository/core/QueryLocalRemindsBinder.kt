/*
 * Binds the single sid from the local-reminds query object to parameter 1, the only parameter this
 * binder sets.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryLocalRemindsBinder(
    private val query: SessionDBQueriesImpl.QueryLocalReminds
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.sid)
  }
}
