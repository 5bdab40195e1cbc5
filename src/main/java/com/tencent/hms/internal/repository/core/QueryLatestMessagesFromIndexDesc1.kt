/*
 * Reads one row of a message query into whatever type T its mapper builds. Each call pulls 22
 * columns from the current cursor row by index and feeds them to the mapper in the same order.
 * Moving the cursor between rows is left to the caller.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

/**
 * A NULL in a non-null column, such as 0, 15 or 16, throws at the !! when the row is read. Columns
 * 3, 11 to 14, 20 and 21 may be NULL and reach the mapper as null. Any flag value other than 1
 * maps to false.
 */
internal class QueryLatestMessagesFromIndexDesc1<out T : Any>(private val mapper: (
  id: String,
  timestamp: Long,
  sid: String,
  senderID: Long?,
  status: Long,
  hasRead: Boolean,
  hasSent: Boolean,
  isDeleted: Boolean,
  isRecalled: Boolean,
  isEncrypted: Boolean,
  type: String,
  content: String?,
  attachmentId: ByteArray?,
  remoteId: ByteArray?,
  remoteSequence: Long?,
  localSequence: Long,
  chatID: String,
  createAt: Long,
  updateAt: Long,
  expireAt: Long,
  decryptedPayload: ByteArray?,
  messageID: Long?
) -> T) : (SqlCursor) -> T {
  // Columns 5 to 9 hold flags stored as integers, where 1 means true.
  operator override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3),
    cursor.getLong(4)!!,
    cursor.getLong(5)!! == 1L,
    cursor.getLong(6)!! == 1L,
    cursor.getLong(7)!! == 1L,
    cursor.getLong(8)!! == 1L,
    cursor.getLong(9)!! == 1L,
    cursor.getString(10)!!,
    cursor.getString(11),
    cursor.getBytes(12),
    cursor.getBytes(13),
    cursor.getLong(14),
    cursor.getLong(15)!!,
    cursor.getString(16)!!,
    cursor.getLong(17)!!,
    cursor.getLong(18)!!,
    cursor.getLong(19)!!,
    cursor.getBytes(20),
    cursor.getLong(21)
  )
}
