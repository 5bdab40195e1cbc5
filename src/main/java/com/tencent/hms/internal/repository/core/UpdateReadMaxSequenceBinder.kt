/*
 * Binds a read max sequence and a sid to a prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateReadMaxSequenceBinder(
    private val readMaxSequence: Long,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    // Because of the explicit indexes, the sid fills parameter 1 and the read max sequence
    // parameter 2, whatever the call order.
    bindLong(2, readMaxSequence)
    bindString(1, sid)
  }
}
