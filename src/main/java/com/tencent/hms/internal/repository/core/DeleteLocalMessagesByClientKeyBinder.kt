/*
 * Binds a collection of client keys to consecutive parameters of a prepared statement, in
 * iteration order.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteLocalMessagesByClientKeyBinder (private val clientKey: Collection<String>) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    // Parameters are numbered from 1, so keys [a, b] go to 1 and 2; an empty collection binds
    // nothing.
    clientKey
        .forEachIndexed { index, value ->
      receiver.bindString(index + 1, value)
    }
  }
}
