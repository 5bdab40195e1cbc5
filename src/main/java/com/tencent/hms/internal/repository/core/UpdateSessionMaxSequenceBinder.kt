/*
 * Binds the max sequence as parameter 1 and the sid as parameter 2 of a prepared statement, both
 * fixed at construction time.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateSessionMaxSequenceBinder(
    private val maxSequence: Long,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    bindLong(1, maxSequence)
    bindString(2, sid)
  }
}
