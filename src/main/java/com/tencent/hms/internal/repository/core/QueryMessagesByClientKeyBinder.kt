/*
 * Binds each client_key of a QueryMessagesByClientKey argument object to consecutive statement
 * parameters, starting at 1.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryMessagesByClientKeyBinder (private val key: MessageDBQueriesImpl.QueryMessagesByClientKey) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    // Element i goes to parameter i + 1, so three keys fill 1, 2 and 3; an empty list binds
    // nothing.
    key.client_key
        .forEachIndexed { index, value ->
      receiver.bindString(index + 1, value)
    }
  }
}
