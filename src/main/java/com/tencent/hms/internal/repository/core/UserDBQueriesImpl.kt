/*
 * Runs SQL for the userDB table through a SqlDriver: a lookup of many uids at once, an insert, and
 * an update keyed by uid. Each lookup is a Query object registered in the queryUserByUids list.
 * Each write runs its statement first and then calls notifyQueries for that list and the
 * temporary-triggers user log queries, so live queries re-run against the new data.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.tencent.hms.internal.repository.model.UserDB
import com.tencent.hms.internal.repository.model.UserDBQueries

internal class UserDBQueriesImpl(
  private val database: HMSDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), UserDBQueries {
  /**
   * Listener list shared by every QueryUserByUids instance; both write methods notify it.
   */
  internal val queryUserByUids: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Cursor indices 0 to 5 rely on SELECT * returning the columns in this order; only uid is read
   * with !!, the other columns may be null.
   */
  public override fun <T : Any> queryUserByUids(uid: Collection<String>, mapper: (
    uid: String,
    name: String?,
    avatar_url: String?,
    remarks: String?,
    busi_buff: ByteArray?,
    update_timestamp: Long?
  ) -> T): Query<T> = QueryUserByUids(uid) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1),
      cursor.getString(2),
      cursor.getString(3),
      cursor.getBytes(4),
      cursor.getLong(5)
    )
  }

  /**
   * Convenience overload that maps each row straight into UserDB.Impl.
   */
  public override fun queryUserByUids(uid: Collection<String>): Query<UserDB> =
      queryUserByUids(uid) { uid_, name, avatar_url, remarks, busi_buff, update_timestamp ->
    UserDB.Impl(
      uid_,
      name,
      avatar_url,
      remarks,
      busi_buff,
      update_timestamp
    )
  }

  public override fun insertUser(
    uid: String,
    name: String?,
    avatar_url: String?,
    remarks: String?,
    busi_buff: ByteArray?,
    update_timestamp: Long?
  ) {
    // OR IGNORE makes SQLite skip a row that would break a constraint instead of failing, so an
    // existing user is left unchanged; changes go through updateUser.
    driver.execute(94, """
        |INSERT OR IGNORE INTO userDB (uid,name,avatar_url,remarks,busi_buff,update_timestamp)
        |VALUES (?1,?2,?3,?4,?5,?6)
        """.trimMargin(), 6) {
      bindString(1, uid)
      bindString(2, name)
      bindString(3, avatar_url)
      bindString(4, remarks)
      bindBytes(5, busi_buff)
      bindLong(6, update_timestamp)
    }
    // Runs after the statement, so re-run queries read the inserted row.
    notifyQueries(1041, { (database.temporaryTriggersQueries.queryUserLog +
        database.userDBQueries.queryUserByUids) })
  }

  public override fun updateUser(
    name: String?,
    avatar_url: String?,
    remarks: String?,
    busi_buff: ByteArray?,
    update_timestamp: Long?,
    uid: String
  ) {
    // uid binds last as ?6 to match its position as the final parameter.
    driver.execute(95, """
        |UPDATE userDB
        |SET name=?1,avatar_url=?2,remarks=?3,busi_buff=?4,update_timestamp=?5
        |WHERE uid=?6
        """.trimMargin(), 6) {
      bindString(1, name)
      bindString(2, avatar_url)
      bindString(3, remarks)
      bindBytes(4, busi_buff)
      bindLong(5, update_timestamp)
      bindString(6, uid)
    }
    notifyQueries(1042, { (database.temporaryTriggersQueries.queryUserLog +
        database.userDBQueries.queryUserByUids) })
  }

  private inner class QueryUserByUids<out T : Any>(
    public val uid: Collection<String>,
    mapper: (SqlCursor) -> T
  ) : Query<T>(queryUserByUids, mapper) {
    public override fun execute(): SqlCursor {
      // The number of placeholders follows the collection size: three uids give placeholders
      // numbered 1 to 3. Because the SQL text changes with the size, the statement identifier is
      // null.
      val uidIndexes = createArguments(count = uid.size, offset = 1)
      return driver.executeQuery(null, """
      |SELECT *
      |FROM userDB
      |WHERE uid IN $uidIndexes
      """.trimMargin(), uid.size) {
        // index + 1 keeps the bindings in line with placeholders that start at offset 1.
        uid.forEachIndexed { index, uid_ ->
          bindString(index + 1, uid_)
        }
      }
    }
  }
}
