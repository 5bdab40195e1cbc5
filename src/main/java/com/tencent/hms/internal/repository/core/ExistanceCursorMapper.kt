package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

/**
 * Reads one row of the messages-existance query and hands its columns to [mapper].
 */
private class ExistanceCursorMapper<T : Any>(private val mapper: (String, Long?, Long, Long?) -> T) : Function1<SqlCursor, T> {
  override fun invoke(cursor: SqlCursor): T {
    // Columns 1 and 3 may be NULL. A NULL in column 0 or 2 throws.
    return mapper.invoke(cursor.getString(0)!!,cursor.getLong(1),cursor.getLong(2)!!,cursor.getLong(3))
  }
}
