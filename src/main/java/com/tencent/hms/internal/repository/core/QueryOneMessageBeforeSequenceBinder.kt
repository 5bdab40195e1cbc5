/*
 * Binds sid to parameter 1 and sequence to parameter 2 from a QueryOneMessageBeforeSequence
 * argument object.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryOneMessageBeforeSequenceBinder (private val sequence: MessageDBQueriesImpl.QueryOneMessageBeforeSequence) : (SqlPreparedStatement) -> Unit {
  /**
   * Binds in the same order as QueryOneMessageAfterSequenceBinder; only the argument type differs.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, sequence.sid)
    receiver.bindLong(2, sequence.sequence)
  }
}
