/*
 * Binds each client_key of a QueryMessagesExistance argument object to consecutive statement
 * parameters, starting at 1.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryMessagesExistanceBinder (private val existance: MessageDBQueriesImpl.QueryMessagesExistance) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    // The statement must hold one placeholder per key; keys [x, y] fill parameters 1 and 2.
    existance.client_key
        .forEachIndexed { index, value ->
      receiver.bindString(index + 1, value)
    }
  }
}
