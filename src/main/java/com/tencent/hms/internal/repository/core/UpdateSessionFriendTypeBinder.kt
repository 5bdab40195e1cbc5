/*
 * Binds the friend type, target uid and session type to parameters 1, 2 and 3 of a prepared
 * statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateSessionFriendTypeBinder(
    private val friendType: Long?,
    private val toUid: String,
    private val type: Long
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    // The friend type is nullable and is passed to the statement as is.
    bindLong(1, friendType)
    bindString(2, toUid)
    bindLong(3, type)
  }
}
