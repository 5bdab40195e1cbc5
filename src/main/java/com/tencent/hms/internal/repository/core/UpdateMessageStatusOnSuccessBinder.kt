/*
 * Binds the same six values in the same order as UpdateMessageStatusBinder, with the client key at
 * placeholder 6; the two classes differ only in name.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateMessageStatusOnSuccessBinder(
    private val sequence: Long?,
    private val countSequence: Long,
    private val revokeNumber: Long,
    private val timestamp: Long,
    private val status: Long,
    private val clientKey: String
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement): Unit {
        // A null sequence is bound as SQL NULL; the other four numbers are never null.
        statement.bindLong(1, sequence)
        statement.bindLong(2, countSequence)
        statement.bindLong(3, revokeNumber)
        statement.bindLong(4, timestamp)
        statement.bindLong(5, status)
        statement.bindString(6, clientKey)
        return Unit
    }
}
