/*
 * Binds the server reminds bytes and the sid to a prepared statement.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateServerRemindsBinder(
    private val serverReminds: ByteArray,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    // The explicit indexes put the sid at parameter 1 and the bytes at parameter 2, even though
    // the bytes are bound first.
    bindBytes(2, serverReminds)
    bindString(1, sid)
  }
}
