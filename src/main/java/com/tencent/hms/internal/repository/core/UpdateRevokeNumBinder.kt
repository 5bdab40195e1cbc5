/*
 * Binds a revoke number, an sid string and two nullable sequence values to placeholders 1 to 4.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateRevokeNumBinder(
    private val revokeNumber: Long,
    private val sid: String,
    private val sequence: Long?,
    private val sequence_: Long?
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement): Unit {
        statement.bindLong(1, revokeNumber)
        statement.bindString(2, sid)
        // Sequence and sequence_ fill positions 3 and 4 in that order, and either one becomes SQL
        // NULL when it is null.
        statement.bindLong(3, sequence)
        statement.bindLong(4, sequence_)
        return Unit
    }
}
