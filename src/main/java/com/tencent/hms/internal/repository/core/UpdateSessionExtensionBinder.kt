/*
 * Binds the extension bytes as parameter 1 and the sid as parameter 2 of a prepared statement,
 * both fixed at construction time.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateSessionExtensionBinder(
    private val extensionBusiBuff: ByteArray,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    bindBytes(1, extensionBusiBuff)
    bindString(2, sid)
  }
}
