/*
 * Maps each result row by reading column 0 as a nullable Long and handing it to the supplied
 * mapper.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor

internal class QueryOneMessageBeforeSequenceCursorMapper(private val mapper: (Long?) -> Any) : (SqlCursor) -> Any? {
    override fun invoke(cursor: SqlCursor): Any? {
        // A NULL column arrives here as null rather than failing.
        return mapper(
            cursor.getLong(0)
        )
    }
}
