/*
 * Binds a locally edited message's text, push text, three byte payloads, type and client key to
 * placeholders 1 to 7, in that fixed order.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateLocalMessageBinder(
    private val text: String,
    private val pushText: String,
    private val `data`: ByteArray,
    private val reminds: ByteArray,
    private val extension: ByteArray,
    private val type: Long?,
    private val clientKey: String
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement): Unit {
        statement.bindString(1, text)
        statement.bindString(2, pushText)
        statement.bindBytes(3, `data`)
        statement.bindBytes(4, reminds)
        statement.bindBytes(5, extension)
        // The type may be null, in which case bindLong writes SQL NULL.
        statement.bindLong(6, type)
        // The key is bound last, at position 7; reordering these calls would shift every value
        // onto the wrong placeholder.
        statement.bindString(7, clientKey)
        return Unit
    }
}
