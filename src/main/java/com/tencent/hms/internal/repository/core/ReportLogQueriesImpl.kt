/*
 * SQLDelight statements for the reportLog table, run through a driver that caches statements under
 * fixed identifiers. Every write notifies the queries held in queryReportForSend, so a live send
 * query re-executes after a row is added, changes status or is deleted. The cycle is: callers
 * fetch rows at status 0 in report_id order, mark them with updateReportLogStatus and delete them
 * on success. fixReportStatus puts rows left at 1 back to 0.
 */
package com.tencent.hms.internal.repository.core

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList
import com.tencent.hms.internal.repository.model.ReportLog
import com.tencent.hms.internal.repository.model.ReportLogQueries

/**
 * Statements on the reportLog table: rows are added ready (0), marked sending (1) or failed (2),
 * and deleted once the backend has them.
 */
internal class ReportLogQueriesImpl(
  private val database: HMSDatabaseImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ReportLogQueries {
  /**
   * Listeners of every Query built by queryReportForSend. The list is copy-on-write, so a
   * notification can iterate it while queries are added or removed.
   */
  internal val queryReportForSend: MutableList<Query<*>> = copyOnWriteList()

  override fun addReportLog(
    app_id: String?,
    uid: String?,
    ip: String?,
    device_info: String?,
    sdk_version: String?,
    send_status: Long?,
    event_id: String?,
    event_info: String?,
    timestamp: Long?,
    time_cost: Long?,
    error_code: String?,
    error_message: String?
  ) {
    // Parameters ?1 to ?12 are bound in column order, and any of them may be null.
    driver.execute(201, """
    |INSERT INTO reportLog (app_id, uid, ip, device_info, sdk_version, send_status, event_id,
    |event_info, timestamp, time_cost, error_code, error_message)
    |VALUES (?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8, ?9, ?10, ?11, ?12)
    """.trimMargin(), 12) {
      bindString(1, app_id)
      bindString(2, uid)
      bindString(3, ip)
      bindString(4, device_info)
      bindString(5, sdk_version)
      bindLong(6, send_status)
      bindString(7, event_id)
      bindString(8, event_info)
      bindLong(9, timestamp)
      bindLong(10, time_cost)
      bindString(11, error_code)
      bindString(12, error_message)
    }
    // Tells every query in queryReportForSend that its result may have changed.
    notifyQueries(1101, { (queryReportForSend) })
  }

  override fun updateReportLogStatus(send_status: Long?, reportIds: Collection<Long>) {
    // ?1 is taken by the new status, so the id placeholders start at ?2. For three ids this gives
    // (?2, ?3, ?4), and 4 values are bound.
    val indexes = createArguments(count = reportIds.size, offset = 2)
    // A null identifier keeps this statement out of the driver's cache, because its text varies
    // with the number of ids.
    driver.execute(null, "UPDATE reportLog SET send_status = ?1 WHERE report_id IN $indexes",
        1 + reportIds.size) {
      bindLong(1, send_status)
      reportIds.forEachIndexed { index, id -> bindLong(index + 2, id) }
    }
    notifyQueries(1102, { (queryReportForSend) })
  }

  override fun deleteReportLogForSuccess(ids: Collection<Long>) {
    // Numbering starts at ?1 here because the ids are the only parameters.
    val indexes = createArguments(count = ids.size, offset = 1)
    driver.execute(null, "DELETE FROM reportLog WHERE report_id IN $indexes", ids.size) {
      ids.forEachIndexed { index, id -> bindLong(index + 1, id) }
    }
    notifyQueries(1103, { (queryReportForSend) })
  }

  override fun fixReportStatus() {
    // Rows stuck at 1 go back to 0, so the next send query picks them up again. Rows at 2 are left
    // unchanged.
    driver.execute(204, "UPDATE reportLog SET send_status = 0 WHERE send_status = 1", 0)
    notifyQueries(1104, { (queryReportForSend) })
  }

  override fun queryReportForSend(limit: Long): Query<ReportLog> =
      queryReportForSend(limit) { report_id, app_id, uid, ip, device_info, sdk_version, send_status,
          event_id, event_info, timestamp, time_cost, error_code, error_message, ext1, ext2, ext3 ->
        ReportLog.Impl(report_id, app_id, uid, ip, device_info, sdk_version, send_status, event_id,
            event_info, timestamp, time_cost, error_code, error_message, ext1, ext2, ext3)
      }

  /**
   * Columns are read by position, in the order SELECT * returns them. report_id is the only one
   * read as non-null.
   */
  override fun <T : Any> queryReportForSend(limit: Long, mapper: (
    report_id: Long,
    app_id: String?,
    uid: String?,
    ip: String?,
    device_info: String?,
    sdk_version: String?,
    send_status: Long?,
    event_id: String?,
    event_info: String?,
    timestamp: Long?,
    time_cost: Long?,
    error_code: String?,
    error_message: String?,
    ext1: String?,
    ext2: String?,
    ext3: String?
  ) -> T): Query<T> = object : Query<T>(queryReportForSend, { cursor: SqlCursor ->
    mapper(cursor.getLong(0)!!, cursor.getString(1), cursor.getString(2), cursor.getString(3),
        cursor.getString(4), cursor.getString(5), cursor.getLong(6), cursor.getString(7),
        cursor.getString(8), cursor.getLong(9), cursor.getLong(10), cursor.getString(11),
        cursor.getString(12), cursor.getString(13), cursor.getString(14), cursor.getString(15))
  }) {
    // Returns at most limit rows with status 0, lowest report_id first.
    override fun execute(): SqlCursor = driver.executeQuery(205,
        "SELECT * FROM reportLog WHERE send_status = 0 ORDER BY report_id LIMIT ?1", 1) {
      bindLong(1, limit)
    }
  }
}
