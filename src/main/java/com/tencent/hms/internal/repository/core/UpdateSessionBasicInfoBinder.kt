/*
 * Binds eleven values to a prepared statement, in parameters 1 to 11: session basic info fields,
 * then the sid, then a second update timestamp.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

private class UpdateSessionBasicInfoBinder(
    private val name: String,
    private val type: Long,
    private val avatarUrl: String,
    private val businessBuffer: ByteArray,
    private val ownerUid: String,
    private val createTimestamp: Long,
    private val isDestroy: Boolean?,
    private val memberNumber: Long,
    private val sessionBasicInfoUpdateTimestamp: Long,
    private val sid: String,
    private val sessionBasicInfoUpdateTimestamp2: Long
) : (SqlPreparedStatement) -> Unit {

  override operator fun invoke(receiver: SqlPreparedStatement)  = with(receiver) {
    bindString(1, name)
    bindLong(2, type)
    bindString(3, avatarUrl)
    bindBytes(4, businessBuffer)
    bindString(5, ownerUid)
    bindLong(6, createTimestamp)
    // A Boolean isDestroy becomes 1 for true and 0 for false, and null passes through as a null
    // long rather than defaulting to either value.
    bindLong(7, isDestroy?.let { if (it) 1L else 0L })
    bindLong(8, memberNumber)
    bindLong(9, sessionBasicInfoUpdateTimestamp)
    // The sid and the second timestamp follow the nine info fields at parameters 10 and 11.
    bindString(10, sid)
    bindLong(11, sessionBasicInfoUpdateTimestamp2)
  }
}
