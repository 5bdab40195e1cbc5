/*
 * Binds only the sender of a QueryLastOneNotMeMessageDesc argument object to parameter 1 of a
 * prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryLastOneNotMeMessageDescBinder (private val desc: MessageDBQueriesImpl.QueryLastOneNotMeMessageDesc) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, desc.sender)
  }
}
