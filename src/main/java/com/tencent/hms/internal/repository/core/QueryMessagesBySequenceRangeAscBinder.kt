/*
 * Binds two sequence bounds and a sid from a QueryMessagesBySequenceRangeAsc argument object to
 * parameters 1 to 3.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryMessagesBySequenceRangeAscBinder (private val asc: MessageDBQueriesImpl.QueryMessagesBySequenceRangeAsc) : (SqlPreparedStatement) -> Unit {
  /**
   * sequence goes to 1 and sequence_ to 2, with sid last at 3; the two longs are separate values.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindLong(1, asc.sequence)
    receiver.bindLong(2, asc.sequence_)
    receiver.bindString(3, asc.sid)
  }
}
