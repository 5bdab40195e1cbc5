/*
 * Binds a message content update, putting type, text, data and update timestamp at placeholders 1
 * to 4, then sequence and sid at 5 and 6.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateMessageContentBySequenceBinder(
    private val type: Long?,
    private val text: String,
    private val `data`: ByteArray,
    private val updateTimestamp: Long?,
    private val sequence: Long?,
    private val sid: String
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement): Unit {
        // A null type, updateTimestamp or sequence is bound as SQL NULL.
        statement.bindLong(1, type)
        statement.bindString(2, text)
        statement.bindBytes(3, `data`)
        statement.bindLong(4, updateTimestamp)
        statement.bindLong(5, sequence)
        statement.bindString(6, sid)
        return Unit
    }
}
