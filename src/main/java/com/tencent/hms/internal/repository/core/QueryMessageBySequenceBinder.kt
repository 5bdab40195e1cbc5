/*
 * Binds sequence to parameter 1 and sid to parameter 2 from a QueryMessageBySequence argument
 * object.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryMessageBySequenceBinder (private val sequence: MessageDBQueriesImpl.QueryMessageBySequence) : (SqlPreparedStatement) -> Unit {
  /**
   * The long comes first and sid second, the reverse of the QueryOneMessage binders.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindLong(1, sequence.sequence)
    receiver.bindString(2, sequence.sid)
  }
}
