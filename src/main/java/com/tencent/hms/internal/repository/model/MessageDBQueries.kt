/*
 * Declares the typed reads and writes over stored messages, addressed by session id (sid), client
 * key, sequence, and the local_sequence/help_sequence pair. Every read except the count comes in
 * two overloads. One takes a mapper lambda that receives each row's columns in a fixed order and
 * builds any non-null T. The other returns rows as MessageDB or a small per-query row type. Reads
 * return a SQLDelight Query, which does not run until one of its execute methods is called and can
 * be run again later. Writes return Unit, so several writes that must succeed or fail together
 * belong inside the inherited transaction block.
 */
package com.tencent.hms.internal.repository.model

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Extending Transacter gives implementations a transaction block. Writes grouped inside it commit
 * together or roll back together when the block throws.
 */
interface MessageDBQueries : Transacter {
    /**
     * client_key is a collection bound as a list parameter. Each matching row gives only
     * client_key, sequence, timestamp and update_timestamp, and sequence and update_timestamp may
     * be null.
     */
    fun <T : Any> queryMessagesExistance(client_key: Collection<String>,
      mapper: (client_key: String, sequence: Long?, timestamp: Long, update_timestamp: Long?) -> T):
      Query<T>

    /**
     * Same lookup as above, but each row comes back as QueryMessagesExistance instead of going
     * through a mapper.
     */
    fun queryMessagesExistance(client_key: Collection<String>):
      Query<com.tencent.hms.internal.repository.model.QueryMessagesExistance>

    /**
     * The mapper receives the full 22-column message row in this exact order, from sid through
     * update_timestamp. Every full-row mapper in this interface shares that order, so a change to
     * the selected columns changes all of them. The row is chosen by local_sequence, help_sequence
     * and sid.
     */
    fun <T : Any> queryMessageByLocalSequence(
    local_sequence: Long,
    help_sequence: Long,
    sid: String,
    mapper: (
      sid: String,
      timestamp: Long,
      sender: String,
      type: Long?,
      status: Long,
      is_control: Boolean,
      is_revoked: Boolean,
      is_deleted: Boolean,
      is_read: Boolean,
      has_hole: Boolean,
      text: String,
      push_text: String?,
      data: ByteArray?,
      reminds: ByteArray?,
      sequence: Long?,
      count_sequence: Long,
      client_key: String,
      local_sequence: Long,
      help_sequence: Long,
      revoke_number: Long,
      extension: ByteArray?,
      update_timestamp: Long?
    ) -> T
  ): Query<T>

    /**
     * Default form of the lookup above, wrapping the row in MessageDB. executeAsOne throws unless
     * exactly one row comes back, so use executeAsOneOrNull when the message may be absent.
     */
    fun queryMessageByLocalSequence(
    local_sequence: Long,
    help_sequence: Long,
    sid: String
  ): Query<MessageDB>

    /**
     * sequence is nullable, matching the nullable sequence column in every full-row mapper.
     */
    fun <T : Any> queryMessageBySequence(
    sequence: Long?,
    sid: String,
    mapper: (
      sid: String,
      timestamp: Long,
      sender: String,
      type: Long?,
      status: Long,
      is_control: Boolean,
      is_revoked: Boolean,
      is_deleted: Boolean,
      is_read: Boolean,
      has_hole: Boolean,
      text: String,
      push_text: String?,
      data: ByteArray?,
      reminds: ByteArray?,
      sequence: Long?,
      count_sequence: Long,
      client_key: String,
      local_sequence: Long,
      help_sequence: Long,
      revoke_number: Long,
      extension: ByteArray?,
      update_timestamp: Long?
    ) -> T
  ): Query<T>

    /**
     * Default form of the sequence lookup, returning MessageDB rows for the given sequence and
     * sid.
     */
    fun queryMessageBySequence(sequence: Long?, sid: String): Query<MessageDB>

    /**
     * value is bound after sid, in the order the statement's parameters appear.
     */
    fun <T : Any> queryLastMessageBySidDesc(
    sid: String,
    value: Long,
    mapper: (
      sid: String,
      timestamp: Long,
      sender: String,
      type: Long?,
      status: Long,
      is_control: Boolean,
      is_revoked: Boolean,
      is_deleted: Boolean,
      is_read: Boolean,
      has_hole: Boolean,
      text: String,
      push_text: String?,
      data: ByteArray?,
      reminds: ByteArray?,
      sequence: Long?,
      count_sequence: Long,
      client_key: String,
      local_sequence: Long,
      help_sequence: Long,
      revoke_number: Long,
      extension: ByteArray?,
      update_timestamp: Long?
    ) -> T
  ): Query<T>

