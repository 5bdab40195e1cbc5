/*
 * Binds the sid of a QueryMessageCountBySid argument object to parameter 1 of a prepared
 * statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryMessageCountBySidBinder (private val sid: MessageDBQueriesImpl.QueryMessageCountBySid) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, sid.sid)
  }
}
