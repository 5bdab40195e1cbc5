/*
 * Binds sid to parameter 1 and sequence to parameter 2 from a QueryOneMessageAfterSequence
 * argument object.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryOneMessageAfterSequenceBinder (private val sequence: MessageDBQueriesImpl.QueryOneMessageAfterSequence) : (SqlPreparedStatement) -> Unit {
  /**
   * sid comes before sequence here, the reverse of QueryMessageBySequenceBinder, so the two must
   * not be swapped.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, sequence.sid)
    receiver.bindLong(2, sequence.sequence)
  }
}
