/*
 * Models one stored session row as a read-only set of typed columns. Impl is the immutable holder
 * that reads in SessionDBQueries such as queryAllSession and querySessionBySids yield. Nullable
 * types mark the columns that may hold no value, and every other column always carries one. Impl
 * is a data class, so equality and hashCode cover all columns, while toString renders them one per
 * line.
 */
package com.tencent.hms.internal.repository.model

interface SessionDB {
    val sid: String

    val type: Long

    val name: String?

    val avatar_url: String?

    val business_buffer: ByteArray?

    val to_uid: String?

    val owner_uid: String?

    val create_timestamp: Long

    /**
     * A nullable Boolean has three states (true, false and null), so code reading it must handle
     * null apart from false.
     */
    val is_destroy: Boolean?

    val member_number: Long

    val session_basic_info_update_timestamp: Long

    val max_sequence: Long

    val read_max_sequence: Long

    val visible_sequence: Long

    val friend_type: Long?

    val message_alert_type: Long

    val user_related_session_info_update_timestamp: Long

    /**
     * insertSession takes no argument for this column or for the five after it, so a new row gets
     * them without caller input. local_read_sequence, disable_storage, draft and
     * extension_busi_buff each have their own update statements in SessionDBQueries.
     */
    val is_deleted: Boolean

    val local_read_sequence: Long

    val disable_storage: Boolean

    val draft: ByteArray?

    val extension_busi_buff: ByteArray?

    val latest_message_timestamp: Long

    /**
     * Reminds are kept as opaque bytes in two columns, server and local, and each column is
     * written and read by its own pair of statements in SessionDBQueries.
     */
    val server_reminds: ByteArray?

    val local_reminds: ByteArray?

    data class Impl(
        override val sid: String,
        override val type: Long,
        override val name: String?,
        override val avatar_url: String?,
        override val business_buffer: ByteArray?,
        override val to_uid: String?,
        override val owner_uid: String?,
        override val create_timestamp: Long,
        override val is_destroy: Boolean?,
        override val member_number: Long,
        override val session_basic_info_update_timestamp: Long,
        override val max_sequence: Long,
        override val read_max_sequence: Long,
        override val visible_sequence: Long,
        override val friend_type: Long?,
        override val message_alert_type: Long,
        override val user_related_session_info_update_timestamp: Long,
        override val is_deleted: Boolean,
        override val local_read_sequence: Long,
        override val disable_storage: Boolean,
        override val draft: ByteArray?,
        override val extension_busi_buff: ByteArray?,
        override val latest_message_timestamp: Long,
        override val server_reminds: ByteArray?,
        override val local_reminds: ByteArray?
    ) : SessionDB {
        // trimMargin strips each line up to and including its leading '|', giving one column per
        // line. ByteArray columns print as the array's identity, not its bytes, and data-class
        // equals also compares them by reference.
        override fun toString(): String = """
        |SessionDB.Impl [
        |  sid: $sid
        |  type: $type
        |  name: $name
        |  avatar_url: $avatar_url
        |  business_buffer: $business_buffer
        |  to_uid: $to_uid
        |  owner_uid: $owner_uid
        |  create_timestamp: $create_timestamp
        |  is_destroy: $is_destroy
        |  member_number: $member_number
        |  session_basic_info_update_timestamp: $session_basic_info_update_timestamp
        |  max_sequence: $max_sequence
        |  read_max_sequence: $read_max_sequence
        |  visible_sequence: $visible_sequence
        |  friend_type: $friend_type
        |  message_alert_type: $message_alert_type
        |  user_related_session_info_update_timestamp: $user_related_session_info_update_timestamp
        |  is_deleted: $is_deleted
        |  local_read_sequence: $local_read_sequence
        |  disable_storage: $disable_storage
        |  draft: $draft
        |  extension_busi_buff: $extension_busi_buff
        |  latest_message_timestamp: $latest_message_timestamp
        |  server_reminds: $server_reminds
        |  local_reminds: $local_reminds
        |]
        """.trimMargin()
    }
}
