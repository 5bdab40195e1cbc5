package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

/**
 * Reads one row of the message-index query and hands its columns to [mapper].
 */
private class MessageIndexCursorMapper<T : Any>(private val mapper: (String, Long, Long, Long?) -> T) : Function1<SqlCursor, T> {
  override fun invoke(cursor: SqlCursor): T {
    // Only column 3 may be NULL. A NULL in any other column throws at `!!`.
    return mapper.invoke(cursor.getString(0)!!,cursor.getLong(1)!!,cursor.getLong(2)!!,cursor.getLong(3))
  }
}
