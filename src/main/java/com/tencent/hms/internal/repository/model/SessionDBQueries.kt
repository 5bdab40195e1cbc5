package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Extends Transacter so several of these updates can run in one transaction and apply together.
 */
interface SessionDBQueries : Transacter {
    fun queryAllSession(): Query<SessionDB>

    fun queryAllSids(): Query<String>

    fun updateLocalReadSequenceToMax(sid: String)

    /**
     * Value comes before sid here but after it in updateReadMaxSequence and updateVisibleSequence;
     * named arguments avoid mixing the two orders.
     */
    fun updateMaxSequenceBySid(
        max_sequence: Long,
        sid: String
    )

    /**
     * The overload without a mapper returns the row type; the mapper overload lets callers build
     * their own type from the same column.
     */
    fun queryLatestMessageTimestamp(): Query<QueryLatestMessageTimestamp>

    fun <T : Any> queryLatestMessageTimestamp(mapper: (Long) -> T): Query<T>

    fun updateServerReminds(
        sid: String,
        server_reminds: ByteArray?
    )

    fun queryServerReminds(sid: String): Query<QueryServerReminds>

    fun <T : Any> queryServerReminds(
        sid: String,
        mapper: (ByteArray?) -> T
    ): Query<T>

    fun updateLocalReminds(
        sid: String,
        local_reminds: ByteArray?
    )

    fun queryLocalReminds(sid: String): Query<QueryLocalReminds>

    /**
     * Mapper parameters are positional, so their order must match the selected columns.
     */
    fun <T : Any> queryLocalReminds(
        sid: String,
        mapper: (
            Long,
            Long,
            Long,
            ByteArray?
        ) -> T
    ): Query<T>

    fun updateReadMaxSequence(sid: String, read_max_sequence: Long)

    fun updateVisibleSequence(sid: String, visible_sequence: Long)

    fun updateSessionMaxSequence(
        max_sequence: Long,
        sid: String
    )

    fun updateSessionReadMaxSequence(
        read_max_sequence: Long,
        sid: String
    )

    fun updateSessionVisibleSequence(
        visible_sequence: Long,
        sid: String
    )

    fun updateLocalReadSequenceIncrement(
        local_read_sequence: Long,
        sid: String
    )

    fun querySessionMaxSequence(): Query<QuerySessionMaxSequence>

    fun <T : Any> querySessionMaxSequence(mapper: (String, Long) -> T): Query<T>

    fun querySessionBySids(sids: Collection<String>): Query<SessionDB>

    fun queryDisableStorage(): Query<SessionDB>

    fun queryDisableStorageBySids(sids: Collection<String>): Query<SessionDB>

    fun disableStorageBySids(sids: Collection<String>)

    fun deleteSessionBysSids(sids: Collection<String>)

    fun querySessionVisibleSequence(sid: String): Query<Long>

    fun queryMaxSequenceBySids(sids: Collection<String>): Query<QueryMaxSequenceBySids>

    fun <T : Any> queryMaxSequenceBySids(
        sids: Collection<String>,
        mapper: (String, Long) -> T
    ): Query<T>

    fun updateSessionVisibleSeqAfterDelete(sids: Collection<String>)

    fun querySessionLocalColumnsForUnreadCount(sid: String): Query<QuerySessionLocalColumnsForUnreadCount>

    fun <T : Any> querySessionLocalColumnsForUnreadCount(
        sid: String,
        mapper: (
            Boolean,
            Long,
            Long
        ) -> T
    ): Query<T>

    /**
     * There are no parameters for is_deleted, local_read_sequence, disable_storage,
     * latest_message_timestamp, server_reminds or local_reminds. Those are set later through their
     * own update calls.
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
        draft: ByteArray?,
        extension_busi_buff: ByteArray?
    )

    fun updateSessionBasicInfo(
        sid: String,
        type: Long,
        name: String?,
        business_buffer: ByteArray?,
        to_uid: String?,
        create_timestamp: Long,
        is_destroy: Boolean?,
        member_number: Long,
        session_basic_info_update_timestamp: Long,
        owner_uid: String?,
        update_timestamp: Long
    )

    fun updateSessionUserRelatedInfo(
        friend_type: Long?,
        message_alert_type: Long,
        user_related_session_info_update_timestamp: Long,
        sid: String,
        owner_uid: String?
    )

    fun updateSessionFriendType(
        friend_type: Long?,
        sid: String,
        type: Long
    )

    fun updateSessionDraft(
        draft: ByteArray?,
        sid: String
    )

    fun updateSessionExtension(
        extension_busi_buff: ByteArray?,
        sid: String
    )

    fun querySessionExistanceBySid(sid: String): Query<String>

    fun queryC2CSesssionByTouid(
        to_uid: String,
        type: Long
    ): Query<SessionDB>

    /**
     * Both arguments are Strings, so swapping to_uid and session_id still compiles; pass them by
     * name.
     */
    fun updateC2CSessionUid(
        to_uid: String,
        session_id: String
    )
}
