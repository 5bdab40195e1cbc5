/*
 * Reads and writes rows of the UserInSessionDB table, which links a uid to a sid with remarks, a
 * byte buffer, timestamps, a ban expiry and a last read sequence. The two read methods wrap their
 * SQL in inner Query classes that register in the matching listener list, so each observed query
 * is re-run when notified. The insert, update and delete methods run their SQL through the shared
 * driver and then call notifyQueries with the lists whose results may have changed. Read results
 * go through a mapper that receives the eight columns in table order.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.tencent.hms.internal.repository.model.UserInSessionDB
import com.tencent.hms.internal.repository.model.UserInSessionDBQueries

internal class UserInSessionDBQueriesImpl(
    private val database: HMSDatabaseImpl,
    private val driver: SqlDriver,
) : TransacterImpl(driver), UserInSessionDBQueries {
    /**
     * Listeners of queries created by queryBySidUid. A copy-on-write list lets a write notify them
     * while listeners are added or removed.
     */
    internal val queryBySidUid: MutableList<Query<*>> = copyOnWriteList()

    internal val queryUserInSessionByUids: MutableList<Query<*>> = copyOnWriteList()

    /**
     * Maps cursor columns 0 to 7 by position. The !! on uid, sid and join_timestamp throws if a
     * row stores null in any of them.
     */
    public override fun <T : Any> queryBySidUid(
        sid: kotlin.String,
        uid: kotlin.String,
        mapper: (
            uid: kotlin.String,
            sid: kotlin.String,
            remarks: kotlin.String?,
            busi_session_buff: kotlin.ByteArray?,
            join_timestamp: kotlin.Long,
            update_timestamp: kotlin.Long?,
            ban_expire_time: kotlin.Long?,
            last_read_seq: kotlin.Long?,
        ) -> T,
    ): Query<T> = QueryBySidUid(sid, uid) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2),
            cursor.getBytes(3),
            cursor.getLong(4)!!,
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getLong(7)
        )
    }

    /**
     * Uses UserInSessionDB::Impl as the mapper, so each row becomes a plain row object.
     */
    public override fun queryBySidUid(sid: kotlin.String, uid: kotlin.String): Query<UserInSessionDB>
            = queryBySidUid(sid, uid, UserInSessionDB::Impl)

    /**
     * The same column mapping as queryBySidUid. The uid collection is read again each time the
     * query runs.
     */
    public override fun <T : Any> queryUserInSessionByUids(
        sid: kotlin.String,
        uid: kotlin.collections.Collection<kotlin.String>,
        mapper: (
            uid: kotlin.String,
            sid: kotlin.String,
            remarks: kotlin.String?,
            busi_session_buff: kotlin.ByteArray?,
            join_timestamp: kotlin.Long,
            update_timestamp: kotlin.Long?,
            ban_expire_time: kotlin.Long?,
            last_read_seq: kotlin.Long?,
        ) -> T,
    ): Query<T> = QueryUserInSessionByUids(sid, uid) { cursor ->
        mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2),
            cursor.getBytes(3),
            cursor.getLong(4)!!,
            cursor.getLong(5),
            cursor.getLong(6),
            cursor.getLong(7)
        )
    }

    public override fun queryUserInSessionByUids(sid: kotlin.String,
            uid: kotlin.collections.Collection<kotlin.String>): Query<UserInSessionDB> =
            queryUserInSessionByUids(sid, uid, UserInSessionDB::Impl)

    /**
     * last_read_seq is not in the column list, so a new row gets that column's default.
     */
    public override fun insertUserInSession(
        uid: kotlin.String,
        sid: kotlin.String,
        remarks: kotlin.String?,
        busi_session_buff: kotlin.ByteArray?,
        join_timestamp: kotlin.Long,
        update_timestamp: kotlin.Long?,
        ban_expire_time: kotlin.Long?,
    ) {
        // With INSERT OR IGNORE, a row that breaks a table constraint is skipped without an error,
        // and the existing row keeps its values. 90 is the statement's cache identifier.
        driver.execute(90, """
        |INSERT OR IGNORE INTO UserInSessionDB (uid,sid,remarks,busi_session_buff,join_timestamp,update_timestamp,ban_expire_time)
        |VALUES (?1,?2,?3,?4,?5,?6,?7)
        """.trimMargin(), 7) {
            bindString(1, uid)
            bindString(2, sid)
            bindString(3, remarks)
            bindBytes(4, busi_session_buff)
            bindLong(5, join_timestamp)
            bindLong(6, update_timestamp)
            bindLong(7, ban_expire_time)
        }
        // Also notifies temporaryTriggersQueries.queryUserInSessionLog, because listeners there
        // are re-run after this table changes.
        notifyQueries(1043, { (database.temporaryTriggersQueries.queryUserInSessionLog + database.userInSessionDBQueries.queryBySidUid + database.userInSessionDBQueries.queryUserInSessionByUids) })
    }

    /**
     * Overwrites only the four SET columns of the matching row; a null argument stores NULL there.
     * join_timestamp and last_read_seq are left as they were.
     */
    public override fun updateUserInSessionByUid(
        remarks: kotlin.String?,
        busi_session_buff: kotlin.ByteArray?,
        update_timestamp: kotlin.Long?,
        ban_expire_time: kotlin.Long?,
        sid: kotlin.String,
        uid: kotlin.String,
    ) {
        driver.execute(91, """
        |UPDATE UserInSessionDB
        |SET remarks = ?1,busi_session_buff=?2,update_timestamp=?3,ban_expire_time=?4
        |WHERE sid=?5 AND uid = ?6
        """.trimMargin(), 6) {
            bindString(1, remarks)
            bindBytes(2, busi_session_buff)
            bindLong(3, update_timestamp)
            bindLong(4, ban_expire_time)
            bindString(5, sid)
            bindString(6, uid)
        }
        notifyQueries(1044, { (database.temporaryTriggersQueries.queryUserInSessionLog + database.userInSessionDBQueries.queryBySidUid + database.userInSessionDBQueries.queryUserInSessionByUids) })
    }

    /**
     * Despite its name, the delete matches both sid and uid, so it removes at most the one pair.
     */
    public override fun deleteUserInSessionBySid(sid: kotlin.String, uid: kotlin.String) {
        driver.execute(92, """
        |DELETE FROM UserInSessionDB
        |WHERE sid=?1 AND uid = ?2
        """.trimMargin(), 2) {
            bindString(1, sid)
            bindString(2, uid)
        }
        // Unlike insert and update, this does not notify queryUserInSessionLog.
        notifyQueries(1045, { (database.userInSessionDBQueries.queryBySidUid + database.userInSessionDBQueries.queryUserInSessionByUids) })
    }

    private inner class QueryBySidUid<out T : kotlin.Any>(
        @JvmField
        public val sid: kotlin.String,
        @JvmField
        public val uid: kotlin.String,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(queryBySidUid, mapper) {
        public override fun execute(): SqlCursor = driver.executeQuery(88, """
        |SELECT *
        |FROM UserInSessionDB
        |WHERE sid=?1 AND uid = ?2
        """.trimMargin(), 2) {
            bindString(1, sid)
            bindString(2, uid)
        }
    }

    private inner class QueryUserInSessionByUids<out T : kotlin.Any>(
        @JvmField
        public val sid: kotlin.String,
        @JvmField
        public val uid: kotlin.collections.Collection<kotlin.String>,
        mapper: (SqlCursor) -> T,
    ) : Query<T>(queryUserInSessionByUids, mapper) {
        /**
         * The SQL text changes with the size of uid, so the identifier passed is null and the
         * statement is not cached under one id.
         */
        public override fun execute(): SqlCursor {
            // Placeholders start at ?2 because ?1 holds sid. For three uids this gives (?2,?3,?4).
            val uidIndexes = createArguments(count = uid.size, offset = 2)
            return driver.executeQuery(null, """
            |SELECT *
            |FROM UserInSessionDB
            |WHERE sid=?1 AND uid IN $uidIndexes
            """.trimMargin(), uid.size + 1) {
                bindString(1, sid)
                // Element index i binds to ?(i+2), matching the placeholders. For sid s and uids
                // [a, b], s binds to ?1, a to ?2 and b to ?3.
                uid.forEachIndexed { index, uid_ ->
                    bindString(index + 2, uid_)
                }
            }
        }
    }
}
