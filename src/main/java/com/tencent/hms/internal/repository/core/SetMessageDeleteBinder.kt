/*
 * Binds the client key to the first placeholder of a prepared statement, and binds nothing else.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SetMessageDeleteBinder(private val clientKey: String) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement): Unit {
        statement.bindString(1, clientKey)
        return Unit
    }
}
