/*
 * Binds the twelve fields of one local message to parameters 1 through 12 of a prepared statement,
 * as a callback the statement runs before executing.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertLocalMessageBinder (
  private val sid: String,
  private val timestamp: Long,
  private val sender: String,
  private val type: Long?,
  private val status: Long,
  private val text: String,
  private val pushText: String,
  private val `data`: ByteArray,
  private val reminds: ByteArray,
  private val clientKey: String,
  private val localSequence: Long,
  private val extension: ByteArray
) : (SqlPreparedStatement) -> Unit {
  /**
   * The order here must match the placeholder order in the statement: text fields use bindString,
   * counters and times use bindLong, and data, reminds and extension use bindBytes.
   */
  override fun invoke(receiver: SqlPreparedStatement) {
    receiver.bindString(1, sid)
    receiver.bindLong(2, timestamp)
    receiver.bindString(3, sender)
    receiver.bindLong(4, type)
    receiver.bindLong(5, status)
    receiver.bindString(6, text)
    receiver.bindString(7, pushText)
    receiver.bindBytes(8, data)
    receiver.bindBytes(9, reminds)
    receiver.bindString(10, clientKey)
    receiver.bindLong(11, localSequence)
    receiver.bindBytes(12, extension)
  }
}
