/*
 * Binds a full set of message fields to placeholders 1 to 14 of a prepared statement, with the
 * client key last at 14. Values go in a fixed positional order, so adding or moving a field means
 * renumbering every later bind call.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateMessageInfoByClientKeyBinder(
    private val type: Long?,
    private val status: Long,
    private val timestamp: Long,
    private val updateTimestamp: Long?,
    private val isControl: Boolean,
    private val isRevoked: Boolean,
    private val text: String,
    private val pushText: String,
    private val `data`: ByteArray,
    private val reminds: ByteArray,
    private val sequence: Long?,
    private val countSequence: Long,
    private val revokeNumber: Long,
    private val clientKey: String
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement): Unit {
        statement.bindLong(1, type)
        statement.bindLong(2, status)
        statement.bindLong(3, timestamp)
        statement.bindLong(4, updateTimestamp)
        // Booleans are stored as numbers, true as 1 and false as 0, which matches how
        // QueryMessagesIndexAfterDescCursorMapper decodes isControl with == 1L.
        statement.bindLong(5, (if (isControl) 1L else 0L))
        statement.bindLong(6, (if (isRevoked) 1L else 0L))
        statement.bindString(7, text)
        statement.bindString(8, pushText)
        statement.bindBytes(9, `data`)
        statement.bindBytes(10, reminds)
        // Sequence and updateTimestamp are nullable and go in as SQL NULL when absent, whereas
        // countSequence and revokeNumber are always bound as numbers.
        statement.bindLong(11, sequence)
        statement.bindLong(12, countSequence)
        statement.bindLong(13, revokeNumber)
        statement.bindString(14, clientKey)
        return Unit
    }
}
