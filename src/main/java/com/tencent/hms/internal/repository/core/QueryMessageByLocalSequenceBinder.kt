/*
 * Binds local_sequence, help_sequence and sid from a QueryMessageByLocalSequence argument object
 * to parameters 1 to 3.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class QueryMessageByLocalSequenceBinder (private val sequence: MessageDBQueriesImpl.QueryMessageByLocalSequence) : (SqlPreparedStatement) -> Unit {
  /**
   * Unlike most binders here, sid comes last, at parameter 3, after the two long values.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindLong(1, sequence.local_sequence)
    receiver.bindLong(2, sequence.help_sequence)
    receiver.bindString(3, sequence.sid)
  }
}
