/*
 * Reads and writes the messageDB table through a SqlDriver, handing out live Query objects for
 * reads and running writes directly. Each read has a generic overload that builds a private inner
 * Query class, whose execute() binds the stored arguments and runs the SQL, plus a cursor lambda
 * that reads columns by position and passes them to a caller mapper. The plain overload supplies a
 * mapper that builds the model Impl type. Each Query is tied to one of the copy-on-write lists
 * declared at the top. Every write method runs its statement and then calls notifyQueries with a
 * lambda that joins the lists whose results the write may change, so listening message, session
 * and temporary trigger log queries re-run.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.tencent.hms.internal.repository.model.MessageDB
import com.tencent.hms.internal.repository.model.MessageDBQueries

/**
 * Extends TransacterImpl to gain transactions and notifyQueries. The driver executes every
 * statement and query here, while database is read only inside the notifyQueries lambdas, to reach
 * the listener lists of this and the other query groups.
 */
internal class MessageDBQueriesImpl(
  private val database: HMSDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), MessageDBQueries {
  /**
   * Queries built by QueryMessageIndex pass this list to the Query base class, and SQLDelight's
   * Query keeps itself in it while it has listeners. All fourteen write methods read the list
   * through database and notify whatever it holds at that moment. Copy-on-write lets a
   * notification walk a snapshot while listeners are added or removed on another thread.
   */
  internal val queryMessageIndex: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for QueryLastMessagesDesc. Its SQL is the same as QueryLastMessageBySidDesc, but
   * the two keep separate lists. Every write here names both lists, so both kinds of query re-run
   * together.
   */
  internal val queryLastMessagesDesc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the per-session count of undeleted rows. It is notified by all fourteen
   * writes, including status-only updates that cannot change the count.
   */
  internal val queryMessageCountBySid: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the page of messages newer than an anchor, returned newest first.
   */
  internal val queryLatestMessagesFromIndexDesc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the page of messages older than an anchor.
   */
  internal val queryHistoryMessagesFromIndexDesc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the has_hole lookups older than an anchor.
   */
  internal val queryHistoryHasHoleFromIndexDesc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the index-only page at or after an anchor.
   */
  internal val queryMessagesIndexAfterDesc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the nearest smaller sequence in a session.
   */
  internal val queryOneMessageBeforeSequence: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the nearest larger sequence in a session.
   */
  internal val queryOneMessageAfterSequence: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for full rows looked up by a set of client keys.
   */
  internal val queryMessagesByClientKey: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the existence probe by client keys.
   */
  internal val queryMessagesExistance: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the single row found by sid and server sequence.
   */
  internal val queryMessageBySequence: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for rows found by the local_sequence and help_sequence pair.
   */
  internal val queryMessageByLocalSequence: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the newest undeleted row of one session.
   */
  internal val queryLastOneMessageBySidDesc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for QueryLastMessageBySidDesc, which runs the same SQL as QueryLastMessagesDesc
   * but under its own identifier and list.
   */
  internal val queryLastMessageBySidDesc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the one-row-per-session query that leaves out a given sender.
   */
  internal val queryLastOneNotMeMessageDesc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Listener list for the inclusive sequence range query.
   */
  internal val queryMessagesBySequenceRangeAsc: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads the four columns in the SELECT order sid, local_sequence, help_sequence, sequence. The
   * first three are asserted with !!, so a NULL stored in one of them throws when that row is
   * mapped. sequence stays nullable and is passed through as read.
   */
  override fun <T : Any> queryMessageIndex(client_key: String,
      mapper: (sid: String, local_sequence: Long, help_sequence: Long, sequence: Long?) -> T): Query<T> =
      QueryMessageIndex(client_key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  /**
   * Default overload: it passes a mapper that wraps the four values in the model
   * QueryMessageIndex.Impl. The full package name is needed because the private inner query class
   * in this file has the same simple name.
   */
  override fun queryMessageIndex(client_key: String):
      Query<com.tencent.hms.internal.repository.model.QueryMessageIndex> = queryMessageIndex(client_key)
      { sid, local_sequence, help_sequence, sequence ->
    com.tencent.hms.internal.repository.model.QueryMessageIndex.Impl(
      sid,
      local_sequence,
      help_sequence,
      sequence
    )
  }

  /**
   * Column indexes 0 to 21 follow the table's own column order as returned by SELECT *, so adding,
   * removing or reordering a messageDB column shifts every index read here. The flags at indexes 5
   * to 9 are read as true only when the stored integer equals 1, so 0 or any other value gives
   * false. Columns typed as non-null in the mapper are asserted with !!, and a NULL in one of them
   * throws during mapping.
   */
  override fun <T : Any> queryLastMessagesDesc(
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
  ): Query<T> = QueryLastMessagesDesc(sid, value) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * Builds MessageDB.Impl from the 22 values in mapper order. The first lambda parameter is sid_
   * because sid already names this method's own parameter.
   */
  override fun queryLastMessagesDesc(sid: String, value: Long): Query<MessageDB> =
      queryLastMessagesDesc(sid, value)
      { sid_, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence, count_sequence, client_key, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence,
      count_sequence,
      client_key,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * COUNT(*) always yields exactly one row, so getLong(0) has a value even for an unknown sid; a
   * session with no undeleted rows gives 0.
   */
  override fun queryMessageCountBySid(sid: String): Query<Long> = QueryMessageCountBySid(sid) {
      cursor ->
    cursor.getLong(0)!!
  }

  /**
   * local_sequence and local_sequence_ fill the separate placeholders ?2 and ?3. The anchor test
   * acts as a strict (local_sequence, help_sequence) greater-than only when both carry the same
   * value. Rows are decoded with the same 22 positional reads and 1-means-true flags as
   * queryLastMessagesDesc.
   */
  override fun <T : Any> queryLatestMessagesFromIndexDesc(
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
  ): Query<T> = QueryLatestMessagesFromIndexDesc(sid, local_sequence, local_sequence_, help_sequence,
      value) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * Passes all five arguments through unchanged and builds MessageDB.Impl. The lambda's own
   * local_sequence and help_sequence shadow this method's parameters, which are no longer needed
   * once the query object holds them.
   */
  override fun queryLatestMessagesFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long
  ): Query<MessageDB> = queryLatestMessagesFromIndexDesc(sid, local_sequence, local_sequence_,
      help_sequence, value)
      { sid_, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence, count_sequence, client_key, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence,
      count_sequence,
      client_key,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * Same argument layout as queryLatestMessagesFromIndexDesc, but the SQL picks rows strictly
   * older than the anchor. Decoding of the 22 columns is identical.
   */
  override fun <T : Any> queryHistoryMessagesFromIndexDesc(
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
  ): Query<T> = QueryHistoryMessagesFromIndexDesc(sid, local_sequence, local_sequence_,
      help_sequence, value) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * Default overload producing MessageDB.Impl for the history page.
   */
  override fun queryHistoryMessagesFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long
  ): Query<MessageDB> = queryHistoryMessagesFromIndexDesc(sid, local_sequence, local_sequence_,
      help_sequence, value)
      { sid_, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence, count_sequence, client_key, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence,
      count_sequence,
      client_key,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * Maps only sequence, which may be null, and is_deleted, which reads as true only for 1. A null
   * sequence binds NULL to ?5, and `sequence >= NULL` is never true in SQL, so that call returns
   * no rows.
   */
  override fun <T : Any> queryHistoryHasHoleFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    sequence: Long?,
    mapper: (sequence: Long?, is_deleted: Boolean) -> T
  ): Query<T> = QueryHistoryHasHoleFromIndexDesc(sid, local_sequence, local_sequence_, help_sequence,
      sequence) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getLong(1)!! == 1L
    )
  }

  /**
   * The lambda names its first parameter sequence_ because sequence is taken by this method. The
   * model type is fully qualified to keep it apart from the inner query class.
   */
  override fun queryHistoryHasHoleFromIndexDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    sequence: Long?
  ): Query<com.tencent.hms.internal.repository.model.QueryHistoryHasHoleFromIndexDesc> =
      queryHistoryHasHoleFromIndexDesc(sid, local_sequence, local_sequence_, help_sequence, sequence)
      { sequence_, is_deleted ->
    com.tencent.hms.internal.repository.model.QueryHistoryHasHoleFromIndexDesc.Impl(
      sequence_,
      is_deleted
    )
  }

  /**
   * Returns only the index columns sequence, local_sequence, help_sequence and has_hole; has_hole
   * reads as true only when it equals 1.
   */
  override fun <T : Any> queryMessagesIndexAfterDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long,
    mapper: (sequence: Long?, local_sequence: Long, help_sequence: Long, has_hole: Boolean) -> T
  ): Query<T> = QueryMessagesIndexAfterDesc(sid, local_sequence, local_sequence_, help_sequence,
      value) { cursor ->
    mapper(
      cursor.getLong(0),
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!! == 1L
    )
  }

  /**
   * local_sequence_ is already a parameter here, so the mapper's local_sequence arrives as
   * local_sequence_0 and help_sequence as help_sequence_.
   */
  override fun queryMessagesIndexAfterDesc(
    sid: String,
    local_sequence: Long,
    local_sequence_: Long,
    help_sequence: Long,
    value: Long
  ): Query<com.tencent.hms.internal.repository.model.QueryMessagesIndexAfterDesc> =
      queryMessagesIndexAfterDesc(sid, local_sequence, local_sequence_, help_sequence, value)
      { sequence, local_sequence_0, help_sequence_, has_hole ->
    com.tencent.hms.internal.repository.model.QueryMessagesIndexAfterDesc.Impl(
      sequence,
      local_sequence_0,
      help_sequence_,
      has_hole
    )
  }

  /**
   * The result has at most one row, holding the nearest smaller sequence. It is empty when none
   * exists or when sequence is null, because comparing with NULL matches nothing.
   */
  override fun <T : Any> queryOneMessageBeforeSequence(sid: String, sequence: Long?,
      mapper: (sequence: Long?) -> T): Query<T> = QueryOneMessageBeforeSequence(sid, sequence) { cursor
      ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Wraps the single nullable sequence in the model type, which is fully qualified because of the
   * inner class of the same name.
   */
  override fun queryOneMessageBeforeSequence(sid: String, sequence: Long?):
      Query<com.tencent.hms.internal.repository.model.QueryOneMessageBeforeSequence> =
      queryOneMessageBeforeSequence(sid, sequence)
      { sequence_ ->
    com.tencent.hms.internal.repository.model.QueryOneMessageBeforeSequence.Impl(
      sequence_
    )
  }

  /**
   * Mirror of queryOneMessageBeforeSequence that looks for the nearest larger sequence; a null
   * argument also yields no row.
   */
  override fun <T : Any> queryOneMessageAfterSequence(sid: String, sequence: Long?,
      mapper: (sequence: Long?) -> T): Query<T> = QueryOneMessageAfterSequence(sid, sequence) { cursor
      ->
    mapper(
      cursor.getLong(0)
    )
  }

  /**
   * Wraps the single nullable sequence in the model QueryOneMessageAfterSequence.Impl.
   */
  override fun queryOneMessageAfterSequence(sid: String, sequence: Long?):
      Query<com.tencent.hms.internal.repository.model.QueryOneMessageAfterSequence> =
      queryOneMessageAfterSequence(sid, sequence)
      { sequence_ ->
    com.tencent.hms.internal.repository.model.QueryOneMessageAfterSequence.Impl(
      sequence_
    )
  }

  /**
   * Takes a collection of client keys. Any key without a stored row simply adds nothing to the
   * result, and the rows come back in whatever order SQLite scans them, since the SQL has no ORDER
   * BY.
   */
  override fun <T : Any> queryMessagesByClientKey(client_key: Collection<String>,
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
  ) -> T): Query<T> = QueryMessagesByClientKey(client_key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * The mapper's client_key arrives as client_key_ because client_key names the collection
   * parameter.
   */
  override fun queryMessagesByClientKey(client_key: Collection<String>): Query<MessageDB> =
      queryMessagesByClientKey(client_key)
      { sid, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence, count_sequence, client_key_, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence,
      count_sequence,
      client_key_,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * Keys with no stored row are missing from the result, so a caller can tell which keys exist by
   * comparing the returned client_key values with those it passed. Deleted-flag rows are still
   * returned, since the SQL does not filter on is_deleted.
   */
  override fun <T : Any> queryMessagesExistance(client_key: Collection<String>,
      mapper: (client_key: String, sequence: Long?, timestamp: Long, update_timestamp: Long?) -> T):
      Query<T> = QueryMessagesExistance(client_key) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1),
      cursor.getLong(2)!!,
      cursor.getLong(3)
    )
  }

  /**
   * Wraps each row's key, sequence, timestamp and update_timestamp in the model
   * QueryMessagesExistance.Impl.
   */
  override fun queryMessagesExistance(client_key: Collection<String>):
      Query<com.tencent.hms.internal.repository.model.QueryMessagesExistance> =
      queryMessagesExistance(client_key)
      { client_key_, sequence, timestamp, update_timestamp ->
    com.tencent.hms.internal.repository.model.QueryMessagesExistance.Impl(
      client_key_,
      sequence,
      timestamp,
      update_timestamp
    )
  }

  /**
   * Argument order is sequence then sid, matching placeholders ?1 and ?2. A null sequence switches
   * the SQL to IS, so it then finds a row whose sequence is NULL.
   */
  override fun <T : Any> queryMessageBySequence(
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
  ): Query<T> = QueryMessageBySequence(sequence, sid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * The mapper's sequence is named sequence_ to avoid clashing with this method's parameter.
   */
  override fun queryMessageBySequence(sequence: Long?, sid: String): Query<MessageDB> =
      queryMessageBySequence(sequence, sid)
      { sid_, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence_, count_sequence, client_key, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence_,
      count_sequence,
      client_key,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * Finds rows by the local_sequence and help_sequence pair within one sid. Deleted rows are
   * included, and more than one row comes back if the pair is repeated.
   */
  override fun <T : Any> queryMessageByLocalSequence(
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
  ): Query<T> = QueryMessageByLocalSequence(local_sequence, help_sequence, sid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * The renamed local_sequence_ and help_sequence_ carry the row's values, not the arguments this
   * method received.
   */
  override fun queryMessageByLocalSequence(
    local_sequence: Long,
    help_sequence: Long,
    sid: String
  ): Query<MessageDB> = queryMessageByLocalSequence(local_sequence, help_sequence, sid)
      { sid_, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence, count_sequence, client_key, local_sequence_,
          help_sequence_, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence,
      count_sequence,
      client_key,
      local_sequence_,
      help_sequence_,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * Yields at most the newest undeleted row of the session, ordered by local_sequence and then
   * help_sequence.
   */
  override fun <T : Any> queryLastOneMessageBySidDesc(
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
  ): Query<T> = QueryLastOneMessageBySidDesc(sid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * Default overload producing MessageDB.Impl for the newest row.
   */
  override fun queryLastOneMessageBySidDesc(sid: String): Query<MessageDB> =
      queryLastOneMessageBySidDesc(sid)
      { sid_, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence, count_sequence, client_key, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence,
      count_sequence,
      client_key,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * Same SQL as queryLastMessagesDesc but tied to its own listener list and statement identifier
   * 71. value is the row limit.
   */
  override fun <T : Any> queryLastMessageBySidDesc(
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
  ): Query<T> = QueryLastMessageBySidDesc(sid, value) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * Default overload producing a list of MessageDB.Impl, newest first.
   */
  override fun queryLastMessageBySidDesc(sid: String, value: Long): Query<MessageDB> =
      queryLastMessageBySidDesc(sid, value)
      { sid_, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence, count_sequence, client_key, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence,
      count_sequence,
      client_key,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * sender is the value excluded by the query, not a filter for matching rows. The result holds
   * one row per sid among rows whose sender differs from it.
   */
  override fun <T : Any> queryLastOneNotMeMessageDesc(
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
  ): Query<T> = QueryLastOneNotMeMessageDesc(sender) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * The mapper's sender is renamed sender_ because sender is this method's excluded value.
   */
  override fun queryLastOneNotMeMessageDesc(sender: String): Query<MessageDB> =
      queryLastOneNotMeMessageDesc(sender)
      { sid_, timestamp, sender_, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence, count_sequence, client_key, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender_,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence,
      count_sequence,
      client_key,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * sequence and sequence_ are the inclusive lower and upper bounds. If either is null, no row
   * matches.
   */
  override fun <T : Any> queryMessagesBySequenceRangeAsc(sequence: Long?, sequence_: Long?,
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
  ) -> T): Query<T> = QueryMessagesBySequenceRangeAsc(sequence, sequence_, sid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3),
      cursor.getLong(4)!!,
      cursor.getLong(5)!! == 1L,
      cursor.getLong(6)!! == 1L,
      cursor.getLong(7)!! == 1L,
      cursor.getLong(8)!! == 1L,
      cursor.getLong(9)!! == 1L,
      cursor.getString(10)!!,
      cursor.getString(11),
      cursor.getBytes(12),
      cursor.getBytes(13),
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getString(16)!!,
      cursor.getLong(17)!!,
      cursor.getLong(18)!!,
      cursor.getLong(19)!!,
      cursor.getBytes(20),
      cursor.getLong(21)
    )
  }

  /**
   * The row's sequence arrives as sequence__, since sequence and sequence_ are both taken by the
   * bounds.
   */
  override fun queryMessagesBySequenceRangeAsc(sequence: Long?, sequence_: Long?, sid: String):
      Query<MessageDB> = queryMessagesBySequenceRangeAsc(sequence, sequence_, sid)
      { sid_, timestamp, sender, type, status, is_control, is_revoked, is_deleted, is_read, has_hole,
          text, push_text, data, reminds, sequence__, count_sequence, client_key, local_sequence,
          help_sequence, revoke_number, extension, update_timestamp ->
    MessageDB.Impl(
      sid_,
      timestamp,
      sender,
      type,
      status,
      is_control,
      is_revoked,
      is_deleted,
      is_read,
      has_hole,
      text,
      push_text,
      data,
      reminds,
      sequence__,
      count_sequence,
      client_key,
      local_sequence,
      help_sequence,
      revoke_number,
      extension,
      update_timestamp
    )
  }

  /**
   * Inserts a row carrying server-side fields such as sequence and count_sequence. Because of
   * INSERT OR IGNORE, a row that breaks a uniqueness or key constraint of the table is skipped
   * silently instead of raising an error. status, is_read, has_hole, help_sequence and extension
   * are not listed, so a new row gets whatever defaults the table defines for them.
   */
  override fun insertMessage(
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
  ) {
    // The SQL text never changes, so identifier 74 lets the driver reuse one prepared statement.
    // Statements whose text varies per call pass null instead.
    driver.execute(
      identifier = 74,
      sql =
          """
          |INSERT OR IGNORE INTO messageDB (sid,timestamp,sender,type,is_control,is_revoked,is_deleted,text,push_text,data,reminds,sequence,count_sequence,client_key,local_sequence,revoke_number,update_timestamp)
          |VALUES (?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16,?17)
          """.trimMargin(),
      parameters = 17
    ) {
      // Placeholder numbers follow the column list in the INSERT, so a new column must be added to
      // the list, the VALUES, the parameter count and these binds together.
      bindString(1, sid)
      bindLong(2, timestamp)
      bindString(3, sender)
      // A null type binds SQL NULL.
      bindLong(4, type)
      // Flags are written as 1 or 0, which is what the readers' == 1L test expects.
      bindLong(5, if (is_control) 1L else 0L)
      bindLong(6, if (is_revoked) 1L else 0L)
      bindLong(7, if (is_deleted) 1L else 0L)
      bindString(8, text)
      bindString(9, push_text)
      bindBytes(10, data)
      bindBytes(11, reminds)
      // A null sequence is stored as NULL, and such a row is then reachable only through the IS
      // branches, not through the range or before/after queries.
      bindLong(12, sequence)
      bindLong(13, count_sequence)
      bindString(14, client_key)
      bindLong(15, local_sequence)
      bindLong(16, revoke_number)
      bindLong(17, update_timestamp)
    }
    // Runs whether or not the insert was ignored, so listeners may re-query with unchanged data.
    // Besides all seventeen message lists it names the four temporary trigger log lists and
    // fourteen session lists. The lambda is read only when notifications are delivered. Within a
    // transaction, SQLDelight keeps one entry per identifier such as 1000 and sends it after
    // commit.
    notifyQueries(1000, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.temporaryTriggersQueries.querySessionLog +
        database.temporaryTriggersQueries.queryControlMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Inserts a row created on this device, with status and extension but no server sequence.
   * sequence, count_sequence, help_sequence, revoke_number, update_timestamp and the five flag
   * columns are left to the table's defaults. A conflicting row is skipped under INSERT OR IGNORE.
   */
  override fun insertLocalMessage(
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
  ) {
    // Fixed SQL text, so the prepared statement can be cached under 75.
    driver.execute(
      identifier = 75,
      sql =
          """
          |INSERT OR IGNORE INTO messageDB (sid,timestamp,sender,type,status,text,push_text,data,reminds,client_key,local_sequence,extension)
          |VALUES (?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12)
          """.trimMargin(),
      parameters = 12
    ) {
      bindString(1, sid)
      bindLong(2, timestamp)
      bindString(3, sender)
      bindLong(4, type)
      // status is bound as given; it is the only column this insert sets that insertMessage does
      // not, apart from extension.
      bindLong(5, status)
      bindString(6, text)
      bindString(7, push_text)
      bindBytes(8, data)
      bindBytes(9, reminds)
      bindString(10, client_key)
      bindLong(11, local_sequence)
      // A null extension stores NULL, which the readers pass on as a null ByteArray.
      bindBytes(12, extension)
    }
    // Same lists as insertMessage, including the session and control message log lists, under its
    // own identifier 1001.
    notifyQueries(1001, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.temporaryTriggersQueries.querySessionLog +
        database.temporaryTriggersQueries.queryControlMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Rewrites the server-side fields of each row whose client_key equals the argument. sid, sender,
   * local_sequence, help_sequence, is_deleted, is_read, has_hole and extension are not in the SET
   * list and keep their values. If no row has that key, nothing changes, but listeners are still
   * notified.
   */
  override fun updateMessageInfoByClientKey(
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
  ) {
    // Fixed text, cached as statement 76. Placeholder ?14 is the WHERE key and comes last, after
    // the thirteen SET values.
    driver.execute(
      identifier = 76,
      sql =
          """
          |UPDATE messageDB
          |-- status=0
          |SET type=?1,status=?2,timestamp=?3,update_timestamp=?4,is_control=?5,is_revoked=?6,text=?7,push_text=?8,data=?9,reminds=?10,sequence=?11,count_sequence=?12,revoke_number=?13, push_text=NULL
          |WHERE client_key = ?14
          """.trimMargin(),
      parameters = 14
    ) {
      bindLong(1, type)
      bindLong(2, status)
      bindLong(3, timestamp)
      bindLong(4, update_timestamp)
      // is_control and is_revoked are written as 1 or 0 to match the readers.
      bindLong(5, if (is_control) 1L else 0L)
      bindLong(6, if (is_revoked) 1L else 0L)
      bindString(7, text)
      bindString(8, push_text)
      bindBytes(9, data)
      bindBytes(10, reminds)
      // Binding null for sequence stores NULL in the row.
      bindLong(11, sequence)
      bindLong(12, count_sequence)
      bindLong(13, revoke_number)
      // The key binds to the last placeholder, in the WHERE clause.
      bindString(14, client_key)
    }
    // Unlike the inserts, this leaves out the session and control message log lists and notifies
    // only the global and new message log lists, plus all message and session lists.
    notifyQueries(1002, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Replaces type, text and data for one message found by sid and sequence, and stamps the new
   * update_timestamp. The change is applied only if the stored update_timestamp is strictly older
   * than the given one.
   */
  override fun updateMessageContentBySequence(
    type: Long?,
    text: String,
    data: ByteArray?,
    update_timestamp: Long?,
    sequence: Long?,
    sid: String
  ) {
    // identifier is null because the SQL text has two forms, IS when sequence is null and =
    // otherwise. A single cached statement could not serve both. ?4 appears twice, as the new
    // value and as the guard. For example, a stored 50 with an incoming 60 updates, while an
    // incoming 50 or 40 leaves the row alone. A NULL on either side makes the guard unknown, so no
    // row is updated.
    driver.execute(
      identifier = null,
      sql =
          """
          |UPDATE messageDB
          |SET type=?1, text=?2, data=?3, update_timestamp=?4
          |WHERE sequence ${if (sequence == null) "IS" else "="} ?5 AND sid = ?6 AND update_timestamp < ?4
          """.trimMargin(),
      parameters = 6
    ) {
      bindLong(1, type)
      bindString(2, text)
      bindBytes(3, data)
      // Bound once and used twice, for the SET value and the freshness guard in WHERE.
      bindLong(4, update_timestamp)
      // With a null sequence the SQL uses IS, so this NULL then matches rows whose sequence is
      // NULL.
      bindLong(5, sequence)
      bindString(6, sid)
    }
    // Identical list set to updateMessageInfoByClientKey, keyed 1003.
    notifyQueries(1003, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Soft delete that sets is_deleted to 1 and keeps the row. Readers that filter on is_deleted = 0
   * (last messages, count, latest, history, index-after) stop returning it. Lookups by client key,
   * by sequence, by local sequence and the range query still find it.
   */
  override fun setMessageDelete(client_key: String) {
    // Fixed text, cached under 78.
    driver.execute(
      identifier = 78,
      sql =
          """
          |UPDATE messageDB
          |SET is_deleted = 1
          |WHERE client_key = ?1
          """.trimMargin(),
      parameters = 1
    ) {
      // Only rows with exactly this client_key are flagged; an unknown key changes nothing.
      bindString(1, client_key)
    }
    // Besides the usual lists it also names the session log list, which the other update methods
    // leave out.
    notifyQueries(1004, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.temporaryTriggersQueries.querySessionLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Marks all unread rows of the given sessions as read. The is_read=0 test leaves rows that are
   * already read untouched.
   */
  override fun setMessageReadBySid(sid: Collection<String>) {
    // Builds one numbered placeholder per sid starting at ?1. For three sids, count 3 and offset 1
    // give "(?1,?2,?3)".
    val sidIndexes = createArguments(count = sid.size, offset = 1)
    // The placeholder count follows the collection size, so the text changes between calls and
    // identifier is null. parameters equals the size for the same reason.
    driver.execute(
      identifier = null,
      sql =
          """
          |UPDATE messageDB
          |SET is_read = 1
          |WHERE is_read=0 AND sid IN $sidIndexes
          """.trimMargin(),
      parameters = sid.size
    ) {
      // Binds start at 1, as the placeholders do. The iteration order of the collection
      // decides which value lands on which placeholder.
      var parameterIndex = 1
      sid.forEach { bindString(parameterIndex++, it) }
    }
    // Same lists as the other field updates, under identifier 1005.
    notifyQueries(1005, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Removes the rows of one session from the table, unlike setMessageDelete, which only flags
   * them. The rows can no longer be found by any query here.
   */
  override fun deleteLocalMessagesBySid(sid: String) {
    // Fixed text, cached under 80.
    driver.execute(
      identifier = 80,
      sql =
          """
          |DELETE FROM messageDB
          |WHERE sid = ?1
          """.trimMargin(),
      parameters = 1
    ) {
      bindString(1, sid)
    }
    // Names only the seventeen message lists; session and temporary trigger log queries are not
    // told about this delete.
    notifyQueries(1006, { (database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc) })
  }

  /**
   * Physically deletes the rows whose client_key is in the collection. Keys without rows are
   * ignored.
   */
  override fun deleteLocalMessagesByClientKey(client_key: Collection<String>) {
    // One placeholder per key, starting at ?1, so two keys give "(?1,?2)".
    val client_keyIndexes = createArguments(count = client_key.size, offset = 1)
    // identifier is null because the number of placeholders, and so the text, varies with the
    // collection size.
    driver.execute(
      identifier = null,
      sql =
          """
          |DELETE FROM messageDB
          |WHERE client_key IN $client_keyIndexes
          """.trimMargin(),
      parameters = client_key.size
    ) {
      // Binding starts at 1 to match the first placeholder. Keys are bound in the collection's
      // iteration order.
      var parameterIndex = 1
      client_key.forEach { bindString(parameterIndex++, it) }
    }
    // Like deleteLocalMessagesBySid, only the message lists are notified.
    notifyQueries(1007, { (database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc) })
  }

  /**
   * Writes the server results sequence, count_sequence, revoke_number, timestamp and status onto
   * the row with this client_key. Content columns are left as they were.
   */
  override fun updateMessageStatus(
    sequence: Long?,
    count_sequence: Long,
    revoke_number: Long,
    timestamp: Long,
    status: Long,
    client_key: String
  ) {
    // Fixed text, cached under 82. The WHERE key is ?6.
    driver.execute(
      identifier = 82,
      sql =
          """
          |UPDATE messageDB
          |SET sequence=?1, count_sequence=?2, revoke_number=?3, timestamp=?4,status=?5
          |WHERE client_key=?6
          """.trimMargin(),
      parameters = 6
    ) {
      // A null sequence stores NULL.
      bindLong(1, sequence)
      bindLong(2, count_sequence)
      bindLong(3, revoke_number)
      bindLong(4, timestamp)
      bindLong(5, status)
      // The key binds last, in the WHERE clause.
      bindString(6, client_key)
    }
    // Keyed 1008, with the global and new message log lists plus all message and session lists.
    notifyQueries(1008, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Same as updateMessageStatus, with push_text also set to NULL in the same statement.
   */
  override fun updateMessageStatusOnSuccess(
    sequence: Long?,
    count_sequence: Long,
    revoke_number: Long,
    timestamp: Long,
    status: Long,
    client_key: String
  ) {
    // Fixed text, cached under 83. The only textual difference from 82 is the extra push_text=NULL
    // assignment.
    driver.execute(
      identifier = 83,
      sql =
          """
          |UPDATE messageDB
          |SET sequence=?1, count_sequence=?2, revoke_number=?3, timestamp=?4,status=?5,push_text=NULL
          |WHERE client_key=?6
          """.trimMargin(),
      parameters = 6
    ) {
      // The binds match updateMessageStatus one for one, so callers can switch between the two
      // without reordering arguments.
      bindLong(1, sequence)
      bindLong(2, count_sequence)
      bindLong(3, revoke_number)
      bindLong(4, timestamp)
      bindLong(5, status)
      bindString(6, client_key)
    }
    // Keyed 1009; same lists as 1008.
    notifyQueries(1009, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Replaces the content fields text, push_text, data, reminds, extension and type of the row with
   * this client_key. Status, sequence numbers, timestamps and flags are not touched.
   */
  override fun updateLocalMessage(
    text: String,
    push_text: String?,
    data: ByteArray?,
    reminds: ByteArray?,
    extension: ByteArray?,
    type: Long?,
    client_key: String
  ) {
    // Fixed text, cached under 84.
    driver.execute(
      identifier = 84,
      sql =
          """
          |UPDATE messageDB
          |SET text=?1,push_text=?2,data=?3,reminds=?4,extension=?5,type=?6
          |WHERE client_key=?7
          """.trimMargin(),
      parameters = 7
    ) {
      bindString(1, text)
      bindString(2, push_text)
      bindBytes(3, data)
      bindBytes(4, reminds)
      // A null extension stores NULL.
      bindBytes(5, extension)
      // A null type binds NULL.
      bindLong(6, type)
      bindString(7, client_key)
    }
    // Keyed 1010; same lists as the other content updates.
    notifyQueries(1010, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Sets is_revoked to 1 for the row matching sid and sequence. No other column changes, so
   * revoke_number is left as it was.
   */
  override fun markMessageRevoked(sid: String, sequence: Long?) {
    // identifier is null because the text switches between IS and = depending on whether sequence
    // is null. With = NULL no row could ever match, while IS NULL matches rows that have no
    // sequence.
    driver.execute(
      identifier = null,
      sql =
          """
          |UPDATE messageDB
          |SET is_revoked = 1
          |WHERE sid=?1 AND sequence ${if (sequence == null) "IS" else "="} ?2
          """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, sid)
      // A null bound here only matches because the SQL uses IS in that case.
      bindLong(2, sequence)
    }
    // Keyed 1011; same lists as the other field updates.
    notifyQueries(1011, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Raises revoke_number to the given value for rows of one session whose sequence lies in the
   * half-open range [min_sequence, max_sequence), and only where the stored number is lower. For
   * example, with revoke_number 5, min 100 and max 200, rows with sequence 100 to 199 and
   * revoke_number below 5 become 5, and sequence 200 is untouched. A null bound, or a row with a
   * NULL sequence, matches nothing.
   */
  override fun updateRevokeNum(
    revoke_number: Long,
    sid: String,
    max_sequence: Long?,
    min_sequence: Long?
  ) {
    // Fixed text, cached under 86. ?1 is used both as the new value and in the lower-than guard.
    driver.execute(
      identifier = 86,
      sql =
          """
          |UPDATE messageDB
          |SET revoke_number = ?1
          |WHERE sid = ?2 AND revoke_number < ?1 AND sequence < ?3 AND sequence >= ?4
          """.trimMargin(),
      parameters = 4
    ) {
      bindLong(1, revoke_number)
      bindString(2, sid)
      // max_sequence is the exclusive upper bound.
      bindLong(3, max_sequence)
      // min_sequence is the inclusive lower bound.
      bindLong(4, min_sequence)
    }
    // Unlike the other updates, it names only the new message log list among the temporary trigger
    // lists, not the global message log list.
    notifyQueries(1012, { (database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Switches every row in the table whose status equals old_status to new_status, across all
   * sessions. For example, (2, 1) turns all status-1 rows into status 2. If old_status equals
   * new_status, the rows keep their value but listeners are still notified.
   */
  override fun changeAllMessageStatus(new_status: Long, old_status: Long) {
    // Fixed text, cached under 87.
    driver.execute(
      identifier = 87,
      sql =
          """
          |UPDATE messageDB
          |SET status=?1
          |WHERE status=?2
          """.trimMargin(),
      parameters = 2
    ) {
      bindLong(1, new_status)
      // old_status goes to ?2 in the WHERE clause, after new_status in SET.
      bindLong(2, old_status)
    }
    // Keyed 1013; same lists as the other status updates.
    notifyQueries(1013, { (database.temporaryTriggersQueries.queryGlobalMessageLog +
        database.temporaryTriggersQueries.queryNewMessageLog +
        database.messageDBQueries.queryMessageIndex +
        database.messageDBQueries.queryLastMessagesDesc +
        database.messageDBQueries.queryMessageCountBySid +
        database.messageDBQueries.queryLatestMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryMessagesFromIndexDesc +
        database.messageDBQueries.queryHistoryHasHoleFromIndexDesc +
        database.messageDBQueries.queryMessagesIndexAfterDesc +
        database.messageDBQueries.queryOneMessageBeforeSequence +
        database.messageDBQueries.queryOneMessageAfterSequence +
        database.messageDBQueries.queryMessagesByClientKey +
        database.messageDBQueries.queryMessagesExistance +
        database.messageDBQueries.queryMessageBySequence +
        database.messageDBQueries.queryMessageByLocalSequence +
        database.messageDBQueries.queryLastOneMessageBySidDesc +
        database.messageDBQueries.queryLastMessageBySidDesc +
        database.messageDBQueries.queryLastOneNotMeMessageDesc +
        database.messageDBQueries.queryMessagesBySequenceRangeAsc +
        database.sessionDBQueries.queryAllSession +
        database.sessionDBQueries.queryAllSids +
        database.sessionDBQueries.queryDisableStorageBySids +
        database.sessionDBQueries.queryDisableStorage +
        database.sessionDBQueries.querySessionMaxSequence +
        database.sessionDBQueries.queryMaxSequenceBySids +
        database.sessionDBQueries.querySessionBySids +
        database.sessionDBQueries.queryC2CSesssionByTouid +
        database.sessionDBQueries.querySessionVisibleSequence +
        database.sessionDBQueries.queryLatestMessageTimestamp +
        database.sessionDBQueries.querySessionLocalColumnsForUnreadCount +
        database.sessionDBQueries.querySessionExistanceBySid +
        database.sessionDBQueries.queryServerReminds +
        database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Holds client_key for the query's lifetime. execute() runs again with that same key each time a
   * notification makes listeners re-query.
   */
  private inner class QueryMessageIndex<out T : Any>(
    val client_key: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMessageIndex, mapper) {
    /**
     * The SQL has no LIMIT, so if several rows share the key, all of them are returned.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 57,
      sql =
          """
          |SELECT sid, local_sequence, help_sequence, sequence
          |FROM messageDB
          |WHERE client_key=?1
          """.trimMargin(),
      parameters = 1
    ) {
      bindString(1, client_key)
    }
  }

  /**
   * value is the number of rows to return. SQLite treats a negative LIMIT as no limit, and 0
   * returns no rows.
   */
  private inner class QueryLastMessagesDesc<out T : Any>(
    val sid: String,
    val value: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryLastMessagesDesc, mapper) {
    /**
     * Newest first by local_sequence, with help_sequence breaking ties, skipping soft-deleted
     * rows. For example, with value 3 and undeleted pairs (9,0), (10,0), (10,1), (11,0), the
     * result is (11,0), (10,1), (10,0).
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 58,
      sql =
          """
          |SELECT *
          |FROM messageDB
          |WHERE sid=?1 AND is_deleted = 0
          |ORDER BY local_sequence DESC,help_sequence DESC
          |LIMIT ?2
          """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, sid)
      bindLong(2, value)
    }
  }

  /**
   * Query over a Long column; it carries only the sid.
   */
  private inner class QueryMessageCountBySid<out T : Any>(
    val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMessageCountBySid, mapper) {
    /**
     * Counts rows of the session that are not soft-deleted; num is the single column read at index
     * 0.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 59,
      sql =
          """
          |SELECT COUNT(*) AS num
          |FROM messageDB
          |WHERE sid=?1 AND is_deleted = 0
          """.trimMargin(),
      parameters = 1
    ) {
      bindString(1, sid)
    }
  }

  /**
   * Stores all five arguments for re-execution. local_sequence fills ?2 and local_sequence_ fills
   * ?3.
   */
  private inner class QueryLatestMessagesFromIndexDesc<out T : Any>(
    val sid: String,
    val local_sequence: Long,
    val local_sequence_: Long,
    val help_sequence: Long,
    val value: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryLatestMessagesFromIndexDesc, mapper) {
    /**
     * The inner SELECT takes the value rows just after the anchor in ascending order, so it gets
     * those nearest the anchor. The outer ORDER BY then reverses them to newest first. For
     * example, anchor (10,2) with rows (10,3), (11,0), (12,0) and value 2 gives inner (10,3),
     * (11,0), returned as (11,0), (10,3). Sorting the inner query descending would pick the newest
     * rows overall instead.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 60,
      sql =
          """
          |SELECT * FROM
          |(
          |    SELECT *
          |    FROM messageDB
          |    WHERE sid=?1 AND is_deleted=0 AND (local_sequence > ?2 OR (local_sequence == ?3 AND help_sequence > ?4))
          |    ORDER BY local_sequence ASC,help_sequence ASC
          |    LIMIT ?5
          |) latestMessageFromIndexAsc
          |-- reverse
          |ORDER BY local_sequence DESC,help_sequence DESC
          """.trimMargin(),
      parameters = 5
    ) {
      bindString(1, sid)
      bindLong(2, local_sequence)
      bindLong(3, local_sequence_)
      bindLong(4, help_sequence)
      // Limits the inner SELECT, not the reversed result, so the page stays adjacent to the
      // anchor.
      bindLong(5, value)
    }
  }

  /**
   * Stores the anchor and limit for re-execution on notification.
   */
  private inner class QueryHistoryMessagesFromIndexDesc<out T : Any>(
    val sid: String,
    val local_sequence: Long,
    val local_sequence_: Long,
    val help_sequence: Long,
    val value: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryHistoryMessagesFromIndexDesc, mapper) {
    /**
     * Strictly older than the anchor, nearest first, because a single descending sort both picks
     * and orders the rows. For example, anchor (10,2) with rows (9,5), (10,0), (10,1) and value 2
     * gives (10,1), (10,0).
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 61,
      sql =
          """
          |SELECT *
          |FROM messageDB
          |WHERE sid=?1 AND is_deleted=0 AND (local_sequence < ?2 OR (local_sequence == ?3 AND help_sequence < ?4))
          |ORDER BY local_sequence DESC,help_sequence DESC
          |LIMIT ?5
          """.trimMargin(),
      parameters = 5
    ) {
      bindString(1, sid)
      bindLong(2, local_sequence)
      bindLong(3, local_sequence_)
      bindLong(4, help_sequence)
      // Row limit for the page; a negative value removes it under SQLite rules.
      bindLong(5, value)
    }
  }

  /**
   * Here the fifth argument is a nullable sequence floor, not a row limit.
   */
  private inner class QueryHistoryHasHoleFromIndexDesc<out T : Any>(
    val sid: String,
    val local_sequence: Long,
    val local_sequence_: Long,
    val help_sequence: Long,
    val sequence: Long?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryHistoryHasHoleFromIndexDesc, mapper) {
    /**
     * Finds rows flagged has_hole older than the anchor whose sequence is at least the floor,
     * highest sequence first, with no LIMIT. is_deleted is returned rather than filtered, so
     * callers see flagged rows that were soft-deleted too.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 62,
      sql =
          """
          |SELECT sequence, is_deleted
          |FROM messageDB
          |WHERE sid=?1 AND has_hole=1 AND (local_sequence < ?2 OR (local_sequence == ?3 AND help_sequence < ?4)) AND sequence >= ?5
          |ORDER BY sequence DESC
          """.trimMargin(),
      parameters = 5
    ) {
      bindString(1, sid)
      bindLong(2, local_sequence)
      bindLong(3, local_sequence_)
      bindLong(4, help_sequence)
      // A null floor binds NULL, making `sequence >= NULL` unknown, so the query returns nothing.
      bindLong(5, sequence)
    }
  }

  /**
   * Same anchor arguments as the latest-messages query; value limits the inner page.
   */
  private inner class QueryMessagesIndexAfterDesc<out T : Any>(
    val sid: String,
    val local_sequence: Long,
    val local_sequence_: Long,
    val help_sequence: Long,
    val value: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMessagesIndexAfterDesc, mapper) {
    /**
     * Unlike QueryLatestMessagesFromIndexDesc, it uses help_sequence >= ?4, so the anchor row
     * itself is included when it is not deleted. For example, anchor (10,2) with rows (10,2),
     * (10,3) and value 5 returns (10,3), (10,2). Only the four index columns are selected.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 63,
      sql =
          """
          |SELECT * FROM
          |(
          |    SELECT sequence, local_sequence, help_sequence, has_hole
          |    FROM messageDB
          |    WHERE sid=?1 AND is_deleted=0 AND (local_sequence > ?2 OR (local_sequence == ?3 AND help_sequence >= ?4))
          |    ORDER BY local_sequence ASC, help_sequence ASC
          |    LIMIT ?5
          |) MessagesIndexAfterAsc
          |-- reverse
          |ORDER BY local_sequence DESC, help_sequence DESC
          """.trimMargin(),
      parameters = 5
    ) {
      bindString(1, sid)
      bindLong(2, local_sequence)
      bindLong(3, local_sequence_)
      bindLong(4, help_sequence)
      bindLong(5, value)
    }
  }

  /**
   * Takes a nullable sequence; the null case is handled by SQL comparison rules, since there is no
   * IS switch here.
   */
  private inner class QueryOneMessageBeforeSequence<out T : Any>(
    val sid: String,
    val sequence: Long?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryOneMessageBeforeSequence, mapper) {
    /**
     * The nearest smaller sequence within the sid. For example, sequences 3, 7 and 12 with
     * argument 10 give 7, and an argument of 3 gives no row.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 64,
      sql =
          """
          |SELECT sequence
          |FROM messageDB
          |WHERE sid=?1 AND sequence < ?2
          |ORDER BY sequence DESC
          |LIMIT 1
          """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, sid)
      bindLong(2, sequence)
    }
  }

  /**
   * Counterpart of QueryOneMessageBeforeSequence.
   */
  private inner class QueryOneMessageAfterSequence<out T : Any>(
    val sid: String,
    val sequence: Long?,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryOneMessageAfterSequence, mapper) {
    /**
     * The nearest larger sequence; with sequences 3, 7 and 12 and argument 7, the result is 12.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 65,
      sql =
          """
          |SELECT sequence
          |FROM messageDB
          |WHERE sid=?1 AND sequence > ?2
          |ORDER BY sequence ASC
          |LIMIT 1
          """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, sid)
      bindLong(2, sequence)
    }
  }

  /**
   * Holds the key collection and rebuilds the SQL on every execute, since the placeholder count
   * depends on its size.
   */
  private inner class QueryMessagesByClientKey<out T : Any>(
    val client_key: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMessagesByClientKey, mapper) {
    /**
     * A block body is used because the argument list has to be computed before the driver call.
     */
    override fun execute(): SqlCursor {
      // Placeholders start at ?1; three keys give "(?1,?2,?3)".
      val client_keyIndexes = createArguments(count = client_key.size, offset = 1)
      // identifier is null because the text varies with the number of keys.
      return driver.executeQuery(
        identifier = null,
        sql =
            """
            |SELECT *
            |FROM messageDB
            |WHERE client_key IN $client_keyIndexes
            """.trimMargin(),
        parameters = client_key.size
      ) {
        // Binds in the collection's iteration order, starting at 1 to match the first placeholder.
        var parameterIndex = 1
        client_key.forEach { bindString(parameterIndex++, it) }
      }
    }
  }

  /**
   * Same shape as QueryMessagesByClientKey, but it selects only four columns, so its mapper reads
   * indexes 0 to 3.
   */
  private inner class QueryMessagesExistance<out T : Any>(
    val client_key: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMessagesExistance, mapper) {
    override fun execute(): SqlCursor {
      // One placeholder per key, starting at ?1.
      val client_keyIndexes = createArguments(count = client_key.size, offset = 1)
      // Uncached for the same reason as QueryMessagesByClientKey.
      return driver.executeQuery(
        identifier = null,
        sql =
            """
            |SELECT client_key,sequence, timestamp,update_timestamp
            |FROM messageDB
            |WHERE client_key IN $client_keyIndexes
            """.trimMargin(),
        parameters = client_key.size
      ) {
        // Values land on placeholders in iteration order, starting at 1.
        var parameterIndex = 1
        client_key.forEach { bindString(parameterIndex++, it) }
      }
    }
  }

  /**
   * Holds a nullable sequence; whether it is null decides the SQL text at each execute.
   */
  private inner class QueryMessageBySequence<out T : Any>(
    val sequence: Long?,
    val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMessageBySequence, mapper) {
    /**
     * IS is used for null so that rows with no sequence can match, since = NULL never does. The
     * text differs between the two cases, which is why identifier is null. LIMIT 1 returns a
     * single row even if several share the sequence.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = null,
      sql =
          """
          |SELECT *
          |FROM messageDB
          |WHERE sequence ${if (sequence == null) "IS" else "="} ?1 AND sid = ?2
          |LIMIT 1
          """.trimMargin(),
      parameters = 2
    ) {
      // For a null sequence this binds NULL against the IS form.
      bindLong(1, sequence)
      bindString(2, sid)
    }
  }

  /**
   * Takes the local pair plus sid in placeholder order ?1 to ?3.
   */
  private inner class QueryMessageByLocalSequence<out T : Any>(
    val local_sequence: Long,
    val help_sequence: Long,
    val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMessageByLocalSequence, mapper) {
    /**
     * No is_deleted filter and no LIMIT, so soft-deleted rows are returned, and a repeated pair
     * returns more than one row.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 69,
      sql =
          """
          |SELECT *
          |FROM messageDB
          |WHERE local_sequence = ?1 AND help_sequence = ?2 AND sid = ?3
          """.trimMargin(),
      parameters = 3
    ) {
      bindLong(1, local_sequence)
      bindLong(2, help_sequence)
      bindString(3, sid)
    }
  }

  /**
   * Only the sid is stored; the row limit of 1 is fixed in the SQL.
   */
  private inner class QueryLastOneMessageBySidDesc<out T : Any>(
    val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryLastOneMessageBySidDesc, mapper) {
    /**
     * Newest undeleted row by local_sequence, with ties broken by help_sequence. The result is
     * empty when the session has no undeleted rows.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 70,
      sql =
          """
          |SELECT *
          |FROM messageDB
          |WHERE sid = ?1 AND is_deleted = 0
          |ORDER BY local_sequence DESC,help_sequence DESC
          |LIMIT 1
          """.trimMargin(),
      parameters = 1
    ) {
      bindString(1, sid)
    }
  }

  /**
   * Same fields as QueryLastMessagesDesc, but bound to its own listener list and identifier.
   */
  private inner class QueryLastMessageBySidDesc<out T : Any>(
    val sid: String,
    val value: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryLastMessageBySidDesc, mapper) {
    /**
     * Text identical to statement 58; value limits the row count.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 71,
      sql =
          """
          |SELECT *
          |FROM messageDB
          |WHERE sid = ?1 AND is_deleted = 0
          |ORDER BY local_sequence DESC,help_sequence DESC
          |LIMIT ?2
          """.trimMargin(),
      parameters = 2
    ) {
      bindString(1, sid)
      bindLong(2, value)
    }
  }

  /**
   * Stores the excluded sender for re-execution.
   */
  private inner class QueryLastOneNotMeMessageDesc<out T : Any>(
    val sender: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryLastOneNotMeMessageDesc, mapper) {
    /**
     * IS NOT compares NULL as a value, so rows whose sender is NULL still count as differing from
     * the argument. GROUP BY sid gives one row per session. Because no aggregate is used, SQLite
     * fills the other columns from one row of each group. The ORDER BY then sorts those
     * per-session rows by local_sequence and help_sequence, newest first. There is no is_deleted
     * filter.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 72,
      sql =
          """
          |SELECT *
          |FROM messageDB
          |WHERE sender IS NOT ?1
          |GROUP BY sid
          |ORDER BY local_sequence DESC,help_sequence DESC
          """.trimMargin(),
      parameters = 1
    ) {
      bindString(1, sender)
    }
  }

  /**
   * Stores both nullable bounds and the sid for re-execution.
   */
  private inner class QueryMessagesBySequenceRangeAsc<out T : Any>(
    val sequence: Long?,
    val sequence_: Long?,
    val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMessagesBySequenceRangeAsc, mapper) {
    /**
     * Both bounds are inclusive and the result is ascending by sequence. For example, bounds 5 and
     * 8 over sequences 4, 5, 7, 8 and 9 return 5, 7 and 8. Soft-deleted rows are included, and
     * rows with a NULL sequence never fall in a range.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 73,
      sql =
          """
          |SELECT *
          |FROM messageDB
          |WHERE sequence >= ?1 AND sequence <= ?2 AND sid = ?3
          |ORDER BY sequence ASC
          """.trimMargin(),
      parameters = 3
    ) {
      bindLong(1, sequence)
      // sequence_ is the inclusive upper bound bound to ?2.
      bindLong(2, sequence_)
      bindString(3, sid)
    }
  }
}
