/*
 * Declares the statements run against the session table in the sqldelight style: reads return a
 * Query that runs only when executed and can notify listeners, while writes return Unit and run on
 * call. Extending Transacter lets callers wrap several of these writes in one transaction. Reads
 * that select a few columns come in two overloads: one yields a generated row type, and a generic
 * one passes the selected columns to a mapper lambda. Collection parameters bind a list of sids.
 */
package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

interface SessionDBQueries : Transacter {
    fun queryAllSession(): Query<SessionDB>

    fun queryAllSids(): Query<String>

    fun updateLocalReadSequenceToMax(sid: String)

    fun updateMaxSequenceBySid(max_sequence: Long, sid: String)

    fun queryLatestMessageTimestamp(): Query<QueryLatestMessageTimestamp>

    fun <T : Any> queryLatestMessageTimestamp(mapper: (last_message_time: Long) -> T): Query<T>

    fun updateServerReminds(sid: String, server_reminds: ByteArray?)

    fun queryServerReminds(sid: String):
      Query<com.tencent.hms.internal.repository.model.QueryServerReminds>

    fun <T : Any> queryServerReminds(sid: String, mapper: (server_reminds: ByteArray?) ->
      T): Query<T>

    fun updateLocalReminds(sid: String, local_reminds: ByteArray?)

    fun queryLocalReminds(sid: String):
      Query<com.tencent.hms.internal.repository.model.QueryLocalReminds>

    /**
     * The row also carries local_read_sequence, read_max_sequence and visible_sequence alongside
     * local_reminds, and the mapper receives them in that order.
     */
    fun <T : Any> queryLocalReminds(sid: String, mapper: (
    local_read_sequence: Long,
    read_max_sequence: Long,
    visible_sequence: Long,
    local_reminds: ByteArray?
  ) -> T): Query<T>

    /**
     * Takes sid first and the value second, the reverse of updateMaxSequenceBySid and the
     * updateSession* variants.
     */
    fun updateReadMaxSequence(sid: String, max_sequence: Long)

    fun updateVisibleSequence(sid: String, max_sequence: Long)

    fun updateSessionMaxSequence(max_sequence: Long, sid: String)

    fun updateSessionReadMaxSequence(read_max_sequence: Long, sid: String)

    fun updateSessionVisibleSequence(visible_sequence: Long, sid: String)

    fun updateLocalReadSequenceIncrement(local_read_sequence: Long, sid: String)

    fun querySessionMaxSequence(): Query<QuerySessionMaxSequence>

    fun <T : Any> querySessionMaxSequence(mapper: (
    sid: String,
    max_seq_sid: Long
  ) -> T): Query<T>

    fun querySessionBySids(sid: Collection<String>): Query<SessionDB>

    fun queryDisableStorage(): Query<SessionDB>

    fun queryDisableStorageBySids(sid: Collection<String>): Query<SessionDB>

    fun disableStorageBySids(sid: Collection<String>)

    fun deleteSessionBysSids(sid: Collection<String>)

    /**
     * Returns only the visible_sequence value, as one Long per row, rather than a full SessionDB.
     */
    fun querySessionVisibleSequence(sid: String): Query<Long>

    fun queryMaxSequenceBySids(sid: Collection<String>):
      Query<com.tencent.hms.internal.repository.model.QueryMaxSequenceBySids>

    fun <T : Any> queryMaxSequenceBySids(sid: Collection<String>, mapper: (
    sid: String,
    max_sequence: Long
  ) -> T): Query<T>

    fun updateSessionVisibleSeqAfterDelete(sid: Collection<String>)

    fun querySessionLocalColumnsForUnreadCount(sid: String):
      Query<com.tencent.hms.internal.repository.model.QuerySessionLocalColumnsForUnreadCount>

    fun <T : Any> querySessionLocalColumnsForUnreadCount(sid: String, mapper: (
    is_deleted: Boolean,
    local_read_sequence: Long,
    latest_message_timestamp: Long
  ) -> T): Query<T>

    /**
     * Has 19 parameters against SessionDB's 25 columns. is_deleted, local_read_sequence,
     * disable_storage, draft, extension_busi_buff and latest_message_timestamp are not supplied
     * here.
     */
    fun insertSession(
    sid: String,
    type: Long,
    name: String?,
    avatar_url: String?,
    business_buffer: ByteArray?,
    to_uid: String?,
    owner_uid: String?,
    create_timestamp: Long,
    is_destroy: Boolean?,
    member_number: Long,
    session_basic_info_update_timestamp: Long,
    max_sequence: Long,
    read_max_sequence: Long,
    visible_sequence: Long,
    friend_type: Long?,
    message_alert_type: Long,
    user_related_session_info_update_timestamp: Long,
    server_reminds: ByteArray?,
    local_reminds: ByteArray?
  )

    /**
     * The basic-info timestamp is passed twice, as timestamp1 before sid and timestamp2 after it,
     * because the statement binds it at two separate positions.
     */
    fun updateSessionBasicInfo(
    name: String?,
    type: Long,
    avatar_url: String?,
    business_buffer: ByteArray?,
    owner_uid: String?,
    create_timestamp: Long,
    is_destroy: Boolean?,
    member_number: Long,
    session_basic_info_update_timestamp1: Long,
    sid: String,
    session_basic_info_update_timestamp2: Long
  )

    fun updateSessionUserRelatedInfo(
    friend_type: Long?,
    message_alert_type: Long,
    user_related_session_info_update_timestamp: Long,
    to_uid: String?,
    sid: String
  )

    /**
     * Has no sid parameter, so the rows it updates are chosen by to_uid and type rather than by
     * one session id.
     */
    fun updateSessionFriendType(
    friend_type: Long?,
    to_uid: String?,
    type: Long
  )

    fun updateSessionDraft(draft: ByteArray?, sid: String)

    fun updateSessionExtension(extension_busi_buff: ByteArray?, sid: String)

    fun querySessionExistanceBySid(sid: String): Query<String>

    fun queryC2CSesssionByTouid(to_uid: String?, type: Long): Query<SessionDB>

    fun updateC2CSessionUid(to_uid_update: String?, sid: String)
}
