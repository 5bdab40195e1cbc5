/*
 * Builds a SessionDB.Impl from a row of the to_uid lookup, using the same 25-column layout and
 * null rules as QueryAllSessionMapper, so a change to the session columns must be made in both.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.db.SqlCursor
import com.tencent.hms.internal.repository.model.SessionDB

internal object QueryC2CSesssionByTouidMapper :
    (SqlCursor) -> SessionDB.Impl {
  /**
   * For example, a row with is_destroy NULL, not_disturb 1 and friend_type NULL yields is_destroy
   * = null, not_disturb = true and friend_type = null. A NULL in pin_sequence or any other column
   * read with !! throws instead.
   */
  override fun invoke(cursor: SqlCursor): SessionDB.Impl = SessionDB.Impl(
    sid = cursor.getString(0)!!,
    type = cursor.getLong(1)!!,
    name = cursor.getString(2),
    avatar_url = cursor.getString(3),
    business_buffer = cursor.getBytes(4),
    to_uid = cursor.getString(5),
    owner_uid = cursor.getString(6),
    create_timestamp = cursor.getLong(7)!!,
    is_destroy = cursor.getLong(8)?.let { it == 1L },
    member_number = cursor.getLong(9)!!,
    session_basic_info_update_timestamp = cursor.getLong(10)!!,
    max_sequence = cursor.getLong(11)!!,
    read_max_sequence = cursor.getLong(12)!!,
    visible_sequence = cursor.getLong(13)!!,
    friend_type = cursor.getLong(14),
    message_alert_type = cursor.getLong(15)!!,
    user_related_session_info_update_timestamp = cursor.getLong(16)!!,
    not_disturb = cursor.getLong(17)!! == 1L,
    pin_sequence = cursor.getLong(18)!!,
    disable_storage = cursor.getLong(19)!! == 1L,
    last_message = cursor.getBytes(20),
    draft = cursor.getBytes(21),
    unread_count = cursor.getLong(22)!!,
    server_reminds = cursor.getBytes(23),
    local_reminds = cursor.getBytes(24)
  )
}
