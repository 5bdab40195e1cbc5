/*
 * Reads column 0 of a cursor row as a long.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

private object QuerySessionVisibleSequenceMapper : (SqlCursor) -> Long {

  override operator fun invoke(cursor: SqlCursor): Long {
    // A null column value throws here rather than returning null.
    return cursor.getLong(0)!!
  }
}
