/*
 * Binds the local reminds bytes and the sid to a prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateLocalRemindsBinder(
    private val localReminds: ByteArray,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    // The parameter index, not the call order, decides placement, so the sid ends up at 1 and the
    // bytes at 2.
    bindBytes(2, localReminds)
    bindString(1, sid)
  }
}
