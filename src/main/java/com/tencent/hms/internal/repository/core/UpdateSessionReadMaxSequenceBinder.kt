/*
 * Binds the read max sequence as parameter 1 and the sid as parameter 2 of a prepared statement,
 * both given at construction.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateSessionReadMaxSequenceBinder(
    private val readMaxSequence: Long,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    bindLong(1, readMaxSequence)
    bindString(2, sid)
  }
}
