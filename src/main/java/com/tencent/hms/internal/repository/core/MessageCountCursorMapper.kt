package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

/**
 * Reads the message count from the first column of the count-by-sid query.
 */
private object MessageCountCursorMapper: Function1<SqlCursor, Long> {
  override fun invoke(cursor: SqlCursor): Long {
    // A NULL in column 0 throws here rather than reading as zero.
    return cursor.getLong(0)!!
  }
}