    /**
     * Default form of the query above, yielding MessageDB rows.
     */
    fun queryLastMessageBySidDesc(sid: String, value: Long): Query<MessageDB>

    fun <T : Any> queryLastMessagesDesc(
    sid: String,
    value: Long,
    mapper: (
      sid: String,
      timestamp: Long,
      sender: String,
      type: Long?,
      status: Long,
      is_control: Boolean,
      is_revoked: Boolean,
      is_deleted: Boolean,
      is_read: Boolean,
      has_hole: Boolean,
      text: String,
      push_text: String?,
      data: ByteArray?,
      reminds: ByteArray?,
      sequence: Long?,
      count_sequence: Long,
      client_key: String,
      local_sequence: Long,
      help_sequence: Long,
      revoke_number: Long,
      extension: ByteArray?,
      update_timestamp: Long?
    ) -> T
  ): Query<T>

    fun queryLastMessagesDesc(sid: String, value: Long): Query<MessageDB>

    /**
     * local_sequence and local_sequence_ are separate bindings, and both must be supplied even
     * when they carry the same number. help_sequence and value follow them in the statement's
     * parameter order.
     */
    fun <T : Any> queryHistoryMessagesFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long,
    mapper: (
      sid: String,
      timestamp: Long,
      sender: String,
      type: Long?,
      status: Long,
      is_control: Boolean,
      is_revoked: Boolean,
      is_deleted: Boolean,
      is_read: Boolean,
      has_hole: Boolean,
      text: String,
      push_text: String?,
      data: ByteArray?,
      reminds: ByteArray?,
      sequence: Long?,
      count_sequence: Long,
      client_key: String,
      local_sequence: Long,
      help_sequence: Long,
      revoke_number: Long,
      extension: ByteArray?,
      update_timestamp: Long?
    ) -> T
  ): Query<T>

    /**
     * Default form taking the same five arguments in the same order, yielding MessageDB rows.
     */
    fun queryHistoryMessagesFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long
  ): Query<MessageDB>

    /**
     * Takes the same parameter layout as queryHistoryMessagesFromIndexDesc. Arguments prepared for
     * one can be passed to the other unchanged, and only the statement behind them differs.
     */
    fun <T : Any> queryLatestMessagesFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long,
    mapper: (
      sid: String,
      timestamp: Long,
      sender: String,
      type: Long?,
      status: Long,
      is_control: Boolean,
      is_revoked: Boolean,
      is_deleted: Boolean,
      is_read: Boolean,
      has_hole: Boolean,
      text: String,
      push_text: String?,
      data: ByteArray?,
      reminds: ByteArray?,
      sequence: Long?,
      count_sequence: Long,
      client_key: String,
      local_sequence: Long,
      help_sequence: Long,
      revoke_number: Long,
      extension: ByteArray?,
      update_timestamp: Long?
    ) -> T
  ): Query<T>

    fun queryLatestMessagesFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long
  ): Query<MessageDB>

    /**
     * This query has no mapper overload. It yields Long rows, so executeAsOne gives the single
     * count value.
     */
    fun queryMessageCountBySid(sid: String): Query<Long>

    /**
     * status, is_read, has_hole, help_sequence and extension appear in the row mappers but are not
     * parameters here. This call does not supply them, so their stored values depend on the
     * schema.
     */
    fun insertMessage(
    sid: String,
    timestamp: Long,
    sender: String,
    type: Long?,
    is_control: Boolean,
    is_revoked: Boolean,
    is_deleted: Boolean,
    text: String,
    push_text: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    sequence: Long?,
    count_sequence: Long,
    client_key: String,
    local_sequence: Long,
    revoke_number: Long,
    update_timestamp: Long?
  )

    /**
     * Takes status and extension. It takes no sequence, count_sequence, revoke_number,
     * update_timestamp or is_control/is_revoked/is_deleted flags, so this call does not set those
     * columns.
     */
    fun insertLocalMessage(
    sid: String,
    timestamp: Long,
    sender: String,
    type: Long?,
    status: Long,
    text: String,
    push_text: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    client_key: String,
    local_sequence: Long,
    extension: ByteArray?
  )

    /**
     * Arguments follow the order of the statement's bindings. The new type, text, data and
     * update_timestamp come first, and the sequence and sid pair comes last.
     */
    fun updateMessageContentBySequence(
    type: Long?,
    text: String,
    data: ByteArray?,
    update_timestamp: Long?,
    sequence: Long?,
    sid: String
  )

    /**
     * client_key is the last argument, after the six content values. Positional calls must keep
     * client_key at the end.
     */
    fun updateLocalMessage(
    text: String,
    push_text: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    extension: ByteArray?,
    type: Long?,
    client_key: String
  )

    /**
     * Takes the same six arguments, in the same order, as updateMessageStatusOnSuccess. Only the
     * statement behind each method differs.
     */
    fun updateMessageStatus(
    sequence: Long?,
    count_sequence: Long,
    revoke_number: Long,
    timestamp: Long,
    status: Long,
    client_key: String
  )

    fun updateMessageStatusOnSuccess(
    sequence: Long?,
    count_sequence: Long,
    revoke_number: Long,
    timestamp: Long,
    status: Long,
    client_key: String
  )

    /**
     * All fourteen arguments are required, including nullable ones. Callers must pass the current
     * value for any column they do not mean to change, and client_key goes last.
     */
    fun updateMessageInfoByClientKey(
    type: Long?,
    status: Long,
    timestamp: Long,
    update_timestamp: Long?,
    is_control: Boolean,
    is_revoked: Boolean,
    text: String,
    push_text: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    sequence: Long?,
    count_sequence: Long,
    revoke_number: Long,
    client_key: String
  )

    /**
     * Returns only sid, local_sequence, help_sequence and sequence for one client key. These are
     * exactly the values the index-based range queries in this interface take as arguments.
     */
    fun <T : Any> queryMessageIndex(client_key: String,
      mapper: (sid: String, local_sequence: Long, help_sequence: Long, sequence: Long?) -> T): Query<T>

    fun queryMessageIndex(client_key: String):
      Query<com.tencent.hms.internal.repository.model.QueryMessageIndex>

    /**
     * Takes the same index arguments as the history range query, plus a nullable sequence. Each
     * row carries only sequence and is_deleted.
     */
    fun queryHistoryHasHoleFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    sequence: Long?
  ): Query<com.tencent.hms.internal.repository.model.QueryHistoryHasHoleFromIndexDesc>

    fun <T : Any> queryHistoryHasHoleFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    sequence: Long?,
    mapper: (sequence: Long?, is_deleted: Boolean) -> T
  ): Query<T>

    /**
     * new_status comes before old_status, so positional arguments must keep that order.
     */
    fun changeAllMessageStatus(new_status: Long, old_status: Long)

    /**
     * sid is a collection bound as a list, so many sessions go into one statement.
     */
    fun setMessageReadBySid(sid: Collection<String>)

    /**
     * Takes only sid and yields full 22-column rows through the shared mapper shape.
     */
    fun <T : Any> queryLastOneMessageBySidDesc(
    sid: String,
    mapper: (
      sid: String,
      timestamp: Long,
      sender: String,
      type: Long?,
      status: Long,
      is_control: Boolean,
      is_revoked: Boolean,
      is_deleted: Boolean,
      is_read: Boolean,
      has_hole: Boolean,
      text: String,
      push_text: String?,
      data: ByteArray?,
      reminds: ByteArray?,
      sequence: Long?,
      count_sequence: Long,
      client_key: String,
      local_sequence: Long,
      help_sequence: Long,
      revoke_number: Long,
      extension: ByteArray?,
      update_timestamp: Long?
    ) -> T
  ): Query<T>

    fun queryLastOneMessageBySidDesc(sid: String): Query<MessageDB>

    fun setMessageDelete(client_key: String)

    /**
     * sequence and sequence_ are two separate nullable bindings, followed by sid.
     */
    fun queryMessagesBySequenceRangeAsc(sequence: Long?, sequence_: Long?, sid: String):
      Query<MessageDB>

    fun <T : Any> queryMessagesBySequenceRangeAsc(sequence: Long?, sequence_: Long?,
      sid: String, mapper: (
    sid: String,
    timestamp: Long,
    sender: String,
    type: Long?,
    status: Long,
    is_control: Boolean,
    is_revoked: Boolean,
    is_deleted: Boolean,
    is_read: Boolean,
    has_hole: Boolean,
    text: String,
    push_text: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    sequence: Long?,
    count_sequence: Long,
    client_key: String,
    local_sequence: Long,
    help_sequence: Long,
    revoke_number: Long,
    extension: ByteArray?,
    update_timestamp: Long?
  ) -> T): Query<T>

    /**
     * Takes sid and a nullable sequence, the same key pair as updateMessageContentBySequence but
     * in the opposite order.
     */
    fun markMessageRevoked(sid: String, sequence: Long?)

    /**
     * max_sequence comes before min_sequence here. Named arguments keep the two bounds from being
     * swapped.
     */
    fun updateRevokeNum(
    revoke_number: Long,
    sid: String,
    max_sequence: Long?,
    min_sequence: Long?
  )

    fun deleteLocalMessagesBySid(sid: String)

    /**
     * client_key is a collection bound as a list. Each matching row comes back as MessageDB.
     */
    fun queryMessagesByClientKey(client_key: Collection<String>): Query<MessageDB>

    fun <T : Any> queryMessagesByClientKey(client_key: Collection<String>,
      mapper: (
    sid: String,
    timestamp: Long,
    sender: String,
    type: Long?,
    status: Long,
    is_control: Boolean,
    is_revoked: Boolean,
    is_deleted: Boolean,
    is_read: Boolean,
    has_hole: Boolean,
    text: String,
    push_text: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    sequence: Long?,
    count_sequence: Long,
    client_key: String,
    local_sequence: Long,
    help_sequence: Long,
    revoke_number: Long,
    extension: ByteArray?,
    update_timestamp: Long?
  ) -> T): Query<T>

    /**
     * Takes a collection of client keys, so one statement covers many messages.
     */
    fun deleteLocalMessagesByClientKey(client_key: Collection<String>)

    /**
     * Selects by sender and yields full 22-column rows.
     */
    fun <T : Any> queryLastOneNotMeMessageDesc(
    sender: String,
    mapper: (
      sid: String,
      timestamp: Long,
      sender: String,
      type: Long?,
      status: Long,
      is_control: Boolean,
      is_revoked: Boolean,
      is_deleted: Boolean,
      is_read: Boolean,
      has_hole: Boolean,
      text: String,
      push_text: String?,
      data: ByteArray?,
      reminds: ByteArray?,
      sequence: Long?,
      count_sequence: Long,
      client_key: String,
      local_sequence: Long,
      help_sequence: Long,
      revoke_number: Long,
      extension: ByteArray?,
      update_timestamp: Long?
    ) -> T
  ): Query<T>

    fun queryLastOneNotMeMessageDesc(sender: String): Query<MessageDB>

    /**
     * Each row yields only a nullable sequence, so the default overload wraps it in
     * QueryOneMessageAfterSequence.
     */
    fun <T : Any> queryOneMessageAfterSequence(sid: String, sequence: Long?,
      mapper: (sequence: Long?) -> T): Query<T>

    fun queryOneMessageAfterSequence(sid: String, sequence: Long?):
      Query<com.tencent.hms.internal.repository.model.QueryOneMessageAfterSequence>

    /**
     * Mirrors queryOneMessageAfterSequence with the same sid and sequence arguments and the same
     * single nullable column.
     */
    fun <T : Any> queryOneMessageBeforeSequence(sid: String, sequence: Long?,
      mapper: (sequence: Long?) -> T): Query<T>

    fun queryOneMessageBeforeSequence(sid: String, sequence: Long?):
      Query<com.tencent.hms.internal.repository.model.QueryOneMessageBeforeSequence>

    /**
     * Takes the same five index arguments as the history and latest range queries. Rows carry only
     * sequence, local_sequence, help_sequence and has_hole, and only sequence may be null.
     */
    fun <T : Any> queryMessagesIndexAfterDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long,
    mapper: (sequence: Long?, local_sequence: Long, help_sequence: Long, has_hole: Boolean) -> T
  ): Query<T>

    fun queryMessagesIndexAfterDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long
  ): Query<com.tencent.hms.internal.repository.model.QueryMessagesIndexAfterDesc>
}
