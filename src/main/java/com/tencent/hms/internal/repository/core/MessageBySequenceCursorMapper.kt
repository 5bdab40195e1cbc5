/*
 * Turns one cursor row into a result by reading 22 columns in fixed positions and handing them to
 * a supplied factory, such as MessageBySequenceRowConstructor.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

/**
 * Reads one row of the message-by-sequence query and hands its columns to [mapper].
 */
private class MessageBySequenceCursorMapper<T : Any>(private val mapper: (String, Long, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String?, ByteArray?, ByteArray?, Long?, Long, String, Long, Long, Long, ByteArray?, Long?) -> T) : Function1<SqlCursor, T> {
  /**
   * The cursor must already be on a row; this reads only the current one and does not advance it.
   */
  override fun invoke(cursor: SqlCursor): T {
    // Nullable columns (3, 11 to 14, 20, 21) pass null through; any other null throws at !!. Flag
    // columns 5 to 9 become Boolean by comparing with 1L, so a stored 1 gives true and anything
    // else false.
    return mapper.invoke(cursor.getString(0)!!,cursor.getLong(1)!!,cursor.getString(2)!!,cursor.getLong(3),cursor.getLong(4)!!,cursor.getLong(5)!! == 1L,cursor.getLong(6)!! == 1L,cursor.getLong(7)!! == 1L,cursor.getLong(8)!! == 1L,cursor.getLong(9)!! == 1L,cursor.getString(10)!!,cursor.getString(11),cursor.getBytes(12),cursor.getBytes(13),cursor.getLong(14),cursor.getLong(15)!!,cursor.getString(16)!!,cursor.getLong(17)!!,cursor.getLong(18)!!,cursor.getLong(19)!!,cursor.getBytes(20),cursor.getLong(21))
  }
}
