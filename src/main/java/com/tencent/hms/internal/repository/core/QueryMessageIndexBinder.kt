/*
 * Binds the client_key of a QueryMessageIndex argument object to parameter 1 of a prepared
 * statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryMessageIndexBinder (private val index: MessageDBQueriesImpl.QueryMessageIndex) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, index.client_key)
  }
}
