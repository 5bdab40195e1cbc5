/*
 * Binds five values to a prepared statement in constructor order: friend type, message alert type,
 * update timestamp, target uid and sid.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateSessionUserRelatedInfoBinder(
    private val friendType: Long?,
    private val messageAlertType: Long,
    private val userRelatedSessionInfoUpdateTimestamp: Long,
    private val toUid: String,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    // A null friend type is bound as a null long, not replaced with a default.
    bindLong(1, friendType)
    bindLong(2, messageAlertType)
    bindLong(3, userRelatedSessionInfoUpdateTimestamp)
    bindString(4, toUid)
    bindString(5, sid)
  }
}
