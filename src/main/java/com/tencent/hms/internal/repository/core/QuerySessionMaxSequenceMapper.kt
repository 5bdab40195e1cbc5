/*
 * Turns one cursor row into a caller-chosen type: column 0 is read as the sid and column 1 as a
 * nullable long.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

private class QuerySessionMaxSequenceMapper<out T>(
    private  val mapper: (String, Long?) -> T
) : (SqlCursor) -> T {

  override operator fun invoke(cursor: SqlCursor): T {
    return mapper(
        cursor.getString(0)!!,
        cursor.getLong(1)
    )
  }
}
