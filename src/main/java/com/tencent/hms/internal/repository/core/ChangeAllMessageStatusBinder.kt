/*
 * Binds status to parameter 1 and status2 to parameter 2 of a prepared SQL statement; the instance
 * is itself the binding callback.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ChangeAllMessageStatusBinder (
  private val status: Long,
  private val status2: Long
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindLong(1, status)
    receiver.bindLong(2, status2)
  }
}
