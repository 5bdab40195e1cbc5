/*
 * Binds a visible sequence and a sid to a prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateVisibleSequenceBinder(
    private val visibleSequence: Long,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    // Because of the explicit indexes, the sid goes to parameter 1 and the visible sequence to
    // parameter 2, despite the call order.
    bindLong(2, visibleSequence)
    bindString(1, sid)
  }
}
