/*
 * Copies sid and four long values from a QueryLatestMessagesFromIndexDesc argument object onto
 * parameters 1 to 5 of a prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryLatestMessagesFromIndexDescBinder (private val desc: MessageDBQueriesImpl.QueryLatestMessagesFromIndexDesc) : (SqlPreparedStatement) -> Unit {
  /**
   * Same order as the history binders: sid, local_sequence, local_sequence_, help_sequence, value.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, desc.sid)
    receiver.bindLong(2, desc.local_sequence)
    receiver.bindLong(3, desc.local_sequence_)
    receiver.bindLong(4, desc.help_sequence)
    receiver.bindLong(5, desc.value)
  }
}
