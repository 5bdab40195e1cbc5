/*
 * Binds the draft bytes as parameter 1 and the sid as parameter 2 of a prepared statement, both
 * fixed at construction.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateSessionDraftBinder(
    private val draft: ByteArray,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    bindBytes(1, draft)
    bindString(2, sid)
  }
}
