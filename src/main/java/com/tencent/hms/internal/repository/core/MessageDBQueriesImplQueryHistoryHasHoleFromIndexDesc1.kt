/*
 * Turns one two-column cursor row into a caller-chosen type T through the supplied mapper.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

internal class MessageDBQueriesImplQueryHistoryHasHoleFromIndexDesc1<
    out T : Any
    >(
  private val mapper: (
    sequence: Long?,
    hasHole: Boolean
  ) -> T
) : Function1<SqlCursor, T> {
  // Column 0 may be null; column 1 must not be, and becomes true only when it equals 1.
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getLong(0),
    cursor.getLong(1)!! == 1L
  )
}
