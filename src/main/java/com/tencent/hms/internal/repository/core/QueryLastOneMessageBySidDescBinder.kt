/*
 * Binds only the sid of a QueryLastOneMessageBySidDesc argument object to parameter 1 of a
 * prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryLastOneMessageBySidDescBinder (private val desc: MessageDBQueriesImpl.QueryLastOneMessageBySidDesc) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, desc.sid)
  }
}
