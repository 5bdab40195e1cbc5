/*
 * Converts one cursor row of the last-messages query into T by reading 22 columns by position and
 * calling the mapper once per row. Non-null columns are asserted with !!, so a null in any of them
 * throws NullPointerException. Only type, pushText, data, reminds, sequence, extra and extraId may
 * come through as null.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

// Reads a message row; integer columns 5..9 hold 0/1 flags.
internal class MessageDBQueriesImplQueryLastMessagesDesc1<
    out T : Any
    >(
  private val mapper: (
    sid: String,
    timestamp: Long,
    sender: String,
    type: Long?,
    countSequence: Long,
    isControl: Boolean,
    isRevoked: Boolean,
    isDeleted: Boolean,
    hasHole: Boolean,
    isRead: Boolean,
    text: String,
    pushText: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    sequence: Long?,
    localSequence: Long,
    clientKey: String,
    revokeNumber: Long,
    updateTimestamp: Long,
    lastSequence: Long,
    extra: ByteArray?,
    extraId: Long?
  ) -> T
) : Function1<SqlCursor, T> {
  // Text at column 10 and clientKey at 16 must be non-null strings; pushText at 11 may be null. A
  // flag column equal to 1 becomes true, and 0 or any other value becomes false.
  override fun invoke(cursor: SqlCursor): T = mapper(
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
