/*
 * Captures the seventeen values of one message and, when invoked with a prepared statement, binds
 * them to parameters 1 through 17 in a fixed order. The statement it is applied to must list its
 * placeholders in this same order. Nullable values such as type, pushText, data, reminds, sequence
 * and updateTimestamp are handed to the bind calls as they are.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

// Binds the insertMessage arguments; flags are stored as 0/1.
internal class MessageDBQueriesImplInsertMessage1(
  private val sid: String,
  private val timestamp: Long,
  private val sender: String,
  private val type: Long?,
  private val isControl: Boolean,
  private val isRevoked: Boolean,
  private val isDeleted: Boolean,
  private val text: String,
  private val pushText: String?,
  private val data: ByteArray?,
  private val reminds: ByteArray?,
  private val sequence: Long?,
  private val countSequence: Long,
  private val clientKey: String,
  private val localSequence: Long,
  private val revokeNumber: Long,
  private val updateTimestamp: Long?
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, sid)
    it.bindLong(2, timestamp)
    it.bindString(3, sender)
    it.bindLong(4, type)
    // Example: isControl = true binds 1 and false binds 0; the row readers in this package turn a
    // stored 1 back into true and any other value into false.
    it.bindLong(5, if (isControl) 1L else 0L)
    it.bindLong(6, if (isRevoked) 1L else 0L)
    it.bindLong(7, if (isDeleted) 1L else 0L)
    it.bindString(8, text)
    it.bindString(9, pushText)
    it.bindBytes(10, data)
    it.bindBytes(11, reminds)
    it.bindLong(12, sequence)
    it.bindLong(13, countSequence)
    it.bindString(14, clientKey)
    it.bindLong(15, localSequence)
    it.bindLong(16, revokeNumber)
    // The last index, 17, must equal the placeholder count of the target statement.
    it.bindLong(17, updateTimestamp)
  }
}
