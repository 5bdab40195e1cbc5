/*
 * Binds the sid as the only parameter, at index 1, of a prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateLocalReadSequenceToMaxBinder(
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    bindString(1, sid)
  }
}
