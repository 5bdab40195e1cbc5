/*
 * Reads and writes rows of the sessionDB table through a SQLDelight SqlDriver and tells live
 * queries when those rows may have changed. Each read method wraps its SQL in a Query. The Query
 * joins one of the per-kind copy-on-write lists held in the fields, either directly or through a
 * private inner class when the SQL takes arguments. Each write method runs one statement through
 * driver.execute and then calls notifyQueries with the union of all those lists plus
 * temporaryTriggersQueries.querySessionLog. As a result, every listener on any session query
 * re-runs after any session write, whichever column changed. Booleans are stored as 1/0 and read
 * back by comparing with 1L, so the write binders and the read mappers must keep that encoding in
 * step.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.TransacterImpl
import com.tencent.hms.internal.repository.model.QueryLatestMessageTimestamp
import com.tencent.hms.internal.repository.model.QuerySessionMaxSequence
import com.tencent.hms.internal.repository.model.SessionDB
import com.tencent.hms.internal.repository.model.SessionDBQueries
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.internal.copyOnWriteList

/**
 * Inherits transaction support and notifyQueries from TransacterImpl. The database reference is
 * used only to reach the query lists that write methods notify, including the querySessionLog list
 * owned by temporaryTriggersQueries.
 */
internal class SessionDBQueriesImpl(
  private val database: HMSDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), SessionDBQueries {
  /**
   * Each field below holds the live Query objects of one read kind, and the write methods notify
   * them through notifyQueries. The copy-on-write list lets a notification walk the list while
   * queries add or remove themselves from another thread. Only queryAllSession, queryAllSids,
   * queryDisableStorage, querySessionMaxSequence and queryLatestMessageTimestamp pass their list
   * straight to Query. Every other list is handed over in the superclass call of an inner class.
   */
  internal val queryAllSession: MutableList<Query<*>> = copyOnWriteList()

  internal val queryAllSids: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registered through QueryDisableStorageBySids, so callers listening for disabled sessions in a
   * sid set re-run after any session write.
   */
  internal val queryDisableStorageBySids: MutableList<Query<*>> = copyOnWriteList()

  internal val queryDisableStorage: MutableList<Query<*>> = copyOnWriteList()

  internal val querySessionMaxSequence: MutableList<Query<*>> = copyOnWriteList()

  internal val queryMaxSequenceBySids: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registered through QuerySessionBySids, whose SQL orders rows by
   * session_basic_info_update_timestamp.
   */
  internal val querySessionBySids: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Registered through QueryC2CSesssionByTouid, which is keyed by to_uid and type rather than sid.
   */
  internal val queryC2CSesssionByTouid: MutableList<Query<*>> = copyOnWriteList()

  internal val querySessionVisibleSequence: MutableList<Query<*>> = copyOnWriteList()

  internal val queryLatestMessageTimestamp: MutableList<Query<*>> = copyOnWriteList()

  internal val querySessionLocalColumnsForUnreadCount: MutableList<Query<*>> = copyOnWriteList()

  internal val querySessionExistanceBySid: MutableList<Query<*>> = copyOnWriteList()

  internal val queryServerReminds: MutableList<Query<*>> = copyOnWriteList()

  internal val queryLocalReminds: MutableList<Query<*>> = copyOnWriteList()

  /**
   * The positions read here follow the sessionDB columns in table order: sid at 0, is_destroy at
   * 8, friend_type (the one nullable Long) at 14, the client columns from 17 and the two remind
   * blobs at 23 and 24. Because this is SELECT *, adding or reordering table columns shifts every
   * index. Each !! throws if that column holds NULL for a row.
   */
  override fun queryAllSession(): Query<SessionDB> = com.squareup.sqldelight.Query(101, queryAllSession, driver,
      """
  |SELECT *
  |FROM sessionDB
  """.trimMargin()) { cursor ->
    SessionDB.Impl(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getBytes(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)?.let { it == 1L },
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!! == 1L,
      cursor.getLong(18)!!,
      cursor.getLong(19)!! == 1L,
      cursor.getBytes(20),
      cursor.getBytes(21),
      cursor.getLong(22)!!,
      cursor.getBytes(23),
      cursor.getBytes(24)
    )
  }

  /**
   * Maps only column 0, one String per row. The !! throws if some row has a NULL sid.
   */
  override fun queryAllSids(): Query<String> = com.squareup.sqldelight.Query(102, queryAllSids, driver, """
  |SELECT sid
  |FROM sessionDB
  """.trimMargin()) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Uses the same 25-column mapping as queryAllSession. The SQL lives in QueryDisableStorageBySids
   * because its IN list length depends on sid.size, so the text cannot be fixed here.
   */
  override fun queryDisableStorageBySids(sid: Collection<String>): Query<SessionDB> =
      QueryDisableStorageBySids(sid) { cursor ->
    SessionDB.Impl(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getBytes(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)?.let { it == 1L },
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!! == 1L,
      cursor.getLong(18)!!,
      cursor.getLong(19)!! == 1L,
      cursor.getBytes(20),
      cursor.getBytes(21),
      cursor.getLong(22)!!,
      cursor.getBytes(23),
      cursor.getBytes(24)
    )
  }

  /**
   * Only rows whose disable_storage equals 1 are returned. disableStorageBySids is the write in
   * this class that sets that flag, so a row appears here after that call has touched its sid.
   */
  override fun queryDisableStorage(): Query<SessionDB> = com.squareup.sqldelight.Query(104, queryDisableStorage, driver,
      """
  |SELECT * FROM sessionDB
  |WHERE disable_storage = 1
  """.trimMargin()) { cursor ->
    SessionDB.Impl(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getBytes(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)?.let { it == 1L },
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!! == 1L,
      cursor.getLong(18)!!,
      cursor.getLong(19)!! == 1L,
      cursor.getBytes(20),
      cursor.getBytes(21),
      cursor.getLong(22)!!,
      cursor.getBytes(23),
      cursor.getBytes(24)
    )
  }

  /**
   * GROUP BY sid produces one row per distinct sid, carrying the largest max_sequence among rows
   * with that sid. The !! on column 1 throws if every max_sequence in a group is NULL, because
   * max() then yields NULL.
   */
  override fun <T : Any> querySessionMaxSequence(mapper: (
    sid: String,
    max_seq_sid: Long
  ) -> T): Query<T> = com.squareup.sqldelight.Query(105, querySessionMaxSequence, driver, """
  |SELECT sid,max(max_sequence) AS max_seq_sid FROM sessionDB
  |GROUP BY sid
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * The mapper-free overload fills QuerySessionMaxSequence.Impl. It shares the SQL, the
   * registration list and the notification behaviour of the generic version.
   */
  override fun querySessionMaxSequence(): Query<QuerySessionMaxSequence> = querySessionMaxSequence {
      sid, max_seq_sid ->
    QuerySessionMaxSequence.Impl(
      sid,
      max_seq_sid
    )
  }

  /**
   * Returns one (sid, max_sequence) pair per stored row whose sid is in the collection. A
   * requested sid with no row simply yields no pair, so callers must not assume the result has one
   * entry for each input sid.
   */
  override fun <T : Any> queryMaxSequenceBySids(sid: Collection<String>, mapper: (
    sid: String,
    max_sequence: Long
  ) -> T): Query<T> = QueryMaxSequenceBySids(sid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!
    )
  }

  /**
   * Builds QueryMaxSequenceBySids.Impl values from the generic overload. The fully qualified model
   * name separates that Impl type from the private inner class of the same simple name.
   */
  override fun queryMaxSequenceBySids(sid: Collection<String>):
      Query<com.tencent.hms.internal.repository.model.QueryMaxSequenceBySids> =
      queryMaxSequenceBySids(sid) { sid, max_sequence ->
    com.tencent.hms.internal.repository.model.QueryMaxSequenceBySids.Impl(
      sid,
      max_sequence
    )
  }

  /**
   * Same 25-column mapping as queryAllSession. QuerySessionBySids orders rows by
   * session_basic_info_update_timestamp, newest first, so the result order does not follow the
   * order of the sid collection.
   */
  override fun querySessionBySids(sid: Collection<String>): Query<SessionDB> =
      QuerySessionBySids(sid) { cursor ->
    SessionDB.Impl(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getBytes(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)?.let { it == 1L },
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!! == 1L,
      cursor.getLong(18)!!,
      cursor.getLong(19)!! == 1L,
      cursor.getBytes(20),
      cursor.getBytes(21),
      cursor.getLong(22)!!,
      cursor.getBytes(23),
      cursor.getBytes(24)
    )
  }

  /**
   * Matches on to_uid and type rather than sid, so several rows can come back. A null to_uid finds
   * rows whose to_uid is NULL, because the inner class switches the operator to IS.
   */
  override fun queryC2CSesssionByTouid(to_uid: String?, type: Long): Query<SessionDB> =
      QueryC2CSesssionByTouid(to_uid, type) { cursor ->
    SessionDB.Impl(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getBytes(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)?.let { it == 1L },
      cursor.getLong(9)!!,
      cursor.getLong(10)!!,
      cursor.getLong(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14),
      cursor.getLong(15)!!,
      cursor.getLong(16)!!,
      cursor.getLong(17)!! == 1L,
      cursor.getLong(18)!!,
      cursor.getLong(19)!! == 1L,
      cursor.getBytes(20),
      cursor.getBytes(21),
      cursor.getLong(22)!!,
      cursor.getBytes(23),
      cursor.getBytes(24)
    )
  }

  /**
   * Maps the single visible_sequence column. The !! throws if the stored value is NULL, and a
   * missing sid gives zero rows rather than a null.
   */
  override fun querySessionVisibleSequence(sid: String): Query<Long> = QuerySessionVisibleSequence(sid) {
      cursor ->
    cursor.getLong(0)!!
  }

  /**
   * max() over the whole table yields a single row: the newest latest_message_timestamp across all
   * sessions, or 0 when the table holds no timestamp.
   */
  override fun <T : Any> queryLatestMessageTimestamp(mapper: (last_message_time: Long) -> T): Query<T> =
      com.squareup.sqldelight.Query(110, queryLatestMessageTimestamp, driver, """
  |SELECT max(latest_message_timestamp) AS last_message_time
  |FROM sessionDB
  """.trimMargin()) { cursor ->
    mapper(
      cursor.getLong(0) ?: 0L
    )
  }

  /**
   * Wraps the timestamp into QueryLatestMessageTimestamp.Impl. Because of the aggregate, the
   * result always has exactly one row, even on an empty table.
   */
  override fun queryLatestMessageTimestamp(): Query<QueryLatestMessageTimestamp> =
      queryLatestMessageTimestamp { last_message_time ->
    QueryLatestMessageTimestamp.Impl(
      last_message_time
    )
  }

  /**
   * is_deleted is decoded by comparing with 1L, so 1 maps to true and 0 or any other stored number
   * maps to false. The other two columns use !!, which throws if they are NULL.
   */
  override fun <T : Any> querySessionLocalColumnsForUnreadCount(sid: String, mapper: (
    is_deleted: Boolean,
    local_read_sequence: Long,
    latest_message_timestamp: Long
  ) -> T): Query<T> = QuerySessionLocalColumnsForUnreadCount(sid) { cursor ->
    mapper(
      cursor.getLong(0)!! == 1L,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!
    )
  }

  /**
   * Packs the three columns into the model Impl, keeping the order is_deleted,
   * local_read_sequence, latest_message_timestamp from the SELECT.
   */
  override fun querySessionLocalColumnsForUnreadCount(sid: String):
      Query<com.tencent.hms.internal.repository.model.QuerySessionLocalColumnsForUnreadCount> =
      querySessionLocalColumnsForUnreadCount(sid) {
      is_deleted, local_read_sequence, latest_message_timestamp ->
    com.tencent.hms.internal.repository.model.QuerySessionLocalColumnsForUnreadCount.Impl(
      is_deleted,
      local_read_sequence,
      latest_message_timestamp
    )
  }

  /**
   * Works as an existence check: the result holds the sid itself when a row exists and is empty
   * otherwise.
   */
  override fun querySessionExistanceBySid(sid: String): Query<String> =
      QuerySessionExistanceBySid(sid) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * server_reminds is read as nullable bytes. A present row with a NULL blob gives one null
   * element, while a missing sid gives no element, so callers can tell the two cases apart.
   */
  override fun <T : Any> queryServerReminds(sid: String, mapper: (server_reminds: ByteArray?) ->
      T): Query<T> = QueryServerReminds(sid) { cursor ->
    mapper(
      cursor.getBytes(0)
    )
  }

  /**
   * Wraps the nullable blob into QueryServerReminds.Impl without changing it.
   */
  override fun queryServerReminds(sid: String):
      Query<com.tencent.hms.internal.repository.model.QueryServerReminds> = queryServerReminds(sid) {
      server_reminds ->
    com.tencent.hms.internal.repository.model.QueryServerReminds.Impl(
      server_reminds
    )
  }

  /**
   * The three sequence columns must be non-NULL or !! throws, while local_reminds may be null.
   * Column order follows QueryLocalReminds' SELECT list exactly.
   */
  override fun <T : Any> queryLocalReminds(sid: String, mapper: (
    local_read_sequence: Long,
    read_max_sequence: Long,
    visible_sequence: Long,
    local_reminds: ByteArray?
  ) -> T): Query<T> = QueryLocalReminds(sid) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3)
    )
  }

  /**
   * Builds QueryLocalReminds.Impl from the generic overload, keeping the positional order of the
   * four mapper arguments.
   */
  override fun queryLocalReminds(sid: String):
      Query<com.tencent.hms.internal.repository.model.QueryLocalReminds> = queryLocalReminds(sid) {
      local_read_sequence, read_max_sequence, visible_sequence, local_reminds ->
    com.tencent.hms.internal.repository.model.QueryLocalReminds.Impl(
      local_read_sequence,
      read_max_sequence,
      visible_sequence,
      local_reminds
    )
  }

  /**
   * Adds one session row. Columns not named in the statement, such as the local read state, draft
   * and flags, are left to the table's own defaults.
   */
  override fun insertSession(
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
  ) {
    // INSERT OR IGNORE skips the row when it would break a uniqueness constraint, so an existing
    // session is left unchanged rather than overwritten. Later changes to an existing row must go
    // through the update methods.
    driver.execute(115, """
        |INSERT OR IGNORE INTO sessionDB (
        |    sid,
        |    type,
        |    name,
        |    avatar_url,
        |    business_buffer,
        |    to_uid,
        |    owner_uid,
        |    create_timestamp,
        |    is_destroy,
        |    member_number,
        |    session_basic_info_update_timestamp,
        |
        |    max_sequence,
        |    read_max_sequence,
        |    visible_sequence,
        |
        |    friend_type,
        |    message_alert_type,
        |    user_related_session_info_update_timestamp,
        |    
        |    server_reminds,
        |    local_reminds)
        |VALUES(?1,?2,?3,?4,?5,?6,?7,?8,?9,?10,?11,?12,?13,?14,?15,?16,?17,?18,?19)
        """.trimMargin(), 19) {
          bindString(1, sid)
          bindLong(2, type)
          bindString(3, name)
          bindString(4, avatar_url)
          bindBytes(5, business_buffer)
          bindString(6, to_uid)
          bindString(7, owner_uid)
          bindLong(8, create_timestamp)
          // Stores is_destroy as 1, 0 or NULL. queryAllSession reads this back with ?.let at index
          // 8, so NULL becomes a null Boolean again.
          bindLong(9, is_destroy?.let { if (it) 1L else 0L })
          bindLong(10, member_number)
          bindLong(11, session_basic_info_update_timestamp)
          bindLong(12, max_sequence)
          bindLong(13, read_max_sequence)
          bindLong(14, visible_sequence)
          bindLong(15, friend_type)
          bindLong(16, message_alert_type)
          bindLong(17, user_related_session_info_update_timestamp)
          bindBytes(18, server_reminds)
          bindBytes(19, local_reminds)
        }
    // Runs even when INSERT OR IGNORE inserted nothing, so listeners may re-run without any
    // change. Inside a transaction, TransacterImpl holds the notification back until the
    // transaction commits.
    notifyQueries(1014, { (database.temporaryTriggersQueries.querySessionLog + database.sessionDBQueries.queryAllSession
          + database.sessionDBQueries.queryAllSids +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Updates the basic-info columns only when the stored session_basic_info_update_timestamp is
   * older than session_basic_info_update_timestamp2. The new stamp written is
   * session_basic_info_update_timestamp1. For example, with a stored stamp of 500, a call whose
   * second stamp is 400 changes nothing, while 600 applies the update.
   */
  override fun updateSessionBasicInfo(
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
  ) {
    // The guard uses a strict <, so a second call with an equal timestamp is ignored. A sid with
    // no row is also ignored without error.
    driver.execute(116, """
        |UPDATE sessionDB
        |SET name=?1,
        |    type=?2,
        |    avatar_url=?3,
        |    business_buffer=?4,
        |    owner_uid=?5,
        |    create_timestamp=?6,
        |    is_destroy=?7,
        |    member_number=?8,
        |    session_basic_info_update_timestamp=?9
        |WHERE sid=?10 AND session_basic_info_update_timestamp < ?11
        """.trimMargin(), 11) {
          bindString(1, name)
          bindLong(2, type)
          bindString(3, avatar_url)
          bindBytes(4, business_buffer)
          bindString(5, owner_uid)
          bindLong(6, create_timestamp)
          // Same 1/0/NULL encoding as insertSession, so readers decoding index 8 see the same
          // three states.
          bindLong(7, is_destroy?.let { if (it) 1L else 0L })
          bindLong(8, member_number)
          bindLong(9, session_basic_info_update_timestamp1)
          bindString(10, sid)
          bindLong(11, session_basic_info_update_timestamp2)
        }
    notifyQueries(1015, { (database.temporaryTriggersQueries.querySessionLog + database.sessionDBQueries.queryAllSession
          + database.sessionDBQueries.queryAllSids +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * The timestamp bound to ?3 is both the value written and the guard. The row changes only when
   * the incoming stamp is strictly newer: a stored stamp of 700 accepts 701 but rejects 700.
   */
  override fun updateSessionUserRelatedInfo(
    friend_type: Long?,
    message_alert_type: Long,
    user_related_session_info_update_timestamp: Long,
    to_uid: String?,
    sid: String
  ) {
    // to_uid is overwritten here as well, so a newer user-related update can move a session to a
    // different to_uid. That change affects later queryC2CSesssionByTouid lookups.
    driver.execute(117, """
        |UPDATE sessionDB
        |SET friend_type=?1,message_alert_type=?2,user_related_session_info_update_timestamp=?3,to_uid=?4
        |WHERE sid=?5 AND user_related_session_info_update_timestamp<?3
        """.trimMargin(), 5) {
          bindLong(1, friend_type)
          bindLong(2, message_alert_type)
          bindLong(3, user_related_session_info_update_timestamp)
          bindString(4, to_uid)
          bindString(5, sid)
        }
    notifyQueries(1016, { (database.temporaryTriggersQueries.querySessionLog + database.sessionDBQueries.queryAllSession
          + database.sessionDBQueries.queryAllSids +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Can only raise max_sequence. With a stored value of 10, passing 8 or 10 leaves 10, and passing
   * 12 stores 12.
   */
  override fun updateSessionMaxSequence(max_sequence: Long, sid: String) {
    driver.execute(118, """
        |UPDATE sessionDB
        |SET max_sequence = ?1
        |WHERE sid=?2 AND max_sequence < ?1
        """.trimMargin(), 2) {
          bindLong(1, max_sequence)
          bindString(2, sid)
        }
    notifyQueries(1017, { (database.temporaryTriggersQueries.querySessionLog + database.sessionDBQueries.queryAllSession
          + database.sessionDBQueries.queryAllSids +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Same rule as updateSessionMaxSequence, applied to read_max_sequence: the value only moves
   * forward, and a sid with no row does nothing.
   */
  override fun updateSessionReadMaxSequence(read_max_sequence: Long, sid: String) {
    driver.execute(119, """
        |UPDATE sessionDB
        |SET read_max_sequence = ?1
        |WHERE sid=?2 AND read_max_sequence < ?1
        """.trimMargin(), 2) {
          bindLong(1, read_max_sequence)
          bindString(2, sid)
        }
    notifyQueries(1018, { (database.temporaryTriggersQueries.querySessionLog + database.sessionDBQueries.queryAllSession
          + database.sessionDBQueries.queryAllSids +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  override fun updateSessionVisibleSequence(visible_sequence: Long, sid: String) {
    driver.execute(120, """
        |UPDATE sessionDB
        |SET visible_sequence = ?1
        |WHERE sid=?2 AND visible_sequence < ?1
        """.trimMargin(), 2) {
          bindLong(1, visible_sequence)
          bindString(2, sid)
        }
    notifyQueries(1019, { (database.temporaryTriggersQueries.querySessionLog + database.sessionDBQueries.queryAllSession
          + database.sessionDBQueries.queryAllSids +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Same SQL effect as updateSessionReadMaxSequence, but with sid as the first parameter. Callers
   * swapping between the two must also swap their argument order.
   */
  override fun updateReadMaxSequence(sid: String, max_sequence: Long) {
    driver.execute(121, """
        |UPDATE sessionDB
        |SET read_max_sequence = ?2
        |WHERE sid = ?1 AND read_max_sequence < ?2
        """.trimMargin(), 2) {
          bindString(1, sid)
          bindLong(2, max_sequence)
        }
    notifyQueries(1020, { (database.temporaryTriggersQueries.querySessionLog + database.sessionDBQueries.queryAllSession
          + database.sessionDBQueries.queryAllSids +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * The argument named max_sequence becomes the new visible_sequence, and only when it is strictly
   * larger. For example, a stored 20 and an argument of 15 leave 20.
   */
  override fun updateVisibleSequence(sid: String, max_sequence: Long) {
    driver.execute(122, """
        |UPDATE sessionDB
        |SET  visible_sequence = ?2
        |WHERE sid = ?1 AND visible_sequence <?2
        """.trimMargin(), 2) {
          bindString(1, sid)
          bindLong(2, max_sequence)
        }
    notifyQueries(1021, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * The subquery reads max_sequence from the same sid's row. After this call local_read_sequence
   * equals that row's max_sequence, even when that lowers it.
   */
  override fun updateLocalReadSequenceToMax(sid: String) {
    // ?1 appears twice but is bound once, so the subquery and the WHERE clause always refer to the
    // same sid.
    driver.execute(123,
        """
        |UPDATE sessionDB
        |SET local_read_sequence = (SELECT max_sequence FROM sessionDB WHERE sid = ?1 LIMIT 1)
        |WHERE sid = ?1
        """.trimMargin(), 1) {
          bindString(1, sid)
        }
    notifyQueries(1022, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Moves local_read_sequence forward only. A stored 30 accepts 31 but ignores 30 or 25, so
   * repeated or out-of-order calls cannot move the read position backwards.
   */
  override fun updateLocalReadSequenceIncrement(local_read_sequence: Long, sid: String) {
    driver.execute(124,
        """
        |UPDATE sessionDB
        |SET local_read_sequence = ?1 WHERE ?1 > local_read_sequence AND sid = ?2
        """.trimMargin(), 2) {
          bindLong(1, local_read_sequence)
          bindString(2, sid)
        }
    notifyQueries(1023, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Overwrites extension_busi_buff with no guard, so the last call wins. Passing null stores NULL.
   */
  override fun updateSessionExtension(extension_busi_buff: ByteArray?, sid: String) {
    driver.execute(125, """
        |UPDATE sessionDB
        |SET extension_busi_buff = ?1
        |WHERE sid = ?2
        """.trimMargin(), 2) {
          bindBytes(1, extension_busi_buff)
          bindString(2, sid)
        }
    notifyQueries(1024, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Updates every row with the given to_uid and type, not a single sid. With a null to_uid the SQL
   * uses IS, so NULL binds match rows whose to_uid is NULL, which a plain = would never match.
   */
  override fun updateSessionFriendType(
    friend_type: Long?,
    to_uid: String?,
    type: Long
  ) {
    // The identifier is null because the SQL text depends on whether to_uid is null. One fixed
    // identifier could therefore not stand for a single prepared statement in the driver's cache.
    driver.execute(null, """
        |UPDATE sessionDB
        |SET friend_type = ?1
        |WHERE to_uid ${if (to_uid == null) "IS" else "="} ?2 AND type = ?3
        """.trimMargin(), 3) {
          bindLong(1, friend_type)
          bindString(2, to_uid)
          bindLong(3, type)
        }
    notifyQueries(1025, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Overwrites the draft blob for one sid with no guard. Passing null clears it.
   */
  override fun updateSessionDraft(draft: ByteArray?, sid: String) {
    driver.execute(127, """
        |UPDATE sessionDB
        |SET draft = ?1
        |WHERE sid = ?2
        """.trimMargin(), 2) {
          bindBytes(1, draft)
          bindString(2, sid)
        }
    notifyQueries(1026, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Unlike updateSessionUserRelatedInfo, this sets to_uid with no timestamp guard, so it always
   * takes effect for an existing sid.
   */
  override fun updateC2CSessionUid(to_uid_update: String?, sid: String) {
    driver.execute(128, """
        |UPDATE sessionDB
        |SET to_uid = ?1
        |WHERE sid = ?2
        """.trimMargin(), 2) {
          bindString(1, to_uid_update)
          bindString(2, sid)
        }
    notifyQueries(1027, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Same SQL effect as updateSessionMaxSequence, so max_sequence again only rises. A caller can
   * use either method with the same outcome.
   */
  override fun updateMaxSequenceBySid(max_sequence: Long, sid: String) {
    driver.execute(129, """
        |UPDATE sessionDB SET max_sequence=?1
        |WHERE sid=?2 AND max_sequence < ?1
        """.trimMargin(), 2) {
          bindLong(1, max_sequence)
          bindString(2, sid)
        }
    notifyQueries(1028, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Marks rows as deleted by setting is_deleted to 1 rather than removing them. queryAllSession
   * and querySessionBySids have no is_deleted filter, so they still return these rows; the flag is
   * exposed through querySessionLocalColumnsForUnreadCount.
   */
  override fun deleteSessionBysSids(sid: Collection<String>) {
    // createArguments builds one numbered placeholder per element, starting at ?1. This lines up
    // with the index + 1 used in the bind loop below.
    val sidIndexes = createArguments(count = sid.size, offset = 1)
    // The identifier is null because the IN list's length, and so the SQL text, changes with the
    // collection size.
    driver.execute(null, """
        |UPDATE sessionDB SET is_deleted = 1
        |WHERE sid IN $sidIndexes
        """.trimMargin(), sid.size) { sid.forEachIndexed { index, sid_ ->
              bindString(index + 1, sid_)
            } }
    notifyQueries(1029, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Sets visible_sequence to max_sequence + 1 with no guard, so it can move down as well as up.
   * With max_sequence 41 it becomes 42, even if it was 50 before.
   */
  override fun updateSessionVisibleSeqAfterDelete(sid: Collection<String>) {
    val sidIndexes = createArguments(count = sid.size, offset = 1)
    driver.execute(null, """
        |UPDATE sessionDB SET visible_sequence = max_sequence + 1
        |WHERE sid IN $sidIndexes
        """.trimMargin(), sid.size) { sid.forEachIndexed { index, sid_ ->
              bindString(index + 1, sid_)
            } }
    notifyQueries(1030, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Sets the disable_storage flag that queryDisableStorage and queryDisableStorageBySids filter
   * on. Nothing in this class sets the flag back to 0.
   */
  override fun disableStorageBySids(sid: Collection<String>) {
    val sidIndexes = createArguments(count = sid.size, offset = 1)
    driver.execute(null, """
        |UPDATE sessionDB SET disable_storage = 1
        |WHERE sid IN $sidIndexes
        """.trimMargin(), sid.size) { sid.forEachIndexed { index, sid_ ->
              bindString(index + 1, sid_)
            } }
    notifyQueries(1031, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Replaces server_reminds for one sid with no guard. A null argument clears the column, which
   * queryServerReminds then reports as a null blob.
   */
  override fun updateServerReminds(sid: String, server_reminds: ByteArray?) {
    driver.execute(133, """
        |UPDATE sessionDB
        |SET  server_reminds = ?2
        |WHERE sid = ?1
        """.trimMargin(), 2) {
          bindString(1, sid)
          bindBytes(2, server_reminds)
        }
    notifyQueries(1032, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Replaces local_reminds unconditionally. This is the blob returned as the fourth value of
   * queryLocalReminds.
   */
  override fun updateLocalReminds(sid: String, local_reminds: ByteArray?) {
    driver.execute(134, """
        |UPDATE sessionDB
        |SET  local_reminds = ?2
        |WHERE sid = ?1
        """.trimMargin(), 2) {
          bindString(1, sid)
          bindBytes(2, local_reminds)
        }
    notifyQueries(1033, { (database.temporaryTriggersQueries.querySessionLog +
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
          database.sessionDBQueries.queryServerReminds + database.sessionDBQueries.queryLocalReminds) })
  }

  /**
   * Keeps the sid collection by reference and builds the IN list inside execute. Each execution,
   * including re-runs after a notification, therefore reads the collection's current contents and
   * size.
   */
  private inner class QueryDisableStorageBySids<out T : Any>(
    @JvmField val sid: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryDisableStorageBySids, mapper) {
    override fun execute(): SqlCursor {
      val sidIndexes = createArguments(count = sid.size, offset = 1)
      return driver.executeQuery(null, """
      |SELECT * FROM sessionDB
      |WHERE disable_storage = 1 AND sid IN $sidIndexes
      """.trimMargin(), sid.size) { sid.forEachIndexed { index, sid_ ->
            bindString(index + 1, sid_)
          } }
    }
  }

  /**
   * Selects only sid and max_sequence, matching the two positions read by queryMaxSequenceBySids'
   * mapper. Adding a column here would require changing that mapper too.
   */
  private inner class QueryMaxSequenceBySids<out T : Any>(
    @JvmField val sid: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryMaxSequenceBySids, mapper) {
    override fun execute(): SqlCursor {
      val sidIndexes = createArguments(count = sid.size, offset = 1)
      return driver.executeQuery(null, """
      |SELECT sid,max_sequence
      |FROM sessionDB
      |WHERE sid IN $sidIndexes
      """.trimMargin(), sid.size) { sid.forEachIndexed { index, sid_ ->
            bindString(index + 1, sid_)
          } }
    }
  }

  /**
   * Passes querySessionBySids to Query so the instance can be found and notified. Its SELECT *
   * relies on the same column positions as the queryAllSession mapper.
   */
  private inner class QuerySessionBySids<out T : Any>(
    @JvmField val sid: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(querySessionBySids, mapper) {
    override fun execute(): SqlCursor {
      val sidIndexes = createArguments(count = sid.size, offset = 1)
      return driver.executeQuery(null, """
      |SELECT *
      |FROM sessionDB
      |WHERE sid IN $sidIndexes
      |ORDER BY session_basic_info_update_timestamp DESC
      """.trimMargin(), sid.size) { sid.forEachIndexed { index, sid_ ->
            bindString(index + 1, sid_)
          } }
    }
  }

  /**
   * Builds the operator on each execute from the stored to_uid, choosing IS for null and =
   * otherwise. This is why the statement is run with a null identifier.
   */
  private inner class QueryC2CSesssionByTouid<out T : Any>(
    @JvmField val to_uid: String?,
    @JvmField val type: Long,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryC2CSesssionByTouid, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(null, """
      |SELECT *
      |FROM sessionDB
      |WHERE to_uid ${if (to_uid == null) "IS" else "="} ?1 AND type = ?2
      """.trimMargin(), 2) {
            bindString(1, to_uid)
            bindLong(2, type)
          }
    }
  }

  /**
   * Reads one column, whose result is decoded at position 0 by querySessionVisibleSequence's
   * mapper.
   */
  private inner class QuerySessionVisibleSequence<out T : Any>(
    @JvmField val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(querySessionVisibleSequence, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(109, """
      |SELECT visible_sequence
      |FROM sessionDB
      |WHERE sid=?1
      """.trimMargin(), 1) {
            bindString(1, sid)
          }
    }
  }

  /**
   * The column order here, is_deleted, local_read_sequence, latest_message_timestamp, is the order
   * the outer mapper decodes by position.
   */
  private inner class QuerySessionLocalColumnsForUnreadCount<out T : Any>(
    @JvmField val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(querySessionLocalColumnsForUnreadCount, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(111, """
      |SELECT is_deleted, local_read_sequence, latest_message_timestamp
      |FROM sessionDB
      |WHERE sid = ?1
      """.trimMargin(), 1) {
            bindString(1, sid)
          }
    }
  }

  /**
   * Selects the sid column only, so the existence check reads no other columns.
   */
  private inner class QuerySessionExistanceBySid<out T : Any>(
    @JvmField val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(querySessionExistanceBySid, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(112, "SELECT sid FROM sessionDB WHERE sid=?1", 1) {
            bindString(1, sid)
          }
    }
  }

  /**
   * Returns at most the rows matching sid, each with a possibly NULL server_reminds blob for the
   * outer mapper.
   */
  private inner class QueryServerReminds<out T : Any>(
    @JvmField val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryServerReminds, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(113, """
      |SELECT server_reminds
      |FROM sessionDB
      |WHERE sid=?1
      """.trimMargin(), 1) {
            bindString(1, sid)
          }
    }
  }

  /**
   * The four selected columns must stay in this order, because queryLocalReminds reads them by
   * positions 0 to 3.
   */
  private inner class QueryLocalReminds<out T : Any>(
    @JvmField val sid: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryLocalReminds, mapper) {
    override fun execute(): SqlCursor {
      return driver.executeQuery(114, """
      |SELECT local_read_sequence, read_max_sequence, visible_sequence, local_reminds
      |FROM sessionDB
      |WHERE sid=?1
      """.trimMargin(), 1) {
            bindString(1, sid)
          }
    }
  }
}
