/*
 * Binds the target uid to parameter 1 and the sid to parameter 2 of a prepared statement, in that
 * order.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateC2CSessionUidBinder(
    private val toUid: String,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    bindString(1, toUid)
    bindString(2, sid)
  }
}
