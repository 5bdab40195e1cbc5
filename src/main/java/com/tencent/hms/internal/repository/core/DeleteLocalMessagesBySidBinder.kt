/*
 * Binds a single sid string to parameter 1 of a prepared statement, passed as the statement's
 * binding callback.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteLocalMessagesBySidBinder (private val sid: String) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, sid)
  }
}
