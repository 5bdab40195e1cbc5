/*
 * Turns each result row into a caller-built value by reading four columns by position and passing
 * them to the supplied mapper.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

internal class QueryMessagesIndexAfterDescCursorMapper(private val mapper: (
    sid: Long?,
    sequence: Long,
    timestamp: Long,
    isControl: Boolean
) -> Any) : (SqlCursor) -> Any? {
    override fun invoke(cursor: SqlCursor): Any? {
        // Column 0 may be null, while columns 1 to 3 are forced non-null; column 3 counts as true
        // only when it equals 1.
        return mapper(
            cursor.getLong(0),
            cursor.getLong(1)!!,
            cursor.getLong(2)!!,
            cursor.getLong(3)!! == 1L
        )
    }
}
