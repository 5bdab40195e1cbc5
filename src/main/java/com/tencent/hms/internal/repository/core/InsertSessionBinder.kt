/*
 * Copies one session's 19 constructor values into a prepared statement, binding them to parameters
 * 1 through 19 in declaration order. Six fields that the session mappers read are not among these
 * values: not_disturb, pin_sequence, disable_storage, last_message, draft and unread_count.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertSessionBinder(
    private val sid: String,
    private val type: Long,
    private val name: String?,
    private val avatar_url: String?,
    private val business_buffer: ByteArray?,
    private val to_uid: String?,
    private val owner_uid: String?,
    private val create_timestamp: Long,
    private val is_destroy: Boolean?,
    private val member_number: Long,
    private val session_basic_info_update_timestamp: Long,
    private val max_sequence: Long,
    private val read_max_sequence: Long,
    private val visible_sequence: Long,
    private val friend_type: Long?,
    private val message_alert_type: Long,
    private val user_related_session_info_update_timestamp: Long,
    private val server_reminds: ByteArray?,
    private val local_reminds: ByteArray?,
) : (SqlPreparedStatement) -> Unit {
  /**
   * Each bind position must match the column order the statement expects. Reordering these calls,
   * not the constructor fields, is what would shift values into the wrong columns.
   */
  override fun invoke(stmt: SqlPreparedStatement) {
    stmt.bindString(1, sid)
    stmt.bindLong(2, type)
    // Nullable values such as name, avatar_url, business_buffer and friend_type are passed through
    // unchanged, so a null binds SQL NULL.
    stmt.bindString(3, name)
    stmt.bindString(4, avatar_url)
    stmt.bindBytes(5, business_buffer)
    stmt.bindString(6, to_uid)
    stmt.bindString(7, owner_uid)
    stmt.bindLong(8, create_timestamp)
    // Booleans are stored as 1/0, null stays null
    stmt.bindLong(9, is_destroy?.let { if (it) { 1L } else { 0L } })
    stmt.bindLong(10, member_number)
    stmt.bindLong(11, session_basic_info_update_timestamp)
    stmt.bindLong(12, max_sequence)
    stmt.bindLong(13, read_max_sequence)
    stmt.bindLong(14, visible_sequence)
    stmt.bindLong(15, friend_type)
    stmt.bindLong(16, message_alert_type)
    stmt.bindLong(17, user_related_session_info_update_timestamp)
    // The two remind blobs are bound as raw bytes, with no encoding applied here.
    stmt.bindBytes(18, server_reminds)
    stmt.bindBytes(19, local_reminds)
  }
}
