/*
 * Copies sid and four long values from a QueryHistoryMessagesFromIndexDesc argument object onto
 * parameters 1 to 5 of a prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryHistoryMessagesFromIndexDescBinder (private val desc: MessageDBQueriesImpl.QueryHistoryMessagesFromIndexDesc) : (SqlPreparedStatement) -> Unit {
  /**
   * Order is sid, local_sequence, local_sequence_, help_sequence, then value, which lands in
   * parameter 5.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, desc.sid)
    receiver.bindLong(2, desc.local_sequence)
    receiver.bindLong(3, desc.local_sequence_)
    receiver.bindLong(4, desc.help_sequence)
    receiver.bindLong(5, desc.value)
  }
}
