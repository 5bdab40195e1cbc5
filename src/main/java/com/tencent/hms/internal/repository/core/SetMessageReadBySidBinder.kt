/*
 * Binds every element of the sid collection as a string, filling placeholders 1 to n in iteration
 * order.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SetMessageReadBySidBinder(private val sid: Collection<*>) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement): Unit {
        // Parameters are 1-based, so three sids bind to 1, 2 and 3; an empty collection binds
        // nothing, and any element that is not a String fails the cast.
        sid.forEachIndexed { index, item ->
            statement.bindString(1 + index, item as String)
        }
        return Unit
    }
}
