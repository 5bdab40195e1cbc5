package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Most queries come in pairs with the same parameters: a generic form that takes a mapper, and a
 * form without one that returns a fixed result type.
 */
interface MessageDBQueries : Transacter {
    fun <T> queryMessagesExistance(client_keys: Collection<String>, mapper: (String, Long?, Long, Long) -> T): a_2<T>

    fun queryMessagesExistance(client_keys: Collection<String>): a_2<QueryMessagesExistance>

    /**
     * This 22-value mapper type is repeated unchanged in every message query here. Change it
     * everywhere at once, or a mapper shared between queries stops compiling.
     */
    fun <T> queryMessageByLocalSequence(
        local_sequence: Long,
        coversation_id: Long,
        sid: String,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun queryMessageByLocalSequence(
        local_sequence: Long,
        coversation_id: Long,
        sid: String
    ): a_2<MessageDB>

    /**
     * sequence is nullable, so null can be passed. local_sequence is never nullable.
     */
    fun <T> queryMessageBySequence(
        sequence: Long?,
        sid: String,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun queryMessageBySequence(sequence: Long?, sid: String): a_2<MessageDB>

    fun <T> queryLastMessageBySidDesc(
        sid: String,
        count: Long,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun queryLastMessageBySidDesc(sid: String, count: Long): a_2<MessageDB>

    fun <T> queryLastMessagesDesc(
        sid: String,
        count: Long,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun queryLastMessagesDesc(sid: String, count: Long): a_2<MessageDB>

    fun <T> queryHistoryMessagesFromIndexDesc(
        sid: String,
        start_index: Long,
        end_index: Long,
        count_limit: Long,
        index: Long,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun queryHistoryMessagesFromIndexDesc(
        sid: String,
        start_index: Long,
        end_index: Long,
        count_limit: Long,
        index: Long
    ): a_2<MessageDB>

    fun <T> queryLatestMessagesFromIndexDesc(
        sid: String,
        start_index: Long,
        end_index: Long,
        count_limit: Long,
        index: Long,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun queryLatestMessagesFromIndexDesc(
        sid: String,
        start_index: Long,
        end_index: Long,
        count_limit: Long,
        index: Long
    ): a_2<MessageDB>

    fun queryMessageCountBySid(sid: String): a_2<Long>

    /**
     * Unlike insertLocalMessage, this takes the read, revoked and deleted flags, revoke_sequence,
     * index and help_sequence, but no payload.
     */
    fun insertMessage(
        sid: String,
        coversation_id: Long,
        sender: String,
        sequence: Long?,
        is_read: Boolean,
        is_revoked: Boolean,
        is_deleted: Boolean,
        content: String,
        `extra`: String,
        content_bytes: ByteArray,
        extra_bytes: ByteArray,
        revoke_sequence: Long?,
        time: Long,
        client_key: String,
        status: Long,
        index: Long,
        help_sequence: Long?
    )

    /**
     * This takes a payload but no flags, revoke_sequence, index or help_sequence, so those columns
     * get whatever the insert leaves them.
     */
    fun insertLocalMessage(
        sid: String,
        coversation_id: Long,
        sender: String,
        sequence: Long?,
        time: Long,
        content: String,
        `extra`: String,
        content_bytes: ByteArray,
        extra_bytes: ByteArray,
        client_key: String,
        status: Long,
        payload: ByteArray
    )

    fun updateMessageContentBySequence(
        status: Long?,
        content: String,
        payload: ByteArray,
        cd_second: Long?,
        sequence: Long?,
        sid: String
    )

    fun updateLocalMessage(
        content: String,
        `extra`: String,
        content_bytes: ByteArray,
        extra_bytes: ByteArray,
        payload: ByteArray,
        sequence: Long?,
        client_key: String
    )

    /**
     * This has the same parameter list as updateMessageStatusOnSuccess. Only the name decides
     * which update runs, so the compiler will not catch a swap.
     */
    fun updateMessageStatus(
        sequence: Long?,
        coversation_id: Long,
        status: Long,
        index: Long,
        time: Long,
        sid: String
    )

    fun updateMessageStatusOnSuccess(
        sequence: Long?,
        coversation_id: Long,
        status: Long,
        index: Long,
        time: Long,
        sid: String
    )

    /**
     * help_sequence is non-null here, although insertMessage accepts null for it. time is nullable
     * here but required when inserting.
     */
    fun updateMessageInfoByClientKey(
        sequence: Long?,
        local_sequence: Long,
        status: Long,
        revoke_sequence: Long?,
        is_read: Boolean,
        is_revoked: Boolean,
        content: String,
        `extra`: String,
        content_bytes: ByteArray,
        extra_bytes: ByteArray,
        time: Long?,
        index: Long,
        help_sequence: Long,
        client_key: String
    )

    fun <T> queryMessageIndex(sid: String, mapper: (String, Long, Long?, Long?) -> T): a_2<T>

    fun queryMessageIndex(sid: String): a_2<QueryMessageIndex>

    /**
     * index is nullable here, while the other FromIndexDesc queries require it.
     */
    fun queryHistoryHasHoleFromIndexDesc(
        sid: String,
        start_index: Long,
        end_index: Long,
        count_limit: Long,
        index: Long?
    ): a_2<QueryHistoryHasHoleFromIndexDesc>

    /**
     * The mapper gets a nullable sequence and a Boolean, in the same order as
     * QueryHistoryHasHoleFromIndexDesc.Impl.
     */
    fun <T> queryHistoryHasHoleFromIndexDesc(
        sid: String,
        start_index: Long,
        end_index: Long,
        count_limit: Long,
        index: Long?,
        mapper: (Long?, Boolean) -> T
    ): a_2<T>

    /**
     * new_status comes before old_status. Both are Long, so swapped arguments still compile.
     */
    fun changeAllMessageStatus(new_status: Long, old_status: Long)

    /**
     * Rows are picked by client_keys; there is no sid parameter.
     */
    fun setMessageReadBySid(client_keys: Collection<String>)

    fun <T> queryLastOneMessageBySidDesc(
        sid: String,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun queryLastOneMessageBySidDesc(sid: String): a_2<MessageDB>

    fun setMessageDelete(sid: String)

    fun queryMessagesBySequenceRangeAsc(
        start: Long?,
        end: Long?,
        sid: String
    ): a_2<MessageDB>

    fun <T> queryMessagesBySequenceRangeAsc(
        start: Long?,
        end: Long?,
        sid: String,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun markMessageRevoked(rid: String, revoke_sequence: Long?)

    /**
     * This parameter is spelled revokeSequence, not revoke_sequence as in other methods, so named
     * arguments must match.
     */
    fun updateRevokeNum(
        num: Long,
        sid: String,
        sequence: Long?,
        revokeSequence: Long?
    )

    fun deleteLocalMessagesBySid(sid: String)

    fun queryMessagesByClientKey(client_keys: Collection<String>): a_2<MessageDB>

    fun <T> queryMessagesByClientKey(
        client_keys: Collection<String>,
        mapper: (
            String,
            Long?,
            String,
            Long?,
            Long,
            Boolean,
            Boolean,
            Boolean,
            Boolean,
            Boolean,
            String,
            String,
            ByteArray,
            ByteArray,
            Long,
            Long,
            String,
            Long,
            Long,
            Long,
            ByteArray,
            Long
        ) -> T
    ): a_2<T>

    fun deleteLocalMessagesByClientKey(client_keys: Collection<String>)

    fun <T> queryLastOneNotMeMessageDesc(
        sid: String,
        mapper: (String, Long?, String, Long?, Long, Boolean, Boolean, Boolean, Boolean, Boolean, String, String, ByteArray, ByteArray, Long, Long, String, Long, Long, Long, ByteArray, Long) -> T
    ): a_2<T>

    fun queryLastOneNotMeMessageDesc(sid: String): a_2<MessageDB>

    /**
     * The mapper gets a single Long value.
     */
    fun <T> queryOneMessageAfterSequence(
        sid: String,
        seq: Long?,
        mapper: (Long) -> T
    ): a_2<T>

    fun queryOneMessageAfterSequence(sid: String, seq: Long?): a_2<QueryOneMessageAfterSequence>

    fun <T> queryOneMessageBeforeSequence(
        sid: String,
        seq: Long?,
        mapper: (Long) -> T
    ): a_2<T>

    fun queryOneMessageBeforeSequence(sid: String, seq: Long?): a_2<QueryOneMessageBeforeSequence>

    /**
     * The mapper gets three Longs and then a Boolean, the field order of
     * QueryMessagesIndexAfterDesc.
     */
    fun <T> queryMessagesIndexAfterDesc(
        sid: String,
        start_index: Long,
        end_index: Long,
        count_limit: Long,
        index: Long,
        mapper: (Long, Long, Long, Boolean) -> T
    ): a_2<T>

    fun queryMessagesIndexAfterDesc(
        sid: String,
        start_index: Long,
        end_index: Long,
        count_limit: Long,
        index: Long
    ): a_2<QueryMessagesIndexAfterDesc>
}
