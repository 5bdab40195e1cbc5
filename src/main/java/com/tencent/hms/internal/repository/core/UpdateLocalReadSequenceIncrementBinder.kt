/*
 * Binds the local read sequence as parameter 1 and the sid as parameter 2 of a prepared statement,
 * each passed in through the constructor.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateLocalReadSequenceIncrementBinder(
    private val localReadSequence: Long,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    bindLong(1, localReadSequence)
    bindString(2, sid)
  }
}
